/*
 * Maps VCardDefineLabel objects to a database table named VCardDefineLabel through DalBase. It
 * provides static CREATE and DROP builders, sets the inherited fields column list in the
 * constructor, converts a cursor row by position in load, and builds the values to write in
 * getContentValues.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VCardDefineLabel;
import com.valdevio.im.dataFramework.model.list.VCardDefineLabelList;

import java.util.List;

public class VCardDefineLabelDal extends DalBase<VCardDefineLabel> {
	
	private static final String TableName = "VCardDefineLabel";
	
	public VCardDefineLabelDal(Context context) {
		super(context);
		
		// Yields " KeyId,UserId,Value,Sort ". The last comma is deleted before the closing space,
		// and load reads the columns in this order.
		StringBuilder fb = new StringBuilder();
		fb.append(" ");
		fb.append("KeyId".concat(","));
		fb.append("UserId".concat(","));
		fb.append("Value".concat(","));
		fb.append("Sort".concat(","));
		fb = fb.deleteCharAt(fb.length()-1);
		fb.append(" ");
		fields = fb.toString();
	}
	
	/**
	 * 构建创建表的SQL语句
	 * @return
	 */
	public static String builderCreateSql(){
		
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE "+ TableName +" (");
				
		sb.append("KeyId".concat("  TEXT PRIMARY KEY,"));
		sb.append("UserId".concat("  TEXT DEFAULT '',"));
		sb.append("Value".concat("  TEXT DEFAULT '',"));
		sb.append("Sort".concat("  INTEGER DEFAULT 0,"));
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
		return new VCardDefineLabelList();
	}

	protected VCardDefineLabel load(Cursor cursor){
		// index starts at -1, so the first pre-increment reads position 0. Sort is the only
		// INTEGER column and is read with getInt.
		int index = -1;
		VCardDefineLabel result = new VCardDefineLabel();
		result.setKeyId(cursor.getString(++index));
		result.setUserId(cursor.getString(++index));
		result.setValue(cursor.getString(++index));
		result.setSort(cursor.getInt(++index));

		return result;
	}
	
	@Override
	protected ContentValues getContentValues(VCardDefineLabel entity, int action, ContentValues values) {
		
		if(null == values)
			values = new ContentValues();
		// KeyId goes in only for INSERT; an update writes just UserId, Value and Sort.
		if ( action == INSERT ){
			
			values.put(getKeyName(), entity.getKeyId());

		}	
				
		values.put("UserId", entity.getUserId());
		values.put("Value", entity.getValue());
		values.put("Sort", entity.getSort());
		
		return values;
	}
}
