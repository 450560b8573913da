/*
 * Packs a setting's key-value pairs into one string and reads them back, on top of the ids and raw
 * setting text inherited from SettingItem. Subclasses build the string with ValueStringBuilder in
 * toDataString and receive the parsed pairs in read(HashMap). read(String) splits the text and
 * hands a map to the subclass reader. loadItem copies ids and setting text from a stored item.
 */
package com.valdevio.im.dataFramework.model;

import java.util.HashMap;

public abstract class SettingBase extends SettingItem {

    public static final String SPLITSTR = "^";
    public static final String SPLITSTR2 = "~";

    /**
     * These are the regex forms of the separators, needed because String.split takes a regular
     * expression in which ^ is special.
     */
    public static final String SPLIT = "\\^";
    public static final String SPLIT2 = "\\~";

    public static final String VALUE_TRUE = "1";
    public static final String VALUE_FALSE = "0";

    class ValueStringBuilder {
        private StringBuilder sb = new StringBuilder();
        public ValueStringBuilder() {

        }

        public void append(String key, String value)
        {
            // Example: append("a","1") then append("b","0") builds a^1~b^0~, and toString drops
            // the trailing ~ to give a^1~b^0. Keys and values must not contain ^ or ~, or
            // read(String) will split them wrongly.
            sb.append(key).append(SPLITSTR).append(value).append(SPLITSTR2);
        }

        @Override
        public String toString() {
            // Trims a copy, so toString can be called repeatedly and further appends keep the
            // right separators.
            StringBuilder resSb = new StringBuilder(sb);
            if (resSb.length() > 0) {
                resSb.deleteCharAt(resSb.length() - 1);
            }

            return resSb.toString();
        }
    }

    public abstract void read(HashMap<String,String>data);

    public abstract String toDataString();

    public void read(String value)
    {
        if (value != null && !value.isEmpty()) {
            HashMap<String,String>map = new HashMap<>();
            // Splits pairs on ~ and each pair on ^. "a^" yields only "a" because split drops
            // trailing empties, so it is skipped. "a^1^x" keeps "1" as the value. A repeated key
            // keeps its last value. Null or empty input returns without calling the subclass
            // reader.
            String[] values = value.split(SPLIT2);
            for (String s : values) {
                String[] tempValue = s.split(SPLIT);
                if (tempValue.length > 1) {
                    map.put(tempValue[0], tempValue[1]);
                }
            }

            this.read(map);
        }
    }

    public void loadItem(SettingItem settingItem) {
        // A null argument leaves this object unchanged; settingType and subclass fields are never
        // copied.
        if (settingItem != null) {
            this.setParentId(settingItem.getParentId());
            this.setTargerId(settingItem.getTargerId());
            this.setSetting(settingItem.getSetting());
        }
    }


}
