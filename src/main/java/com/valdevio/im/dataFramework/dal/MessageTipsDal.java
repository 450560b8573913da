/*
 * Stores per-target tip counters in the SQLite table MessageTips and queries them by Type,
 * ParentId and TargetParentId. Schema text, row loading and ContentValues building follow the same
 * column order as the other DalBase subclasses. Counting, marking read, listing and deleting go
 * through the inherited count, update, getList, delete and get helpers with "?" placeholders. The
 * two loadMessageCount methods instead open the database themselves and return the tips keyed by
 * TargetId.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dataFramework.model.list.MessageTipsList;

import java.util.HashMap;
import java.util.List;

/**
 * 消息提示
 */
public class MessageTipsDal extends DalBase<MessageTips> {

    private static final String TableName = "MessageTips";

    public MessageTipsDal(Context context) {
        super(context);

        // The column list keeps the CREATE TABLE order; the last comma is removed before the
        // closing space is added.
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("TargetId,");
        sb.append("TipsCount,");
        sb.append("Tag,");
        sb.append("Type,");
        sb.append("ParentId,");
        sb.append("TargetParentId,");
        sb.append("IsReaded,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        fields = sb.toString();
    }



    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE MessageTips (");
        sql.append("KeyId  TEXT PRIMARY KEY,");
        sql.append("TargetId  TEXT DEFAULT '',");
        sql.append("TipsCount  INTEGER DEFAULT 0,");
        sql.append("Tag  TEXT DEFAULT '',");
        sql.append("Type  INTEGER DEFAULT 0,");
        sql.append("ParentId  TEXT DEFAULT '',");
        sql.append("TargetParentId  TEXT DEFAULT '',");
        sql.append("IsReaded  INTEGER DEFAULT 0,");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() { return "DROP TABLE IF EXISTS MessageTips"; }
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
        return new MessageTipsList();
    }

    /**
     * Reads TargetId through IsReaded from positions 1 to 7 in CREATE TABLE order; position 0
     * (KeyId) is not read here.
     */
    @Override
    protected MessageTips load(Cursor c) {
        int i = 0;
        MessageTips entity = new MessageTips();
        i++;
        entity.setTargetId(c.getString(i));
        i++;
        entity.setTipsCount(c.getInt(i));
        i++;
        entity.setTag(c.getString(i));
        i++;
        entity.setType(c.getInt(i));
        i++;
        entity.setParendId(c.getString(i));
        i++;
        entity.setTargetParentId(c.getString(i));
        i++;
        entity.setIsReaded(c.getInt(i));
        i++;
        return entity;
    }

    /**
     * Only INSERT puts KeyId, so other actions leave the key column as stored; ParentId is taken
     * from getParendId.
     */
    @Override
    protected ContentValues getContentValues(MessageTips entity,int action, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (action == INSERT) values.put(getKeyName(), entity.getKeyId());
        values.put("TargetId", entity.getTargetId());
        values.put("TipsCount", entity.getTipsCount());
        values.put("Tag", entity.getTag());
        values.put("Type", entity.getType());
        values.put("ParentId", entity.getParendId());
        values.put("TargetParentId", entity.getTargetParentId());
        values.put("IsReaded", entity.getIsReaded());
        return values;
    }

    /**
     * Passes the TipsCount column and a filter on Type and ParentId to the inherited count; type
     * is turned into text to fill the first placeholder.
     */
    public long getCount( int type, String parendId) {
        return count("TipsCount", "Type=? and ParentId=?",new String[]{String.valueOf(type),parendId});
    }

    /**
     * Same as the two-argument form, with the filter narrowed by TargetParentId.
     */
    public long getCount( int type, String parendId,String targetParentId) {
        return count("TipsCount", "Type=? and ParentId=? and TargetParentId=?",new String[]{String.valueOf(type),parendId,targetParentId});
    }

    /**
     * Adds IsReaded=0 to the three-key filter, so rows already marked read are left out of the
     * count.
     */
    public long getUnreadedCount( int type, String parendId,String targetParentId) {
        return count("TipsCount", " IsReaded=0 and Type=? and ParentId=? and TargetParentId=?",new String[]{String.valueOf(type),parendId,targetParentId});
    }
    /**
     * Sets IsReaded to 1 only on matching rows that are still 0; note that the placeholder order
     * here is ParentId, Type, TargetParentId, which differs from the other queries.
     */
    public void setReaded(int type, String parentId, String targetParentId){
        ContentValues value=new ContentValues();
        value.put("IsReaded", 1);
        update(value, " ParentId=? and Type=? and TargetParentId=? and IsReaded=0",
                new String[]{parentId,String.valueOf(type),targetParentId});
    }
    /**
     * Holds the dbHelper lock while it opens, reads and closes the database. Each row is keyed by
     * TargetId, so a later row with the same TargetId replaces an earlier one. If an exception
     * occurs, its stack trace is printed and the rows already read are returned; the database is
     * closed in every case.
     */
    public HashMap<String, MessageTips> loadMessageCount(int type,String parentId) {
        HashMap<String, MessageTips> data = new HashMap<String, MessageTips>();
        SQLiteDatabase db = null;
        synchronized (dbHelper) {
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery("select * from " + getTableName() + " where Type = ? and ParentId =?"
                        , new String[] {String.valueOf(type),parentId});
                while (c.moveToNext()) {
                    MessageTips temp = load(c);
                    data.put(temp.getTargetId(), temp);
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return data;
        }
    }
    /**
     * Works like the two-argument loadMessageCount, but the WHERE clause also requires a matching
     * TargetParentId.
     */
    public HashMap<String, MessageTips> loadMessageCount(int type,String parentId,String targetParentId) {
        HashMap<String, MessageTips> data = new HashMap<String, MessageTips>();
        SQLiteDatabase db = null;
        synchronized (dbHelper) {
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery("select * from " + getTableName() + " where Type = ? and ParentId =? and TargetParentId= ?"
                        , new String[] {String.valueOf(type),parentId,targetParentId});
                while (c.moveToNext()) {
                    MessageTips temp = load(c);
                    data.put(temp.getTargetId(), temp);
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return data;
        }
    }

    /**
     * Returns rows matching both ParentId and TargetParentId; the cast expects getList to build
     * its list with createList, which gives a MessageTipsList.
     */
    public MessageTipsList getListByTargetParentId(String parentId,String targetParentId) {
        return (MessageTipsList) getList("ParentId=? and TargetParentId=?", new String[] {
                parentId,targetParentId});
    }
    /**
     * Removes every tip whose TargetId and ParentId both match, whatever its Type.
     */
    public boolean delete(String targetId, String parentid) {
        return delete("TargetId=? and ParentId=?", new String[] { targetId, parentid });
    }
    public boolean deleteByTargetParentId(String targetParentId, String parentid) {
        return delete("TargetParentId=? and ParentId=?", new String[] { targetParentId, parentid });
    }
    /**
     * Looks up the tip by TargetId and ParentId rather than by KeyId.
     */
    public MessageTips get(String targetId, String parentId) {
        return get("TargetId=? and ParentId=?", new String[] {
                targetId,parentId});
    }
}
