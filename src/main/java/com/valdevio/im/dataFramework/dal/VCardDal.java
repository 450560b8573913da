/*
 * Maps VCard profile objects to a database table named VCard, in the same shape as the other
 * DalBase subclasses: static CREATE and DROP builders, a constructor that sets the inherited
 * fields column list, load reading a cursor row by position, and getContentValues building the row
 * to write. Unlike the others, the primary key is a separate PKeyId column and KeyId is an
 * ordinary column. PKeyId appears in the table definition and is written on insert, but it is
 * absent from fields and from load.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.list.VCardList;

import java.util.List;

public class VCardDal extends DalBase<VCard> {
	
	private static final String TableName = "VCard";
	
	public VCardDal(Context context) {
		super(context);
		
		// Lists the 24 columns from KeyId to SubItemConfig in the order load reads them. PKeyId is
		// left out, so it has no position in a row read through this list.
		StringBuilder fb = new StringBuilder();
		fb.append(" ");
		fb.append("KeyId".concat(","));
		fb.append("Account".concat(","));
		fb.append("CName".concat(","));
		fb.append("EName".concat(","));
		fb.append("Sex".concat(","));
		fb.append("Sign1".concat(","));
		fb.append("Sign2".concat(","));
		fb.append("Sign3".concat(","));
		fb.append("Sign4".concat(","));
		fb.append("Sign5".concat(","));
		fb.append("NativePlace".concat(","));
		fb.append("Industry".concat(","));
		fb.append("BindingMobile".concat(","));
		fb.append("UpdateTime".concat(","));
		fb.append("School".concat(","));
		fb.append("Business".concat(","));
		fb.append("Profession".concat(","));
		fb.append("AllowJoin".concat(","));
		fb.append("ShowUserInfo".concat(","));
		fb.append("MemberTalk".concat(","));
		fb.append("AllowCall".concat(","));
		fb.append("Level".concat(","));
		fb.append("ParentId".concat(","));
		fb.append("SubItemConfig".concat(","));
		fb = fb.deleteCharAt(fb.length()-1);
		fb.append(" ");
		fields = fb.toString();
	}
	
	/**
	 * 构建创建表的SQL语句
	 * @return
	 */
	public static String builderCreateSql(){
		
		// PKeyId is declared first, as the text primary key. KeyId gets an empty-string default
		// like the other text columns. The trailing comma of the last definition is deleted before
		// ");".
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE "+ TableName +" (");
				
		sb.append("PKeyId".concat("  TEXT PRIMARY KEY,"));
		sb.append("KeyId".concat("  TEXT DEFAULT '',"));
		sb.append("Account".concat("  TEXT DEFAULT '',"));
		sb.append("CName".concat("  TEXT DEFAULT '',"));
		sb.append("EName".concat("  TEXT DEFAULT '',"));
		sb.append("Sex".concat("  INTEGER DEFAULT 0,"));
		sb.append("Sign1".concat("  TEXT DEFAULT '',"));
		sb.append("Sign2".concat("  TEXT DEFAULT '',"));
		sb.append("Sign3".concat("  TEXT DEFAULT '',"));
		sb.append("Sign4".concat("  TEXT DEFAULT '',"));
		sb.append("Sign5".concat("  TEXT DEFAULT '',"));
		sb.append("NativePlace".concat("  TEXT DEFAULT '',"));
		sb.append("Industry".concat("  TEXT DEFAULT '',"));
		sb.append("BindingMobile".concat("  TEXT DEFAULT '',"));
		sb.append("UpdateTime".concat("  TEXT DEFAULT '',"));
		sb.append("School".concat("  TEXT DEFAULT '',"));
		sb.append("Business".concat("  TEXT DEFAULT '',"));
		sb.append("Profession".concat("  TEXT DEFAULT '',"));
		sb.append("AllowJoin".concat("  INTEGER DEFAULT 0,"));
		sb.append("ShowUserInfo".concat("  INTEGER DEFAULT 0,"));
		sb.append("MemberTalk".concat("  INTEGER DEFAULT 0,"));
		sb.append("AllowCall".concat("  INTEGER DEFAULT 0,"));
		sb.append("Level".concat("  INTEGER DEFAULT 0,"));
		sb.append("ParentId".concat("   TEXT DEFAULT '',"));
		sb.append("SubItemConfig".concat("   TEXT DEFAULT '',"));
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
		
	/**
	 * Returns PKeyId rather than KeyId, so whatever the base class does with the key name targets
	 * the PKeyId column.
	 */
	@Override
	public String getKeyName() {
		return "PKeyId";
	}
	
	protected List createList() {
		return new VCardList();
	}

	protected VCard load(Cursor cursor){
		// Index -1 plus pre-increment reads positions 0 to 23, KeyId through SubItemConfig. PKeyId
		// has no position in fields, so it is not set on the result here.
		int index = -1;
		VCard result = new VCard();
		result.setKeyId(cursor.getString(++index));
		result.setAccount(cursor.getString(++index));
		result.setCName(cursor.getString(++index));
		result.setEName(cursor.getString(++index));
		// Sex and the later flag columns are INTEGER in the table and are read with getInt; all
		// other positions are read as strings.
		result.setSex(cursor.getInt(++index));
		result.setSign1(cursor.getString(++index));
		result.setSign2(cursor.getString(++index));
		result.setSign3(cursor.getString(++index));
		result.setSign4(cursor.getString(++index));
		result.setSign5(cursor.getString(++index));
		result.setNativePlace(cursor.getString(++index));
		result.setIndustry(cursor.getString(++index));
		result.setBindingMobile(cursor.getString(++index));
		result.setUpdateTime(cursor.getString(++index));
		result.setSchool(cursor.getString(++index));
		result.setBusiness(cursor.getString(++index));
		result.setProfession(cursor.getString(++index));
		result.setAllowJoin(cursor.getInt(++index));
		result.setShowUserInfo(cursor.getInt(++index));
		result.setMemberTalk(cursor.getInt(++index));
		result.setAllowCall(cursor.getInt(++index));
		result.setLevel(cursor.getInt(++index));
		result.setParentId(cursor.getString(++index));
		result.setSubItemConfig(cursor.getString(++index));

		return result;
	}
	
	@Override
	protected ContentValues getContentValues(VCard entity, int action, ContentValues values) {
		
		if(null == values)
			values = new ContentValues();
		// Only inserts set PKeyId, so an update never changes the primary key. KeyId, by contrast,
		// is written on every insert and update.
		if ( action == INSERT ){
			
			values.put("PKeyId", entity.getPKeyId());

		}	
				
		values.put("KeyId", entity.getKeyId());
		values.put("Account", entity.getAccount());
		values.put("CName", entity.getCName());
		values.put("EName", entity.getEName());
		values.put("Sex", entity.getSex());
		values.put("Sign1", entity.getSign1());
		values.put("Sign2", entity.getSign2());
		values.put("Sign3", entity.getSign3());
		values.put("Sign4", entity.getSign4());
		values.put("Sign5", entity.getSign5());
		values.put("NativePlace", entity.getNativePlace());
		values.put("Industry", entity.getIndustry());
		values.put("BindingMobile", entity.getBindingMobile());
		values.put("UpdateTime", entity.getUpdateTime());
		values.put("School", entity.getSchool());
		values.put("Business", entity.getBusiness());
		values.put("Profession", entity.getProfession());
		values.put("AllowJoin", entity.getAllowJoin());
		values.put("ShowUserInfo", entity.getShowUserInfo());
		values.put("MemberTalk", entity.getMemberTalk());
		values.put("AllowCall", entity.getAllowCall());
		values.put("Level", entity.getLevel());
		values.put("ParentId", entity.getParentId());
		// Stores the string form of the sub-item configuration in its TEXT column; load passes
		// that same text back to setSubItemConfig.
		values.put("SubItemConfig", entity.getSubItemConfigString());
		
		return values;
	}
	
}
