/*
 * Maps VCardDemand objects to a database table named VCardDemand through DalBase. It provides
 * static CREATE and DROP builders, sets the inherited fields column list in the constructor, reads
 * a cursor row by position in load, and builds ContentValues for inserts and updates.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VCardDemand;
import com.valdevio.im.dataFramework.model.list.VCardDemandList;

import java.util.List;

public class VCardDemandDal extends DalBase<VCardDemand> {
	
	private static final String TableName = "VCardDemand";
	
	public VCardDemandDal(Context context) {
		super(context);
		
		// Yields " KeyId,Contents,RecordTime,VCardId ". The trailing comma is removed before the
		// closing space, and this order fixes the positions load reads.
		StringBuilder fb = new StringBuilder();
		fb.append(" ");
		fb.append("KeyId".concat(","));
		fb.append("Contents".concat(","));
		fb.append("RecordTime".concat(","));
		fb.append("VCardId".concat(","));
		fb = fb.deleteCharAt(fb.length()-1);
		fb.append(" ");
		fields = fb.toString();
	}
	
	/**
	 * 构建创建表的SQL语句
	 * @return
	 */
	public static String builderCreateSql(){
		
		// The three non-key columns are TEXT with an empty-string default. The comma after the
		// VCardId definition is removed before ");" closes the statement.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE "+ TableName +" (");
				
		sb.append("KeyId".concat("  TEXT PRIMARY KEY,"));
		sb.append("Contents".concat("  TEXT DEFAULT '',"));
		sb.append("RecordTime".concat("  TEXT DEFAULT '',"));
		sb.append("VCardId".concat("  TEXT DEFAULT '',"));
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
		return new VCardDemandList();
	}

	protected VCardDemand load(Cursor cursor){
		// Positions 0 to 3 map to KeyId, Contents, RecordTime and VCardId, all read as strings, in
		// the order of fields.
		int index = -1;
		VCardDemand result = new VCardDemand();
		result.setKeyId(cursor.getString(++index));
		result.setContents(cursor.getString(++index));
		result.setRecordTime(cursor.getString(++index));
		result.setVCardId(cursor.getString(++index));

		return result;
	}
	
	@Override
	protected ContentValues getContentValues(VCardDemand entity, int action, ContentValues values) {
		
		if(null == values)
			values = new ContentValues();
		// The key is added only for INSERT, so an update rewrites Contents, RecordTime and VCardId
		// and leaves KeyId untouched.
		if ( action == INSERT ){
			
			values.put(getKeyName(), entity.getKeyId());

		}	
				
		values.put("Contents", entity.getContents());
		values.put("RecordTime", entity.getRecordTime());
		values.put("VCardId", entity.getVCardId());
		
		return values;
	}
}
