/*
 * Maps rows of the local OrgActivityIssue table to OrgActivityIssue models and back, as a small
 * DalBase subclass with six columns keyed by KeyId. The constructor builds the select list, the
 * static builders give the schema statements, load fills a model by column position, and
 * getContentValues gives the values written on save. The order of the six columns has to match in
 * the constructor, in load and in the create statement.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.OrgActivityIssue;
import com.valdevio.im.dataFramework.model.list.OrgActivityIssueList;

import java.util.List;

/// <summary>
///活动发起人 操作类。
/// </summary>
public class OrgActivityIssueDal extends DalBase<OrgActivityIssue> {
	/**
	 * Shared by both schema builders and getTableName.
	 */
	private static final String TableName = "OrgActivityIssue";

	public OrgActivityIssueDal(Context context) {
		super(context);
		// Builds " KeyId,Name,ParentId,Remark,Sort,Status ": a trailing comma follows each name,
		// the last comma is deleted below, and a space pads each end.
		StringBuilder fsb = new StringBuilder();
		fsb.append(" ");
		fsb.append("KeyId,");
		fsb.append("Name,");
		fsb.append("ParentId,");
		fsb.append("Remark,");
		fsb.append("Sort,");
		fsb.append("Status,");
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
		sb.append("Name  TEXT DEFAULT '',");
		sb.append("ParentId  TEXT DEFAULT '',");
		sb.append("Remark  TEXT DEFAULT '',");
		// Sort and Status are integer columns defaulting to 0; the other four are text defaulting
		// to an empty string.
		sb.append("Sort  INTEGER DEFAULT 0,");
		sb.append("Status  INTEGER DEFAULT 0,");
		// Removes the comma left after the Status definition.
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
		return new OrgActivityIssueList();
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
	protected OrgActivityIssue load(Cursor cursor) {
		OrgActivityIssue model = new OrgActivityIssue();

		// Indexes 0 through 5 follow the constructor's order, so the cursor must present columns
		// in that order; Sort and Status are read as ints.
		int col = 0;
		model.setKeyId(cursor.getString(col++));
		model.setName(cursor.getString(col++));
		model.setParentId(cursor.getString(col++));
		model.setRemark(cursor.getString(col++));
		model.setSort(cursor.getInt(col++));
		model.setStatus(cursor.getInt(col++));


		return model;
	}

	/// <summary>
	/// 把model中的所有属性进行保存,包含系统属性
	/// </summary>
	@Override
	protected ContentValues getContentValues(OrgActivityIssue model, int saveMode, ContentValues cv)
	{
		// Fields are added to the caller's map when one is passed; otherwise a new map is made.
		if (cv == null) {
			cv = new ContentValues();
		}
		// On insert the key column receives the value of getCode; other save modes leave the
		// stored key as it is.
		if (saveMode == INSERT)
		    cv.put(this.getKeyName(), model.getCode());

		cv.put("Name", model.getName());
		cv.put("ParentId", model.getParentId());
		cv.put("Remark", model.getRemark());
		cv.put("Sort", model.getSort());
		cv.put("Status", model.getStatus());

		return cv;
	}

}
