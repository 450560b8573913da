/*
 * Maps VCardLabel objects to a database table named VCardLabel through DalBase. It provides static
 * CREATE and DROP builders, sets the inherited fields column list in the constructor, reads one
 * cursor row by position in load, and builds ContentValues in getContentValues.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VCardLabel;
import com.valdevio.im.dataFramework.model.list.VCardLabelList;

import java.util.List;

public class VCardLabelDal extends DalBase<VCardLabel> {
	
	private static final String TableName = "VCardLabel";
	
	public VCardLabelDal(Context context) {
		super(context);
		
		// Yields " KeyId,UserId,Code,Sort ". The final comma is deleted before the closing space,
		// and load relies on this order.
		StringBuilder fb = new StringBuilder();
		fb.append(" ");
		fb.append("KeyId".concat(","));
		fb.append("UserId".concat(","));
		fb.append("Code".concat(","));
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
		
		// Code and UserId are TEXT with an empty-string default and Sort is INTEGER defaulting to
		// 0. The last comma is dropped before ");".
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE "+ TableName +" (");
				
		sb.append("KeyId".concat("  TEXT PRIMARY KEY,"));
		sb.append("UserId".concat("  TEXT DEFAULT '',"));
		sb.append("Code".concat("  TEXT DEFAULT '',"));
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
		return new VCardLabelList();
	}

	protected VCardLabel load(Cursor cursor){
		// Starting at -1 makes the first pre-increment read position 0. Sort, at position 3, is
		// the only value read with getInt.
		int index = -1;
		VCardLabel result = new VCardLabel();
		result.setKeyId(cursor.getString(++index));
		result.setUserId(cursor.getString(++index));
		result.setCode(cursor.getString(++index));
		result.setSort(cursor.getInt(++index));

		return result;
	}
	
	@Override
	protected ContentValues getContentValues(VCardLabel entity, int action, ContentValues values) {
		
		if(null == values)
			values = new ContentValues();
		// KeyId is written only on INSERT; an update changes UserId, Code and Sort.
		if ( action == INSERT ){
			
			values.put(getKeyName(), entity.getKeyId());

		}	
				
		values.put("UserId", entity.getUserId());
		values.put("Code", entity.getCode());
		values.put("Sort", entity.getSort());
		
		return values;
	}
}
