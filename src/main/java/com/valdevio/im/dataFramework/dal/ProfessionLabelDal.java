/*
 * Maps ProfessionLabel entities to the ProfessionLabel table in SQLite through InputDalBase. It
 * fills column values from either an entity or a semicolon-separated text line. The fields list,
 * the CREATE statement, load and the text-line parser share the six-column order KeyId, ParentId,
 * Value, Code, Sort, Language. buildIndex and dropIndex manage an index on Language and Code.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.ProfessionLabel;
import com.valdevio.im.dataFramework.model.list.ProfessionLabelList;

import java.util.List;

public class ProfessionLabelDal extends InputDalBase<ProfessionLabel> {

    /**
     * Table name given to the base class by getTableName; the literal also appears in the CREATE,
     * DROP and index statements.
     */
    private static final String TableName = "ProfessionLabel";
    private static final String TAG = "ProfessionLabelDal";

    public ProfessionLabelDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");

        sb.append("KeyId,");

        sb.append("ParentId,");

        sb.append("Value,");

        sb.append("Code,");

        sb.append("Sort,");

        sb.append("Language,");

        // Strips the comma after Language, leaving " KeyId,ParentId,Value,Code,Sort,Language "
        // with a space at each end.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();

    }

    static public String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ProfessionLabel (");

        sql.append("KeyId" + "  TEXT PRIMARY KEY,");

        sql.append("ParentId" + "  TEXT DEFAULT '',");

        sql.append("Value" + "  TEXT DEFAULT '',");

        sql.append("Code" + "  TEXT DEFAULT '',");

        sql.append("Sort" + "  INTEGER DEFAULT 0,");

        sql.append("Language" + "  TEXT DEFAULT '',");

        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    static public String builderDropSql() {
        return "DROP TABLE IF EXISTS ProfessionLabel";
    }

    static public void buildIndex(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again without error; with Language first, the index also
        // serves queries filtered on Language alone.
        String sql = "create index if not exists ProfessionLabelIndex on ProfessionLabel(Language,Code)";
        db.execSQL(sql);
    }

    static public void dropIndex(SQLiteDatabase db) {
        // IF EXISTS keeps the drop from failing when the index is absent.
        String sql = "DROP index if exists ProfessionLabelIndex ";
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
        return new ProfessionLabelList();
    }

    @Override
    protected ProfessionLabel load(Cursor c) {
        // Reads six columns by position 0 to 5 in the fields order; Sort is read with getInt for
        // its INTEGER column.
        ProfessionLabel entity = new ProfessionLabel();
        int index = 0;
        entity.setKeyId(c.getString(index++));

        entity.setParentId(c.getString(index++));

        entity.setValue(c.getString(index++));

        entity.setCode(c.getString(index++));

        entity.setSort(c.getInt(index++));

        entity.setLanguage(c.getString(index++));

        return entity;

    }


    @Override
    protected ContentValues getContentValues(ProfessionLabel entity, int action, ContentValues values) {
        // Null gets a fresh ContentValues; a given one is filled in place and returned.
        if (values == null)
            values = new ContentValues();

        // an insert also writes the key
        if (action == INSERT)
            values.put(getKeyName(), entity.getKeyId());

        // The key is written only for INSERT; other actions take just the five columns below from
        // the entity.
        values.put("ParentId", entity.getParentId());

        values.put("Value", entity.getValue());

        values.put("Code", entity.getCode());

        values.put("Sort", entity.getSort());

        values.put("Language", entity.getLanguage());

        return values;
    }


    @Override
    protected ContentValues getContentValues(String valueStr, ContentValues values) {
        // String.split drops trailing empty strings, so "k1;p1;Label;C1;4;" (empty Language)
        // yields five parts and is skipped.
        String[] valueStrs = valueStr.split(";");
        // Any count other than six returns values untouched; values must be non-null when the
        // count matches, since it is not created here.
        if (valueStrs.length == 6) {
            int index = 0;
            values.put("KeyId", valueStrs[index++]);
            values.put("ParentId", valueStrs[index++]);
            values.put("Value", valueStrs[index++]);
            values.put("Code", valueStrs[index++]);
            // Sort goes in as text; the INTEGER column affinity stores numeric text like "4" as an
            // integer.
            values.put("Sort", valueStrs[index++]);
            values.put("Language", valueStrs[index++]);
        }
        return values;
    }


}
