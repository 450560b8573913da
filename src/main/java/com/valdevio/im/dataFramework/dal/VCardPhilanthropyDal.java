/*
 * Maps VCardPhilanthropy objects to a database table named VCardPhilanthropy through DalBase. It
 * provides static CREATE and DROP builders, sets the inherited fields column list in the
 * constructor, reads rows by position in load, and builds ContentValues in getContentValues. An
 * extra overload of getUpdateListAction selects the rows by the UserId column.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VCardPhilanthropy;
import com.valdevio.im.dataFramework.model.list.VCardPhilanthropyList;

import java.util.List;

public class VCardPhilanthropyDal extends DalBase<VCardPhilanthropy> {
	
	private static final String TableName = "VCardPhilanthropy";
	
	public VCardPhilanthropyDal(Context context) {
		super(context);
		
		// Yields " KeyId,Money,UserId,Reason,Supplies,RecordDate ". The trailing comma is removed
		// before the closing space, and load reads positions in this order.
		StringBuilder fb = new StringBuilder();
		fb.append(" ");
		fb.append("KeyId".concat(","));
		fb.append("Money".concat(","));
		fb.append("UserId".concat(","));
		fb.append("Reason".concat(","));
		fb.append("Supplies".concat(","));
		fb.append("RecordDate".concat(","));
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
				
		// Money is the only REAL column, defaulting to 0. The remaining non-key columns are TEXT
		// with an empty-string default. The last comma is deleted before ");".
		sb.append("KeyId".concat("  TEXT PRIMARY KEY,"));
		sb.append("Money".concat("  REAL DEFAULT 0,"));
		sb.append("UserId".concat("  TEXT DEFAULT '',"));
		sb.append("Reason".concat("  TEXT DEFAULT '',"));
		sb.append("Supplies".concat("  TEXT DEFAULT '',"));
		sb.append("RecordDate".concat("  TEXT DEFAULT '',"));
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
		return new VCardPhilanthropyList();
	}

	protected VCardPhilanthropy load(Cursor cursor){
		// Position 1 holds Money and is read with getDouble to match its REAL type. Positions 2 to
		// 5 are read as strings.
		int index = -1;
		VCardPhilanthropy result = new VCardPhilanthropy();
		result.setKeyId(cursor.getString(++index));
		result.setMoney(cursor.getDouble(++index));
		result.setUserId(cursor.getString(++index));
		result.setReason(cursor.getString(++index));
		result.setSupplies(cursor.getString(++index));
		result.setRecordDate(cursor.getString(++index));

		return result;
	}
	
	@Override
	protected ContentValues getContentValues(VCardPhilanthropy entity, int action, ContentValues values) {
		
		if(null == values)
			values = new ContentValues();
		// The key is added only for INSERT, so an update rewrites the other five columns and keeps
		// KeyId.
		if ( action == INSERT ){
			
			values.put(getKeyName(), entity.getKeyId());

		}	
				
		values.put("Money", entity.getMoney());
		values.put("UserId", entity.getUserId());
		values.put("Reason", entity.getReason());
		values.put("Supplies", entity.getSupplies());
		values.put("RecordDate", entity.getRecordDate());
		
		return values;
	}
	
	/**
	 * userId is compared with the UserId column, not KeyId.
	 */
	public IDatabaseAction getUpdateListAction(List<VCardPhilanthropy> list , String userId){			
		// userId is bound to the single ? placeholder rather than joined into the where clause.
		return this.getUpdateListAction(list, "UserId=?", new String[]{userId});		
	}
	
}
