/*
 * Maps MyOrgActivity entities to and from the three-column SQLite table MyOrgActivity, linking an
 * activityId to an accountId under a keyId. The column list, CREATE TABLE order and load's
 * positions match, so a change to one must be copied to the others.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.MyOrgActivity;
import com.valdevio.im.dataFramework.model.list.MyOrgActivityList;

import java.util.List;

public class MyOrgActivityDal extends DalBase<MyOrgActivity> {

    private static final String TableName = "MyOrgActivity";

    public MyOrgActivityDal(Context context) {
        super(context);

        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("keyId,");
        sb.append("activityId,");
        sb.append("accountId,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        fields = sb.toString();
    }



    /**
     * All three columns are TEXT; activityId and accountId default to '' when an insert leaves
     * them out.
     */
    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE MyOrgActivity (");
        sql.append("keyId  TEXT PRIMARY KEY,");
        sql.append("activityId  TEXT DEFAULT '',");
        sql.append("accountId  TEXT DEFAULT '',");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() { return "DROP TABLE IF EXISTS MyOrgActivity"; }
    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName() {
        return "keyId";
    }


    @Override
    protected List createList() {
        return new MyOrgActivityList();
    }

    /**
     * Reads activityId and accountId from positions 1 and 2; the keyId at position 0 is not read.
     */
    @Override
    protected MyOrgActivity load(Cursor c) {
        int i = 0;
        MyOrgActivity entity = new MyOrgActivity();
        i++;
        entity.setActivityId(c.getString(i));
        i++;
        entity.setAccountId(c.getString(i));
        i++;
        return entity;
    }

    /**
     * The key comes from getKeyFieldValue and is passed through String.valueOf, so it is always
     * stored as text in the TEXT key column; it is written only on INSERT.
     */
    @Override
    protected ContentValues getContentValues(MyOrgActivity entity,int action, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (action == INSERT) values.put(getKeyName(), String.valueOf(entity.getKeyFieldValue()));
        values.put("activityId", entity.getActivityId());
        values.put("accountId", entity.getAccountId());
        return values;
    }
}
