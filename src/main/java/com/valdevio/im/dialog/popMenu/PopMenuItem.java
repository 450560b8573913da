package com.valdevio.im.dialog.popMenu;

/**
 * An entry of a popup, tab or bottom-bar menu: its text, the action key handed to listeners,
 * an optional icon (a value of 0 or below means none) and a badge count.
 */
public class PopMenuItem {

    private String text;
    private int action;
    private int icon;
    private long msgCount = 0;

    public PopMenuItem(String text, int action, int icon) {
        this.text = text;
        this.action = action;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getAction() {
        return action;
    }

    public int getIcon() {
        return icon;
    }

    public long getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(long msgCount) {
        this.msgCount = msgCount;
    }
}
