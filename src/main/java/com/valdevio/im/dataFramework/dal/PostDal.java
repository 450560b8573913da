/*
 * Maps Post entities to and from the Post table in SQLite for the shared DalBase class. The
 * constructor records the twenty column names in the inherited fields string, and the two static
 * builders give the CREATE and DROP statements. load builds a Post from a cursor row by column
 * position, and getContentValues gathers a Post's properties into ContentValues for a write.
 * Column order is shared by the fields list, the CREATE statement and load, and getContentValues
 * must use the same column names, so any column change touches all four places.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.list.PostList;

import java.util.List;

public class PostDal extends DalBase<Post> {
    /**
     * Name given to the base class through getTableName; the CREATE and DROP strings repeat the
     * literal Post, so all of them must agree.
     */
    private static final String TableName = "Post";

    public PostDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");

        sb.append("KeyId,");

        sb.append("PostInfo,");

        sb.append("PostImages,");

        sb.append("PostThumbnails,");

        sb.append("PostUrl,");

        sb.append("PostUrlTitle,");

        sb.append("PostUrlThumbnail,");

        sb.append("Votes,");

        sb.append("Position,");

        sb.append("Longitude,");

        sb.append("Latitude,");

        sb.append("Status,");

        sb.append("Author,");

        sb.append("Deleted,");

        sb.append("AddBy,");

        sb.append("AddDate,");

        sb.append("UserName,");

        sb.append("UserHead,");

        sb.append("PostType,");

        sb.append("ObjectId,");

        // Strips the comma after ObjectId, leaving " KeyId,PostInfo,...,ObjectId " with one space
        // at each end.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();

    }

    static public String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE Post (");

        // KeyId is the only key column and has no default; every other column defaults to an empty
        // string or 0, which is what an insert gets for any column it leaves out.
        sql.append("KeyId" + "  TEXT PRIMARY KEY,");

        sql.append("PostInfo" + "  TEXT DEFAULT '',");

        sql.append("PostImages" + "  TEXT DEFAULT '',");

        sql.append("PostThumbnails" + "  TEXT DEFAULT '',");

        sql.append("PostUrl" + "  TEXT DEFAULT '',");

        sql.append("PostUrlTitle" + "  TEXT DEFAULT '',");

        sql.append("PostUrlThumbnail" + "  TEXT DEFAULT '',");

        sql.append("Votes" + "  INTEGER DEFAULT 0,");

        sql.append("Position" + "  TEXT DEFAULT '',");

        sql.append("Longitude" + "  REAL DEFAULT 0,");

        sql.append("Latitude" + "  REAL DEFAULT 0,");

        sql.append("Status" + "  INTEGER DEFAULT 0,");

        sql.append("Author" + "  TEXT DEFAULT '',");

        // Deleted is a TEXT column rather than INTEGER, and load reads it back with getString to
        // match.
        sql.append("Deleted" + "  TEXT DEFAULT '',");

        sql.append("AddBy" + "  TEXT DEFAULT '',");

        sql.append("AddDate" + "  TEXT DEFAULT '',");

        sql.append("UserName" + "  TEXT DEFAULT '',");

        sql.append("UserHead" + "  TEXT DEFAULT '',");

        sql.append("PostType" + "  INTEGER DEFAULT 0,");

        sql.append("ObjectId" + "  TEXT DEFAULT '',");

        // Removes the comma after the ObjectId definition before the closing parenthesis is
        // appended; without it the CREATE statement would end in ",);" and fail.
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    static public String builderDropSql() {
        return "DROP TABLE IF EXISTS Post";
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
        return new PostList();
    }

    @Override
    protected Post load(Cursor c) {
        // Reads the twenty columns by position 0 to 19 in the order of the fields list. Votes,
        // Status and PostType come back with getInt, and Longitude and Latitude with getDouble,
        // matching their INTEGER and REAL columns. Moving a column in fields without moving it
        // here would put values into the wrong properties.
        Post entity = new Post();
        int index = 0;
        entity.setKeyId(c.getString(index++));

        entity.setPostInfo(c.getString(index++));

        entity.setPostImages(c.getString(index++));

        entity.setPostThumbnails(c.getString(index++));

        entity.setPostUrl(c.getString(index++));

        entity.setPostUrlTitle(c.getString(index++));

        entity.setPostUrlThumbnail(c.getString(index++));

        entity.setVotes(c.getInt(index++));

        entity.setPosition(c.getString(index++));

        entity.setLongitude(c.getDouble(index++));

        entity.setLatitude(c.getDouble(index++));

        entity.setStatus(c.getInt(index++));

        entity.setAuthor(c.getString(index++));

        entity.setDeleted(c.getString(index++));

        entity.setAddBy(c.getString(index++));

        entity.setAddDate(c.getString(index++));

        entity.setUserName(c.getString(index++));

        entity.setUserHead(c.getString(index++));

        entity.setPostType(c.getInt(index++));

        entity.setObjectId(c.getString(index++));

        return entity;

    }


    @Override
    protected ContentValues getContentValues(Post entity, int action, ContentValues values) {
        // Null starts a new ContentValues; a non-null one is filled in place and returned, so
        // entries already in it stay unless a column name below overwrites them.
        if (values == null)
            values = new ContentValues();

        // an insert also writes the key
        if (action == INSERT)
            values.put(getKeyName(), entity.getKeyId());

        // On any action other than INSERT the key is not written here, so the remaining nineteen
        // columns are what the entity supplies for that action.
        values.put("PostInfo", entity.getPostInfo());

        values.put("PostImages", entity.getPostImages());

        values.put("PostThumbnails", entity.getPostThumbnails());

        values.put("PostUrl", entity.getPostUrl());

        values.put("PostUrlTitle", entity.getPostUrlTitle());

        values.put("PostUrlThumbnail", entity.getPostUrlThumbnail());

        values.put("Votes", entity.getVotes());

        values.put("Position", entity.getPosition());

        values.put("Longitude", entity.getLongitude());

        values.put("Latitude", entity.getLatitude());

        values.put("Status", entity.getStatus());

        values.put("Author", entity.getAuthor());

        values.put("Deleted", entity.getDeleted());

        values.put("AddBy", entity.getAddBy());

        values.put("AddDate", entity.getAddDate());

        values.put("UserName", entity.getUserName());

        values.put("UserHead", entity.getUserHead());

        values.put("PostType", entity.getPostType());

        values.put("ObjectId", entity.getObjectId());

        return values;
    }


}
