/*
 * Maps VcardSchool objects to and from the VcardSchool SQLite table through DalBase. The
 * constructor fills the inherited fields column list, and static methods build the CREATE and DROP
 * statements. load reads a cursor row by position, and getContentValues writes a model back. The
 * constructor, the CREATE statement and load list the eight columns in one order.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.dataFramework.model.list.VcardSchoolList;

import java.util.List;

public class VcardSchoolDal extends DalBase<VcardSchool> {

    private final static String TableName = "VcardSchool";

    public VcardSchoolDal(Context context) {
        super(context);
        StringBuilder s = new StringBuilder();
        s.append(" ");
        s.append("KeyId,");
        s.append("School,");
        s.append("Professional ,");
        s.append("Year,");
        s.append("UserId,");
        s.append("Education,");
        s.append("FromYear,");
        s.append("Remark,");
        // Removes the comma after Remark, leaving a space-padded list of eight columns.
        s.deleteCharAt(s.length() - 1);
        s.append(" ");
        fields = s.toString();
    }

    public static String builderCreateSql() {

        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE VcardSchool (");
        s.append("KeyId  TEXT PRIMARY KEY,");
        s.append("School  TEXT DEFAULT '',");
        s.append("Professional   TEXT DEFAULT '',");
        s.append("Year  INTEGER DEFAULT 0,");
        s.append("UserId  TEXT DEFAULT '',");
        s.append("Education  INTEGER DEFAULT 0,");
        s.append("FromYear  INTEGER DEFAULT 0,");
        s.append("Remark  TEXT DEFAULT '',");
        // Strips the last comma so the column list closes cleanly with the parenthesis.
        s.deleteCharAt(s.length() - 1);
        s.append(");");
        return s.toString();

    }

    public static String builderDropSql() {

        StringBuilder s = new StringBuilder();
        s.append("DROP TABLE IF EXISTS VcardSchool");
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
        return new VcardSchoolList();
    }

    @Override
    protected VcardSchool load(Cursor cursor) {

        VcardSchool m = new VcardSchool();
        int i = 0;
        // Read by position in the fields order; Year, Education and FromYear are INTEGER columns
        // read with getInt, the rest are read as strings.
        m.setKeyId(cursor.getString(i++));
        m.setSchool(cursor.getString(i++));
        m.setProfessional(cursor.getString(i++));
        m.setYear(cursor.getInt(i++));
        m.setUserId(cursor.getString(i++));
        m.setEducation(cursor.getInt(i++));
        m.setFromYear(cursor.getInt(i++));
        m.setRemark(cursor.getString(i++));

        return m;

    }

    @Override
    protected ContentValues getContentValues(final VcardSchool m, int action, ContentValues contentValues) {
        // A null argument gets a new ContentValues; otherwise the given one is filled in place.
        if (contentValues == null) {
            contentValues = new ContentValues();
        }

        // KeyId is set only for INSERT, so updates keep the existing primary key.
        if (action == INSERT) {
            contentValues.put(getKeyName(), m.getKeyId());
        }
        // Column keys here must match the names in the CREATE statement character for character.
        contentValues.put("School", m.getSchool());
        contentValues.put("Professional ", m.getProfessional());
        contentValues.put("Year", m.getYear());
        contentValues.put("UserId", m.getUserId());
        contentValues.put("Education", m.getEducation());
        contentValues.put("FromYear", m.getFromYear());
        contentValues.put("Remark", m.getRemark());

        return contentValues;
    }

}
