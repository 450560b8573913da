/*
 * Maps SocialAttachment objects to and from the SocialAttachment SQLite table through DalBase. The
 * constructor lists eight columns in table order, and the static builders give the CREATE and DROP
 * statements. load copies one cursor row into a new entity by position. getContentValues writes an
 * entity's values for a store and includes the key only on insert.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.list.SocialAttachmentList;

import java.util.List;

public class SocialAttachmentDal extends DalBase<SocialAttachment> {
    private static final String TableName = "SocialAttachment";

    public SocialAttachmentDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        // Produces ' KeyId,FileUrl,...,IsPhoto ' after the final comma is cut; load reads columns
        // in this order.
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("FileUrl,");
        sb.append("FileName,");
        sb.append("ParentId,");
        sb.append("Utctime,");
        sb.append("Width,");
        sb.append("Height,");
        sb.append("IsPhoto,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = new String(sb);
    }

    public static String builderCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE SocialAttachment (");
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("FileUrl  TEXT DEFAULT '',");
        sb.append("FileName  TEXT DEFAULT '',");
        sb.append("ParentId  TEXT DEFAULT '',");
        // Utctime, Width, Height and IsPhoto are INTEGER columns; load reads Utctime with getLong
        // and the other three with getInt.
        sb.append("Utctime  INTEGER DEFAULT 0,");
        sb.append("Width  INTEGER DEFAULT 0,");
        sb.append("Height  INTEGER DEFAULT 0,");
        sb.append("IsPhoto  INTEGER DEFAULT 0,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");
        return new String(sb);
    }

    public static String builderDropSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS SocialAttachment");
        return new String(sb);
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
        return new SocialAttachmentList();
    }

    @Override
    protected SocialAttachment load(Cursor cursor) {
        // Positions follow fields: KeyId is 0, Utctime is 4 and IsPhoto is 7.
        int indexNow = 0;
        SocialAttachment entity = new SocialAttachment();
        entity.setKeyId(cursor.getString(indexNow++));
        entity.setFileUrl(cursor.getString(indexNow++));
        entity.setFileName(cursor.getString(indexNow++));
        entity.setParentId(cursor.getString(indexNow++));
        entity.setUtctime(cursor.getLong(indexNow++));
        entity.setWidth(cursor.getInt(indexNow++));
        entity.setHeight(cursor.getInt(indexNow++));
        entity.setIsPhoto(cursor.getInt(indexNow++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(SocialAttachment entity, int action, ContentValues value) {
        if (value == null) {
            value = new ContentValues();
        }
        // Only INSERT writes KeyId; other actions keep the stored key and overwrite the remaining
        // seven columns.
        if (action == INSERT) {
            value.put(getKeyName(), entity.getKeyId());
        }
        value.put("FileUrl", entity.getFileUrl());
        value.put("FileName", entity.getFileName());
        value.put("ParentId", entity.getParentId());
        value.put("Utctime", entity.getUtctime());
        value.put("Width", entity.getWidth());
        value.put("Height", entity.getHeight());
        value.put("IsPhoto", entity.getIsPhoto());
        return value;
    }

}
