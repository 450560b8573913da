/*
 * Stores CardInfo records in a SQLite table named CardInfo, whose primary key is a PKeyId column.
 * The fields string lists eleven columns starting at UserId and leaves out PKeyId. load therefore
 * fills those eleven properties, reading columns by position, and never sets PKeyId.
 * getContentValues writes PKeyId only when inserting, plus all eleven other columns in every mode.
 * The static builders give the SQL to create and drop the table.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.CardInfo;
import com.valdevio.im.dataFramework.model.list.CardInfoList;

import java.util.List;

/**
 * CardInfo Table :名片信息表访问类
 */
public class CardInfoDal extends DalBase<CardInfo> {

    private static final String TableName = "CardInfo";

    public CardInfoDal(Context context) {
        super(context);

        // Built as " UserId,Name,…,ParentId " once the trailing comma is removed. PKeyId is not
        // included, although the table defines it.
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("UserId,");
        sb.append("Name,");
        sb.append("Ename,");
        sb.append("Sex,");
        sb.append("CompanyName,");
        sb.append("CompanyEname,");
        sb.append("Mobile,");
        sb.append("Email,");
        sb.append("Head,");
        sb.append("Job,");
        sb.append("ParentId,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();
    }

    public static String builderCreateSql() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + TableName + " (");
        // PKeyId is the primary key, so every insert must supply a distinct value for it through
        // getPKeyId.
        sb.append("PKeyId  TEXT PRIMARY KEY,");
        sb.append("UserId  TEXT DEFAULT '',");
        sb.append("Name  TEXT DEFAULT '',");
        sb.append("Ename  TEXT DEFAULT '',");
        // Sex is the only INTEGER column here. It defaults to 0 and is read with getInt in load.
        sb.append("Sex  INTEGER DEFAULT 0,");
        sb.append("CompanyName  TEXT DEFAULT '',");
        sb.append("CompanyEname  TEXT DEFAULT '',");
        sb.append("Mobile  TEXT DEFAULT '',");
        sb.append("Email  TEXT DEFAULT '',");
        sb.append("Head  TEXT DEFAULT '',");
        sb.append("Job  TEXT DEFAULT '',");
        sb.append("ParentId  TEXT DEFAULT '',");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");

        return sb.toString();
    }

    public static String builderDropSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ");
        sb.append(TableName);

        return sb.toString();

    }

    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName() {
        // This key differs from UserId, the first column in fields, so lookups by key use PKeyId.
        return "PKeyId";
    }

    @Override
    protected List createList() {
        return new CardInfoList();
    }

    @Override
    protected CardInfo load(Cursor cursor) {
        // Index 0 is UserId, not the key. With eleven columns, i ends at 11 after ParentId.
        // Changing fields means changing this order too.
        int i = 0;
        CardInfo entity = new CardInfo();
        entity.setUserId(cursor.getString(i++));
        entity.setName(cursor.getString(i++));
        entity.setEname(cursor.getString(i++));
        entity.setSex(cursor.getInt(i++));
        entity.setCompanyName(cursor.getString(i++));
        entity.setCompanyEname(cursor.getString(i++));
        entity.setMobile(cursor.getString(i++));
        entity.setEmail(cursor.getString(i++));
        entity.setHead(cursor.getString(i++));
        entity.setJob(cursor.getString(i++));
        entity.setParentId(cursor.getString(i++));
        return entity;
    }

    @Override
    protected ContentValues getContentValues(CardInfo value, int mode, ContentValues cv) {
        if (cv == null) {
            cv = new ContentValues();
        }

        // PKeyId goes into the values only in INSERT mode. Other modes update the eleven data
        // columns and leave the key alone.
        if (mode == INSERT) {
            cv.put(getKeyName(), value.getPKeyId());
        }
        cv.put("UserId", value.getUserId());
        cv.put("Name", value.getName());
        cv.put("Ename", value.getEname());
        // getSex is put as a number, which matches the INTEGER column type.
        cv.put("Sex", value.getSex());
        cv.put("CompanyName", value.getCompanyName());
        cv.put("CompanyEname", value.getCompanyEname());
        cv.put("Mobile", value.getMobile());
        cv.put("Email", value.getEmail());
        cv.put("Head", value.getHead());
        cv.put("Job", value.getJob());
        cv.put("ParentId", value.getParentId());

        return cv;
    }

}
