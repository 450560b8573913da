/*
 * Maps VCardContact objects to and from a database table named VCardContact, on top of the generic
 * DalBase. The static builders give the CREATE and DROP statements, and the constructor sets the
 * inherited fields column list. load turns one cursor row into an object by column position, and
 * getContentValues goes the other way for inserts and updates. The column order in the
 * constructor, the table definition and load must stay the same, because load reads by index, not
 * by name.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VCardContact;
import com.valdevio.im.dataFramework.model.list.VCardContactList;

import java.util.List;

public class VCardContactDal extends DalBase<VCardContact> {
	
	private static final String TableName = "VCardContact";
	
	public VCardContactDal(Context context) {
		super(context);
		
		// Builds the column list with a space at each end, as " KeyId,UserId,...,FromType ". Each
		// name is appended with a comma, and the final comma is deleted before the closing space.
		StringBuilder fb = new StringBuilder();
		fb.append(" ");
		fb.append("KeyId".concat(","));
		fb.append("UserId".concat(","));
		fb.append("Contact".concat(","));
		fb.append("ContactType".concat(","));
		fb.append("RecordTime".concat(","));
		fb.append("IsFirst".concat(","));
		fb.append("Privacy".concat(","));
		fb.append("IsTrue".concat(","));
		fb.append("IsReadOnly".concat(","));
		fb.append("FromType".concat(","));
		fb = fb.deleteCharAt(fb.length()-1);
		fb.append(" ");
		fields = fb.toString();
	}
	
	/**
	 * 构建创建表的SQL语句
	 * @return
	 */
	public static String builderCreateSql(){
		
		// Every column definition ends with a comma, so the last one is removed before ");" is
		// appended. Text columns default to an empty string and the integer flags to 0.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE "+ TableName +" (");
				
		sb.append("KeyId".concat("  TEXT PRIMARY KEY,"));
		sb.append("UserId".concat("  TEXT DEFAULT '',"));
		sb.append("Contact".concat("  TEXT DEFAULT '',"));
		sb.append("ContactType".concat("  TEXT DEFAULT '',"));
		sb.append("RecordTime".concat("  TEXT DEFAULT '',"));
		sb.append("IsFirst".concat("  INTEGER DEFAULT 0,"));
		sb.append("Privacy".concat("  INTEGER DEFAULT 0,"));
		sb.append("IsTrue".concat("  INTEGER DEFAULT 0,"));
		sb.append("IsReadOnly".concat("  INTEGER DEFAULT 0,"));
		sb.append("FromType".concat("  INTEGER DEFAULT 0,"));
		sb = sb.deleteCharAt(sb.length()-1);
		sb.append(");");
		

		return sb.toString();
	}
	/**
	 * 构建删除表的SQL语句
	 * @return
	 */
	public static String builderDropSql(){
		return "DROP TABLE IF EXISTS "+ TableName;
	}
	
	protected String getTableName(){
		return TableName;
	}
		
	@Override
	public String getKeyName() {
		return "KeyId";
	}
	
	protected List createList() {
		return new VCardContactList();
	}

	protected VCardContact load(Cursor cursor){
		// Starting at -1 makes the first ++index read position 0 (KeyId) and each later call the
		// next position, so the setters must follow the order of fields.
		int index = -1;
		VCardContact result = new VCardContact();
		result.setKeyId(cursor.getString(++index));
		result.setUserId(cursor.getString(++index));
		result.setContact(cursor.getString(++index));
		result.setContactType(cursor.getString(++index));
		result.setRecordTime(cursor.getString(++index));
		result.setIsFirst(cursor.getInt(++index));
		result.setPrivacy(cursor.getInt(++index));
		result.setIsTrue(cursor.getInt(++index));
		result.setIsReadOnly(cursor.getInt(++index));
		result.setFromType(cursor.getInt(++index));

		return result;
	}
	
	@Override
	protected ContentValues getContentValues(VCardContact entity, int action, ContentValues values) {
		
		if(null == values)
			values = new ContentValues();
		// The key column is added only for INSERT, so an update leaves KeyId as it is and rewrites
		// every other column from the entity.
		if ( action == INSERT ){
			
			values.put(getKeyName(), entity.getKeyId());

		}	
				
		values.put("UserId", entity.getUserId());
		values.put("Contact", entity.getContact());
		values.put("ContactType", entity.getContactType());
		values.put("RecordTime", entity.getRecordTime());
		values.put("IsFirst", entity.getIsFirst());
		values.put("Privacy", entity.getPrivacy());
		values.put("IsTrue", entity.getIsTrue());
		values.put("IsReadOnly", entity.getIsReadOnly());
		values.put("FromType", entity.getFromType());
		
		return values;
	}
	
	/**
	 * userId is compared with the UserId column, not KeyId.
	 */
	public IDatabaseAction getUpdateListAction(List<VCardContact> list , String userId){			
		// userId is bound to the single ? placeholder rather than concatenated into the clause.
		return this.getUpdateListAction(list, "UserId=?", new String[]{userId});		
	}
}
