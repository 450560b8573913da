package com.valdevio.im.dataFramework.dal;

import android.database.sqlite.SQLiteDatabase;

import com.rj.framework.structs.ResultEx;

/**
 * 数据库的动作接口（作用于数据操作时的事务操作）
 */
public interface IDatabaseAction {
	/**
	 * 数据库动作，每一个实现类重写此方法，完成不同的业务需求
	 * @param db
     */
	ResultEx action(SQLiteDatabase db);
	
}
