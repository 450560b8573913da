/*
 * Keeps an in-memory lookup of industry entries in a lazily created singleton. setValue rebuilds
 * three structures from one flat list: a code-to-entry map, the list of top-level entries, and
 * child lists keyed by parent id. The constructor seeds a fixed four-item list, and later setValue
 * calls replace it entirely. The getters read those structures without copying.
 */
package com.valdevio.im.util;

import android.content.Context;

import com.valdevio.im.dataFramework.model.Industry;
import com.valdevio.im.dataFramework.model.list.IndustryList;

import java.util.HashMap;

/**
 * 行业信息工具类
 */
public class IndustryUtils {
    private static IndustryUtils instance = null;
    private Context mContext;

    HashMap<String, Industry> values;
    HashMap<String, IndustryList> sublist;
    HashMap<String, String> iconList;
    IndustryList mainlist;

    public static IndustryUtils getInstance(Context context){
        // Stores only the application context, so the first caller's activity is not kept alive.
        if (instance == null){
            instance = new IndustryUtils(context);
        }
        return instance;
    }
    private IndustryUtils(Context context) {
        mContext = context.getApplicationContext();
        values = new HashMap<String, Industry>();
        sublist = new HashMap<String, IndustryList>();
        iconList = new HashMap<String, String>();
        mainlist = new IndustryList();

        IndustryList list = new IndustryList();
        list.add(new Industry("1","","分类1",""));
        list.add(new Industry("2","1","行业1",""));
        list.add(new Industry("3","","分类2",""));
        list.add(new Industry("4","3","行业2",""));
        setValue( list);
    }

    public void setValue(IndustryList list) {
        // Null or empty input still clears all three structures, leaving them empty.
        if (list == null || list.size() == 0) {
            list = new IndustryList();
        }
        mainlist.clear();
        sublist.clear();
        values.clear();
        IndustryList ts;
        for (Industry item : list) {
            // A repeated code replaces the earlier entry in this map, but both entries stay in the
            // main or child lists.
            values.put(item.getCode(), item);
            // An entry with an empty parent id is top-level; any other is grouped under its parent
            // id, whether or not that parent exists in the list.
            if (item.getParentId().isEmpty()) {//主分类
                mainlist.add(item);
            } else {
                ts = sublist.get(item.getParentId());
                if (ts == null) {
                    ts = new IndustryList();
                    sublist.put(item.getParentId(), ts);
                }
                ts.add(item);
            }
        }
    }

    public IndustryList getMainlist() {
        return mainlist;
    }

    public IndustryList getSublist(String parentId) {
        IndustryList res = sublist.get(parentId);
        if (res == null) {
            // A missing parent gets a new empty list that is not stored, so changes to it are
            // lost.
            res = new IndustryList();
        }
        return res;
    }

    public String getValue(String code) {
        // Unknown codes give "" rather than null.
        String res = "";
        Industry industry = values.get(code);
        if (industry != null) {
            res = industry.getValue();
        }
        return res;
    }

}
