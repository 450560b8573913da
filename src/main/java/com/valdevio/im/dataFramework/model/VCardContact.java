/*
 * Describes a single contact entry, such as a phone number or an email, with its type, origin and
 * flags. The flags IsFirst, Privacy, IsTrue and IsReadOnly are ints where 1 means set, and each
 * has a check method; IsFirst and Privacy also accept booleans. No constructor here fills KeyId,
 * so it stays empty until setKeyId is called. clone gives a shallow field copy.
 */
package com.valdevio.im.dataFramework.model;

public class VCardContact extends ModelBase implements Cloneable {
    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_EMAIL = "email";

    public static final int FROM_TYPE_INPUT = 0;//用户输入的联系信息
    public static final int FROM_TYPE_ACCOUNT = 1;//来自登录用户的联系信息
    public static final int FROM_TYPE_COMPANY = 2;//来自个人名片中的公司联系信息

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
    private String UserId = "";
    public String getUserId(){
        return UserId;
    }
    public void setUserId(String value){
        UserId = value;
    }
    private String Contact = "";
    public String getContact(){
        return Contact;
    }
    public void setContact(String value){
        Contact = value;
    }
    /**
     * Defaults to the same text as TYPE_MOBILE, so an entry with no explicit type reads as a
     * mobile number.
     */
    private String ContactType = "mobile";
    public String getContactType(){
        return ContactType;
    }
    public void setContactType(String value){
        ContactType = value;
    }
    private String RecordTime = "";
    public String getRecordTime(){
        return RecordTime;
    }
    public void setRecordTime(String value){
        RecordTime = value;
    }
    private int IsFirst = 0;
    public int getIsFirst(){
        return IsFirst;
    }
    public void setIsFirst(int value){
        IsFirst = value;
    }
    /**
     * Maps true to 1 and false to 0, which matches the value that checkIsFrist tests.
     */
    public void setIsFirst(boolean value){
        IsFirst = value?1:0;
    }
    private int Privacy = 0;
    public int getPrivacy(){
        return Privacy;
    }
    public void setPrivacy(int value){
        Privacy = value;
    }

    public void setPrivacy(boolean value){
        Privacy = value?1:0;
    }

    private int IsTrue = 0;
    public int getIsTrue(){
        return IsTrue;
    }
    public void setIsTrue(int value){
        IsTrue = value;
    }

    public boolean checkIsTrue(){
        return IsTrue==1;
    }

    public boolean checkIsFrist(){
        return IsFirst==1;
    }

    public boolean isPrivacy(){
        return Privacy==1;
    }

    /**
     * Marked transient so Java serialization, and any serializer that honours the modifier, skips
     * it. clone still copies the reference, so a clone shares the same tag object.
     */
    private transient Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    private int IsReadOnly = 0;

    public int getIsReadOnly() {
        return IsReadOnly;
    }

    public void setIsReadOnly(int isReadOnly) {
        IsReadOnly = isReadOnly;
    }

    public boolean checkIsReadOnly(){
        return IsReadOnly==1;
    }

    /**
     * Uses Object.clone, which copies every field shallowly, including tag. If the copy throws,
     * the exception is dropped and null is returned.
     */
    public VCardContact clone(){
        VCardContact item = null;
        try {
            item = (VCardContact)super.clone();
        }catch (Exception ex){

        }
        return item;
    }

    /**
     * New contacts start as FROM_TYPE_INPUT; the setter accepts any int, not only the three
     * declared constants.
     */
    private int FromType = FROM_TYPE_INPUT;

    public int getFromType() {
        return FromType;
    }

    public void setFromType(int fromType) {
        FromType = fromType;
    }
}
