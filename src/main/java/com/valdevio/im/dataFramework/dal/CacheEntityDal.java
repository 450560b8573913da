/*
 * Persists CacheEntity rows in a SQLite table named CacheEntity, keyed by KeyId. The constructor
 * builds the comma-separated column list in fields, and the static methods return CREATE and DROP
 * statements. load and getContentValues convert between a cursor row and an entity. Both follow
 * the same column order: KeyId, AccountId, CacheType, Content, RecordDate.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.CacheEntity;
import com.valdevio.im.dataFramework.model.list.CacheEntityList;

import java.util.List;

public class CacheEntityDal extends DalBase<CacheEntity> {

    private static final String TableName = "CacheEntity";

    public CacheEntityDal(Context context) {
        super(context);

        // The last comma is removed before the closing space, giving "
        // KeyId,AccountId,CacheType,Content,RecordDate ".
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("AccountId,");
        sb.append("CacheType,");
        sb.append("Content,");
        sb.append("RecordDate,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();
    }

    public static String builderCreateSql() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + TableName + " (");
        // KeyId is the primary key here, so inserting a second row with an existing KeyId fails at
        // the SQLite level.
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("AccountId  TEXT DEFAULT '',");
        sb.append("CacheType  TEXT DEFAULT '',");
        sb.append("Content  TEXT DEFAULT '',");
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
        return TableName;
    }

    @Override
    public String getKeyName() {
        // This name must match both the PRIMARY KEY column in builderCreateSql and the column that
        // getContentValues writes on insert.
        return "KeyId";
    }

    @Override
    protected List createList() {
        return new CacheEntityList();
    }

    @Override
    protected CacheEntity load(Cursor cursor) {
        // Columns are read by index 0 to 4, in the order they appear in fields.
        int i = 0;
        CacheEntity entity = new CacheEntity();
        entity.setKeyId(cursor.getString(i++));
        entity.setAccountId(cursor.getString(i++));
        entity.setCacheType(cursor.getString(i++));
        entity.setContent(cursor.getString(i++));
        entity.setRecordDate(cursor.getString(i++));
        return entity;
    }

    @Override
    protected ContentValues getContentValues(CacheEntity value, int mode, ContentValues cv) {
        if (cv == null) {
            cv = new ContentValues();
        }

        // The key comes from getKeyName rather than a literal, so the insert key column follows
        // that method. For modes other than INSERT, only the four non-key columns are set.
        if (mode == INSERT) {
            cv.put(getKeyName(), value.getKeyId());
        }
        cv.put("AccountId", value.getAccountId());
        cv.put("CacheType", value.getCacheType());
        cv.put("Content", value.getContent());
        cv.put("RecordDate", value.getRecordDate());

        return cv;
    }

}
