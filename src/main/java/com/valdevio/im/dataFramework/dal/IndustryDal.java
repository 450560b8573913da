/*
 * Stores Industry entries in the Industry table, which InputDalBase can refill in bulk from an
 * asset file holding one semicolon-separated line per row. The constructor's column list and load
 * share one positional order, getContentValues writes an object by column name, and its String
 * overload parses one asset line. buildIndex adds an index on (Language, Code), the pair that
 * loadValues looks up when it replaces each code in a map with its stored Value for one language.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.Industry;
import com.valdevio.im.dataFramework.model.list.IndustryList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IndustryDal extends InputDalBase<Industry> {

    private static final String TableName = "Industry";

    private static final String TAG = "IndustryDal";

    /**
     * Sets fields to " KeyId,ParentId,Value,Icon,Code,Language,Sort,IsChild ". load reads columns
     * by position in this same order.
     */
    public IndustryDal(Context context){
        super(context);

        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("KeyId,");
        builder.append("ParentId,");
        builder.append("Value,");
        builder.append("Icon,");
        builder.append("Code,");
        builder.append("Language,");
        builder.append("Sort,");
        builder.append("IsChild,");

        // Removes the comma left after IsChild before the closing space.
        builder = builder.deleteCharAt(builder.length()-1);
        builder.append(" ");
        fields = builder.toString();
    }

    /**
     * 创建建表语句
     * @return
     */
    public static String builderCreateSql(){
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE Industry (");
        builder.append("KeyId  TEXT PRIMARY KEY,");
        builder.append("ParentId  TEXT DEFAULT '',");
        builder.append("Value  TEXT DEFAULT '',");
        builder.append("Icon  TEXT DEFAULT '',");
        builder.append("Code  TEXT DEFAULT '',");
        builder.append("Language  TEXT DEFAULT '',");
        builder.append("Sort  INTEGER DEFAULT 0,");
        builder.append("IsChild  INTEGER DEFAULT 0,");
        builder = builder.deleteCharAt(builder.length()-1);
        builder.append(");");
        return builder.toString();
    }

    /**
     * 创建行业索引
     * @param db
     */
    public static void buildIndex(SQLiteDatabase db){
        // The index covers Language then Code, the two columns that loadValues matches by equality
        // for each map key.
        db.execSQL("create index if not exists IndustryIndex on "+TableName +"(Language,Code)");
    }

    /**
     * 删除行业索引
     * @param db
     */
    public static void dropIndex(SQLiteDatabase db){
        db.execSQL("DROP index if exists IndustryIndex ");
    }

    /**
     * 创建drop sql语句
     * @return
     */
    public static String builderDropSql(){
        return "DROP TABLE IF EXISTS "+ TableName;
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
        return new IndustryList();
    }

    @Override
    protected Industry load(Cursor cursor) {
        // Indexes 0 to 7 follow the order of fields, so Sort is read as an int from index 6 and
        // IsChild from index 7.
        int col = 0;
        Industry entity = new Industry();
        entity.setKeyId(cursor.getString(col++));
        entity.setParentId(cursor.getString(col++));
        entity.setValue(cursor.getString(col++));
        entity.setIcon(cursor.getString(col++));
        entity.setCode(cursor.getString(col++));
        entity.setLanguage(cursor.getString(col++));
        entity.setSort(cursor.getInt(col++));
        entity.setIsChild(cursor.getInt(col++));
        return entity;
    }

    @Override
    protected ContentValues getContentValues(Industry entity, int type, ContentValues values) {
        if (values == null){
            values = new ContentValues();
        }

        // 插入时需要写入主键
        if (type == INSERT){
            // Other types leave KeyId out of values and write only the seven other columns.
            values.put(getKeyName(), entity.getKeyId());
        }

        values.put("ParentId",entity.getParentId());
        values.put("Value",entity.getValue());
        values.put("Icon",entity.getIcon());
        values.put("Code",entity.getCode());
        values.put("Language",entity.getLanguage());

        values.put("Sort",entity.getSort());
        values.put("IsChild",entity.getIsChild());
        return values;
    }

    @Override
    protected ContentValues getContentValues(String valueStr, ContentValues values) {
        // An asset line holds its parts in the order KeyId, ParentId, Value, Icon, Code, Sort,
        // IsChild, Language. Language comes last here although it is the sixth table column, which
        // works because values are put by column name, not position.
        String[] valueStrs = valueStr.split(";");
        // Only a line that splits into exactly eight parts fills values. String.split drops
        // trailing empty strings, so "a;b;c;d;e;1;0;" splits into seven parts, not eight.
        if (valueStrs.length == 8){
            int index = 0;
            values.put("KeyId",valueStrs[index++]);
            values.put("ParentId",valueStrs[index++]);
            values.put("Value",valueStrs[index++]);
            values.put("Icon",valueStrs[index++]);
            values.put("Code",valueStrs[index++]);
            // Sort and IsChild go in as strings. SQLite's INTEGER column affinity stores numeric
            // text such as "3" as the integer 3.
            values.put("Sort",valueStrs[index++]);
            values.put("IsChild",valueStrs[index++]);
            values.put("Language",valueStrs[index++]);
        }

        return values;
    }

    /**
     * 列表集合赋值
     * @param valueCodes
     * @param language
     * @return
     */
    public HashMap<String,String> loadValues(HashMap<String,String> valueCodes,String language){
        // Holds the dbHelper lock for the whole lookup; readDataFromFile locks the same object
        // while it reloads the table.
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String sql = "select Value from Industry where Language=? and Code=?";
            try {
                // All the lookups run inside one transaction, which is ended in finally.
                database.beginTransaction();
                // The map is changed in place through entry.setValue. A key with no row for that
                // Language and Code keeps the value it came in with.
                Iterator<Map.Entry<String, String>> iter = valueCodes.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();

                    Cursor cursor = database.rawQuery(sql, new String[]{language,key});
                    // When several rows match, only the first row's Value is used.
                    if (cursor.moveToFirst()) {
                        entry.setValue(cursor.getString(0));
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }
            // Returns the same map object that was passed in, now holding the looked-up values.
            return  valueCodes;
        }
    }
}
