/*
 * Maps the AppMsg table to AppMsg entities for DalBase and adds a per-organization unread count.
 * Rows are keyed by RecordId, while KeyId is an ordinary column. load reads twenty-one columns by
 * position in the order set in fields, and getContentValues writes them back by name.
 * loadMessageCount fills each ImOrganization's message count from this table inside one
 * transaction.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.AppMsgList;

import java.util.List;

/**
 * 数据访问对象
 *
 */
public class AppMsgDal extends DalBase<AppMsg> {

    private final static String TableName = "AppMsg";

    public AppMsgDal(Context context) {
        super(context);

        StringBuilder fieldSql = new StringBuilder();
        fieldSql.append(" ");
        fieldSql.append("RecordId,");
        fieldSql.append("AccountId,");
        fieldSql.append("KeyId,");
        fieldSql.append("Title,");
        fieldSql.append("Cover,");
        fieldSql.append("Author,");
        fieldSql.append("ShowCover,");
        fieldSql.append("Description,");
        fieldSql.append("Contents,");
        fieldSql.append("OriginalLink,");
        fieldSql.append("Owner,");
        fieldSql.append("CreateDate,");
        fieldSql.append("ModifyDate,");
        fieldSql.append("Type,");
        fieldSql.append("ParentID,");
        fieldSql.append("Sort,");
        fieldSql.append("OrganId,");
        fieldSql.append("UTCTime,");
        fieldSql.append("Readed,");
        fieldSql.append("issueRange,");
        fieldSql.append("userids,");
        fieldSql = fieldSql.deleteCharAt(fieldSql.length() - 1);
        fieldSql.append(" ");
        fields = fieldSql.toString();
    }

    /**
     * 创建表结构的sql
     *
     * @return sql脚本
     */
    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TableName).append(" (");
        // getKeyName returns this column, and getContentValues puts the key under it on insert.
        sql.append("RecordId  TEXT PRIMARY KEY,");
        sql.append("AccountId  TEXT DEFAULT '',");
        // KeyId has no uniqueness constraint here, so several rows may share one KeyId.
        sql.append("KeyId  TEXT DEFAULT '',");
        sql.append("Title  TEXT DEFAULT '',");
        sql.append("Cover  TEXT DEFAULT '',");
        sql.append("Author  TEXT DEFAULT '',");
        sql.append("ShowCover  TEXT DEFAULT '',");
        sql.append("Description  TEXT DEFAULT '',");
        sql.append("Contents  TEXT DEFAULT '',");
        sql.append("OriginalLink  TEXT DEFAULT '',");
        sql.append("Owner  TEXT DEFAULT '',");
        sql.append("CreateDate  TEXT DEFAULT '',");
        sql.append("ModifyDate  TEXT DEFAULT '',");
        sql.append("Type  TEXT DEFAULT '',");
        sql.append("ParentID  TEXT DEFAULT '',");
        // Sort is INTEGER with default 0; loadMessageCount counts only rows where it is 0.
        sql.append("Sort  INTEGER DEFAULT 0,");
        sql.append("OrganId  TEXT DEFAULT '',");
        sql.append("UTCTime  TEXT DEFAULT '',");
        sql.append("Readed  INTEGER DEFAULT 0,");
        sql.append("issueRange INTEGER DEFAULT 0,");
        sql.append("userids TEXT DEFAULT '',");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() {
        StringBuilder draSql = new StringBuilder();
        draSql.append("DROP TABLE IF EXISTS ").append(TableName);
        return draSql.toString();
    }

    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName() {
        return "RecordId";
    }

    @Override
    protected List createList() {
        return new AppMsgList();
    }

    @Override
    protected AppMsg load(Cursor c) {
        int i=0;
        AppMsg entity = new AppMsg();

        entity.setRecordId(c.getString(i++));
        entity.setAccountId(c.getString(i++));
        entity.setKeyId(c.getString(i++));
        entity.setTitle(c.getString(i++));
        entity.setCover(c.getString(i++));
        entity.setAuthor(c.getString(i++));
        entity.setShowCover(c.getString(i++));
        entity.setDescription(c.getString(i++));
        entity.setContents(c.getString(i++));
        entity.setOriginalLink(c.getString(i++));
        entity.setOwner(c.getString(i++));
        entity.setCreateDate(c.getString(i++));
        entity.setModifyDate(c.getString(i++));
        entity.setType(c.getString(i++));
        entity.setParentID(c.getString(i++));
        // Sort is read as a long, and Readed and issueRange as ints; index 15 is Sort in the
        // fields order.
        entity.setSort(c.getLong(i++));
        entity.setOrganId(c.getString(i++));
        entity.setUTCTime(c.getString(i++));
        entity.setReaded(c.getInt(i++));
        entity.setIssueRange(c.getInt(i++));
        entity.setUserids(c.getString(i++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(AppMsg entity, int action, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (action == INSERT) {
            // On INSERT the key column RecordId gets getRecordId; updates leave it unchanged.
            values.put(getKeyName(), entity.getRecordId());
        }
        values.put("AccountId", entity.getAccountId());
        values.put("KeyId", entity.getKeyId());
        values.put("Title", entity.getTitle());
        values.put("Cover", entity.getCover());
        values.put("Author", entity.getAuthor());
        values.put("ShowCover", entity.getShowCover());
        values.put("Description", entity.getDescription());
        values.put("Contents", entity.getContents());
        values.put("OriginalLink", entity.getOriginalLink());
        values.put("Owner", entity.getOwner());
        values.put("CreateDate", entity.getCreateDate());
        values.put("ModifyDate", entity.getModifyDate());
        values.put("Type", entity.getType());
        values.put("ParentID", entity.getParentID());
        values.put("Sort", entity.getSort());
        values.put("OrganId", entity.getOrganId());
        values.put("UTCTime", entity.getUTCTime());
        values.put("Readed", entity.getReaded());
        values.put("issueRange", entity.getIssueRange());
        values.put("userids", entity.getUserids());

        return values;
    }

    /**
     * Sets each organization's message count to the number of rows for accountId and that
     * organization's KeyId with Readed = 0 and Sort = 0, e.g. three such rows give 3.
     * Organizations are updated in list order. If a query fails midway, earlier organizations keep
     * their new count and later ones keep the old one. The database is closed when done.
     */
    public void loadMessageCount(List<ImOrganization> organizationList, String accountId) {
        // Locking dbHelper serialises this with any other code that locks the same helper object.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase(); //数据库对象

            String sql = "select count(*) from AppMsg where AccountId=? and OrganId=? and Readed=0 and Sort = 0";

            try {
                // One transaction covers all the count queries; with an empty list it begins and
                // commits without running a query.
                db.beginTransaction();
                for (ImOrganization imOrganization : organizationList) {
                    Cursor c = db.rawQuery(sql, new String[]{accountId, imOrganization.getKeyId()});
                    // count(*) always yields one row, so moveToFirst succeeds even when the count
                    // is 0.
                    if (c.moveToFirst()) {
                        imOrganization.setMessageCount(c.getInt(0));
                    }
                    // Each cursor is closed before the next query runs.
                    c.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // db is obtained before the try, so the transaction is ended and the database
                // closed on every path out of the try.
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }
}
