/*
 * Maps the AD table to AD entities for DalBase. It supplies the table name, key column, create and
 * drop SQL, the column list held in the inherited fields, and conversions from cursor rows and to
 * ContentValues. load reads columns by position, so the constructor's column order and load's
 * getter order must change together.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.AD;
import com.valdevio.im.dataFramework.model.list.ADList;

import java.util.List;

/**
 * 数据访问对象
 *
 */
public class ADDal extends DalBase<AD> {

    /**
     * One name shared by the create SQL, the drop SQL and getTableName.
     */
    private final static String TableName = "AD";

    public ADDal(Context context) {
        super(context);

        StringBuilder fieldSql = new StringBuilder();
        fieldSql.append(" ");
        fieldSql.append("KeyId,");
        fieldSql.append("ImageUrl,");
        fieldSql.append("ReturnUrl,");
        fieldSql.append("Sort,");
        fieldSql.append("Title,");
        fieldSql.append("Type,");
        fieldSql.append("ShowType,");
        // Removes the comma after the last column, giving " KeyId,...,ShowType " with a space on
        // each end.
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
        sql.append("ImageUrl  TEXT DEFAULT '',");
        sql.append("ReturnUrl  TEXT DEFAULT '',");
        sql.append("Sort  INTEGER DEFAULT 0,");
        sql.append("Title  TEXT DEFAULT '',");
        sql.append("Type  INTEGER DEFAULT 0,");
        // Default is -1 rather than 0, so a row inserted without ShowType reads back as -1.
        sql.append("ShowType  INTEGER DEFAULT -1,");
        // Same trailing-comma removal before the column list is closed with ");".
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
        return new ADList();
    }

    @Override
    protected AD load(Cursor c) {
        // i runs 0..6 in the same order as fields, e.g. index 3 is Sort, read as an int.
        int i=0;
        AD entity = new AD();
        entity.setKeyId(c.getString(i++));
        entity.setImageUrl(c.getString(i++));
        entity.setReturnUrl(c.getString(i++));
        entity.setSort(c.getInt(i++));
        entity.setTitle(c.getString(i++));
        entity.setType(c.getInt(i++));
        entity.setShowType(c.getInt(i++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(AD entity, int action, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        // KeyId is put only on INSERT, so an update built from these values leaves the key column
        // untouched.
        if (action == INSERT) {
            values.put(getKeyName(), entity.getKeyId());
        }
        values.put("ImageUrl", entity.getImageUrl());
        values.put("ReturnUrl", entity.getReturnUrl());
        values.put("Sort", entity.getSort());
        values.put("Title", entity.getTitle());
        values.put("Type", entity.getType());
        values.put("ShowType", entity.getShowType());

        return values;
    }
}
