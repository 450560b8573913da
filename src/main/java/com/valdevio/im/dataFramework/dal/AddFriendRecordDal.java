/*
 * Maps the AddFriendRecord table to AddFriendRecord entities for DalBase. The constructor sets the
 * column list in fields, load reads a cursor row by position in that order, and getContentValues
 * builds insert or update values. RecordTime is a Date in the entity and milliseconds in an
 * INTEGER column.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.AddFriendRecord;
import com.valdevio.im.dataFramework.model.list.AddFriendRecordList;

import java.util.Date;
import java.util.List;

/**
 * 数据访问对象
 * 加好友消息
 *
 */
public class AddFriendRecordDal extends DalBase<AddFriendRecord> {

    private final static String TableName = "AddFriendRecord";

    public AddFriendRecordDal(Context context) {

        super(context);

        StringBuilder fieldSql = new StringBuilder();
        fieldSql.append(" ");
        fieldSql.append("KeyId,");
        fieldSql.append("SenderId,");
        fieldSql.append("Message,");
        fieldSql.append("RecordTime,");
        fieldSql.append("Status,");
        fieldSql.append("Parent,");
        fieldSql.append("Type,");
        // Removes the comma after Type, leaving " KeyId,...,Type ".
        fieldSql = fieldSql.deleteCharAt(fieldSql.length() - 1);
        fieldSql.append(" ");
        fields = fieldSql.toString();
    }

    /**
     * 创建表结构的sql
     *
     * @return sql脚本
     */
    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TableName).append(" (");
        sql.append("KeyId  TEXT PRIMARY KEY,");
        sql.append("SenderId  TEXT DEFAULT '',");
        sql.append("Message  TEXT DEFAULT '',");
        // Stored as an INTEGER of epoch milliseconds, default 0, which load turns back into a
        // Date.
        sql.append("RecordTime  INTEGER DEFAULT 0,");
        sql.append("Status  INTEGER DEFAULT 0,");
        sql.append("Parent  TEXT DEFAULT '',");
        sql.append("Type INTEGER DEFAULT 0,");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() {
        StringBuilder draSql = new StringBuilder();
        draSql.append("DROP TABLE IF EXISTS ").append(TableName);
        return draSql.toString();
    }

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
        return new AddFriendRecordList();
    }

    @Override
    protected AddFriendRecord load(Cursor c) {
        // i walks indexes 0..6 in the same order as fields; Status is 4 and Type is 6.
        int i=0;
        AddFriendRecord entity = new AddFriendRecord();

        entity.setKeyId(c.getString(i++));
        entity.setSenderId(c.getString(i++));
        entity.setMessage(c.getString(i++));
        // The stored milliseconds become a Date, e.g. 1500 gives new Date(1500), and a row left at
        // the default 0 gives the epoch start.
        entity.setRecordTime(new Date(c.getLong(i++)));
        entity.setStatus(c.getInt(i++));
        entity.setParent(c.getString(i++));
        entity.setType(c.getInt(i++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(AddFriendRecord entity, int action, ContentValues values) {

        if (values == null) {
            values = new ContentValues();
        }
        // KeyId goes in only on INSERT, so updates leave the key unchanged.
        if (action == INSERT) {
            values.put(getKeyName(), entity.getKeyId());
        }
        values.put("SenderId", entity.getSenderId());
        values.put("Message", entity.getMessage());
        // getRecordTime must not be null, otherwise getTime throws before any values are returned.
        values.put("RecordTime", entity.getRecordTime().getTime());
        values.put("Status", entity.getStatus());
        values.put("Parent", entity.getParent());
        values.put("Type", entity.getType());

        return values;
    }
}
