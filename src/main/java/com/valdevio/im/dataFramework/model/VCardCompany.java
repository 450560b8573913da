/*
 * Holds one company entry of a card as a flat bean in which string fields default to empty,
 * numbers to 0, and each field has a getter and setter. The constructor gives every new instance a
 * random UUID key, and getKeyFieldValue returns that key. The integer flags IsTrue and IsFirst are
 * stored as 0 or 1, and their check methods read them as booleans.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class VCardCompany extends ModelBase {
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
    private String Name = "";
    public String getName(){
        return Name;
    }
    public void setName(String value){
        Name = value;
    }
    private String Office = "";
    public String getOffice(){
        return Office;
    }
    public void setOffice(String value){
        Office = value;
    }
    private String Address = "";
    public String getAddress(){
        return Address;
    }
    public void setAddress(String value){
        Address = value;
    }
    private String UrlAddress = "";
    public String getUrlAddress(){
        return UrlAddress;
    }
    public void setUrlAddress(String value){
        UrlAddress = value;
    }
    private String RecordTime = "";
    public String getRecordTime(){
        return RecordTime;
    }
    public void setRecordTime(String value){
        RecordTime = value;
    }
    private int IsTrue = 0;
    public int getIsTrue(){
        return IsTrue;
    }

    /**
     * Only the exact value 1 counts as true; 0, 2 or -1 all read as false.
     */
    public boolean checkIsTrue(){
        return IsTrue == 1;
    }

    public void setIsTrue(int value){
        IsTrue = value;
    }
    private String UserId = "";
    public String getUserId(){
        return UserId;
    }
    public void setUserId(String value){
        UserId = value;
    }

    /**
     * Replaces the empty default with a fresh random UUID string, so two new companies never start
     * with the same key; setKeyId can still overwrite it.
     */
    public VCardCompany(){
        KeyId = UUID.randomUUID().toString();
    }

    /**
     * Both coordinates default to 0 until set, and neither setter checks the range of its value.
     */
    private double Longitude = 0;
    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    private double Latitude = 0;
    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    private int IsFirst = 0;
    public int getIsFirst() {
        return IsFirst;
    }

    public boolean checkFirst(){
        return IsFirst==1;
    }

    /**
     * Boolean form of setIsFirst: true stores 1 and false stores 0, so checkFirst reads back the
     * same answer.
     */
    public void setFirst(boolean value){
        IsFirst = value?1:0;
    }

    public void setIsFirst(int isFirst) {
        IsFirst = isFirst;
    }

    private String Mobile = "";
    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    private String Email = "";
    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    private String IndustryCode = "";
    public String getIndustryCode() {
        return IndustryCode;
    }

    public void setIndustryCode(String industryCode) {
        IndustryCode = industryCode;
    }

    private String EName = "";
    public String getEName() {
        return EName;
    }

    public void setEName(String EName) {
        this.EName = EName;
    }
}
