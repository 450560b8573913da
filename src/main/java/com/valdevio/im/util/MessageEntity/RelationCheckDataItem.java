/*
 * Parses the seven caret-separated fields of a relation-check payload into an object: five strings
 * followed by two flags stored as ints. Fields are filled by position in declaration order, and
 * the class has no method that writes them back to text.
 */
package com.valdevio.im.util.MessageEntity;

import com.valdevio.im.util.IUserDataReader;

public class RelationCheckDataItem implements IUserDataReader {

    public static final String ACTION_RELATIONCHECK = "RelationCheck";
    @Override
    public int read(String[] data) {
        // Returns how many elements were used, 0 to 7. A short array leaves the trailing fields,
        // flags included, at their previous values (0 for flags on a new object).
        int index = 0;
        if(data.length>index){
            this.KeyId = data[index++];
        }
        if(data.length>index){
            this.FromId = data[index++];
        }
        if(data.length>index){
            this.FromName = data[index++];
        }
        if(data.length>index){
            this.FromIcon = data[index++];
        }
        if(data.length>index){
            this.Contact = data[index++];
        }
        if(data.length>index){
            // Only the exact text "1" becomes 1, while "0", "true", " 1" and "01" all become 0.
            this.setIsMobile(data[index++].equals("1")?1:0);
        }
        if(data.length>index){
            this.setIsMain(data[index++].equals("1")?1:0);
        }
        return index;
    }

//    KeyId	String	No
//    FromId	String	No	发送者ID
//    FromName	String	No	发送者名字
//    FromIcon	String	No	发送者头像
//    Contact	String	No	联系人
//    IsMobile	    是否手机 1:是手机
//    IsMain	   主 1:主
    private String KeyId;
    private String FromId;
    private String FromName;
    private String FromIcon;
    private String Contact;
    private int IsMobile;
    private int IsMain;

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        KeyId = keyId;
    }

    public String getFromId() {
        return FromId;
    }

    public void setFromId(String fromId) {
        FromId = fromId;
    }

    public String getFromName() {
        return FromName;
    }

    public void setFromName(String fromName) {
        FromName = fromName;
    }

    public String getFromIcon() {
        return FromIcon;
    }

    public void setFromIcon(String fromIcon) {
        FromIcon = fromIcon;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public int getIsMobile() {
        return IsMobile;
    }

    public void setIsMobile(int isMobile) {
        IsMobile = isMobile;
    }

    public int getIsMain() {
        return IsMain;
    }

    public void setIsMain(int isMain) {
        IsMain = isMain;
    }
}
