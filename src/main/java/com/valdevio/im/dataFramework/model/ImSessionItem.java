/*
 * Stores one item inside a session, keyed by a keyId that each new instance fills with a random
 * UUID, and holding sessionId and parentId strings. Besides plain fields, it keeps a key/value tag
 * map. getTagsString flattens that map to one string, using "^" between key and value and "|:"
 * between pairs, and readTags rebuilds the map from such a string. load copies another item's
 * contents over this one but keeps this item's own keyId and parentId.
 */
package com.valdevio.im.dataFramework.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ImSessionItem extends ModelBase {
    /**
     * Returns keyId, which is filled with a fresh random UUID when the object is created unless
     * setKeyId replaces it.
     */
    @Override
    public Object getKeyFieldValue() {
        return this.keyId;
    }
    //唯一标识
    private String keyId = UUID.randomUUID().toString();
    public String getKeyId(){
        return keyId;
    }
    public void setKeyId(String keyId){
        this.keyId = keyId;
    }

    //会话标识（帐号组合）
    private String sessionId = "";
    public String getSessionId(){
        return this.sessionId;
    }
    public void setSessionId(String value){
        this.sessionId = value;
    }

    //所属会话ID
    private String parentId ;
    public String getParentId(){
        return parentId;
    }
    public void setParentId(String parentId){
        this.parentId = parentId;
    }

    //最后一条消息
    private String messageId = "";
    public String getMessageId(){
        return this.messageId;
    }
    public void setMessageId(String value){
        this.messageId = value;
    }

    //会话内容
    private String content = "";
    public String getContent(){
        return this.content;
    }
    public void setContent(String value){
        this.content = value;
    }

    //内容类型
    private int type = 0;
    public int getType(){
        return this.type;
    }
    public void setType(int value){
        this.type = value;
    }

    //最后一条消息时间
    private Date lastDate = new Date();
    public Date getLastDate(){
        return this.lastDate;
    }
    public void setLastDate(Date value){
        this.lastDate = value;
    }

    //格式化标记
    private String tag = "";
    public String getTag(){
        return this.tag;
    }
    public void setTag(String value){
        this.tag = value;
    }

    //消息数量
    private int messageCount = 1;
    /**
     * A new item starts at 1, while ImSession's counter starts at 0.
     */
    public int getMessageCount(){
        return this.messageCount;
    }
    public void setMessageCount(int messageCount){
        this.messageCount = messageCount;
    }

    //消息级别
    private int level;
    public int getLevel(){
        return level;
    }
    public void setLevel(int level){
        this.level = level;
    }


    //加载数据
    public void load(ImSessionItem item){
        // Copies every field except keyId and parentId. tags is assigned by reference, so
        // afterwards both items share one map, and addTag or clearTags on either one shows in the
        // other.
        this.sessionId = item.sessionId;
        this.messageId = item.messageId;
        this.content = item.content;
        this.type = item.type;
        this.lastDate = item.lastDate;
        this.tag = item.getTag();
        this.tags = item.tags;
        this.messageCount = item.getMessageCount();
        this.level = item.getLevel();

    }

    //标记分隔符（正则形式，用于 split）
    public static final String SEPARATOR_1 = "\\|\\:";
    /**
     * Regex form of "^". getTagsString writes the plain characters "^" and "|:", so these patterns
     * and that method must change together.
     */
    public static final String SEPARATOR_2 = "\\^";
    private HashMap<String,String> tags = new HashMap<>();
    public String getTag(String key){
        return tags.get(key);
    }
    public void addTag(String key,String value){
        // Drops the pair when the key or the value is null, so getTagsString never writes the text
        // "null" for a value added here.
        if(key != null && value != null) {
            tags.put(key, value);
        }
    }

    public String getTagsString(){
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = tags.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            // Each entry is written as key, "^", value, "|:". Tags {a=1, b=2} give "a^1|:b^2"
            // after trimming, but the order follows HashMap iteration and is not fixed.
            sb.append(key).append("^").append(String.valueOf(val)).append("|:");
        }
        if(sb.length() > 0){
            // Removes the final two-character "|:". The step is skipped for an empty map, which
            // returns an empty string.
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.toString();
    }

    public void readTags(String valueString){
        if(valueString != null && valueString.length() != 0){
            // Merges into the existing map without clearing it, so call clearTags first to replace
            // the tags. String.split drops trailing empty pieces: "a^" yields only "a" and is
            // skipped, so an empty value does not survive a round trip. A value containing "^"
            // keeps only the part before its first "^".
            String[] values = valueString.split(SEPARATOR_1);
            for(String temp :values) {
                String[] tempValue = temp.split(SEPARATOR_2);
                if(tempValue.length > 1){
                    tags.put(tempValue[0],tempValue[1]);
                }
            }
        }
    }

    public void clearTags(){
        tags.clear();
    }

}
