/*
 * Holds three per-chat flags (show member names, no tips, pin on top) and converts them to and
 * from a key/value string through SettingBase. read takes a map of the three keys and treats only
 * the exact value "1" as true. toDataString writes each flag back as "1" or "0" through
 * ValueStringBuilder, so reading its output restores the same flags. getSetting and setSetting
 * route through these two methods.
 */
package com.valdevio.im.dataFramework.model;

import java.util.HashMap;

/**
 * chat setting
 */
public class ChatSetting extends SettingBase implements Cloneable {
    private boolean showName;
    public static final String KEY_SHOWNAME="showName";
    private boolean noTips;
    public static final String KEY_NOTIPS="noTips";
    private boolean onTop;
    public static final String KEY_ONTOP="onTop";


    public ChatSetting() {
    }

    /**
     * Fills the three flags from a SettingItem through the inherited loadItem.
     */
    public ChatSetting(SettingItem settingItem) {
        loadItem(settingItem);
    }

    @Override
    public void read(HashMap<String, String> values) {
        // A missing key gives null and so false, as does any value other than "1", such as "true"
        // or "0".
        String showNameStr=values.get(KEY_SHOWNAME);
        this.showName = showNameStr != null && "1".equals(showNameStr);
        String noTipsStr=values.get(KEY_NOTIPS);
        this.noTips = noTipsStr != null && "1".equals(noTipsStr);
        String onTopStr=values.get(KEY_ONTOP);
        this.onTop = onTopStr != null && "1".equals(onTopStr);
    }

    @Override
    public String toDataString() {
        ValueStringBuilder values = new ValueStringBuilder();
        values.append(KEY_SHOWNAME,this.showName?"1":"0");
        values.append(KEY_NOTIPS,this.noTips?"1":"0");
        values.append(KEY_ONTOP,this.onTop?"1":"0");
        return values.toString();
    }

    /**
     * show member name
     */
    public boolean isShowName() {
        return showName;
    }
    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    /**
     * no tips
     */
    public boolean isNoTips() {
        return noTips;
    }

    public void setNoTips(boolean noTips) {
        this.noTips = noTips;
    }

    /**
     * on top
     */
    public boolean isOnTop() {
        return onTop;
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
    }

    @Override
    public String getSetting() {
        return toDataString();
    }

    @Override
    public void setSetting(String setting) {
        // Calls the inherited read overload that takes a string.
        read(setting);
    }

    /**
     * Because the class implements Cloneable, super.clone succeeds here, and the copy holds its
     * own values of the three boolean flags.
     */
    @Override
    public ChatSetting clone() {
        ChatSetting res = null;
        try {
            res = (ChatSetting)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return res;
    }
}
