/*
 * Maps Profession entities to the Profession table in SQLite through InputDalBase. It can fill
 * column values from either an entity or a semicolon-separated text line. The constructor's fields
 * list, the CREATE statement, load and the text-line parser all use one column order: KeyId,
 * ParentId, Value, Icon, Code, Sort, IsChild, Language. buildIndex and dropIndex manage an index
 * on Language and Code. Any column change has to be repeated in each of these places and in the
 * entity overload of getContentValues.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.Profession;
import com.valdevio.im.dataFramework.model.list.ProfessionList;

import java.util.List;

public class ProfessionDal extends InputDalBase<Profession> {

    /**
     * Table name given to the base class by getTableName; the CREATE, DROP and index statements
     * repeat it literally.
     */
    private static final String TableName = "Profession";
    private static final String TAG = "ProfessionDal";

    public ProfessionDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");

        sb.append("KeyId,");

        sb.append("ParentId,");

        sb.append("Value,");

        sb.append("Icon,");

        sb.append("Code,");

        sb.append("Sort,");

        sb.append("IsChild,");

        sb.append("Language,");

        // Strips the comma after Language, leaving " KeyId,ParentId,...,Language " with one space
        // at each end.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();

    }

    static public String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE Profession (");

        sql.append("KeyId" + "  TEXT PRIMARY KEY,");

        sql.append("ParentId" + "  TEXT DEFAULT '',");

        sql.append("Value" + "  TEXT DEFAULT '',");

        sql.append("Icon" + "  TEXT DEFAULT '',");

        sql.append("Code" + "  TEXT DEFAULT '',");

        sql.append("Sort" + "  INTEGER DEFAULT 0,");

        sql.append("IsChild" + "  INTEGER DEFAULT 0,");

        sql.append("Language" + "  TEXT DEFAULT '',");

        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    static public String builderDropSql() {
        return "DROP TABLE IF EXISTS Profession";
    }

    static public void buildIndex(SQLiteDatabase db) {
        // IF NOT EXISTS lets repeated calls pass when the index already exists; Language leads, so
        // lookups by Language alone can use it too.
        String sql = "create index if not exists ProfessionIndex on Profession(Language,Code)";
        db.execSQL(sql);
    }

    static public void dropIndex(SQLiteDatabase db) {
        // IF EXISTS keeps this from failing when no index was built.
        String sql = "DROP index if exists ProfessionIndex ";
        db.execSQL(sql);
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
        return new ProfessionList();
    }

    @Override
    protected Profession load(Cursor c) {
        // Reads eight columns by position 0 to 7 in the fields order, so the cursor must carry
        // that order; Sort and IsChild are read with getInt.
        Profession entity = new Profession();
        int index = 0;
        entity.setKeyId(c.getString(index++));

        entity.setParentId(c.getString(index++));

        entity.setValue(c.getString(index++));

        entity.setIcon(c.getString(index++));

        entity.setCode(c.getString(index++));

        entity.setSort(c.getInt(index++));

        entity.setIsChild(c.getInt(index++));

        entity.setLanguage(c.getString(index++));

        return entity;

    }


    @Override
    protected ContentValues getContentValues(Profession entity, int action, ContentValues values) {
        // Null gets a fresh ContentValues; a given one is filled in place and returned.
        if (values == null)
            values = new ContentValues();

        // an insert also writes the key
        if (action == INSERT)
            values.put(getKeyName(), entity.getKeyId());

        // The key is only added on INSERT; other actions take just these seven columns from the
        // entity.
        values.put("ParentId", entity.getParentId());

        values.put("Value", entity.getValue());

        values.put("Icon", entity.getIcon());

        values.put("Code", entity.getCode());

        values.put("Sort", entity.getSort());

        values.put("IsChild", entity.getIsChild());

        values.put("Language", entity.getLanguage());

        return values;
    }


    @Override
    protected ContentValues getContentValues(String valueStr, ContentValues values) {
        // String.split drops trailing empty strings, so a line with an empty Language such as
        // "k1;p1;Name;icon;C1;2;0;" gives seven parts and is skipped.
        String[] valueStrs = valueStr.split(";");
        // Only an exact eight-part line is copied; any other count returns values unchanged.
        // values is used without a null check here, so it must be non-null whenever the count
        // matches.
        if (valueStrs.length == 8) {
            int index = 0;
            values.put("KeyId", valueStrs[index++]);
            values.put("ParentId", valueStrs[index++]);
            values.put("Value", valueStrs[index++]);
            values.put("Icon", valueStrs[index++]);
            values.put("Code", valueStrs[index++]);
            // Sort and IsChild are put as strings; the INTEGER column affinity turns numeric text
            // like "2" into a stored integer.
            values.put("Sort", valueStrs[index++]);
            values.put("IsChild", valueStrs[index++]);
            values.put("Language", valueStrs[index++]);
        }
        return values;
    }


}
