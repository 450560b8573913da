/*
 * Maps ProductType entities to the ProductType table in SQLite through InputDalBase, and adds a
 * second way to build column values from one semicolon-separated text line. The constructor's
 * fields list, the CREATE statement and load share a single column order, while getContentValues
 * for an entity writes the same columns by name. buildIndex and dropIndex manage an index on
 * Language and then Code. The text-line parser expects its eight parts in the same order as the
 * fields list.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.ProductType;
import com.valdevio.im.dataFramework.model.list.ProductTypeList;

import java.util.List;

public class ProductTypeDal extends InputDalBase<ProductType> {

    /**
     * Table name given to the base class by getTableName; the CREATE, DROP and index statements
     * repeat it literally.
     */
    private static final String TableName = "ProductType";
    private static final String TAG = "ProductTypeDal";

    public ProductTypeDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");

        sb.append("KeyId,");

        sb.append("Code,");

        sb.append("ParentCode,");

        sb.append("Value,");

        sb.append("Language,");

        sb.append("Icon,");

        sb.append("Sort,");

        sb.append("IsChild,");

        // Strips the comma after IsChild, leaving " KeyId,Code,...,IsChild " padded by one space
        // on each side.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();

    }

    static public String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ProductType (");

        sql.append("KeyId" + "  TEXT PRIMARY KEY,");

        sql.append("Code" + " TEXT DEFAULT '',");

        sql.append("ParentCode" + "  TEXT DEFAULT '',");

        sql.append("Value" + "  TEXT DEFAULT '',");

        sql.append("Language" + "  TEXT DEFAULT '',");

        sql.append("Icon" + "  TEXT DEFAULT '',");

        sql.append("Sort" + "  INTEGER DEFAULT 0,");

        sql.append("IsChild" + "  INTEGER DEFAULT 0,");

        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    static public String builderDropSql() {
        return "DROP TABLE IF EXISTS ProductType";
    }

    static public void buildIndex(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again without an error when the index is already there.
        // Because Language comes first, the index can serve lookups by Language alone or by
        // Language with Code.
        String sql = "create index if not exists ProductTypeIndex on ProductType(Language,Code)";
        db.execSQL(sql);
    }

    static public void dropIndex(SQLiteDatabase db) {
        // IF EXISTS keeps this from failing when the index was never built.
        String sql = "DROP index if exists ProductTypeIndex ";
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
        return new ProductTypeList();
    }

    @Override
    protected ProductType load(Cursor c) {
        // Reads eight columns by position in the fields order; Sort and IsChild come back with
        // getInt for their INTEGER columns.
        com.valdevio.im.dataFramework.model.ProductType entity = new com.valdevio.im.dataFramework.model.ProductType();
        int index = 0;
        entity.setKeyId(c.getString(index++));

        entity.setCode(c.getString(index++));

        entity.setParentCode(c.getString(index++));

        entity.setValue(c.getString(index++));

        entity.setLanguage(c.getString(index++));

        entity.setIcon(c.getString(index++));

        entity.setSort(c.getInt(index++));

        entity.setIsChild(c.getInt(index++));

        return entity;

    }


    @Override
    protected ContentValues getContentValues(ProductType entity, int action, ContentValues values) {
        // Null gets a fresh ContentValues; otherwise the given one is filled in place and
        // returned.
        if (values == null)
            values = new ContentValues();

        // an insert also writes the key
        if (action == INSERT)
            values.put(getKeyName(), entity.getKeyId());

        values.put("Code", entity.getCode());

        values.put("ParentCode", entity.getParentCode());

        values.put("Value", entity.getValue());

        values.put("Language", entity.getLanguage());

        values.put("Icon", entity.getIcon());

        values.put("Sort", entity.getSort());

        values.put("IsChild", entity.getIsChild());

        return values;
    }


    @Override
    protected ContentValues getContentValues(String valueStr, ContentValues values) {
        // String.split drops trailing empty strings. A line whose last part is empty, such as
        // "k1;A;;Name;en;icon;3;", yields seven parts and is skipped, while the empty ParentCode
        // in the middle is kept as "".
        String[] valueStrs = valueStr.split(";");
        // Any part count other than eight returns values unchanged with nothing added. When the
        // count matches, values must be non-null, because unlike the entity overload this one does
        // not create it.
        if (valueStrs.length == 8) {
            int index = 0;
            values.put("KeyId", valueStrs[index++]);

            values.put("Code", valueStrs[index++]);

            values.put("ParentCode", valueStrs[index++]);

            values.put("Value", valueStrs[index++]);

            values.put("Language", valueStrs[index++]);

            values.put("Icon", valueStrs[index++]);

            // Sort and IsChild are put as text; SQLite's INTEGER column affinity stores numeric
            // text such as "3" as the number 3.
            values.put("Sort", valueStrs[index++]);

            values.put("IsChild", valueStrs[index++]);

        }
        return values;
    }


}
