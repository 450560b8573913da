/*
 * Holds one education entry: school, major, years, education level and remark, keyed by KeyId. The
 * class has no constructor, so KeyId starts empty, unlike the models that draw a UUID. getShowName
 * returns the school name, and clone returns a shallow copy.
 */
package com.valdevio.im.dataFramework.model;

public class VcardSchool extends ModelBase implements Cloneable {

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
    private String School = "";
    public String getSchool(){
        return School;
    }
    public void setSchool(String value){
        School = value;
    }
    private String Professional = "";
    public String getProfessional(){
        return Professional;
    }
    public void setProfessional(String value){
        Professional = value;
    }
    private int Year = 0;
    public int getYear(){
        return Year;
    }
    public void setYear(int value){
        Year = value;
    }
    private String UserId = "";
    public String getUserId(){
        return UserId;
    }
    public void setUserId(String value){
        UserId = value;
    }

    /**
     * Defaults to -1 rather than 0, so an entry whose level was never set can be told apart from
     * one that was set to 0.
     */
    private int Education = -1;
    public int getEducation() {
        return Education;
    }

    public void setEducation(int education) {
        Education = education;
    }

    /**
     * A start year kept apart from Year; both default to 0, and nothing here checks that one comes
     * before the other.
     */
    private int FromYear = 0;
    public int getFromYear() {
        return FromYear;
    }

    public void setFromYear(int fromYear) {
        FromYear = fromYear;
    }

    private String Remark = "";
    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    @Override
    public String getShowName() {
        return getSchool();
    }

    /**
     * Because the class implements Cloneable, super.clone does not throw here; the catch only logs
     * and would leave the result null.
     */
    public VcardSchool clone(){
        VcardSchool ret = null;
        try {
            ret = (VcardSchool)super.clone();
        }catch (CloneNotSupportedException ex){
            ex.printStackTrace();
        }
        return ret;
    }
}
