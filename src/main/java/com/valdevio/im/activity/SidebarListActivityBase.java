/*
 * Empty class with no members and no declared base type.
 */
package com.valdevio.im.activity;

public class SidebarListActivityBase {
}
