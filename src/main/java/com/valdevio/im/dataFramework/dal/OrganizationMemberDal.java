/*
 * Maps rows of the local OrganizationMember table to OrganizationMember models and back, as a
 * DalBase subclass with 16 columns keyed by KeyId. The constructor builds the select list, the
 * static builders give the schema statements, load rebuilds a model by column position, and
 * getContentValues gives the values written on save. Almost every column is text. Status and Role
 * are also text in this table, and Sort is the only integer. The column order has to match in the
 * constructor, in load and in the create statement.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;

import java.util.List;

/// <summary>
///组织内的成员 操作类。
/// </summary>
public class OrganizationMemberDal extends DalBase<OrganizationMember> {
	/**
	 * Shared by both schema builders and getTableName.
	 */
	private static final String TableName = "OrganizationMember";

	public OrganizationMemberDal(Context context) {
		super(context);
		// Builds " KeyId,...,Sort " from 16 names: a trailing comma follows each, the last comma
		// is removed below, and a space pads each end.
		StringBuilder fsb = new StringBuilder();
		fsb.append(" ");
		fsb.append("KeyId,");
		fsb.append("Name,");
		fsb.append("Job,");
		fsb.append("Company,");
		fsb.append("WebSite,");
		fsb.append("IDCard,");
		fsb.append("Mobile,");
		fsb.append("Email,");
		fsb.append("OrganizationID,");
		fsb.append("UserId,");
		fsb.append("Status,");
		fsb.append("MemberGroupID,");
		fsb.append("CompanyPosition,");
		fsb.append("Message,");
		fsb.append("Role,");
		fsb.append("Sort,");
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
		sb.append("Job  TEXT DEFAULT '',");
		sb.append("Company  TEXT DEFAULT '',");
		sb.append("WebSite  TEXT DEFAULT '',");
		sb.append("IDCard  TEXT DEFAULT '',");
		sb.append("Mobile  TEXT DEFAULT '',");
		sb.append("Email  TEXT DEFAULT '',");
		sb.append("OrganizationID  TEXT DEFAULT '',");
		sb.append("UserId  TEXT DEFAULT '',");
		// Status is a text column here, which is why load reads it with getString and the model
		// stores it as a string.
		sb.append("Status  TEXT DEFAULT '',");
		sb.append("MemberGroupID  TEXT DEFAULT '',");
		sb.append("CompanyPosition  TEXT DEFAULT '',");
		sb.append("Message  TEXT DEFAULT '',");
		sb.append("Role  TEXT DEFAULT '',");
		// Sort is the only integer column; every other column defaults to an empty string.
		sb.append("Sort  INTEGER DEFAULT 0,");
		// Removes the comma left after the Sort definition.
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
		return new OrganizationMemberList();
	}

	/// <summary>
	/// 获取列名
	/// </summary>
	@Override
	public String getKeyName()
	{
		// The key name returned here is the one the create statement declares as primary key.
		return "KeyId";
	}

	/// <summary>
	/// 根据查询的指针，创建一个对象，并读取值
	/// </summary>
	@Override
	protected OrganizationMember load(Cursor cursor) {
		OrganizationMember model = new OrganizationMember();

		// Indexes 0 through 15 follow the constructor's order, so the cursor must present columns
		// in that order; only Sort, at 15, is read as an int.
		int col = 0;
		model.setKeyId(cursor.getString(col++));
		model.setName(cursor.getString(col++));
		model.setJob(cursor.getString(col++));
		model.setCompany(cursor.getString(col++));
		model.setWebSite(cursor.getString(col++));
		model.setIDCard(cursor.getString(col++));
		model.setMobile(cursor.getString(col++));
		model.setEmail(cursor.getString(col++));
		model.setOrganizationID(cursor.getString(col++));
		model.setUserId(cursor.getString(col++));
		model.setStatus(cursor.getString(col++));
		model.setMemberGroupID(cursor.getString(col++));
		model.setCompanyPosition(cursor.getString(col++));
		model.setMessage(cursor.getString(col++));
		model.setRole(cursor.getString(col++));
		model.setSort(cursor.getInt(col++));


		return model;
	}

	/// <summary>
	/// 把model中的所有属性进行保存,包含系统属性
	/// </summary>
	@Override
	protected ContentValues getContentValues(OrganizationMember model, int saveMode, ContentValues cv)
	{
		// Fields are added to a map the caller passes in; a new map is made only when none is
		// given.
		if (cv == null) {
			cv = new ContentValues();
		}
		// Writes the key under the literal "KeyId", which matches getKeyName; it is written only
		// on insert, so an update keeps the stored key.
		if (saveMode == INSERT)
		    cv.put("KeyId", model.getKeyId());

		cv.put("Name", model.getName());
		cv.put("Job", model.getJob());
		cv.put("Company", model.getCompany());
		cv.put("WebSite", model.getWebSite());
		cv.put("IDCard", model.getIDCard());
		cv.put("Mobile", model.getMobile());
		cv.put("Email", model.getEmail());
		cv.put("OrganizationID", model.getOrganizationID());
		cv.put("UserId", model.getUserId());
		// Status is put as whatever getStatus returns and stored in the text column.
		cv.put("Status", model.getStatus());
		cv.put("MemberGroupID", model.getMemberGroupID());
		cv.put("CompanyPosition", model.getCompanyPosition());
		cv.put("Message", model.getMessage());
		cv.put("Role", model.getRole());
		cv.put("Sort", model.getSort());

		return cv;
	}

}
