/*
 * Maps each field name of LanguageKeys to the string resource named "language_" plus that name, so
 * callers can fetch localized text by key. The first getInstace call creates the singleton and
 * runs init, which scans the fields by reflection once. getValueString then reads from that map.
 */
package com.valdevio.im.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashMap;

public class LanguageUtils {

    private HashMap<String,Integer> values;

    private static final String KEY_PREFIX = "language_";


    private static LanguageUtils instace;
    private static LanguageKeys languageKeys;
    public static LanguageUtils getInstace(Context context){
        if (instace == null){
            instace = new LanguageUtils(context);
            instace.init();
        }
        return instace;
    }

    public static LanguageKeys getLanguageKeys() {
        if(languageKeys == null)
            languageKeys = new LanguageKeys();
        return languageKeys;
    }

    private LanguageUtils(Context context){
        // Keeps the application context so the long-lived singleton never holds the caller's
        // Activity.
        mContext = context.getApplicationContext();
        values = new HashMap<>();
    }

    private void init(){
        LanguageKeys languageKeys = getLanguageKeys();
        Class cls = languageKeys.getClass();

        Field[] fields = cls.getDeclaredFields();
        String name;
        Integer value;
        for (Field item : fields){
            name = item.getName();

            // Only the field name is used, not its value. For example, QrCode resolves to
            // language_QrCode, and getIdentifier yields 0 when no such resource exists.
            value = getResId(name);
            values.put(name,value);

        }
    }

    private Integer getResId(String languageValue){
        return mContext.getResources().getIdentifier(KEY_PREFIX + languageValue,"string", mContext.getPackageName());
    }

    public String getValueString(String key){
        Integer id = getValueResId(key);
        // A null key, an empty key or an unscanned key gives a null id and so an empty string.
        return id == null?"":mContext.getString(id);
    }

    private Integer getValueResId(String key){
        if (key == null || key.isEmpty())
            return null;
        return values.get(key);
    }

    private Context mContext;

    public static class LanguageKeys{
        public String FriendSearch = "FriendSearch";
        public String QrCode = "QrCode";
        public String GroupSearch = "GroupSearch";
        public String OrgSearch = "OrgSearch";
        public String MailList = "MailList";

    }




}
