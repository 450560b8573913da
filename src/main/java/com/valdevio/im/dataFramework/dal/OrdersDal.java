/*
 * Maps rows of a local SQLite table named Orders to Orders models and back, as one table-specific
 * subclass of the generic DalBase layer. The constructor builds the column list kept in the
 * inherited fields, the two static builders give the create and drop statements, load turns one
 * cursor row into a model by column position, and getContentValues turns a model into the values
 * written on save. The column order in the constructor, in load and in the create statement has to
 * stay the same, because rows are read back by index rather than by name.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Orders;
import com.valdevio.im.dataFramework.model.list.OrdersList;

import java.util.List;

/// <summary>
///订单 操作类。
/// </summary>
public class OrdersDal extends DalBase<Orders> {
	/**
	 * Shared by both schema builders and getTableName, so this one value decides which table every
	 * statement in this class touches.
	 */
	private static final String TableName = "Orders";

	public OrdersDal(Context context) {
		super(context);
		// Builds a comma-separated column list padded with a space at each end; each name carries
		// a trailing comma and the last one is removed below, so " KeyId,...,UserId," becomes "
		// KeyId,...,UserId ".
		StringBuilder fsb = new StringBuilder();
		fsb.append(" ");
		fsb.append("KeyId,");
		fsb.append("OrderNo,");
		fsb.append("RecordTime,");
		fsb.append("ModifTime,");
		fsb.append("StopTime,");
		fsb.append("Price,");
		fsb.append("Status,");
		fsb.append("ProductId,");
		fsb.append("ProductType,");
		fsb.append("Remark,");
		fsb.append("HandleMessage,");
		fsb.append("UserId,");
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
		// KeyId is the only primary key; every other column has a default, so a row inserted with
		// only KeyId reads back as empty strings and zeros.
		sb.append("KeyId  TEXT PRIMARY KEY,");
		sb.append("OrderNo  TEXT DEFAULT '',");
		sb.append("RecordTime  TEXT DEFAULT '',");
		sb.append("ModifTime  TEXT DEFAULT '',");
		sb.append("StopTime  TEXT DEFAULT '',");
		sb.append("Price  REAL DEFAULT 0,");
		sb.append("Status  INTEGER DEFAULT 0,");
		sb.append("ProductId  TEXT DEFAULT '',");
		sb.append("ProductType  INTEGER DEFAULT 0,");
		sb.append("Remark  TEXT DEFAULT '',");
		sb.append("HandleMessage  TEXT DEFAULT '',");
		sb.append("UserId  TEXT DEFAULT '',");
		// Removes the comma after the last column definition so the statement closes as "UserId
		// TEXT DEFAULT '');".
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
		return new OrdersList();
	}

	/// <summary>
	/// 获取列名
	/// </summary>
	@Override
	public String getKeyName()
	{
		return "KeyId";
	}

	/// <summary>
	/// 根据查询的指针，创建一个对象，并读取值
	/// </summary>
	@Override
	protected Orders load(Cursor cursor) {
		Orders model = new Orders();

		// Reads columns by index, 0 through 11, in the constructor's order, so the cursor must
		// present them in exactly that order; Price at index 5 is read as a double and Status at 6
		// as an int.
		int col = 0;
		model.setKeyId(cursor.getString(col++));
		model.setOrderNo(cursor.getString(col++));
		model.setRecordTime(cursor.getString(col++));
		model.setModifTime(cursor.getString(col++));
		model.setStopTime(cursor.getString(col++));
		model.setPrice(cursor.getDouble(col++));
		model.setStatus(cursor.getInt(col++));
		model.setProductId(cursor.getString(col++));
		model.setProductType(cursor.getInt(col++));
		model.setRemark(cursor.getString(col++));
		model.setHandleMessage(cursor.getString(col++));
		model.setUserId(cursor.getString(col++));


		return model;
	}

	/// <summary>
	/// 把model中的所有属性进行保存,包含系统属性
	/// </summary>
	@Override
	protected ContentValues getContentValues(Orders model, int saveMode, ContentValues cv)
	{
		// A caller may pass a map that already holds values, and these fields are added to it;
		// otherwise a fresh map is made.
		if (cv == null) {
			cv = new ContentValues();
		}
		// The key goes in only when saving in INSERT mode, so any other save mode leaves the
		// stored KeyId of an existing row unchanged.
		if (saveMode == INSERT)
		    cv.put(this.getKeyName(), model.getKeyId());

		cv.put("OrderNo", model.getOrderNo());
		cv.put("RecordTime", model.getRecordTime());
		cv.put("ModifTime", model.getModifTime());
		cv.put("StopTime", model.getStopTime());
		cv.put("Price", model.getPrice());
		cv.put("Status", model.getStatus());
		cv.put("ProductId", model.getProductId());
		cv.put("ProductType", model.getProductType());
		cv.put("Remark", model.getRemark());
		cv.put("HandleMessage", model.getHandleMessage());
		cv.put("UserId", model.getUserId());

		return cv;
	}

}
