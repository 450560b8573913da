/*
 * Holds four profile fields only; its setters check nothing and send nothing.
 */
package com.yuntongxun.ecsdk;

/**
 * Stand-in for the IM SDK's profile of the logged-in account (com.yuntongxun.ecsdk.PersonInfo).
 */
public class PersonInfo {

    public enum Sex {MALE, FEMALE}

    private String birth;
    private String nickName;
    private Sex sex;
    private String sign;

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
