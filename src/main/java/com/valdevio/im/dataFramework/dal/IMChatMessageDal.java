/*
 * Stores chat messages in the IMChatMessage table and provides the paging and status-update
 * queries over them, using DalBase. Each row is keyed by messageId and belongs to a conversation
 * identified by the pair of sessionId and parent. The four paging methods filter on that pair,
 * optionally bound by messageDate, and sort newest first, which is the shape the watchIndex from
 * buildIndex covers. Dates go to the database as epoch milliseconds and booleans as 1/0. The
 * update methods change isRead or imState on rows picked by message id or by conversation.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;

import java.util.Date;
import java.util.List;

/**
 * 聊天消息
 */
public class IMChatMessageDal extends DalBase<IMChatMessage> {
    private final static String TableName="IMChatMessage";//数据库表名

    public IMChatMessageDal(Context context) {
        super(context);
        StringBuilder sb=new StringBuilder();
        sb.append(" ");
        sb.append("messageId,");
        sb.append("sessionId,");
        sb.append("messageType,");
        sb.append("sender,");
        sb.append("isRead,");
        sb.append("imState,");
        sb.append("userData,");
        sb.append("messageContent,");
        sb.append("fileUrl,");
        sb.append("filePath,");
        sb.append("fileExt,");
        sb.append("duration,");
        sb.append("messageDate,");
        sb.append("parent,");
        sb.append("sendType,");
        sb.append("groupMessage,");//群聊
        // Removes the comma after groupMessage. The sixteen columns from messageId to groupMessage
        // are in the index order load reads.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        this.fields=sb.toString();//需要款/存的字段
    }

    /**
     * 生成创建数据库时的SQL脚本
     */
    public static String builderCreateSql()
    {
        StringBuilder sb=new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TableName);
        sb.append(" (");
        sb.append("messageId  TEXT PRIMARY KEY,");
        sb.append("sessionId  TEXT DEFAULT '',");
        sb.append("messageType  INTEGER DEFAULT 0,");
        sb.append("sender  TEXT DEFAULT '',");
        sb.append("isRead  INTEGER DEFAULT 0,");
        sb.append("imState  INTEGER DEFAULT 0,");
        sb.append("userData  TEXT DEFAULT '',");
        sb.append("messageContent  TEXT DEFAULT '',");
        sb.append("fileUrl  TEXT DEFAULT '',");
        sb.append("filePath  TEXT DEFAULT '',");
        sb.append("fileExt  TEXT DEFAULT '',");
        sb.append("duration  INTEGER DEFAULT 0,");
        sb.append("messageDate INTEGER DEFAULT 0,");
        sb.append("parent  TEXT DEFAULT '',");
        sb.append("sendType INTEGER DEFAULT 0,");
        sb.append("groupMessage INTEGER DEFAULT 0,");
        // Drops the comma after the groupMessage definition before ");" closes the statement.
        sb=sb.deleteCharAt(sb.length()-1);
        sb.append(");");
        return sb.toString();
    }

    /**
     * 建立索引
     * @param db
     */
    public static void buildIndex(SQLiteDatabase db)
    {
        // Builds a composite index on sessionId, parent and messageDate descending, matching the
        // paging queries below. They filter on sessionId and parent and order by messageDate desc.
        // IF NOT EXISTS lets this run again on an existing database.
        db.execSQL("create index if not exists watchIndex on "+TableName+"(sessionId,parent,messageDate desc)");
    }
    /**
     * 删除索引
     * @param db
     */
    public static void dropIndex(SQLiteDatabase db)
    {
        // Drops the same index by name; IF EXISTS makes this a no-op when the index was never
        // built.
        db.execSQL("DROP INDEX IF EXISTS watchIndex");
    }
    /**
     * 将表删除。注意：会将存储的相应的数据丢失
     * @return String	 删除语句
     */
    public static String builderDropSql()
    {
        return "DROP TABLE IF EXISTS "+TableName;
    }
    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName() {
        return "messageId";
    }

    @Override
    protected List createList() {
        return new IMChatMessageList();
    }

    @Override
    protected IMChatMessage load(Cursor cursor) {
        IMChatMessage model=new IMChatMessage();
        int i=0;
        // Reads columns 0 to 15 in the constructor's order.
        model.setMessageId(cursor.getString(i++));
        model.setSessionId(cursor.getString(i++));
        model.setMessageType(cursor.getInt(i++));
        model.setSender(cursor.getString(i++));
        model.setIsRead(cursor.getInt(i++));
        model.setImState(cursor.getInt(i++));
        model.setUserData(cursor.getString(i++));
        model.setMessageContent(cursor.getString(i++));
        model.setFileUrl(cursor.getString(i++));
        model.setFilePath(cursor.getString(i++));
        model.setFileExt(cursor.getString(i++));
        model.setDuration(cursor.getLong(i++));
        // messageDate holds milliseconds, and new Date turns it back into a Date.
        model.setMessageDate(new Date(cursor.getLong(i++)));
        model.setParent(cursor.getString(i++));
        model.setSendType(cursor.getInt(i++));
        // Only a stored 1 reads as true, matching the 1/0 written by getContentValues.
        model.setGroupMessage(cursor.getInt(i++)==1);
        i++;
        return model;
    }

    @Override
    protected ContentValues getContentValues(IMChatMessage model,
                                             int operationType, ContentValues contentValues) {
        if(contentValues==null)
            contentValues=new ContentValues();
        if(operationType== INSERT)
        {
            // messageId is put only on INSERT, so updates never change the key column.
            contentValues.put(getKeyName(), model.getMessageId());
        }

        contentValues.put("sessionId", model.getSessionId());
        contentValues.put("messageType", model.getMessageType());
        contentValues.put("sender", model.getSender());
        contentValues.put("isRead", model.getIsRead());
        contentValues.put("imState", model.getImState());
        contentValues.put("userData", model.getUserData());
        contentValues.put("messageContent", model.getMessageContent());
        contentValues.put("fileUrl", model.getFileUrl());
        contentValues.put("filePath", model.getFilePath());
        contentValues.put("fileExt", model.getFileExt());
        contentValues.put("duration", model.getDuration());
        // getMessageDate must be non-null. Its millisecond value is what the paging queries
        // compare against nowdate.
        contentValues.put("messageDate", model.getMessageDate().getTime());
        contentValues.put("parent", model.getParent());
        contentValues.put("sendType", model.getSendType());
        // Stored as 1/0; load treats only 1 as a group message.
        contentValues.put("groupMessage", model.isGroupMessage()?1:0);
        return contentValues;
    }


    /**
     * 更新阅读状态
     * @param messageId
     * @param readStatus
     */
    public void updataReadStatus(String messageId, int readStatus) {
        // readStatus is stored as-is in isRead with no 0/1 mapping, unlike updateRead.
        ContentValues values = new ContentValues();
        values.put("isRead", readStatus);
        String whereClause="messageId = ?";
        // Changes only the single row whose key equals messageId.
        update(values,whereClause,new String[]{messageId});
    }
    /**
     * 更新聊天记录的阅读状态
     */
    public void updataReadStatusBySessionId(String sessionid, int readStatus,String parent) {
        ContentValues values = new ContentValues();
        // Every message of the conversation identified by sessionId and parent gets the same
        // readStatus value.
        values.put("isRead", readStatus);

        String selection="sessionId = ? and parent = ?";
        update(values,selection,new String[]{sessionid,parent});
    }
    /**
     * 更新聊天记录的状态
     * @param messageid
     */
    public void updataSendStatus(String messageid, int status) {
        ContentValues values = new ContentValues();
        // Writes the status into imState for the one row with this messageId.
        values.put("imState", status);

        String selection="messageId = ?";
        update(values,selection,new String[]{messageid});
    }

    /**
     * 更新阅读状态
     * @param messageId
     * @param isRead
     */
    public boolean updateRead(String messageId, boolean isRead) {
        ContentValues values = new ContentValues();
        // Maps the flag to 1/0 and returns update's boolean result to the caller.
        values.put("isRead", isRead?1:0);
        String whereClause="messageId = ?";
        return update(values,whereClause,new String[]{messageId});
    }
    /**
     * 清除置顶消息 通过对话id
     */
    public void clearTopMessage(String sessionId, String parent){
        ContentValues values = new ContentValues();
        // Matching top messages are set to IMChatMessage.STATE_READED.
        values.put("isRead", IMChatMessage.STATE_READED);
        // Only unread (isRead=0) rows of type TYPE_MSG_TOP_MESSAGE in this conversation are
        // changed. The argument array lists parent before sessionId to follow the placeholder
        // order, which differs from the method's parameter order.
        String whereClause="parent = ? and sessionId=? and messageType=? and isRead=0";
        update(values,whereClause,new String[]{parent,sessionId, String.valueOf(IMChatMessage.TYPE_MSG_TOP_MESSAGE)});
    }
    /**
     * 清除置顶消息 通过消息id
     */
    public void clearTopMessage(String messageId){
        ContentValues values = new ContentValues();
        values.put("isRead", IMChatMessage.STATE_READED);
        // Unlike the conversation overload, this matches by id alone, with no check on messageType
        // or the current isRead.
        String whereClause="messageId=?";
        update(values,whereClause,new String[]{messageId});
    }

    /**
     * 时间向前翻  查找指定时间前的消息
     */
    public IMChatMessageList getMessageBefore(Long nowdate, int pagecount, String parent, String sessionId){
        // The WHERE text has two placeholders, and the ORDER BY is appended to the same string.
        // With nowdate 5000 it reads " parent = ?  and sessionId = ?  and messageDate < 5000 order
        // by messageDate desc". nowdate is unboxed, so it must not be null.
        String selection = "";
        selection+=" parent = ? ";
        selection+=" and sessionId = ? ";
        // A nowdate of 0 or less drops the time bound, so the newest messages of the conversation
        // come back.
        if(nowdate>0){
            // The time is joined in as a number, not bound, so the argument array stays at the two
            // placeholders.
            selection+=" and messageDate < "+nowdate;
        }
        selection+=" order by messageDate desc";
        // 0 and pagecount are passed to getList with the bound parent and sessionId. The cast
        // relies on createList returning an IMChatMessageList.
        IMChatMessageList list = (IMChatMessageList) getList(selection,new String[]{parent,sessionId},0,pagecount);
        return list;
    }

    /**
     * 时间向后翻 查找指定时间后的消息
     */
    public IMChatMessageList getMessageAfter(Long nowdate, int pagecount, String parent, String sessionId){
        String selection = "";
        selection+=" parent = ? ";
        selection+=" and sessionId = ? ";
        if(nowdate>0){
            selection+=" and messageDate > "+nowdate;
        }
        // The order stays descending, so when more than pagecount messages follow nowdate, the
        // newest of them come first, not those right after nowdate.
        selection+=" order by messageDate desc";
        IMChatMessageList list = (IMChatMessageList) getList(selection,new String[]{parent,sessionId},0,pagecount);
        return list;
    }

    /**
     * 时间向后翻  查找指定时间之后的置顶消息
     */
    public IMChatMessageList getTopMessageAfter(Long nowdate, int pagecount, String parent,String sessionId){
        String selection = "";
        selection+=" parent = ? ";
        selection+=" and sessionId = ? ";
        if(nowdate>0){
            selection+=" and messageDate > "+nowdate;
        }
        // The type placeholder comes after the optional date clause, so the third argument,
        // TYPE_MSG_TOP_MESSAGE, lines up with it whether or not the date clause is present.
        selection+=" and messageType = ? ";
        selection+=" order by messageDate desc";
        IMChatMessageList list = (IMChatMessageList) getList(selection,new String[]{ parent, sessionId, String.valueOf(IMChatMessage.TYPE_MSG_TOP_MESSAGE)},0,pagecount);

        return list;
    }
    /**
     * 时间向前翻  查找指定时间之前的置顶消息
     */
    public IMChatMessageList getTopMessageBefore(Long nowdate,int pagecount,String parent,String sessionId){
        String selection = "";
        selection+=" parent = ? ";
        selection+=" and sessionId = ? ";
        if(nowdate>0){
            selection+=" and messageDate < "+nowdate;
        }
        // Same layout as getTopMessageAfter but with messageDate < nowdate, so the latest top
        // messages older than nowdate come first.
        selection+=" and messageType = ? ";
        selection+=" order by messageDate desc";
        IMChatMessageList list = (IMChatMessageList) getList(selection,new String[]{ parent, sessionId, String.valueOf(IMChatMessage.TYPE_MSG_TOP_MESSAGE)},0,pagecount);
        return list;
    }

}
