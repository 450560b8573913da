/*
 * Stores TiebaRight records in a SQLite table through DalBase. Each record has a key, ParentId and
 * TiebaId, plus seven Can* integer columns. The constructor stores the column list in the
 * inherited fields string, load rebuilds an object from a cursor row by position, and
 * getContentValues prepares the values for writes. The static methods return the statements that
 * create and drop the table.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.TiebaRight;
import com.valdevio.im.dataFramework.model.list.TiebaRightList;

import java.util.List;

public class TiebaRightDal extends DalBase<TiebaRight> {
    private static final String TableName = "TiebaRight";
    public TiebaRightDal(Context context)
    {
        super(context);

        // Produces " KeyId,ParentId,TiebaId,CanBuild,...,CanModify ". The comma after CanModify is
        // removed before the closing space is added.
        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("KeyId,");
		builder.append("ParentId,");
		builder.append("TiebaId,");
		builder.append("CanBuild,");
		builder.append("CanReply,");
		builder.append("CanAttention,");
		builder.append("CanCancelAttention,");
		builder.append("CanDelete,");
		builder.append("CanClose,");
		builder.append("CanModify,");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(" ");
        fields = builder.toString();
    }

    /**
     * Every Can* column is INTEGER DEFAULT 0, so a row inserted without one of them reads back as
     * 0 in load.
     */
    public static String builderCreateSql()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE TiebaRight (");
        builder.append("KeyId  TEXT PRIMARY KEY,");
		builder.append("ParentId  TEXT DEFAULT '',");
		builder.append("TiebaId  TEXT DEFAULT '',");
		builder.append("CanBuild  INTEGER DEFAULT 0,");
		builder.append("CanReply  INTEGER DEFAULT 0,");
		builder.append("CanAttention  INTEGER DEFAULT 0,");
		builder.append("CanCancelAttention  INTEGER DEFAULT 0,");
		builder.append("CanDelete  INTEGER DEFAULT 0,");
		builder.append("CanClose  INTEGER DEFAULT 0,");
		builder.append("CanModify  INTEGER DEFAULT 0,");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(");");
        return builder.toString();
    }

    public static String builderDropSql()
    {
        return "DROP TABLE IF EXISTS TiebaRight";
    }

    @Override
    protected String getTableName()
    {
        return TableName;
    }

    @Override
    public String getKeyName() { return "KeyId"; }

    @Override
    protected List createList() {
        return new TiebaRightList();
    }

    /**
     * Reads columns 0 to 9 in the order of fields, and the Can* values come back as ints through
     * getInt.
     */
    @Override
    protected TiebaRight load(Cursor cursor) {
        TiebaRight item = new TiebaRight();
        int index = 0;
        item.setKeyId(cursor.getString(index++));
		item.setParentId(cursor.getString(index++));
		item.setTiebaId(cursor.getString(index++));
		item.setCanBuild(cursor.getInt(index++));
		item.setCanReply(cursor.getInt(index++));
		item.setCanAttention(cursor.getInt(index++));
		item.setCanCancelAttention(cursor.getInt(index++));
		item.setCanDelete(cursor.getInt(index++));
		item.setCanClose(cursor.getInt(index++));
		item.setCanModify(cursor.getInt(index++));
        return item;
    }

    /**
     * Reuses cv when one is given and creates one otherwise. KeyId goes in only for INSERT, and
     * for any other action type only the nine non-key columns are written.
     */
    @Override
    protected ContentValues getContentValues(TiebaRight item, int actionType, ContentValues cv) {
        if (cv==null){cv = new ContentValues();}
        if (actionType == INSERT)
        {
            cv.put(getKeyName(), item.getKeyId());
        }

		cv.put("ParentId",item.getParentId());
		cv.put("TiebaId",item.getTiebaId());
		cv.put("CanBuild",item.getCanBuild());
		cv.put("CanReply",item.getCanReply());
		cv.put("CanAttention",item.getCanAttention());
		cv.put("CanCancelAttention",item.getCanCancelAttention());
		cv.put("CanDelete",item.getCanDelete());
		cv.put("CanClose",item.getCanClose());
		cv.put("CanModify",item.getCanModify());
        return cv;
    }
}
