/*
 * Declares what a database helper provides: readable and writable SQLite handles, creation and
 * upgrade callbacks, and closing.
 */
package com.valdevio.im.dataFramework.dal;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据帮助类(创建数据库或对数据库升级)
 */
public interface IDataHelper {

	SQLiteDatabase getWritableDatabase();

	SQLiteDatabase getReadableDatabase();
	/**
	 * 数据库创建事件触发
	 */
	void onCreate(SQLiteDatabase db);

	/**
	 * 数据库升级事件触发
	 */
	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) ;
	/**
	 * 关闭数据库
	 */
	void close();
}
