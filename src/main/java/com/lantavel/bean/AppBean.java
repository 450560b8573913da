package com.lantavel.bean;

/**
 * One entry of the keyboard bar's app panel: the key its click hands back, its icon and its name.
 */
public class AppBean {

    private int id;
    private int icon;
    private String funcName;

    public AppBean(int id, int icon, String funcName) {
        this.id = id;
        this.icon = icon;
        this.funcName = funcName;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getFuncName() {
        return funcName;
    }
}
