/*
 * Keeps promoted news entries (title, subtitle, icon, target, type, status, sort, color) in the
 * HotNews table and converts them to and from HotNews objects through DalBase. The constructor's
 * column list and load share one positional order. getContentValues builds the values for writes
 * and includes KeyId only when inserting. Type is a TEXT column here, while Status and Sort are
 * INTEGER columns.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.HotNews;
import com.valdevio.im.dataFramework.model.list.HotNewsList;

import java.util.List;

/**
 * 数据访问层
 */
public class HotNewsDal extends DalBase<HotNews> {
    private final static String TableName="HotNews";//数据库表名

    public HotNewsDal(Context context) {
        super(context);
        StringBuilder sb=new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("Title,");
        sb.append("SubTitle,");
        sb.append("Icon,");
        sb.append("Target,");
        sb.append("Type,");
        sb.append("Status,");
        sb.append("Sort,");
        sb.append("Color,");
        // Cuts the final comma, leaving nine columns from KeyId to Color. Their order must stay
        // aligned with the reads in load.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        this.fields=sb.toString();//需要款/存的字段
    }

    /**
     * 生成创建数据库时的SQL脚本
     */
    public static String builderCreateSql()
    {
        StringBuilder sb=new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TableName);
        sb.append(" (");
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("Title  TEXT DEFAULT '',");
        sb.append("SubTitle  TEXT DEFAULT '',");
        sb.append("Icon  TEXT DEFAULT '',");
        sb.append("Target  TEXT DEFAULT '',");
        sb.append("Type  TEXT DEFAULT '',");
        sb.append("Status  INTEGER DEFAULT 0,");
        sb.append("Sort  INTEGER DEFAULT 0,");
        sb.append("Color  TEXT DEFAULT '',");
        // Removes the comma after the Color definition before ");" closes the statement.
        sb=sb.deleteCharAt(sb.length()-1);
        sb.append(");");
        return sb.toString();
    }

    /**
     * 将表删除。注意：会将存储的相应的数据丢失
     * @return String	 删除语句
     */
    public static String builderDropSql()
    {
        return "DROP TABLE IF EXISTS "+TableName;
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
        return new HotNewsList();
    }

    @Override
    protected HotNews load(Cursor cursor) {
        HotNews model=new HotNews();
        int i=0;
        // Reads columns 0 to 8 in the constructor's order, starting with the key at index 0.
        model.setKeyId(cursor.getString(i++));
        model.setTitle(cursor.getString(i++));
        model.setSubTitle(cursor.getString(i++));
        model.setIcon(cursor.getString(i++));
        model.setTarget(cursor.getString(i++));
        model.setType(cursor.getString(i++));
        // Status and Sort are read with getInt to match their INTEGER columns; every other field
        // is TEXT.
        model.setStatus(cursor.getInt(i++));
        model.setSort(cursor.getInt(i++));
        model.setColor(cursor.getString(i++));
        i++;
        return model;
    }
    @Override
    protected ContentValues getContentValues(HotNews model,
                                             int operationType, ContentValues contentValues) {
        if(contentValues==null)
            contentValues=new ContentValues();
        if(operationType== INSERT)
        {
            // The key is added only for INSERT, so an update never rewrites KeyId.
            contentValues.put(getKeyName(), model.getKeyId());
        }
        contentValues.put("Title", model.getTitle());
        contentValues.put("SubTitle", model.getSubTitle());
        contentValues.put("Icon", model.getIcon());
        contentValues.put("Target", model.getTarget());
        // Type is written as a string, matching its TEXT column.
        contentValues.put("Type", model.getType());
        contentValues.put("Status", model.getStatus());
        contentValues.put("Sort", model.getSort());
        contentValues.put("Color", model.getColor());
        return contentValues;
    }




}
