/*
 * Maps ImSessionItem objects to the ImSessionItem SQLite table through DalBase. The constructor
 * sets the column list that queries select, load turns each result row back into an object by
 * column position, and getContentValues flattens an object into column values for writing. The
 * static builders give the create and drop statements for the table. getLastItem asks getList for
 * the newest row of one session, ordered by lastDate.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.ImSessionItem;
import com.valdevio.im.dataFramework.model.list.ImSessionItemList;

import java.util.Date;
import java.util.List;

/**
 * ============================================================<br>
 * 类的描述：消息会话列表数据操作
 * ============================================================
 */
public class ImSessionItemDal extends DalBase<ImSessionItem> {

    private static final String TableName = "ImSessionItem";

    /**
     * Builds the select list " keyId,sessionId,...,parentId " into the inherited fields. load
     * reads columns by index in this same order, so a column added here needs a matching read at
     * the same position there.
     */
    public ImSessionItemDal(Context context){
        super(context);

        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("keyId,");
        builder.append("sessionId,");
        builder.append("messageId,");
        builder.append("content,");
        builder.append("type,");
        builder.append("lastDate,");
        builder.append("messageCount,");
        builder.append("tag,");
        builder.append("tags,");
        builder.append("parentId,");

        // Removes the comma left by the last append, so "parentId," becomes "parentId" before the
        // closing space is added.
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(" ");
        fields = builder.toString();
    }

    /**
     * 创建建表语句
     * @return
     */
    public static String builderCreateSql(){
        // lastDate is an INTEGER because getContentValues stores it as epoch milliseconds. A row
        // inserted without messageCount starts at 1, other text columns at an empty string and
        // other numbers at 0.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ImSessionItem (");
        builder.append("keyId  TEXT PRIMARY KEY ,");
        builder.append("sessionId  TEXT DEFAULT '',");
        builder.append("messageId  TEXT DEFAULT '',");
        builder.append("content  TEXT DEFAULT '',");
        builder.append("type  INTEGER DEFAULT 0,");
        builder.append("lastDate INTEGER DEFAULT 0,");
        builder.append("messageCount INTEGER DEFAULT 1,");
        builder.append("tag  TEXT DEFAULT '',");
        builder.append("tags  TEXT DEFAULT '',");
        builder.append("parentId  TEXT DEFAULT '',");
        // Drops the comma after the parentId definition so the column list closes cleanly with
        // ");".
        builder = builder.deleteCharAt(builder.length() - 1);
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
        return "keyId";
    }

    @Override
    protected List createList(){
        return new ImSessionItemList();
    }

    @Override
    protected ImSessionItem load(Cursor cursor) {
        // col advances once per read, so index 0 is keyId and index 9 is parentId, matching the
        // order in fields.
        int col = 0;
        ImSessionItem entity = new ImSessionItem();
        entity.setKeyId(cursor.getString(col++));
        entity.setSessionId(cursor.getString(col++));
        entity.setMessageId(cursor.getString(col++));
        entity.setContent(cursor.getString(col++));
        entity.setType(cursor.getInt(col++));
        // The stored long of epoch milliseconds is rebuilt into a Date.
        entity.setLastDate(new Date(cursor.getLong(col++)));
        entity.setMessageCount(cursor.getInt(col++));
        entity.setTag(cursor.getString(col++));
        // The tags column holds one string that is handed to readTags; writing uses getTagsString
        // for the same column.
        entity.readTags(cursor.getString(col++));
        entity.setParentId(cursor.getString(col++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(ImSessionItem item, int type, ContentValues values) {
        // A null values gets a new ContentValues; passing one in lets the caller reuse it.
        if (values == null){
            values = new ContentValues();
        }

        // 插入时需要写入主键
        if (type == INSERT){
            // For any other type keyId is not put, so only the nine other columns are written.
            values.put(getKeyName(), item.getKeyId());
        }

        values.put("sessionId",item.getSessionId());
        values.put("messageId",item.getMessageId());
        values.put("content",item.getContent());
        values.put("type",item.getType());
        values.put("lastDate",item.getLastDate().getTime());
        values.put("messageCount",item.getMessageCount());
        values.put("tag",item.getTag());
        values.put("tags", item.getTagsString());
        values.put("parentId",item.getParentId());

        return values;
    }

    /**
     * 获取某个会话的最后一条消息
     * @param sessionId 会话id
     * @return
     */
    public ImSessionItem getLastItem(String sessionId){
        // "order by lastDate desc" is appended to the where text, so the newest row comes first.
        // The single sessionId fills the ? and the 0 and 1 are passed on to getList.
        List<ImSessionItem> list = this.getList("sessionId = ? order by lastDate desc", new String[]{sessionId},0,1);
        // A session with no rows gives an empty list, and null is returned.
        if (list.size() > 0){
            return list.get(0);
        }else {
            return null;
        }
    }
}
