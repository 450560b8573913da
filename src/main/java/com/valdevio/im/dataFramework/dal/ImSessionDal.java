/*
 * Maps the ImSession table, keyed by sessionId rather than KeyId, to ImSession objects using the
 * DalBase pattern. The constructor sets the fields column list and the static builders return the
 * DDL. load reads a row by position, and getContentValues writes by column name, adding the key
 * only on insert. lastDate is stored as INTEGER milliseconds and converted to and from
 * java.util.Date on each read and write.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.list.ImSessionList;

import java.util.Date;
import java.util.List;

public class ImSessionDal extends DalBase<ImSession> {

    private static final String TableName = "ImSession";

    /**
     * Yields " sessionId,accountId,...,type,tag " after the last comma is cut; load's 15 positions
     * follow this order.
     */
    public ImSessionDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("sessionId,");
        sb.append("accountId,");
        sb.append("messageId,");
        sb.append("title,");
        sb.append("url,");
        sb.append("accountType,");
        sb.append("parent,");
        sb.append("emputUserData,");
        sb.append("lastDate,");
        sb.append("parentId,");
        sb.append("iconRes,");
        sb.append("messageCount,");
        sb.append("content,");
        sb.append("type,");
        sb.append("tag,");

        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        fields = sb.toString();
    }

    /**
     * lastDate is INTEGER so it can hold Date.getTime() milliseconds. iconRes defaults to -1
     * rather than 0, so a row inserted without it reads back as -1.
     */
    public static String builderCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + ImSessionDal.TableName + " (");
        sb.append("sessionId  TEXT PRIMARY KEY,");
        sb.append("accountId  TEXT DEFAULT '',");
        sb.append("messageId  TEXT DEFAULT '',");
        sb.append("title  TEXT DEFAULT '',");
        sb.append("url  TEXT DEFAULT '',");
        sb.append("accountType  INTEGER DEFAULT 0,");
        sb.append("parent  TEXT DEFAULT '',");
        sb.append("emputUserData  INTEGER DEFAULT 0,");
        sb.append("lastDate INTEGER DEFAULT 0,");
        sb.append("parentId TEXT DEFAULT '',");
        sb.append("iconRes INTEGER DEFAULT -1,");
        sb.append("messageCount  INTEGER DEFAULT 0,");
        sb.append("content  TEXT DEFAULT '',");
        sb.append("type  INTEGER DEFAULT 0,");
        sb.append("tag  TEXT DEFAULT '',");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");

        return sb.toString();
    }

    public static String builderDropSql() {
        return "DROP TABLE IF EXISTS " + ImSessionDal.TableName;
    }

    @Override
    protected String getTableName() {
        return ImSessionDal.TableName;
    }

    /**
     * The key here is sessionId; getContentValues puts the session id under this name only on
     * insert.
     */
    @Override
    public String getKeyName() {
        return "sessionId";
    }

    @Override
    protected List<ImSession> createList() {
        return new ImSessionList();
    }

    /**
     * Reads 15 columns, from index 0 (sessionId) to 14 (tag). The long at index 8 becomes the
     * lastDate Date; a stored 0, which is also what a row inserted without lastDate holds, gives
     * the epoch instant.
     */
    @Override
    protected ImSession load(Cursor cursor) {
        int columnIndex = 0;
        ImSession entity = new ImSession();
        entity.setSessionId(cursor.getString(columnIndex++));
        entity.setAccountId(cursor.getString(columnIndex++));
        entity.setMessageId(cursor.getString(columnIndex++));
        entity.setTitle(cursor.getString(columnIndex++));
        entity.setUrl(cursor.getString(columnIndex++));
        entity.setAccountType(cursor.getInt(columnIndex++));
        entity.setParent(cursor.getString(columnIndex++));
        entity.setEmputUserData(cursor.getInt(columnIndex++));
        entity.setLastDate(new Date(cursor.getLong(columnIndex++)));
        entity.setParent(cursor.getString(columnIndex++));
        entity.setIconRes(cursor.getInt(columnIndex++));
        entity.setMessageCount(cursor.getInt(columnIndex++));
        entity.setContent(cursor.getString(columnIndex++));
        entity.setType(cursor.getInt(columnIndex++));
        entity.setTag(cursor.getString(columnIndex++));

        return entity;
    }

    /**
     * Fills the given cv, or a new one when it is null, with the 14 non-key columns by name;
     * sessionId goes in only when type is INSERT.
     */
    @Override
    protected ContentValues getContentValues(ImSession entity, int type, ContentValues cv) {

        if (cv == null)
            cv = new ContentValues();

        // an insert also writes the key column
        if(type == INSERT){
            cv.put(getKeyName(), entity.getSessionId());
        }
        cv.put("accountId", entity.getAccountId());
        cv.put("messageId", entity.getMessageId());
        cv.put("title", entity.getTitle());
        cv.put("url", entity.getUrl());
        cv.put("accountType", entity.getAccountType());
        cv.put("parent", entity.getParent());
        cv.put("emputUserData", entity.getEmputUserData());
        // getLastDate() must be non-null here, since getTime() is called on it to store the
        // milliseconds.
        cv.put("lastDate", entity.getLastDate().getTime());
        cv.put("parentId", entity.getParent());
        cv.put("iconRes", entity.getIconRes());
        cv.put("messageCount", entity.getMessageCount());
        cv.put("content", entity.getContent());
        cv.put("type", entity.getType());
        cv.put("tag", entity.getTag());


        return cv;
    }


}
