/*
 * Maps VCardCompany records to a SQLite table of 15 columns through DalBase and adds one list
 * update scoped to a user. The constructor records the column names in fields, load reads a cursor
 * row by index, and getContentValues builds the values for writes, with Longitude and Latitude
 * stored as REAL. getUpdateListAction passes the inherited overload the selection UserId=? bound
 * to the given user id.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.dataFramework.model.list.VCardCompanyList;

import java.util.List;

public class VCardCompanyDal extends DalBase<VCardCompany> {
    private static final String TableName = "VCardCompany";
    public VCardCompanyDal(Context context)
    {
        super(context);

        // Gives " KeyId,Name,...,IndustryCode,EName ", with the comma after EName removed.
        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("KeyId,");
		builder.append("Name,");
		builder.append("Office,");
		builder.append("Address,");
		builder.append("UrlAddress,");
		builder.append("RecordTime,");
		builder.append("IsTrue,");
		builder.append("UserId,");
        builder.append("Longitude,");
        builder.append("Latitude,");
        builder.append("IsFirst,");
        builder.append("Mobile,");
        builder.append("Email,");
        builder.append("IndustryCode,");
        builder.append("EName,");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(" ");
        fields = builder.toString();
    }

    /**
     * Longitude and Latitude are REAL DEFAULT 0 and load reads them with getDouble. RecordTime is
     * TEXT, while IsTrue and IsFirst are INTEGER flags defaulting to 0.
     */
    public static String builderCreateSql()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE VCardCompany (");
        builder.append("KeyId  TEXT PRIMARY KEY,");
		builder.append("Name  TEXT DEFAULT '',");
		builder.append("Office  TEXT DEFAULT '',");
		builder.append("Address  TEXT DEFAULT '',");
		builder.append("UrlAddress  TEXT DEFAULT '',");
		builder.append("RecordTime  TEXT DEFAULT '',");
		builder.append("IsTrue  INTEGER DEFAULT 0,");
		builder.append("UserId  TEXT DEFAULT '',");
        builder.append("Longitude REAL DEFAULT 0,");
        builder.append("Latitude REAL DEFAULT 0,");
        builder.append("IsFirst INTEGER DEFAULT 0,");
        builder.append("Mobile  TEXT DEFAULT '',");
        builder.append("Email  TEXT DEFAULT '',");
        builder.append("IndustryCode  TEXT DEFAULT '',");
        builder.append("EName  TEXT DEFAULT '',");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(");");
        return builder.toString();
    }

    public static String builderDropSql()
    {
        return "DROP TABLE IF EXISTS VCardCompany";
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
        return new VCardCompanyList();
    }

    /**
     * Reads positions 0 to 14 in the constructor's column order. Moving a name in fields without
     * moving its read here would mix up values, for example swapping Longitude and Latitude.
     */
    @Override
    protected VCardCompany load(Cursor cursor) {
        VCardCompany item = new VCardCompany();
        int index = 0;
        item.setKeyId(cursor.getString(index++));
		item.setName(cursor.getString(index++));
		item.setOffice(cursor.getString(index++));
		item.setAddress(cursor.getString(index++));
		item.setUrlAddress(cursor.getString(index++));
		item.setRecordTime(cursor.getString(index++));
		item.setIsTrue(cursor.getInt(index++));
		item.setUserId(cursor.getString(index++));
        item.setLongitude(cursor.getDouble(index++));
        item.setLatitude(cursor.getDouble(index++));
        item.setIsFirst(cursor.getInt(index++));
        item.setMobile(cursor.getString(index++));
        item.setEmail(cursor.getString(index++));
        item.setIndustryCode(cursor.getString(index++));
        item.setEName(cursor.getString(index++));
        return item;
    }

    /**
     * A null cv is replaced by a new instance. KeyId is put only for INSERT, so other actions
     * write just the 14 non-key columns and leave the key out of the values.
     */
    @Override
    protected ContentValues getContentValues(VCardCompany item, int actionType, ContentValues cv) {
        if (cv==null){cv = new ContentValues();}
        if (actionType == INSERT)
        {
            cv.put(getKeyName(), item.getKeyId());
        }

		cv.put("Name",item.getName());
		cv.put("Office",item.getOffice());
		cv.put("Address",item.getAddress());
		cv.put("UrlAddress",item.getUrlAddress());
		cv.put("RecordTime",item.getRecordTime());
		cv.put("IsTrue",item.getIsTrue());
		cv.put("UserId",item.getUserId());
        cv.put("Longitude",item.getLongitude());
        cv.put("Latitude",item.getLatitude());
        cv.put("IsFirst",item.getIsFirst());
        cv.put("Mobile",item.getMobile());
        cv.put("Email",item.getEmail());
        cv.put("IndustryCode",item.getIndustryCode());
        cv.put("EName",item.getEName());
        return cv;
    }

    /**
     * 获取更新名片列表时执行的数据库操作
     * @param items        名片列表
     * @param userId   名片所属用户Id
     */
    public IDatabaseAction getUpdateListAction(final List<VCardCompany> items, final String userId) {
        // Delegates to the inherited three-argument getUpdateListAction with the selection
        // "UserId=?" and the single argument userId. The placeholder is bound to that id rather
        // than being built into the SQL text.
        return getUpdateListAction(items, "UserId=?", new String[] { userId });
    }
}
