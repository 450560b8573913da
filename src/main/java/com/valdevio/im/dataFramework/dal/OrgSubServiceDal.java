/*
 * Maps rows of the local OrgSubService table to OrgSubService models and back, as a DalBase
 * subclass with six columns keyed by KeyId. The constructor builds the select list, the static
 * builders give the schema statements, load rebuilds a model by column position, and
 * getContentValues gives the values written on save. Column order has to stay the same in the
 * constructor, in load and in the create statement.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.OrgSubService;
import com.valdevio.im.dataFramework.model.list.OrgSubServiceList;

import java.util.List;

/// <summary>
///组织内的服务 操作类。
/// </summary>
public class OrgSubServiceDal extends DalBase<OrgSubService> {
	/**
	 * Shared by both schema builders and getTableName.
	 */
	private static final String TableName = "OrgSubService";

	public OrgSubServiceDal(Context context) {
		super(context);
		// Builds " KeyId,OrganizationId,TargetId,TargetType,Sort,Type ": a trailing comma follows
		// each name, the last comma is removed below, and a space pads each end.
		StringBuilder fsb = new StringBuilder();
		fsb.append(" ");
		fsb.append("KeyId,");
		fsb.append("OrganizationId,");
		fsb.append("TargetId,");
		fsb.append("TargetType,");
		fsb.append("Sort,");
		fsb.append("Type,");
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
		sb.append("OrganizationId  TEXT DEFAULT '',");
		sb.append("TargetId  TEXT DEFAULT '',");
		// TargetType and Sort are integer columns, but Type is text, so Type is read and written
		// as a string.
		sb.append("TargetType  INTEGER DEFAULT 0,");
		sb.append("Sort  INTEGER DEFAULT 0,");
		sb.append("Type  TEXT DEFAULT '',");
		// Removes the comma after the last column definition before the parenthesis closes.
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
		return new OrgSubServiceList();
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
	protected OrgSubService load(Cursor cursor) {
		OrgSubService model = new OrgSubService();

		// Indexes 0 through 5 follow the constructor's order; TargetType at 3 and Sort at 4 are
		// read as ints, and Type at 5 as a string.
		int col = 0;
		model.setKeyId(cursor.getString(col++));
		model.setOrganizationId(cursor.getString(col++));
		model.setTargetId(cursor.getString(col++));
		model.setTargetType(cursor.getInt(col++));
		model.setSort(cursor.getInt(col++));
		model.setType(cursor.getString(col++));


		return model;
	}

	/// <summary>
	/// 把model中的所有属性进行保存,包含系统属性
	/// </summary>
	@Override
	protected ContentValues getContentValues(OrgSubService model, int saveMode, ContentValues cv)
	{
		// Fields are added to the caller's map if one is passed; otherwise a new map is created.
		if (cv == null) {
			cv = new ContentValues();
		}
		// The key is written only in INSERT mode, so other save modes never change the KeyId of a
		// stored row.
		if (saveMode == INSERT)
		    cv.put(this.getKeyName(), model.getKeyId());

		cv.put("OrganizationId", model.getOrganizationId());
		cv.put("TargetId", model.getTargetId());
		cv.put("TargetType", model.getTargetType());
		cv.put("Sort", model.getSort());
		cv.put("Type", model.getType());

		return cv;
	}

}
