/*
 * Picks the database helper for a DAO by its class. The six listed DAO types get PublicDBHelper's
 * instance and every other DAO gets DBHelper's, so those tables sit behind a different helper from
 * the rest.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.Context;

import com.valdevio.im.util.LogUtil;

import java.util.HashMap;

/**
 * 构造对应的DataHelper 的
 */

public class DataHelperBuilder {
    private static final String TAG = "DataHelperBuilder";
    private HashMap<String, IDataHelper> dbHelperHashMap = new HashMap<>();

    public static IDataHelper builderDataHelper(Context context, DalBase dal) {
        IDataHelper tempHelper = null;
        // A new DAO whose table belongs behind PublicDBHelper has to be added to this list, or it
        // falls through to DBHelper.
        if( (dal instanceof IndustryDal) ||
            (dal instanceof ProductTypeDal) ||
            (dal instanceof ProfessionDal) ||
            (dal instanceof ProfessionLabelDal) ||
            (dal instanceof CityDal) ||
            (dal instanceof ADDal)) {
            LogUtil.d("DataHelperBuilder", "builderDataHelper PublicDBHelper");
            tempHelper = PublicDBHelper.getInstance(context);
        }else{
            LogUtil.d("DataHelperBuilder", "builderDataHelper DBHelper");
            tempHelper = DBHelper.getInstance(context);
        }
        return tempHelper;
    }
}
