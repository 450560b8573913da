/*
 * Maps PushMessage objects to and from the PushMessages SQLite table through DalBase. The static
 * builders supply the CREATE and DROP statements, and the constructor sets the column list. load
 * turns one cursor row into an entity by position, and getContentValues turns an entity back into
 * column values for a write.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.PushMessage;
import com.valdevio.im.dataFramework.model.list.PushMessagesList;

import java.util.List;

public class PushMessagesDal extends DalBase<PushMessage> {
	private static final String TableName = "PushMessages"; 

	public PushMessagesDal(Context context) {
		super(context);
		// Builds the column list padded with a space at each end, e.g. ' KeyId,FormId,...,Status
		// '; load reads columns by position in this same order, so the two must stay aligned.
		StringBuilder sb = new StringBuilder();           
		sb.append(" ");
		sb.append("KeyId,");
		sb.append("FormId,");
		sb.append("FormMessage,");
		sb.append("ToId,");
		sb.append("ToMessage,");
		sb.append("Type,");
		sb.append("RecordDate,");
		sb.append("Status,");
		// Removes the comma left after the last column name.
		sb = sb.deleteCharAt(sb.length()- 1);
		sb.append(" ");
		fields = new String(sb);
	}
	
	 public static String builderCreateSql(){
	    	StringBuilder sb = new StringBuilder();    	
	    	sb.append("CREATE TABLE PushMessages (");
	    	// Every column but the text primary key has a default, so a row inserted with only
	    	// KeyId gets empty strings and a Status of 0.
	    	sb.append(" KeyId TEXT PRIMARY KEY,");
	    	sb.append("FormId  TEXT DEFAULT '',");
	    	sb.append("FormMessage  TEXT DEFAULT '',");
	    	sb.append("ToId  TEXT DEFAULT '',");
	    	sb.append("ToMessage  TEXT DEFAULT '',");
	    	sb.append("Type  TEXT DEFAULT '',");
	    	sb.append("RecordDate  TEXT DEFAULT '',");
	    	sb.append("Status  INTEGER DEFAULT 0,");
	    	sb = sb.deleteCharAt(sb.length()- 1);
	    	sb.append(");");
	    	return new String(sb);
     }
	    
    public static String builderDropSql(){
    		StringBuilder sb = new StringBuilder();    	
    		sb.append("DROP TABLE IF EXISTS PushMessages");
    		return new String(sb);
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
		return new PushMessagesList();
	}

	@Override
	protected PushMessage load(Cursor cursor) {
		// The index order must match fields, running from KeyId at 0 to Status at 7.
		int indexNow = 0;
		PushMessage entity = new PushMessage();
		entity.setKeyId(cursor.getString(indexNow++));
		entity.setFormId(cursor.getString(indexNow++));
		entity.setFormMessage(cursor.getString(indexNow++));
		entity.setToId(cursor.getString(indexNow++));
		entity.setToMessage(cursor.getString(indexNow++));
		entity.setType(cursor.getString(indexNow++));
		entity.setRecordDate(cursor.getString(indexNow++));
		entity.setStatus(cursor.getInt(indexNow++));

		return entity;
	}

	@Override
	protected ContentValues getContentValues(PushMessage entity, int action,
			ContentValues value) {
		if(value == null){
			value = new ContentValues();
		}
		// The key is written only on INSERT; for any other action it is left out, so an update
		// cannot change a row's KeyId.
		if(action == INSERT){
			value.put(getKeyName(),entity.getKeyId());
		}
		value.put("FormId",entity.getFormId());
		value.put("FormMessage",entity.getFormMessage());
		value.put("ToId",entity.getToId());
		value.put("ToMessage",entity.getToMessage());
		value.put("Type",entity.getType());
		value.put("RecordDate",entity.getRecordDate());
		value.put("Status",entity.getStatus());
		return value;
	}

}
