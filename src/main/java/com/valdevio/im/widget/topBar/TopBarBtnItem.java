package com.valdevio.im.widget.topBar;

import android.view.View;
import android.widget.TextView;

/**
 * A button of the top bar: a text button or an icon button (type 1), with the key handed to
 * onTopbarBtnClick. The bar keeps the created view here so it can hide and show it.
 */
public class TopBarBtnItem {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_ICON = 1;

    private int type;
    private int key;
    private int icon;
    private String text;
    private View view;

    public TopBarBtnItem(int key, String text) {
        this.type = TYPE_TEXT;
        this.key = key;
        this.text = text;
    }

    public TopBarBtnItem(int key, int icon) {
        this.type = TYPE_ICON;
        this.key = key;
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public int getKey() {
        return key;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    /**
     * Also updates the button already shown on the bar.
     */
    public void setText(String text) {
        this.text = text;
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
