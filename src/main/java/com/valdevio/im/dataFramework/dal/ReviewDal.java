/*
 * Maps Review objects to and from the Review SQLite table through DalBase hooks. The constructor
 * records eleven column names in table order, and builderCreateSql and builderDropSql give the
 * schema statements. load fills a Review from one cursor row by column position, and
 * getContentValues turns a Review into the values for an insert or other write. The column list,
 * the CREATE statement, load and getContentValues all name the same eleven columns, so a new
 * column needs an entry in each.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Review;
import com.valdevio.im.dataFramework.model.list.ReviewList;

import java.util.List;

public class ReviewDal extends DalBase<Review> {
    private static final String TableName = "Review";

    public ReviewDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("Contents,");
        sb.append("PostId,");
        sb.append("ToUserId,");
        sb.append("UserId,");
        sb.append("Status,");
        sb.append("RecordDate,");
        sb.append("UserName,");
        sb.append("UserHead,");
        sb.append("ToUserName,");
        sb.append("ToUserHead,");
        // Drops the trailing comma after ToUserHead before padding the list with a space.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = new String(sb);
    }

    public static String builderCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE Review (");
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("Contents  TEXT DEFAULT '',");
        sb.append("PostId  TEXT DEFAULT '',");
        sb.append("ToUserId  TEXT DEFAULT '',");
        sb.append("UserId  TEXT DEFAULT '',");
        // Status is stored as INTEGER and read back with getLong in load.
        sb.append("Status  INTEGER DEFAULT 0,");
        sb.append("RecordDate  TEXT DEFAULT '',");
        sb.append("UserName  TEXT DEFAULT '',");
        sb.append("UserHead  TEXT DEFAULT '',");
        sb.append("ToUserName  TEXT DEFAULT '',");
        sb.append("ToUserHead  TEXT DEFAULT '',");
        // The same trailing-comma trim as in the constructor, so the statement ends with the
        // ToUserHead column followed by ');'.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");
        return new String(sb);
    }

    public static String builderDropSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS Review");
        return new String(sb);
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
        return new ReviewList();
    }

    @Override
    protected Review load(Cursor cursor) {
        // Positions follow fields: KeyId is 0, Status is 5 and ToUserHead is 10; a column moved in
        // one list but not the other would put values into the wrong setters.
        int indexNow = 0;
        Review entity = new Review();
        entity.setKeyId(cursor.getString(indexNow++));
        entity.setContents(cursor.getString(indexNow++));
        entity.setPostId(cursor.getString(indexNow++));
        entity.setToUserId(cursor.getString(indexNow++));
        entity.setUserId(cursor.getString(indexNow++));
        entity.setStatus(cursor.getLong(indexNow++));
        entity.setRecordDate(cursor.getString(indexNow++));
        entity.setUserName(cursor.getString(indexNow++));
        entity.setUserHead(cursor.getString(indexNow++));
        entity.setToUserName(cursor.getString(indexNow++));
        entity.setToUserHead(cursor.getString(indexNow++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(Review entity, int action, ContentValues value) {
        // A ContentValues passed in is reused and keeps any entries not overwritten below; null
        // gets a fresh one.
        if (value == null) {
            value = new ContentValues();
        }
        // KeyId goes in only on INSERT; other actions leave it out, so the stored key stays
        // unchanged.
        if (action == INSERT) {
            value.put(getKeyName(), entity.getKeyId());
        }
        value.put("Contents", entity.getContents());
        value.put("PostId", entity.getPostId());
        value.put("ToUserId", entity.getToUserId());
        value.put("UserId", entity.getUserId());
        value.put("Status", entity.getStatus());
        value.put("RecordDate", entity.getRecordDate());
        value.put("UserName", entity.getUserName());
        value.put("UserHead", entity.getUserHead());
        value.put("ToUserName", entity.getToUserName());
        value.put("ToUserHead", entity.getToUserHead());
        return value;
    }

}
