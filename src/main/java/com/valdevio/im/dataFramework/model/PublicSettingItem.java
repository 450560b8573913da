package com.valdevio.im.dataFramework.model;

/**
 * One row of the privacy settings: a title and three switches, stored as "check1,check2,check3".
 * A switch is on when above 0, off at 0, and not shown when negative (-2 is the default-select
 * column).
 */
public class PublicSettingItem {

    private String title;

    private int check1;

    private int check2;

    private int check3;

    public PublicSettingItem(String title, int check1, int check2, int check3) {
        this.title = title;
        this.check1 = check1;
        this.check2 = check2;
        this.check3 = check3;
    }

    public String getTitle() {
        return title;
    }

    public int getCheck1() {
        return check1;
    }

    public void setCheck1(int check1) {
        this.check1 = check1;
    }

    public int getCheck2() {
        return check2;
    }

    public void setCheck2(int check2) {
        this.check2 = check2;
    }

    public int getCheck3() {
        return check3;
    }

    public void setCheck3(int check3) {
        this.check3 = check3;
    }

    /**
     * The stored form of the row, the reverse of how the settings screen reads it.
     */
    public String getCheckString() {
        return check1 + "," + check2 + "," + check3;
    }
}
