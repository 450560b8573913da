/*
 * Implemented by item views that need cleanup when AdapterViewBase releases them.
 */
package com.valdevio.im.widget.adapterView;

public interface IDestroy {
    void destroy();
}
