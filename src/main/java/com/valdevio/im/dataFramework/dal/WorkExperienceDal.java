/*
 * Maps WorkExperience entries to and from the WorkExperience SQLite table through DalBase. The
 * constructor stores the eight-column list in the inherited fields string, and the static builders
 * give the CREATE and DROP statements. load builds a model from a cursor row by position, and
 * getContentValues produces column values for an insert or an update. The constructor, the CREATE
 * statement and load keep the same column order.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.WorkExperience;
import com.valdevio.im.dataFramework.model.list.WorkExperienceList;

import java.util.List;

public class WorkExperienceDal extends DalBase<WorkExperience> {

    private final static String TableName = "WorkExperience";

    public WorkExperienceDal(Context context) {
        super(context);
        StringBuilder s = new StringBuilder();
        s.append(" ");
        s.append("KeyId,");
        s.append("Name,");
        s.append("Profession,");
        s.append("FromYear,");
        s.append("ToYear,");
        s.append("Description,");
        s.append("Utctime,");
        s.append("UserId,");
        // Drops the comma after UserId so the list ends "...,Utctime,UserId ".
        s.deleteCharAt(s.length() - 1);
        s.append(" ");
        fields = s.toString();
    }

    public static String builderCreateSql() {

        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE WorkExperience (");
        s.append("KeyId  TEXT PRIMARY KEY,");
        s.append("Name  TEXT DEFAULT '',");
        s.append("Profession  TEXT DEFAULT '',");
        s.append("FromYear  INTEGER DEFAULT 0,");
        s.append("ToYear  INTEGER DEFAULT 0,");
        s.append("Description  TEXT DEFAULT '',");
        // Utctime is an INTEGER column; SQLite integers hold 64-bit values, which matches the
        // getLong read in load.
        s.append("Utctime  INTEGER DEFAULT 0,");
        s.append("UserId  TEXT DEFAULT '',");
        s.deleteCharAt(s.length() - 1);
        s.append(");");
        return s.toString();

    }

    public static String builderDropSql() {

        StringBuilder s = new StringBuilder();
        s.append("DROP TABLE IF EXISTS WorkExperience");
        return s.toString();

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
        return new WorkExperienceList();
    }

    @Override
    protected WorkExperience load(Cursor cursor) {

        WorkExperience m = new WorkExperience();
        int i = 0;
        // Read by position in the fields order: FromYear at 3 and ToYear at 4 via getInt, Utctime
        // at 6 via getLong, the others as strings.
        m.setKeyId(cursor.getString(i++));
        m.setName(cursor.getString(i++));
        m.setProfession(cursor.getString(i++));
        m.setFromYear(cursor.getInt(i++));
        m.setToYear(cursor.getInt(i++));
        m.setDescription(cursor.getString(i++));
        m.setUtctime(cursor.getLong(i++));
        m.setUserId(cursor.getString(i++));

        return m;

    }

    @Override
    protected ContentValues getContentValues(final WorkExperience m, int action, ContentValues contentValues) {
        // Fills the caller's ContentValues when one is given, otherwise a new one.
        if (contentValues == null) {
            contentValues = new ContentValues();
        }

        // The primary key is written only on INSERT; on update it stays as stored.
        if (action == INSERT) {
            contentValues.put(getKeyName(), m.getKeyId());
        }
        contentValues.put("Name", m.getName());
        contentValues.put("Profession", m.getProfession());
        contentValues.put("FromYear", m.getFromYear());
        contentValues.put("ToYear", m.getToYear());
        contentValues.put("Description", m.getDescription());
        contentValues.put("Utctime", m.getUtctime());
        contentValues.put("UserId", m.getUserId());

        return contentValues;
    }

}
