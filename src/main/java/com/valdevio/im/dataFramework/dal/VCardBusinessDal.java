/*
 * Stores VCardBusiness records, four TEXT columns keyed by KeyId, in a SQLite table through the
 * DalBase hooks. The constructor sets the column list, load maps a cursor row by position, and
 * getContentValues builds the values for writes.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VCardBusiness;
import com.valdevio.im.dataFramework.model.list.VCardBusinessList;

import java.util.List;

public class VCardBusinessDal extends DalBase<VCardBusiness> {
    private static final String TableName = "VCardBusiness";
    public VCardBusinessDal(Context context)
    {
        super(context);

        // The result is " KeyId,Contents,RecordTime,VCardId ", with the comma after VCardId
        // deleted before the closing space.
        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("KeyId,");
		builder.append("Contents,");
		builder.append("RecordTime,");
		builder.append("VCardId,");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(" ");
        fields = builder.toString();
    }

    /**
     * Produces "CREATE TABLE VCardBusiness (KeyId  TEXT PRIMARY KEY,Contents  TEXT DEFAULT
     * '',RecordTime  TEXT DEFAULT '',VCardId  TEXT DEFAULT '');".
     */
    public static String builderCreateSql()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE VCardBusiness (");
        builder.append("KeyId  TEXT PRIMARY KEY,");
		builder.append("Contents  TEXT DEFAULT '',");
		builder.append("RecordTime  TEXT DEFAULT '',");
		builder.append("VCardId  TEXT DEFAULT '',");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(");");
        return builder.toString();
    }

    public static String builderDropSql()
    {
        return "DROP TABLE IF EXISTS VCardBusiness";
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
        return new VCardBusinessList();
    }

    /**
     * Positions 0 to 3 must match the order of names in fields.
     */
    @Override
    protected VCardBusiness load(Cursor cursor) {
        VCardBusiness item = new VCardBusiness();
        int index = 0;
        item.setKeyId(cursor.getString(index++));
		item.setContents(cursor.getString(index++));
		item.setRecordTime(cursor.getString(index++));
		item.setVCardId(cursor.getString(index++));
        return item;
    }

    /**
     * KeyId is added only on INSERT, and other actions send Contents, RecordTime and VCardId. A
     * null cv is replaced by a new one.
     */
    @Override
    protected ContentValues getContentValues(VCardBusiness item, int actionType, ContentValues cv) {
        if (cv==null){cv = new ContentValues();}
        if (actionType == INSERT)
        {
            cv.put(getKeyName(), item.getKeyId());
        }

		cv.put("Contents",item.getContents());
		cv.put("RecordTime",item.getRecordTime());
		cv.put("VCardId",item.getVCardId());
        return cv;
    }
}
