package com.valdevio.im.dataFramework.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * Base of the app's database helpers: the database files lie in one folder of the app's storage
 * (next to its other files under hyd_im), and subclasses create and drop their tables through
 * createTables and removeTables.
 */
public abstract class DBHelperBase extends SQLiteOpenHelper implements IDataHelper {

	private static final String DB_PATH = "/hyd_im/database/";

	/**
	 * @param fullPathName the database file, getDBFileBasePath() plus the database name
	 */
	public DBHelperBase(Context context, String fullPathName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, fullPathName, factory, version);
	}

	/**
	 * The folder of the database files, ending with a separator; it is made when missing.
	 */
	public static String getDBFileBasePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), DB_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	protected void createTables(SQLiteDatabase db) {
	}

	protected void removeTables(SQLiteDatabase db) {
	}
}
