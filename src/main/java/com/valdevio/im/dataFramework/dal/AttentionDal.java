/*
 * Maps Attention entities to and from a SQLite table named Attention, using the DalBase machinery.
 * The constructor fills the inherited fields string with the column names. The static builders
 * give the SQL to create and drop the table. load turns one cursor row into an entity, and
 * getContentValues turns an entity back into column values. load reads columns by position, so it
 * relies on each row's columns arriving in the order listed in fields.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Attention;
import com.valdevio.im.dataFramework.model.list.AttentionList;

import java.util.List;

public class AttentionDal extends DalBase<Attention> {

    private static final String TableName = "Attention";

    public AttentionDal(Context context) {
        super(context);

        // Each name is appended with a trailing comma, and the last comma is then deleted, so
        // fields ends up as " KeyId,RelationId,UserId,Type,RecordDate " with a space on each side.
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("RelationId,");
        sb.append("UserId,");
        sb.append("Type,");
        sb.append("RecordDate,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();
    }

    public static String builderCreateSql() {

        StringBuilder sb = new StringBuilder();
        // No column is declared PRIMARY KEY, so SQLite does not enforce that KeyId values are
        // unique in this table.
        sb.append("CREATE TABLE " + TableName + " (");
        sb.append("KeyId  TEXT DEFAULT '',");
        sb.append("RelationId  TEXT DEFAULT '',");
        sb.append("UserId  TEXT DEFAULT '',");
        sb.append("Type  TEXT DEFAULT '',");
        sb.append("RecordDate  TEXT DEFAULT '',");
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
        // Returns the same constant that the create and drop statements use, so all of them name
        // one table.
        return TableName;
    }

    @Override
    public String getKeyName() {
        return "KeyId";
    }

    @Override
    protected List createList() {
        return new AttentionList();
    }

    @Override
    protected Attention load(Cursor cursor) {
        // i runs from 0 to 4, so the setters must stay in the same order as the names in fields,
        // or values land in the wrong properties.
        int i = 0;
        Attention entity = new Attention();
        entity.setKeyId(cursor.getString(i++));
        entity.setRelationId(cursor.getString(i++));
        entity.setUserId(cursor.getString(i++));
        entity.setType(cursor.getString(i++));
        entity.setRecordDate(cursor.getString(i++));
        return entity;
    }

    @Override
    protected ContentValues getContentValues(Attention value, int mode, ContentValues cv) {
        if (cv == null) {
            cv = new ContentValues();
        }

        // KeyId is put only in INSERT mode, so other modes leave the key column out of the values.
        // A non-null cv passed in is added to, and entries with the same names are overwritten.
        if (mode == INSERT) {
            cv.put("KeyId", value.getKeyId());
        }
        cv.put("RelationId", value.getRelationId());
        cv.put("UserId", value.getUserId());
        cv.put("Type", value.getType());
        cv.put("RecordDate", value.getRecordDate());

        return cv;
    }

}
