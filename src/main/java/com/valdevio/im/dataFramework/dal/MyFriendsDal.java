/*
 * Maps MyFriends entities to and from the SQLite table Friends, keyed by friendsId. The
 * constructor's column list, the CREATE TABLE statement and load's cursor positions share one
 * order, and getContentValues writes the same columns by name. All columns are TEXT, including
 * AddType.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.MyFriends;
import com.valdevio.im.dataFramework.model.list.MyFriendsList;

import java.util.List;

public class MyFriendsDal extends DalBase<MyFriends> {

    private static final String TableName = "Friends";

    public MyFriendsDal(Context context) {
        super(context);

        // Builds " friendsId,parentId,accountId,setting,AddType " by appending each name with a
        // comma and then removing the final comma.
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("friendsId,");
        sb.append("parentId,");
        sb.append("accountId,");
        sb.append("setting,");
        sb.append("AddType,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        fields = sb.toString();
    }



    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE Friends (");
        sql.append("friendsId  TEXT PRIMARY KEY,");
        sql.append("parentId  TEXT DEFAULT '',");
        sql.append("accountId  TEXT DEFAULT '',");
        sql.append("setting  TEXT DEFAULT '',");
        sql.append("AddType  TEXT DEFAULT '',");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() { return "DROP TABLE IF EXISTS Friends"; }
    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName() {
        return "friendsId";
    }


    @Override
    protected List createList() {
        return new MyFriendsList();
    }

    /**
     * Reads parentId, accountId, setting and AddType from positions 1 to 4; position 0 (friendsId)
     * is not copied into the entity here.
     */
    @Override
    protected MyFriends load(Cursor c) {
        int i = 0;
        MyFriends entity = new MyFriends();
        i++;
        entity.setParentId(c.getString(i));
        i++;
        entity.setAccountId(c.getString(i));
        i++;
        entity.setSetting(c.getString(i));
        i++;
        entity.setAddType(c.getString(i));
        i++;
        return entity;
    }

    /**
     * friendsId goes into the values only for INSERT, so any other action writes the four data
     * columns and leaves the key untouched.
     */
    @Override
    protected ContentValues getContentValues(MyFriends entity,int action, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (action == INSERT) values.put(getKeyName(), entity.getFriendsId());
        values.put("parentId", entity.getParentId());
        values.put("accountId", entity.getAccountId());
        values.put("setting", entity.getSetting());
        values.put("AddType", entity.getAddType());
        return values;
    }
}
