/*
 * Maps Meeting objects to the Meeting table through DalBase. The constructor sets the ten selected
 * columns, and load reads a row back by position in that same order. getContentValues writes an
 * object's fields by column name and includes KeyId only for inserts. The static builders give the
 * statements that create and drop the table.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.model.list.MeetingList;

import java.util.List;

/**
 * ============================================================<br>
 * 类的描述：会议数据操作
 * ============================================================
 */
public class MeetingDal extends DalBase<Meeting> {

    private static final String TableName = "Meeting";

    /**
     * fields becomes "
     * KeyId,Title,MeetingTime,Address,MeetingDesc,Status,AddTime,OrgId,Creater,OrgName ". load's
     * column indexes rely on this order, so both must change together.
     */
    public MeetingDal(Context context){
        super(context);

        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("KeyId,");
        builder.append("Title,");
        builder.append("MeetingTime,");
        builder.append("Address,");
        builder.append("MeetingDesc,");
        builder.append("Status,");
        builder.append("AddTime,");
        builder.append("OrgId,");
        builder.append("Creater,");
        builder.append("OrgName,");

        // Removes the comma after OrgName before the closing space.
        builder = builder.deleteCharAt(builder.length()-1);
        builder.append(" ");
        fields = builder.toString();
    }

    /**
     * 创建建表语句
     * @return
     */
    public static String builderCreateSql(){
        // MeetingTime and AddTime are TEXT columns and are read and written as strings. Status is
        // an INTEGER column with a default of 0.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE Meeting (");
        builder.append("KeyId  TEXT PRIMARY KEY,");
        builder.append("Title  TEXT DEFAULT '',");
        builder.append("MeetingTime  TEXT DEFAULT '',");
        builder.append("Address  INTEGER DEFAULT 0,");
        builder.append("MeetingDesc  TEXT DEFAULT '',");
        builder.append("Status  INTEGER DEFAULT 0,");
        builder.append("AddTime  TEXT DEFAULT '',");
        builder.append("OrgId  TEXT DEFAULT '',");
        builder.append("Creater  TEXT DEFAULT '',");
        builder.append("OrgName  TEXT DEFAULT '',");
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
    protected List createList(){
        return new MeetingList();
    }

    @Override
    protected Meeting load(Cursor cursor) {
        // Indexes 0 to 9 follow fields, so Status at index 5 is the only value read with getInt.
        int col = 0;
        Meeting entity = new Meeting();
        entity.setKeyId(cursor.getString(col++));
        entity.setTitle(cursor.getString(col++));
        entity.setMeetingTime(cursor.getString(col++));
        entity.setAddress(cursor.getString(col++));
        entity.setMeetingDesc(cursor.getString(col++));
        entity.setStatus(cursor.getInt(col++));
        entity.setAddTime(cursor.getString(col++));
        entity.setOrgId(cursor.getString(col++));
        entity.setCreater(cursor.getString(col++));
        entity.setOrgName(cursor.getString(col++));
        return entity;
    }

    @Override
    protected ContentValues getContentValues(Meeting entity, int type, ContentValues values) {
        // A null values gets a new ContentValues; passing one in lets the caller reuse it across
        // rows.
        if (values == null){
            values = new ContentValues();
        }

        // 插入时需要写入主键
        if (type == INSERT){
            // For other types KeyId is left out and only the nine other columns are written.
            values.put(getKeyName(), entity.getKeyId());
        }

        values.put("Title",entity.getTitle());
        values.put("MeetingTime",entity.getMeetingTime());
        values.put("Address",entity.getAddress());
        values.put("MeetingDesc",entity.getMeetingDesc());
        values.put("Status",entity.getStatus());
        values.put("AddTime",entity.getAddTime());
        values.put("OrgId",entity.getOrgId());
        values.put("Creater",entity.getCreater());
        values.put("OrgName",entity.getOrgName());

        return values;
    }
}
