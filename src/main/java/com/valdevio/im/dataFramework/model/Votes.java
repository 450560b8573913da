/*
 * Records a vote by a user on a post, labelled by Name, which getShowText also returns. Deletion
 * is held as a string flag rather than a boolean, and isShow reads it.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class Votes extends ModelBase implements IShowText {
    public Votes(){
        KeyId = UUID.randomUUID().toString();
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    private String KeyId = "";
    public String getKeyId(){
        return KeyId;
    }
    public void setKeyId(String value){
        KeyId = value;
    }
    private String PostId = "";
    public String getPostId(){
        return PostId;
    }
    public void setPostId(String value){
        PostId = value;
    }
    private String UserId = "";
    public String getUserId(){
        return UserId;
    }
    public void setUserId(String value){
        UserId = value;
    }
    private String RecordDate = "";
    public String getRecordDate(){
        return RecordDate;
    }
    public void setRecordDate(String value){
        RecordDate = value;
    }

    private String Name = "";
    public String getName(){
        return Name;
    }
    public void setName(String name){
        Name=name;
    }

    /**
     * The default text False keeps a new vote visible through isShow.
     */
    private String Deleted = "False";
    public String getDeleted(){
        return Deleted;
    }
    public void setDeleted(String deleted){
        Deleted=deleted;
    }
    /**
     * Lower-cases Deleted before comparing it, so True, TRUE and true all hide the vote, while any
     * other text, including an empty string, shows it. Deleted must not be null here, because
     * calling toLowerCase on null throws.
     */
    public boolean isShow(){
        return !getDeleted().toLowerCase().equals("true");
    }

    @Override
    public String getShowText() {
        return Name;
    }
}
