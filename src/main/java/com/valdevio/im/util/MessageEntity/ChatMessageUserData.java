/*
 * Holds the five positional fields of a chat-message payload (a type code, user id, user name, tag
 * and icon) and converts them to and from the caret-separated text that follows the "chatmessage"
 * action. read fills the fields from an array that UserDataItem has already split, and
 * toUserDataString writes them back in the same order, so the two must change together. The
 * constants name the type codes that may sit in the first field.
 */
package com.valdevio.im.util.MessageEntity;

import com.valdevio.im.util.IUserDataReader;

//聊天中非独立Action的消息的信息集合
public class ChatMessageUserData implements IUserDataReader {

    public static final String ACTION_CHATMESSAGE = "chatmessage";

    //新人加入群
    public static final String ACTION_CHATMESSAGE_TYPE_JOIN = "join2"; //加入
    /**
     * Type codes with and without the trailing 2 are distinct strings, so an equals check against
     * one form does not match the other.
     */
    public static final String ACTION_CHATMESSAGE_TYPE_JOIN_OLD = "join"; //加入
    public static final String ACTION_CHATMESSAGE_TYPE_JOIN_ME = "join_me";

    //管理员踢人被踢出群
    public static final String ACTION_CHATMESSAGE_TYPE_KICKOFF = "kickoff2";  //被踢出
    public static final String ACTION_CHATMESSAGE_TYPE_KICKOFF_OLD = "kickoff";

    //群主把管理员踢出去的作用不等于是群主自己退出群
    public static final String ACTION_CHATMESSAGE_TYPE_OWNERKICKOFF = "ownerkickoff";

    //群主自己退出群
    public static final String ACTION_CHATMESSAGE_TYPE_OWNERQUIT = "ownerquit";

    //自己退出群
    public static final String ACTION_CHATMESSAGE_TYPE_QUIT = "quit2";   //退出
    public static final String ACTION_CHATMESSAGE_TYPE_QUIT_OLD = "quit";
    //在群内加名片
    public static final String ACTION_CHATMESSAGE_TYPE_CARD = "card";
    public static final String ACTION_CHATMESSAGE_TYPE_ORDER = "order";
    public static final String ACTION_CHATMESSAGE_TYPE_PRODUCT = "product";
    // 加机构用
    public static final String ACTION_CHATMESSAGE_TYPE_ORGCARD = "orgcard";
    //在群内分享web
    public static final String ACTION_CHATMESSAGE_TYPE_WEB = "web";

    public static final String ACTION_CHATMESSAGE_TYPE_INFORMATION = "informationg";

    public static final String ACTION_CHATMESSAGE_TYPE_TOPMESSAGE = "topmessage";

    //群/用户禁言
    public static final String ACTION_CHATMESSAGE_TYPE_NOTALKING = "notalking";
    /**
     * The mute flag travels as the text "0" or "1", not as a number.
     */
    public static final String NOTALKING_FALSE = "0";
    public static final String NOTALKING_TRUE = "1";

    public static final String ACTION_CHATMESSAGE_TYPE_APPMSG="appmsg";
    public static final String ACTION_CHATMESSAGE_TYPE_ACTIVITY = "activity";


    /**
     * Fills type, userId, userName, tag and icon in that order, one element each, and stops when
     * the array runs out, so fields past the end keep their earlier value (null on a new object).
     * Returns how many elements it took, 0 to 5: a three-element array sets type, userId and
     * userName and returns 3. data must not be null.
     */
    @Override
    public int read(String[] data) {
        int index = 0;
        if(data.length>index){
            this.type = data[index++];
        }
        if(data.length>index){
            this.userId = data[index++];
        }
        if(data.length>index){
            this.userName = data[index++];
        }
        if(data.length>index){
            this.tag = data[index++];
        }
        if(data.length>index){
            this.icon = data[index++];
        }
        return index;
    }

    private String type;
    private String userId;
    private String userName;
    private String tag;
    private String icon;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Builds "chatmessage|:" followed by the five fields joined by "^". For example, type join2,
     * id 42, name Ann, tag t and icon a.png give "chatmessage|:join2^42^Ann^t^a.png". A null field
     * is written as the text "null", and a value containing "^" or "|:" shifts the fields when the
     * text is split again.
     */
    public String toUserDataString(){
        StringBuilder builder = new StringBuilder();
        builder.append(ACTION_CHATMESSAGE).append(UserDataItem.SEPARATOR_I_1);
        builder.append(this.type).append(UserDataItem.SEPARATOR_I_2);
        builder.append(this.userId).append(UserDataItem.SEPARATOR_I_2);
        builder.append(this.userName).append(UserDataItem.SEPARATOR_I_2);
        builder.append(this.tag).append(UserDataItem.SEPARATOR_I_2);
        builder.append(this.icon);
        return builder.toString();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
