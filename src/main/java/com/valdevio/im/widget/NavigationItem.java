package com.valdevio.im.widget;

/**
 * 导航项目: a key (for example a department id), the name the bar shows and an optional tag
 * telling special items apart.
 */
public class NavigationItem {

    private String key;
    private String name;
    private String tag;

    public NavigationItem(String key, String name) {
        this(key, name, null);
    }

    public NavigationItem(String key, String name, String tag) {
        this.key = key;
        this.name = name;
        this.tag = tag;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }
}
