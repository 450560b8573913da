/*
 * Maps Information objects to the Information table through DalBase. The constructor lists the
 * seventeen selected columns, and load reads them back by position in that order. getContentValues
 * writes an object's fields by column name and adds KeyId only for inserts. The static builders
 * give the create and drop statements, whose column set matches fields name for name.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.dataFramework.model.list.InformationList;

import java.util.List;

public class InformationDal extends DalBase<Information> {

    private static final String TableName = "Information";

    /**
     * The order of names in fields is the order of column indexes in load. Inserting a name in the
     * middle shifts every later index there, so both places must change together.
     */
    public InformationDal(Context context){
        super(context);

        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("KeyId,");
        builder.append("Title,");
        builder.append("Cover,");
        builder.append("Author,");
        builder.append("ShowCover,");
        builder.append("Description,");
        builder.append("Contents,");
        builder.append("OriginalLink,");
        builder.append("ParentID,");
        builder.append("CreateDate,");
        builder.append("ModifyDate,");
        builder.append("Type,");
        builder.append("Sort,");
        builder.append("OrganId,");
        builder.append("UTCTime,");
        builder.append("Periods,");
        builder.append("Owner,");

        // Drops the comma after Owner before the closing space.
        builder = builder.deleteCharAt(builder.length()-1);
        builder.append(" ");
        fields = builder.toString();
    }

    /**
     * 创建建表语句
     * @return
     */
    public static String builderCreateSql(){
        // Type is the only INTEGER column. CreateDate, ModifyDate, UTCTime, Sort and ShowCover are
        // TEXT and travel as strings in both directions. ShowCover is a TEXT column with a default
        // of 0.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE Information (");
        builder.append("KeyId  TEXT PRIMARY KEY,");
        builder.append("Title  TEXT DEFAULT '',");
        builder.append("Cover  TEXT DEFAULT '',");
        builder.append("Author  TEXT DEFAULT '',");
        builder.append("ShowCover  TEXT DEFAULT 0,");
        builder.append("Description  TEXT DEFAULT '',");
        builder.append("Contents  TEXT DEFAULT '',");
        builder.append("OriginalLink  TEXT DEFAULT '',");
        builder.append("ParentID  TEXT DEFAULT '',");
        builder.append("CreateDate  TEXT DEFAULT '',");
        builder.append("ModifyDate  TEXT DEFAULT '',");
        builder.append("Type  INTEGER DEFAULT 0,");
        builder.append("Sort  TEXT DEFAULT '',");
        builder.append("OrganId  TEXT DEFAULT '',");
        builder.append("UTCTime  TEXT DEFAULT '',");
        builder.append("Periods  TEXT DEFAULT '',");
        builder.append("Owner  TEXT DEFAULT '',");

        // Removes the comma after the Owner definition before the statement is closed.
        builder = builder.deleteCharAt(builder.length()-1);
        builder.append(");");
        return builder.toString();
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
        return new InformationList();
    }

    @Override
    protected Information load(Cursor cursor) {
        // Indexes run from 0 to 16, in the order of fields. Type at index 11 is the one value read
        // with getInt; every other column is read with getString.
        int col = 0;
        Information entity = new Information();
        entity.setKeyId(cursor.getString(col++));
        entity.setTitle(cursor.getString(col++));
        entity.setCover(cursor.getString(col++));
        entity.setAuthor(cursor.getString(col++));
        entity.setShowCover(cursor.getString(col++));
        entity.setDescription(cursor.getString(col++));
        entity.setContents(cursor.getString(col++));
        entity.setOriginalLink(cursor.getString(col++));
        entity.setParentID(cursor.getString(col++));
        entity.setCreateDate(cursor.getString(col++));
        entity.setModifyDate(cursor.getString(col++));
        entity.setType(cursor.getInt(col++));
        entity.setSort(cursor.getString(col++));
        entity.setOrganId(cursor.getString(col++));
        entity.setUTCTime(cursor.getString(col++));
        entity.setPeriods(cursor.getString(col++));
        entity.setOwner(cursor.getString(col++));
        return entity;
    }

    @Override
    protected ContentValues getContentValues(Information entity, int type, ContentValues values) {
        if (values == null){
            // A null values gets a new ContentValues; a caller can pass one in to reuse it across
            // rows.
            values = new ContentValues();
        }

        // 插入时需要写入主键
        if (type == INSERT){
            // Other types leave KeyId out, so values then holds only the sixteen other columns.
            values.put(getKeyName(), entity.getKeyId());
        }

        // Columns are set by name, so the order of these puts need not follow fields or the table
        // definition.
        values.put("Title",entity.getTitle());
        values.put("Cover",entity.getCover());
        values.put("Author",entity.getAuthor());
        values.put("ShowCover",entity.getShowCover());
        values.put("Description",entity.getDescription());

        values.put("Contents",entity.getContents());
        values.put("OriginalLink",entity.getOriginalLink());
        values.put("ParentID",entity.getParentID());
        values.put("CreateDate",entity.getCreateDate());
        values.put("ModifyDate",entity.getModifyDate());

        values.put("Type",entity.getType());
        values.put("Sort",entity.getSort());
        values.put("OrganId",entity.getOrganId());
        values.put("UTCTime",entity.getUTCTime());
        values.put("Periods",entity.getPeriods());

        values.put("Owner",entity.getOwner());
        return values;
    }

}
