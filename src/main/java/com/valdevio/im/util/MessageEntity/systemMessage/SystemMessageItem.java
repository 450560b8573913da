/*
 * Base reader for system-message records given as string arrays, where element 0 is the message
 * type. readItem parses a temporary base instance only to learn that type, then creates the
 * matching subclass and has it read the whole array again from index 0. Subclasses therefore call
 * super.read first and continue from the index it returns.
 */
package com.valdevio.im.util.MessageEntity.systemMessage;

import com.valdevio.im.util.IUserDataReader;

/**
 * 系统消息提醒 包括协同圈推送的圈子消息、
 */

public class SystemMessageItem implements IUserDataReader {
    public static final String ACTION_SYSTEM_MESSAGE= "SystemMessage";
    public static final String ACTION_SYSTEM_MESSAGE_TYPE_SOCIAL = "MainTopic";  //协同圈消息类型
    public static final String ACTION_SYSTEM_MESSAGE_TYPE_PRODUCTCOMMENT = "ProductComment"; //产品评论焦点消息类型
    public static final String ACTION_SYSTEM_MESSAGE_TYPE_ACTIVITY = "Activity";  //地圈活动详情焦点消息类型
    public static final String ACTION_SYSTEM_MESSAGE_TYPE_MEETING = "Meeting";  //云会议雷达消息类型

    private String type; //消息类型 MainTopic：协同圈  ProductComment：产品详情评论  Meeting：云会议雷达

    public SystemMessageItem() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int read(String[] data) {
        // Returns 1 when the array has at least one element and 0 when it is empty, in which case
        // type stays null.
        int index = 0;
        if (data.length > index) {
            type = data[index++];
        }
        return index;
    }

    /**
     * 根据不同的系统消息类型实例化不同的消息实体
     * @param data
     * @return
     */
    public static SystemMessageItem readItem(String[] data){
        SystemMessageItem systemMessageItem = new SystemMessageItem();
        systemMessageItem.read(data);
        SystemMessageItem item;
        // A null type is mapped to "" because switching on a null String throws
        // NullPointerException; "" then falls to default. Activity and Meeting have no case here,
        // so they also produce a DefaultMessageItem.
        switch (systemMessageItem.getType() == null ? "" : systemMessageItem.getType()){
            case ACTION_SYSTEM_MESSAGE_TYPE_SOCIAL:  //协同圈消息
                SocialMessageItem socialMessageItem = new SocialMessageItem();
                item = socialMessageItem;
                socialMessageItem.read(data);
                break;
            case ACTION_SYSTEM_MESSAGE_TYPE_PRODUCTCOMMENT: //产品评论焦点消息
                ProductMessageItem productMessageItem = new ProductMessageItem();
                productMessageItem.read(data);
                item = productMessageItem;
                break;
            default:
                DefaultMessageItem defaultMessageItem = new DefaultMessageItem();
                defaultMessageItem.read(data);
                item = defaultMessageItem;
        }
        return item;
    }
}
