/*
 * Splits a payload string of the form action|:field^field^... into its action and its field text,
 * and hands the fields to any IUserDataReader.
 */
package com.valdevio.im.util.MessageEntity;

import com.valdevio.im.util.IUserDataReader;

public class UserDataItem {
    /**
     * These are the regex forms of "|:" and "^" for String.split, escaped because | and ^ are
     * regex metacharacters. The I_ constants are the literal forms used when building text.
     */
    public final static String SEPARATOR_1 = "\\|\\:";
    public final static String SEPARATOR_2 = "\\^";

    public final static String SEPARATOR_I_1 = "|:";
    public final static String SEPARATOR_I_2 = "^";

    private String dataString;
    private String action;
    private String userData;

    public UserDataItem(String data){
        dataString = data;
        if(null != dataString && !dataString.isEmpty()){
            String[] datas = dataString.split(SEPARATOR_1);
            if(datas.length>0){
                this.action = datas[0];
            }
            if(datas.length>1){
                this.userData = datas[1];
            }
        }
    }

    /**
     * Returns the same reader it was given, and when there is no field text the reader comes back
     * untouched.
     */
    public IUserDataReader getUserData(IUserDataReader reader){
        if(null != this.userData && !this.userData.isEmpty()){
            String[] datas = this.userData.split(SEPARATOR_2);
            reader.read(datas);
        }
        return  reader;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String GetDataString(){
        return this.dataString;
    }

    public String[] getData(){
        if(null != this.userData && !this.userData.isEmpty()){
            return this.userData.split(SEPARATOR_2);
        }
        return  new String[0];
    }
}
