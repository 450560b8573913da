/*
 * Maps MessageRecord entities to and from the SQLite table MessageRecord, built on the generic
 * DalBase. The constructor records the column list, builderCreateSql and builderDropSql give the
 * schema statements, and load and getContentValues convert a cursor row or ContentValues to and
 * from the entity. The field list, the CREATE TABLE column order and the cursor indices in load
 * all use the same order, so adding or moving a column means changing all three.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.MessageRecord;
import com.valdevio.im.dataFramework.model.list.MessageRecordList;

import java.util.Date;
import java.util.List;

/**
 * 消息内容
 */
public class MessageRecordDal extends DalBase<MessageRecord> {

    private static final String TableName = "MessageRecord";

    public MessageRecordDal(Context context) {
        super(context);

        // Each column is appended with a trailing comma and deleteCharAt then drops the last one,
        // giving " KeyId,...,SubType " with one space on each side.
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("MessageKeyId,");
        sb.append("SenderId,");
        sb.append("Message,");
        sb.append("RecordTime,");
        sb.append("Status,");
        sb.append("Parent,");
        sb.append("Type,");
        sb.append("TargetId,");
        sb.append("Tag,");
        sb.append("SenderName,");
        sb.append("TargetName,");
        sb.append("SubType,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        fields = sb.toString();
    }



    /**
     * KeyId is a TEXT primary key and RecordTime holds epoch milliseconds as INTEGER; other
     * columns default to '' or 0 when an insert omits them.
     */
    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE MessageRecord (");
        sql.append("KeyId  TEXT PRIMARY KEY,");
        sql.append("MessageKeyId  TEXT DEFAULT '',");
        sql.append("SenderId  TEXT DEFAULT '',");
        sql.append("Message  TEXT DEFAULT '',");
        sql.append("RecordTime  INTEGER DEFAULT 0,");
        sql.append("Status  INTEGER DEFAULT 0,");
        sql.append("Parent  TEXT DEFAULT '',");
        sql.append("Type INTEGER DEFAULT 0,");
        sql.append("TargetId  TEXT DEFAULT '',");
        sql.append("Tag  TEXT DEFAULT '',");
        sql.append("SenderName  TEXT DEFAULT '',");
        sql.append("TargetName  TEXT DEFAULT '',");
        sql.append("SubType   INTEGER DEFAULT 0,");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() { return "DROP TABLE IF EXISTS MessageRecord"; }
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
        return new MessageRecordList();
    }

    /**
     * Reads positions 0 to 12 in CREATE TABLE order, so the query must return every column in that
     * order; the stored milliseconds become a Date again, e.g. 0 gives the epoch start.
     */
    @Override
    protected MessageRecord load(Cursor c) {
        int i = 0;
        MessageRecord entity = new MessageRecord();
        entity.setKeyId(c.getString(i));
        i++;
        entity.setMessageKeyId(c.getString(i));
        i++;
        entity.setSenderId(c.getString(i));
        i++;
        entity.setMessage(c.getString(i));
        i++;
        entity.setRecordTime(new Date(c.getLong(i)));
        i++;
        entity.setStatus(c.getInt(i));
        i++;
        entity.setParent(c.getString(i));
        i++;
        entity.setType(c.getInt(i));
        i++;
        entity.setTargetId(c.getString(i));
        i++;
        entity.setTag(c.getString(i));
        i++;
        entity.setSenderName(c.getString(i));
        i++;
        entity.setTargetName(c.getString(i));
        i++;
        entity.setSubType(c.getInt(i));
        return entity;
    }

    /**
     * KeyId is added only for INSERT, so values built for any other action never rewrite the key;
     * getRecordTime must not be null because getTime is called on it directly.
     */
    @Override
    protected ContentValues getContentValues(MessageRecord entity,int action, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (action == INSERT) values.put(this.getKeyName(), entity.getKeyId());
        values.put("SenderId", entity.getSenderId());
        values.put("MessageKeyId",entity.getMessageKeyId());
        values.put("Message", entity.getMessage());
        values.put("RecordTime", entity.getRecordTime().getTime());
        values.put("Status", entity.getStatus());
        values.put("Parent", entity.getParent());
        values.put("Type", entity.getType());
        values.put("TargetId", entity.getTargetId());
        values.put("Tag", entity.getTag());
        values.put("TargetName", entity.getTargetName());
        values.put("SenderName",entity.getSenderName());
        values.put("SubType",entity.getSubType());
        return values;
    }
/**
 * Changes only the Status column of the row whose KeyId equals keyId and returns whatever the
 * inherited update reports.
 */
public boolean updateStatus(String keyId,int status)
{
    ContentValues contentValues=new ContentValues();
    contentValues.put("Status",status);
    return  update(contentValues,"KeyId=?",new String[]{keyId});
}

}
