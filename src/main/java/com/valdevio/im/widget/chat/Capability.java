package com.valdevio.im.widget.chat;

/**
 * An entry of the chat's app panel (picture, camera, card, ...): its name, icon and the id
 * handed to OnChattingPanelClickListener.OnMenuItemClick.
 */
public class Capability {

    private String name;
    private int icon;
    private int id;

    public Capability(String name, int icon, int id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }
}
