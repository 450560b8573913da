/*
 * Describes a new-post notice with a name, an icon, a time, a type code and a read flag. The key
 * is KeyId, which no constructor sets, so it stays null until setKeyId is called. getSmallIcon
 * derives a thumbnail URL from Icon and the key through ModelBase.createSmallIcon, then caches it.
 */
package com.valdevio.im.dataFramework.model;

public class NewPostMessage extends ModelBase {

    /**
     * Codes stored in Type; the int field has no initializer, so it starts at TYPE_NONE (0).
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_POST = 1;
    public static final int TYPE_REVIEW = 2;
    public static final int TYPE_VOTES = 3;

    private String KeyId;
    private String Name;// 名称
    private String Icon;// 图标
    private Long Time;// 时间
    private int Type;

    private String SmallIcon;// 小图标

    @Override
    public Object getKeyFieldValue() {
        return this.getKeyId();
    }

    private boolean readed = false;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        KeyId = keyId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public Long getTime() {
        return Time;
    }

    public void setTime(Long time) {
        Time = time;
    }

    public String getSmallIcon() {
        // The URL is computed only while SmallIcon is null, so later changes to Icon or KeyId take
        // effect only after setSmallIcon(null) clears the cache. A null or empty icon caches ""
        // instead of calling createSmallIcon.
        if (SmallIcon == null) {
            if (Icon==null||Icon.isEmpty()) {
                SmallIcon = "";
            } else {
                SmallIcon = createSmallIcon(Icon);
            }
        }
        return SmallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        SmallIcon = smallIcon;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

}
