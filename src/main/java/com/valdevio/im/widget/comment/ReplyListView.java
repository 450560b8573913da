/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.valdevio.im.widget.comment;

public class ReplyListView {
}
