/*
 * Stores group relation rows (parent, group, member role and a setting text) in the GroupRelation
 * table and maps them to GroupRelation objects through DalBase. The column names keyId, parentId
 * and groupId are lower-camel here, and getKeyName returns "keyId" to match. load reads by
 * position after the key column, and getContentValues writes the four non-key columns.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.GroupRelation;
import com.valdevio.im.dataFramework.model.list.GroupRelationList;

import java.util.List;

public class GroupRelationDal  extends DalBase<GroupRelation> {
	
	private final static String TableName="GroupRelation";//数据库表名
	
	public GroupRelationDal(Context context) {
		super(context);
		StringBuilder sb=new StringBuilder();
    	sb.append(" ");
    	sb.append("keyId,");
    	sb.append("parentId,");
    	sb.append("groupId,");
    	sb.append("MemberRole,");
    	sb.append("Setting,");
		// Trims the comma after Setting. The order keyId, parentId, groupId, MemberRole, Setting
		// sets the indexes load uses.
		sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
		this.fields=sb.toString();//需要款/存的字段
	}
	/**
	 * 生成创建数据库时的SQL脚本
	 */
	public static String builderCreateSql()
	{
		StringBuilder sb=new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(TableName);
		sb.append(" (");
		sb.append("keyId  TEXT PRIMARY KEY,");
    	sb.append("parentId  TEXT DEFAULT '',");
    	sb.append("groupId  TEXT DEFAULT '',");
    	sb.append("MemberRole  TEXT DEFAULT '',");
    	sb.append("Setting  TEXT DEFAULT '',");		
		sb=sb.deleteCharAt(sb.length()-1);
		sb.append(");");
		return sb.toString();
	}
	
	/**
	 * 将表删除。注意：会将存储的相应的数据丢失
	 * @return String	 删除语句
	 */
	public static String builderDropSql()
	{
		return "DROP TABLE IF EXISTS "+TableName;
	}
	@Override
	protected String getTableName() {
		return TableName;
	}

	@Override
	public String getKeyName() {
		return "keyId";
	}

	@Override
	protected List createList() {
		return new GroupRelationList();
	}

	@Override
	protected GroupRelation load(Cursor cursor) {
		GroupRelation model=new GroupRelation();
		int i=0;
		// 跳过keyId列
		++i;
    	// After the skip, i is 1, so parentId comes from index 1 and Setting from index 4.
    	model.setParentId(cursor.getString(i++));
    	model.setGroupId(cursor.getString(i++));
    	model.setMemberRole(cursor.getString(i++));
    	model.setSetting(cursor.getString(i++));
    	i++;
		return model;
	}

	@Override
	protected ContentValues getContentValues(GroupRelation model,
			int operationType, ContentValues contentValues) {
		if(contentValues==null)
			contentValues=new ContentValues();
		// operationType is not consulted, so every call puts the same four columns whatever the
		// operation.
		contentValues.put("parentId", model.getParentId());
		contentValues.put("groupId", model.getGroupId());
		contentValues.put("MemberRole", model.getMemberRole());
		contentValues.put("Setting", model.getSetting());
		return contentValues;
	}

}
