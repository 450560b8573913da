/*
 * Maps the Attachment table to Attachment entities for DalBase. fields holds eight columns in the
 * order load reads them by index, and builderCreateSql and builderDropSql give the schema SQL.
 * getContentValues writes every non-key column, plus KeyId on insert. Width and Height are
 * integers; the other columns are text.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.list.AttachmentList;

import java.util.List;

/**
 * 数据访问对象
 *
 */
public class AttachmentDal extends DalBase<Attachment> {

    private final static String TableName = "Attachment";

    public AttachmentDal(Context context) {
        super(context);

        StringBuilder fieldSql = new StringBuilder();
        fieldSql.append(" ");
        fieldSql.append("KeyId,");
        fieldSql.append("FileUrl,");
        fieldSql.append("FileName,");
        fieldSql.append("ParentId,");
        fieldSql.append("RecoreDate,");
        fieldSql.append("file150,");
        fieldSql.append("Width,");
        fieldSql.append("Height,");
        // Removes the comma after Height, so the list reads " KeyId,...,Height ".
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
        sql.append("FileUrl  TEXT DEFAULT '',");
        sql.append("FileName  TEXT DEFAULT '',");
        sql.append("ParentId  TEXT DEFAULT '',");
        // RecoreDate is stored and read as plain text, not as a number or Date.
        sql.append("RecoreDate  TEXT DEFAULT '',");
        sql.append("file150  TEXT DEFAULT '',");
        // Width and Height default to 0 when an insert omits them.
        sql.append("Width  INTEGER DEFAULT 0,");
        sql.append("Height  INTEGER DEFAULT 0,");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() {
        StringBuilder draSql = new StringBuilder();
        // IF EXISTS lets the drop run even when the table has not been created.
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
        return new AttachmentList();
    }

    @Override
    protected Attachment load(Cursor c) {
        // i moves through indexes 0..7 matching fields; e.g. file150 is 5 and Height is 7.
        int i=0;
        Attachment entity = new Attachment();
        entity.setKeyId(c.getString(i++));
        entity.setFileUrl(c.getString(i++));
        entity.setFileName(c.getString(i++));
        entity.setParentId(c.getString(i++));
        entity.setRecoreDate(c.getString(i++));
        entity.setFile150(c.getString(i++));
        entity.setWidth(c.getInt(i++));
        entity.setHeight(c.getInt(i++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(Attachment entity, int action, ContentValues values) {
        // Reuses a caller-supplied ContentValues when given; a null one is replaced with a new
        // instance.
        if (values == null) {
            values = new ContentValues();
        }
        // The key goes in only for INSERT, so updates leave KeyId as it was.
        if (action == INSERT) {
            values.put(getKeyName(), entity.getKeyId());
        }
        values.put("FileUrl", entity.getFileUrl());
        values.put("FileName", entity.getFileName());
        values.put("ParentId", entity.getParentId());
        values.put("RecoreDate", entity.getRecoreDate());
        values.put("file150", entity.getFile150());
        values.put("Width", entity.getWidth());
        values.put("Height", entity.getHeight());

        return values;
    }
}
