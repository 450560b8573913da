/*
 * Persists group chat records in the GroupRecord table and rebuilds GroupRecord objects from
 * cursors, following the same DalBase pattern as the other table classes. The constructor's column
 * list fixes the read order, load reads rows back by index, and getContentValues writes a model
 * out, adding the key only for inserts. Record times are kept as epoch milliseconds in an INTEGER
 * column and turned back into a Date on load.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.GroupRecord;
import com.valdevio.im.dataFramework.model.list.GroupRecordList;

import java.util.Date;
import java.util.List;

public class GroupRecordDal extends DalBase<GroupRecord> {

	private final static String TableName = "GroupRecord";// 数据库表名
	public GroupRecordDal(Context context) {
		super(context);
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append("KeyId,");
		sb.append("MessageKeyId,");
		sb.append("SenderId,");
		sb.append("Message,");
		sb.append("RecordTime,");
		sb.append("Status,");
		sb.append("Parent,");
		sb.append("Type,");
		sb.append("GroupId,");
		// Removes the comma after GroupId. The resulting order, KeyId, MessageKeyId, … GroupId,
		// sets the column indexes load reads.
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
		sb.append("MessageKeyId  TEXT DEFAULT '',");
		sb.append("SenderId  TEXT DEFAULT '',");
		sb.append("Message  TEXT DEFAULT '',");
		sb.append("RecordTime  INTEGER DEFAULT 0,");
		sb.append("Status  INTEGER DEFAULT 0,");
		sb.append("Parent  TEXT DEFAULT '',");
		sb.append("Type INTEGER DEFAULT 0,");
		sb.append("GroupId  TEXT DEFAULT '',");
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
		return new GroupRecordList();
	}

	@Override
	protected GroupRecord load(Cursor cursor) {
		GroupRecord model = new GroupRecord();
		int i = 0;
		// Pre-increment makes the first read index 1 (MessageKeyId). Reads therefore run over
		// columns 1 to 8, and column 0, KeyId, is not read into the model.
		model.setMessageKeyId(cursor.getString(++i));
		model.setSenderId(cursor.getString(++i));
		model.setMessage(cursor.getString(++i));
		// RecordTime holds milliseconds, written from Date.getTime in getContentValues.
		model.setRecordTime(new Date(cursor.getLong(++i)));
		model.setStatus(cursor.getInt(++i));
		model.setParent(cursor.getString(++i));
		model.setType(cursor.getInt(++i));
		model.setGroupId(cursor.getString(++i));

		i++;
		return model;
	}

	@Override
	protected ContentValues getContentValues(GroupRecord model, int operationType, ContentValues contentValues) {
		if (contentValues == null)
			contentValues = new ContentValues();
		if (operationType == INSERT) {
			// The key is put only on INSERT, so updates leave the KeyId column out of the values.
			contentValues.put(getKeyName(), model.getKeyId());
		}
		contentValues.put("SenderId", model.getSenderId());
		contentValues.put("MessageKeyId", model.getMessageKeyId());
		contentValues.put("Message", model.getMessage());
		// getRecordTime must be non-null here; getTime turns it into the millisecond value stored
		// in the INTEGER column.
		contentValues.put("RecordTime",model.getRecordTime().getTime());
		contentValues.put("Status", model.getStatus());
		contentValues.put("Parent", model.getParent());
		contentValues.put("Type", model.getType());
		contentValues.put("GroupId", model.getGroupId());
		return contentValues;
	}
}
