/*
 * Handles the City table in SQLite, a coded list of entries with parent codes, a language, a sort
 * order and a child flag. It extends InputDalBase, and besides the usual entity-to-row mapping it
 * has a second getContentValues that parses one semicolon-separated text line into column values.
 * Static helpers create and drop the table and an index on Language and Code. The entity mapping
 * and load follow the eight-column order in fields, while the text parser uses its own field
 * order.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.City;
import com.valdevio.im.dataFramework.model.list.CityList;

import java.util.List;

public class CityDal extends InputDalBase<City> {
    private static final String TAG = "CityDal";

    private static final String TableName = "City";

    public CityDal(Context context) {
        super(context);

        // fields becomes " KeyId,ParentCode,Value,Icon,Code,Language,Sort,IsChild " once the final
        // comma is cut.
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("ParentCode,");
        sb.append("Value,");
        sb.append("Icon,");
        sb.append("Code,");
        sb.append("Language,");
        sb.append("Sort,");
        sb.append("IsChild,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();
    }

    public static String builderCreateSql() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + TableName + " (");
        // Sort and IsChild are INTEGER columns that default to 0. The other columns are TEXT.
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("ParentCode  TEXT DEFAULT '',");
        sb.append("Value  TEXT DEFAULT '',");
        sb.append("Icon  TEXT DEFAULT '',");
        sb.append("Code  TEXT DEFAULT '',");
        sb.append("Language  TEXT DEFAULT '',");
        sb.append("Sort  INTEGER DEFAULT 0,");
        sb.append("IsChild  INTEGER DEFAULT 0,");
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

    public static void buildIndex(SQLiteDatabase db) {
        // The composite index is keyed by Language first and then Code, so it can serve lookups on
        // Language alone or on both. "if not exists" means calling it again on an existing index
        // does nothing, but the City table must already exist.
        db.execSQL("create index if not exists CityIndex on City(Language,Code)");
    }

    public static void dropIndex(SQLiteDatabase db) {
        // "if exists" lets this run even when the index was never built.
        db.execSQL("DROP index if exists CityIndex ");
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
        return new CityList();
    }

    @Override
    protected City load(Cursor cursor) {
        // Reads by index 0 to 7, so Sort and IsChild come from positions 6 and 7 via getInt.
        int i = 0;
        City entity = new City();
        entity.setKeyId(cursor.getString(i++));
        entity.setParentCode(cursor.getString(i++));
        entity.setValue(cursor.getString(i++));
        entity.setIcon(cursor.getString(i++));
        entity.setCode(cursor.getString(i++));
        entity.setLanguage(cursor.getString(i++));
        entity.setSort(cursor.getInt(i++));
        entity.setIsChild(cursor.getInt(i++));
        return entity;
    }

    @Override
    protected ContentValues getContentValues(City value, int mode, ContentValues cv) {
        if (cv == null) {
            cv = new ContentValues();
        }

        // KeyId is written only on INSERT. Other modes leave it out of cv.
        if (mode == INSERT) {
            cv.put(getKeyName(), value.getKeyId());
        }
        cv.put("ParentCode", value.getParentCode());
        cv.put("Value", value.getValue());
        cv.put("Icon", value.getIcon());
        cv.put("Code", value.getCode());
        cv.put("Language", value.getLanguage());
        cv.put("Sort", value.getSort());
        cv.put("IsChild", value.getIsChild());

        return cv;
    }

    @Override
    protected ContentValues getContentValues(String value, ContentValues cv) {
        // The expected order is KeyId;ParentCode;Value;Code;Sort;IsChild;Language. For example,
        // "a;b;c;d;5;0;x" gives Code=d, Sort=5, IsChild=0, Language=x. Icon is not part of this
        // format. String.split drops trailing empty pieces, so a line with an empty final Language
        // field splits into 6 parts.
        String[] strs = value.split(";");
        // Any line that does not split into exactly seven parts leaves cv unchanged, and cv is
        // returned as it was passed in.
        if (strs.length == 7) {
            int i = 0;
            cv.put("KeyId", strs[i++]);
            cv.put("ParentCode", strs[i++]);
            cv.put("Value", strs[i++]);
            cv.put("Code", strs[i++]);

            // Sort and IsChild are put as strings here, unlike the int values used in the
            // entity-based method.
            cv.put("Sort", strs[i++]);
            cv.put("IsChild", strs[i++]);
            cv.put("Language", strs[i++]);
        }

        return cv;
    }

}
