/*
 * Maps group membership rows (member, group, role and a mute flag) between the GroupMenber SQLite
 * table and GroupMember objects, using the shared DalBase machinery. The static builders return
 * the CREATE and DROP statements. The constructor sets the column list whose order load relies on,
 * and getContentValues is the write path. When a query returns extra columns after the five member
 * columns, load passes them to loadAccount, which fills an ImAccount attached as the member's
 * user. delete(groupId, userId) picks rows by the pair of group and user instead of by key.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.GroupMemberList;

import java.util.List;

public class GroupMemberDal extends DalBase<GroupMember> {
	private final static String TableName = "GroupMenber";// 数据库表名
	public GroupMemberDal(Context context) {
		super(context);
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append("KeyId,");
		sb.append("UserId,");
		sb.append("GroupId,");
		sb.append("Role,");
		sb.append("notalking,");
		// Drops the trailing comma, giving " KeyId,UserId,GroupId,Role,notalking " with a space at
		// each end. The column order here is the index order load reads.
		sb = sb.deleteCharAt(sb.length() - 1);
		sb.append(" ");
		this.fields = sb.toString();// 需要款/存的字段
	}

	/**
	 * 生成创建数据库时的SQL脚本
	 */
	public static String builderCreateSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(TableName);
		sb.append(" (");
		sb.append("KeyId  TEXT PRIMARY KEY,");
		sb.append("UserId  TEXT DEFAULT '',");
		sb.append("GroupId  TEXT DEFAULT '',");
		sb.append("Role  TEXT DEFAULT '',");
		sb.append("notalking INTEGER DEFAULT 0,");
		// Removes the comma after the notalking definition so the list closes with ");".
		sb = sb.deleteCharAt(sb.length() - 1);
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
		return "KeyId";
	}

	@Override
	protected List createList() {
		return new GroupMemberList();
	}

	@Override
	protected GroupMember load(Cursor cursor) {
		GroupMember model = new GroupMember();
		int i = 0;
		model.setKeyId(cursor.getString(i++));
		model.setUserId(cursor.getString(i++));
		model.setGroupId(cursor.getString(i++));
		model.setRole(cursor.getString(i++));
		// The flag is stored as INTEGER 1/0 by getContentValues, and any positive value reads back
		// as true.
		model.setNoTalking(cursor.getInt(i++) > 0);

		// 用户信息
		if (i < cursor.getColumnCount()-1) {
			// 账号信息
			ImAccount imAccount = loadAccount(cursor, i);
			// Reached only when the cursor has more than i+1 = 6 columns, meaning account columns
			// follow the five member columns. A plain five-column read leaves the user unset.
			model.setUser(imAccount);
		}
		return model;
	}
	/**
	 * Reads 18 consecutive columns starting at start, in the fixed order below. The cursor's
	 * columns from start onward must follow this order; for example, start 5 covers columns 5 to
	 * 22. Level and Status are read as long.
	 */
	public ImAccount loadAccount(Cursor cursor, int start){
		int i = start;
		ImAccount imAccount = new ImAccount();
		imAccount.setKeyId(cursor.getString(i++));
		imAccount.setPassword(cursor.getString(i++));
		imAccount.setAccount(cursor.getString(i++));
		imAccount.setRecordTime(cursor.getString(i++));
		imAccount.setLevel(cursor.getLong(i++));
		imAccount.setStatus(cursor.getLong(i++));
		imAccount.setHeadUrl(cursor.getString(i++));
		imAccount.setSubAccountSid(cursor.getString(i++));
		imAccount.setSubToken(cursor.getString(i++));
		imAccount.setDateCreated(cursor.getString(i++));
		imAccount.setVoipAccount(cursor.getString(i++));
		imAccount.setVoipPwd(cursor.getString(i++));
		imAccount.setName(cursor.getString(i++));
		imAccount.setCountry(cursor.getString(i++));
		imAccount.setHead360(cursor.getString(i++));
		imAccount.setHead150(cursor.getString(i++));
		imAccount.setParent(cursor.getString(i++));
		imAccount.setBackgroundImage(cursor.getString(i++));
		return imAccount;
	}

	@Override
	protected ContentValues getContentValues(GroupMember model, int operationType, ContentValues contentValues) {
		if (contentValues == null)
			contentValues = new ContentValues();
		if (operationType == INSERT) {
			// The key is added only on INSERT, so update values never touch the KeyId column.
			contentValues.put(getKeyName(), model.getKeyId());
		}
		contentValues.put("UserId", model.getUserId());
		contentValues.put("GroupId", model.getGroupId());
		contentValues.put("Role", model.getRole());
		contentValues.put("notalking", model.isNoTalking()?1:0);

		return contentValues;
	}

	/**
	 * Deletes every row matching both ids, which are bound as ? arguments, so all rows for that
	 * user in that group go together.
	 */
	public void delete(String grpupId,String userId){
		String selection = "GroupId=? and UserId=?";
		String[] selectionArgs = new String[]{grpupId,userId};
		delete(selection,selectionArgs);
	}
}
