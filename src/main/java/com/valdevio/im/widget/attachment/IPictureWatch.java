package com.valdevio.im.widget.attachment;

/**
 * Marker interface with no methods; implementing it adds only the type.
 */
public interface IPictureWatch {
}
