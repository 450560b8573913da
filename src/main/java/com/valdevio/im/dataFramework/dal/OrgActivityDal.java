/*
 * Maps rows of the local OrgActivity table to OrgActivity models and back, following the same
 * DalBase pattern as the other tables. Unlike most of them, this table has a separate primary key,
 * RecordKeyId, and keeps KeyId as an ordinary column. The constructor's column list and load both
 * cover the 16 columns from KeyId to OrgName, in the same order, while getContentValues also
 * writes RecordKeyId on insert. The column order in the constructor, in load and in the create
 * statement has to stay aligned, because load reads by position.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.OrgActivityList;

import java.util.List;

/// <summary>
///活动 操作类。
/// </summary>
public class OrgActivityDal extends DalBase<OrgActivity> {
	/**
	 * Shared by both schema builders and getTableName.
	 */
	private static final String TableName = "OrgActivity";

	public OrgActivityDal(Context context) {
		super(context);
		// Builds " KeyId,...,OrgName ": each name is appended with a trailing comma, the last
		// comma is deleted below, and a space pads each end. RecordKeyId is not in this list, so
		// rows read through it start at KeyId.
		StringBuilder fsb = new StringBuilder();
		fsb.append(" ");
		fsb.append("KeyId,");
		fsb.append("Name,");
		fsb.append("Description,");
		// The column name is written as "Charge " here and in getContentValues, and the same
		// spelling must be kept in both places so the two stay consistent.
		fsb.append("Charge ,");
		fsb.append("Status,");
		fsb.append("StartDate,");
		fsb.append("EndDate,");
		fsb.append("Icon,");
		fsb.append("Type,");
		fsb.append("ParentId,");
		fsb.append("RecordTime,");
		fsb.append("Picture,");
		fsb.append("Address,");
		fsb.append("ParentAccount,");
		fsb.append("IsDonation,");
		fsb.append("OrgName,");
		fsb = fsb.deleteCharAt(fsb.length()-1);
		fsb.append(" ");
		fields = fsb.toString();
	}

	/// <summary>
	///获取建表 sql
	/// </summary>
	@SuppressWarnings("unused")
	public static String builderCreateSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(TableName);
		sb.append(" (");
		// RecordKeyId is the primary key, so two rows may share the same KeyId as long as their
		// RecordKeyId differs.
		sb.append("RecordKeyId  TEXT PRIMARY KEY,");
		sb.append("KeyId  TEXT DEFAULT '',");
		sb.append("Name  TEXT DEFAULT '',");
		sb.append("Description  TEXT DEFAULT '',");
		sb.append("Charge   TEXT DEFAULT '',");
		sb.append("Status  INTEGER DEFAULT 0,");
		sb.append("StartDate  TEXT DEFAULT '',");
		sb.append("EndDate  TEXT DEFAULT '',");
		sb.append("Icon  TEXT DEFAULT '',");
		sb.append("Type  INTEGER DEFAULT 0,");
		sb.append("ParentId  TEXT DEFAULT '',");
		sb.append("RecordTime  TEXT DEFAULT '',");
		sb.append("Picture  TEXT DEFAULT '',");
		sb.append("Address  TEXT DEFAULT '',");
		sb.append("ParentAccount  TEXT DEFAULT '',");
		// IsDonation is stored as an integer, with 0 as the default when the column is left unset.
		sb.append("IsDonation  INTEGER DEFAULT 0,");
		sb.append("OrgName  TEXT DEFAULT '',");
		// Removes the comma after the last column definition before the closing parenthesis is
		// added.
		sb = sb.deleteCharAt(sb.length()-1);
		sb.append(");");
		return sb.toString();
	}

	/// <summary>
	///获取删表 sql
	/// </summary>
	public static String builderDropSql() {
		return "DROP TABLE IF EXISTS " + TableName;
	}

	@Override
	protected String getTableName()
	{
		return TableName;
	}

	/// <summary>
	/// 创建列表
	/// </summary>
	@Override
	protected List createList()
	{
		return new OrgActivityList();
	}

	/// <summary>
	/// 获取列名
	/// </summary>
	@Override
	public String getKeyName()
	{
		// The key column name returned here is the one getContentValues uses on insert, so it must
		// match the primary key in builderCreateSql.
		return "RecordKeyId";
	}

	/// <summary>
	/// 根据查询的指针，创建一个对象，并读取值
	/// </summary>
	@Override
	protected OrgActivity load(Cursor cursor) {
		OrgActivity model = new OrgActivity();

		// Reads indexes 0 through 15 in the constructor's order, starting with KeyId at 0, so the
		// cursor must present columns in exactly that order; Status, Type and IsDonation are read
		// as ints.
		int col = 0;
		model.setKeyId(cursor.getString(col++));
		model.setName(cursor.getString(col++));
		model.setDescription(cursor.getString(col++));
		model.setCharge(cursor.getString(col++));
		model.setStatus(cursor.getInt(col++));
		model.setStartDate(cursor.getString(col++));
		model.setEndDate(cursor.getString(col++));
		model.setIcon(cursor.getString(col++));
		model.setType(cursor.getInt(col++));
		model.setParentId(cursor.getString(col++));
		model.setRecordTime(cursor.getString(col++));
		model.setPicture(cursor.getString(col++));
		model.setAddress(cursor.getString(col++));
		model.setParentAccount(cursor.getString(col++));
		model.setIsDonation(cursor.getInt(col++));
		model.setOrgName(cursor.getString(col++));


		return model;
	}

	/// <summary>
	/// 把model中的所有属性进行保存,包含系统属性
	/// </summary>
	@Override
	protected ContentValues getContentValues(OrgActivity model, int saveMode, ContentValues cv)
	{
		// Fields are added to a map passed in by the caller; a new map is made only when none is
		// given.
		if (cv == null) {
			cv = new ContentValues();
		}
		// Only an insert writes RecordKeyId from getRecordKeyId, so other save modes never change
		// the primary key of a stored row.
		if (saveMode == INSERT)
		    cv.put(this.getKeyName(), model.getRecordKeyId());

		// KeyId is written on every save, not only on insert, because here it is an ordinary
		// column.
		cv.put("KeyId", model.getKeyId());
		cv.put("Name", model.getName());
		cv.put("Description", model.getDescription());
		cv.put("Charge ", model.getCharge());
		cv.put("Status", model.getStatus());
		cv.put("StartDate", model.getStartDate());
		cv.put("EndDate", model.getEndDate());
		cv.put("Icon", model.getIcon());
		cv.put("Type", model.getType());
		cv.put("ParentId", model.getParentId());
		cv.put("RecordTime", model.getRecordTime());
		cv.put("Picture", model.getPicture());
		cv.put("Address", model.getAddress());
		cv.put("ParentAccount", model.getParentAccount());
		cv.put("IsDonation", model.getIsDonation());
		cv.put("OrgName", model.getOrgName());

		return cv;
	}

}
