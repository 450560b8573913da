/*
 * Holds one job entry: company name, profession, from and to years, description, a long Utctime
 * value and the owning UserId. The constructor assigns a random UUID key, and clone returns a
 * shallow copy that keeps that key.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

public class WorkExperience extends ModelBase implements Cloneable {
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
    private String Profession = "";
    public String getProfession(){
        return Profession;
    }
    public void setProfession(String value){
        Profession = value;
    }
    /**
     * Both years are plain ints that default to 0, and no check ties FromYear to ToYear.
     */
    private int FromYear = 0;
    public int getFromYear(){
        return FromYear;
    }
    public void setFromYear(int value){
        FromYear = value;
    }
    private int ToYear = 0;
    public int getToYear(){
        return ToYear;
    }
    public void setToYear(int value){
        ToYear = value;
    }
    private String Description = "";
    public String getDescription(){
        return Description;
    }
    public void setDescription(String value){
        Description = value;
    }
    /**
     * Stored as a long, unlike the string date fields of the other models; this class does not fix
     * its unit.
     */
    private long Utctime = 0;
    public long getUtctime(){
        return Utctime;
    }
    public void setUtctime(long value){
        Utctime = value;
    }
    private String UserId = "";
    public String getUserId(){
        return UserId;
    }
    public void setUserId(String value){
        UserId = value;
    }

    public WorkExperience(){
        KeyId = UUID.randomUUID().toString();
    }

    /**
     * Returns WorkExperience, so callers need no cast. Every field is a String or a primitive, so
     * reassigning a field on the copy leaves the original unchanged.
     */
    @Override
    public WorkExperience clone() {
        WorkExperience ret = null;
        try {
            ret = (WorkExperience)super.clone();
        }catch (CloneNotSupportedException ex){
            ex.printStackTrace();
        }
        return ret;
    }
}
