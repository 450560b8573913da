/*
 * Maps Votes rows, each pairing a PostId with a UserId and a RecordDate, to and from a four-column
 * SQLite table through DalBase. The constructor sets the inherited fields column list, and the
 * static builders give the schema statements. load and getContentValues convert between rows and
 * models in the same column order.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Votes;
import com.valdevio.im.dataFramework.model.list.VotesList;

import java.util.List;

public class VotesDal extends DalBase<Votes> {

    private final static String TableName = "Votes";

    public VotesDal(Context context) {
        super(context);
        StringBuilder s = new StringBuilder();
        s.append(" ");
        s.append("KeyId,");
        s.append("PostId,");
        s.append("UserId,");
        s.append("RecordDate,");
        // Removes the comma after RecordDate, giving " KeyId,PostId,UserId,RecordDate ".
        s.deleteCharAt(s.length() - 1);
        s.append(" ");
        fields = s.toString();
    }

    public static String builderCreateSql() {

        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE Votes (");
        s.append("KeyId  TEXT PRIMARY KEY,");
        s.append("PostId  TEXT DEFAULT '',");
        s.append("UserId  TEXT DEFAULT '',");
        s.append("RecordDate  TEXT DEFAULT '',");
        s.deleteCharAt(s.length() - 1);
        s.append(");");
        return s.toString();

    }

    /**
     * IF EXISTS lets this run even when the table was never created.
     */
    public static String builderDropSql() {

        StringBuilder s = new StringBuilder();
        s.append("DROP TABLE IF EXISTS Votes");
        return s.toString();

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
        return new VotesList();
    }

    @Override
    protected Votes load(Cursor cursor) {

        Votes m = new Votes();
        int i = 0;
        // Indexes 0 to 3 must line up with the column order in fields.
        m.setKeyId(cursor.getString(i++));
        m.setPostId(cursor.getString(i++));
        m.setUserId(cursor.getString(i++));
        m.setRecordDate(cursor.getString(i++));

        return m;

    }

    @Override
    protected ContentValues getContentValues(final Votes m, int action, ContentValues contentValues) {
        if (contentValues == null) {
            contentValues = new ContentValues();
        }

        // Only inserts carry KeyId; updates write just PostId, UserId and RecordDate.
        if (action == INSERT) {
            contentValues.put(getKeyName(), m.getKeyId());
        }
        contentValues.put("PostId", m.getPostId());
        contentValues.put("UserId", m.getUserId());
        contentValues.put("RecordDate", m.getRecordDate());

        return contentValues;
    }

}
