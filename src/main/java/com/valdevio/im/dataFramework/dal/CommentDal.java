/*
 * Maps Comment entities to and from a SQLite table named Comment, keyed by KeyId, with nine
 * columns. The constructor builds the inherited fields column list. The static methods return the
 * table's CREATE and DROP SQL. load reads a row by column position, and getContentValues writes an
 * entity's values back, with the key included only on insert. Type is stored as an INTEGER and the
 * other columns as TEXT.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.list.CommentList;

import java.util.List;

public class CommentDal extends DalBase<Comment> {

    private static final String TableName = "Comment";

    public CommentDal(Context context) {
        super(context);

        // The trailing comma after Tag2 is deleted, leaving "
        // KeyId,ParentId,Type,Content,TargetId,RecordTime,UserId,Tag,Tag2 ".
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("ParentId,");
        sb.append("Type,");
        sb.append("Content,");
        sb.append("TargetId,");
        sb.append("RecordTime,");
        sb.append("UserId,");
        sb.append("Tag,");
        sb.append("Tag2,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();
    }

    public static String builderCreateSql() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + TableName + " (");
        // KeyId is the primary key, so SQLite rejects an insert that repeats an existing KeyId.
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("ParentId  TEXT DEFAULT '',");
        // Type defaults to 0 and is the only numeric column, read with getInt and written as a
        // number.
        sb.append("Type  INTEGER DEFAULT 0,");
        sb.append("Content  TEXT DEFAULT '',");
        sb.append("TargetId  TEXT DEFAULT '',");
        sb.append("RecordTime  TEXT DEFAULT '',");
        sb.append("UserId  TEXT DEFAULT '',");
        sb.append("Tag  TEXT DEFAULT '',");
        sb.append("Tag2  TEXT DEFAULT '',");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");

        return sb.toString();
    }

    public static String builderDropSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ");
        sb.append(TableName);

        return sb.toString();

    }

    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName() {
        // The key name matches the PRIMARY KEY column and is used as the column name for the
        // insert-only key in getContentValues.
        return "KeyId";
    }

    @Override
    protected List createList() {
        return new CommentList();
    }

    @Override
    protected Comment load(Cursor cursor) {
        // i goes from 0 to 8 across the nine columns. Position 2 must stay Type for getInt to read
        // it correctly.
        int i = 0;
        Comment entity = new Comment();
        entity.setKeyId(cursor.getString(i++));
        entity.setParentId(cursor.getString(i++));
        entity.setType(cursor.getInt(i++));
        entity.setContent(cursor.getString(i++));
        entity.setTargetId(cursor.getString(i++));
        entity.setRecordTime(cursor.getString(i++));
        entity.setUserId(cursor.getString(i++));
        entity.setTag(cursor.getString(i++));
        entity.setTag2(cursor.getString(i++));
        return entity;
    }

    @Override
    protected ContentValues getContentValues(Comment value, int mode, ContentValues cv) {
        if (cv == null) {
            cv = new ContentValues();
        }

        // Leaving KeyId out for modes other than INSERT keeps the key column unchanged. The other
        // eight columns are set in every mode.
        if (mode == INSERT) {
            cv.put(getKeyName(), value.getKeyId());
        }
        cv.put("ParentId", value.getParentId());
        cv.put("Type", value.getType());
        cv.put("Content", value.getContent());
        cv.put("TargetId", value.getTargetId());
        cv.put("RecordTime", value.getRecordTime());
        cv.put("UserId", value.getUserId());
        cv.put("Tag", value.getTag());
        cv.put("Tag2", value.getTag2());

        return cv;
    }

}
