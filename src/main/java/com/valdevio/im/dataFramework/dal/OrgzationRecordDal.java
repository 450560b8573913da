/*
 * Maps rows of the local OrgzationRecord table to OrgzationRecord models and back, as a DalBase
 * subclass with twelve columns keyed by KeyId. RecordTime is kept as a whole number of
 * milliseconds in an INTEGER column and turned back into a java.util.Date when a row is loaded.
 * The constructor builds the select list, the static builders give the schema statements, load
 * rebuilds a model by column position, and getContentValues gives the values written on save.
 * Column order has to match in the constructor, in load and in the create statement.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.OrgzationRecord;
import com.valdevio.im.dataFramework.model.list.OrgzationRecordList;

import java.util.Date;
import java.util.List;

/// <summary>
///组织动态 操作类。
/// </summary>
public class OrgzationRecordDal extends DalBase<OrgzationRecord> {
	/**
	 * Shared by both schema builders and getTableName.
	 */
	private static final String TableName = "OrgzationRecord";

	public OrgzationRecordDal(Context context) {
		super(context);
		// Builds " KeyId,...,IsMobile " from twelve names: a trailing comma follows each, the last
		// comma is removed below, and a space pads each end.
		StringBuilder fsb = new StringBuilder();
		fsb.append(" ");
		fsb.append("KeyId,");
		fsb.append("SenderId,");
		fsb.append("Message,");
		fsb.append("RecordTime,");
		fsb.append("Status,");
		fsb.append("Parent,");
		fsb.append("Type,");
		fsb.append("Icon,");
		fsb.append("Name,");
		fsb.append("IsMain,");
		fsb.append("Contact,");
		fsb.append("IsMobile,");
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
		sb.append("KeyId  TEXT PRIMARY KEY,");
		sb.append("SenderId  TEXT DEFAULT '',");
		sb.append("Message  TEXT DEFAULT '',");
		// RecordTime holds epoch milliseconds, so the default 0 loads as the Date at the epoch
		// origin.
		sb.append("RecordTime  INTEGER DEFAULT 0,");
		sb.append("Status  INTEGER DEFAULT 0,");
		sb.append("Parent  TEXT DEFAULT '',");
		sb.append("Type INTEGER DEFAULT 0,");
		sb.append("Icon  TEXT DEFAULT '',");
		// SQLite matches column names without regard to case, so this "name" column is the one the
		// select list and getContentValues call "Name".
		sb.append("name  TEXT DEFAULT '',");
		sb.append("IsMain  INTEGER DEFAULT 0,");
		sb.append("Contact  TEXT DEFAULT '',");
		sb.append("IsMobile  INTEGER DEFAULT 0,");
		// Removes the comma after the IsMobile definition before the parenthesis closes.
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
		return new OrgzationRecordList();
	}

	/// <summary>
	/// 获取列名
	/// </summary>
	@Override
	public String getKeyName()
	{
		return "KeyId";
	}

	/// <summary>
	/// 根据查询的指针，创建一个对象，并读取值
	/// </summary>
	@Override
	protected OrgzationRecord load(Cursor cursor) {
		OrgzationRecord model = new OrgzationRecord();

		// Indexes 0 through 11 follow the constructor's order; index 3 is read as a long and
		// wrapped in a Date, so a stored 1000 loads as one second after the epoch.
		int col = 0;
		model.setKeyId(cursor.getString(col++));
		model.setSenderId(cursor.getString(col++));
		model.setMessage(cursor.getString(col++));
		model.setRecordTime(new Date(cursor.getLong(col++)));
		model.setStatus(cursor.getInt(col++));
		model.setParent(cursor.getString(col++));
		model.setType(cursor.getInt(col++));
		model.setIcon(cursor.getString(col++));
		model.setName(cursor.getString(col++));
		model.setIsMain(cursor.getInt(col++));
		model.setContact(cursor.getString(col++));
		model.setIsMobile(cursor.getInt(col++));


		return model;
	}

	/// <summary>
	/// 把model中的所有属性进行保存,包含系统属性
	/// </summary>
	@Override
	protected ContentValues getContentValues(OrgzationRecord model, int saveMode, ContentValues cv)
	{
		// Fields are added to the caller's map if one is passed; otherwise a new map is made.
		if (cv == null) {
			cv = new ContentValues();
		}
		// The key is written only on insert, so other save modes leave the stored KeyId unchanged.
		if (saveMode == INSERT)
		    cv.put(this.getKeyName(), model.getKeyId());

		cv.put("SenderId", model.getSenderId());
		cv.put("Message", model.getMessage());
		// Stores the time as milliseconds from getTime(), which is the form load expects. The
		// model's record time must be set, because getTime() is called on it directly.
		cv.put("RecordTime", model.getRecordTime().getTime());
		cv.put("Status", model.getStatus());
		cv.put("Parent", model.getParent());
		cv.put("Type", model.getType());
		cv.put("Icon", model.getIcon());
		cv.put("Name", model.getName());
		cv.put("IsMain", model.getIsMain());
		cv.put("Contact", model.getContact());
		cv.put("IsMobile", model.getIsMobile());

		return cv;
	}

}
