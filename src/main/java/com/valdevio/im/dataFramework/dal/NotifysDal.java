/*
 * Maps Notifys entities to and from the SQLite table Notifys, keyed by KeyId. Every column is
 * TEXT, including RecordDate and Type, so both are read and written as strings without conversion.
 * The constructor's column list, the CREATE TABLE order and load's positions 0 to 4 must stay in
 * step.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Notifys;
import com.valdevio.im.dataFramework.model.list.NotifysList;

import java.util.List;

/**
 * 消息通知
 */
public class NotifysDal extends DalBase<Notifys> {

    private static final String TableName = "Notifys";

    public NotifysDal(Context context) {
        super(context);

        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("AccountId,");
        sb.append("RecordId,");
        sb.append("RecordDate,");
        sb.append("Type,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        fields = sb.toString();
    }



    /**
     * Each data column defaults to '' when an insert omits it; the trailing comma after Type is
     * removed before ");" is added.
     */
    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE Notifys (");
        sql.append("KeyId  TEXT PRIMARY KEY,");
        sql.append("AccountId  TEXT DEFAULT '',");
        sql.append("RecordId  TEXT DEFAULT '',");
        sql.append("RecordDate  TEXT DEFAULT '',");
        sql.append("Type  TEXT DEFAULT '',");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() { return "DROP TABLE IF EXISTS Notifys"; }
    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName() {
        return "KeyId";
    }


    @Override
    protected List createList() {
        return new NotifysList();
    }

    /**
     * Reads all five columns, KeyId included, by position in CREATE TABLE order; RecordDate stays
     * the stored string.
     */
    @Override
    protected Notifys load(Cursor c) {
        int i = 0;
        Notifys entity = new Notifys();
        entity.setKeyId(c.getString(i));
        i++;
        entity.setAccountId(c.getString(i));
        i++;
        entity.setRecordId(c.getString(i));
        i++;
        entity.setRecordDate(c.getString(i));
        i++;
        entity.setType(c.getString(i));
        i++;
        return entity;
    }

    /**
     * KeyId is added only when action is INSERT, so values built for other actions leave the key
     * as it is.
     */
    @Override
    protected ContentValues getContentValues(Notifys entity,int action, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (action == INSERT) values.put(getKeyName(), entity.getKeyId());
        values.put("AccountId", entity.getAccountId());
        values.put("RecordId", entity.getRecordId());
        values.put("RecordDate", entity.getRecordDate());
        values.put("Type", entity.getType());
        return values;
    }
}
