/*
 * Owns the single SQLite database file for shared reference data and keeps its schema in step with
 * DBVER. getInstance hands out one lazily built helper. onCreate builds the tables of a new file,
 * and onUpgrade rebuilds them all when the stored version differs; both run inside a transaction.
 * createTables and removeTables work as a pair over the same six tables from the Dal classes, and
 * each also resets the matching version values kept in PreferenceUtils to 0. Failures are reported
 * through MobclickAgent and not rethrown, so the transaction rolls back without the caller seeing
 * an error.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

public class PublicDBHelper extends DBHelperBase {
	 public static final String DBNAME = "publicdatadb";
	 /**
	  * Raising this number makes the next open of an existing file run onUpgrade, which drops and
	  * recreates every table and so discards their rows.
	  */
	 public static final int DBVER = 2;
	 /**
	  * Shared by all callers and only assigned under the class lock in getInstance.
	  */
	 private static PublicDBHelper m_Instance;
	 private Context m_Context;

	 /**
	  * Synchronized so two threads cannot both see null and build two helpers. The context passed
	  * on the first call is the one kept; contexts from later calls are ignored.
	  */
	 public static synchronized IDataHelper getInstance(Context context){
		 if (m_Instance == null){
			 m_Instance = new PublicDBHelper(context);
		 }		
		 return m_Instance;
	 }
	 
	 private PublicDBHelper(Context context){
	      // The file path is DBHelperBase's base path with DBNAME appended directly, so the base
	      // path has to end with a separator for the file to land inside that directory.
	      super(context, PublicDBHelper.getDBFileName(), null, DBVER);  
	      // Kept only so errors can be reported to MobclickAgent.
	      this.m_Context = context;
	 }
	 
	 private static String getDBFileName(){ 
		 return DBHelperBase.getDBFileBasePath() + DBNAME;
	 }
	 
	 /**
	  * Each table is created before its indexes, since an index needs its table; the AD table gets
	  * no index here.
	  */
	 protected void createTables(SQLiteDatabase db){
		db.execSQL(IndustryDal.builderCreateSql());
		IndustryDal.buildIndex(db);
		db.execSQL(ProfessionDal.builderCreateSql());
		ProfessionDal.buildIndex(db);
		db.execSQL(ProfessionLabelDal.builderCreateSql());
		ProfessionLabelDal.buildIndex(db);
		db.execSQL(ProductTypeDal.builderCreateSql());
		ProductTypeDal.buildIndex(db);
		db.execSQL(ADDal.builderCreateSql());
		db.execSQL(CityDal.builderCreateSql());
		CityDal.buildIndex(db);
		
		 // Reset to 0 so the six stored version values match the empty tables just created.
		 PreferenceUtils.getInstance().setCityVersion(0);
		 PreferenceUtils.getInstance().setProductTypeVersion(0);
		 PreferenceUtils.getInstance().setProfessionLabelVersion(0);
		 PreferenceUtils.getInstance().setProfessionVersion(0);
		 PreferenceUtils.getInstance().setIndustryVersion(0);
		 PreferenceUtils.getInstance().setAdVersion(0);
	 }
	 
	 /**
	  * Mirrors createTables over the same six tables; a table added there also needs its drop
	  * here, so rebuildDataBase does not try to create a table that still exists.
	  */
	 protected void removeTables(SQLiteDatabase db){
		 	db.execSQL(IndustryDal.builderDropSql());
		 	IndustryDal.dropIndex(db);
			db.execSQL(ProfessionDal.builderDropSql());
			ProfessionDal.dropIndex(db);
			db.execSQL(ProfessionLabelDal.builderDropSql());
			ProfessionLabelDal.dropIndex(db);
			db.execSQL(ProductTypeDal.builderDropSql());
			ProductTypeDal.dropIndex(db);
			db.execSQL(ADDal.builderDropSql());
			db.execSQL(CityDal.builderDropSql());
			CityDal.dropIndex(db);
			
			 PreferenceUtils.getInstance().setCityVersion(0);
			 PreferenceUtils.getInstance().setProductTypeVersion(0);
			 PreferenceUtils.getInstance().setProfessionLabelVersion(0);
			 PreferenceUtils.getInstance().setProfessionVersion(0);
			 PreferenceUtils.getInstance().setIndustryVersion(0);
			 PreferenceUtils.getInstance().setAdVersion(0);
	 }
	 
	 @Override
	 public void onCreate(SQLiteDatabase db) {   
	        // Without setTransactionSuccessful, endTransaction rolls back, so a failure partway
	        // through leaves none of the tables created.
	        db.beginTransaction();                                                                                                                                          
	        try{ 	        	
	        	createTables(db);
	        	db.setTransactionSuccessful();                                                                                                                                  
	        } 
	        catch(Exception e) { 
	        	// The exception is swallowed after reporting, so the caller sees no error even
	        	// though the schema work was rolled back.
	        	MobclickAgent.reportError(this.m_Context, e);
	        }
	        finally {                                                                                                                                                       
	            db.endTransaction();                                                                                                                                        
	        } 
	 }
	 
	 /**
	  * Drops then recreates everything in one transaction. Called from onUpgrade, it nests inside
	  * that transaction; if this inner one ends without being marked successful, the whole outer
	  * transaction is rolled back even though onUpgrade marks its own as successful.
	  */
	 private void rebuildDataBase(SQLiteDatabase db){
		 db.beginTransaction();                                                                                                                                          
	        try{ 
	        	removeTables(db);
	        	createTables(db);
	        	db.setTransactionSuccessful();                                                                                                                                  
	        } 
	        catch(Exception e) { 
	        	MobclickAgent.reportError(this.m_Context, e);
	        }
	        finally {                                                                                                                                                       
	            db.endTransaction();                                                                                                                                        
	        }
	 }
	 
	 
	 @Override                                                                                                                                                             
	 public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion) {    
	        db.beginTransaction();                                                                                                                                          
	        try{ 	        	
	        	rebuildDataBase(db);
	        	db.setTransactionSuccessful();                                                                                                                                  
	        } 
	        catch(Exception e) { 
	        	MobclickAgent.reportError(this.m_Context, e);
	        }
	        finally {                                                                                                                                                       
	            db.endTransaction();                                                                                                                                        
	        } 
	 }
	 
	 /**
	  * Empty body: opening a file whose stored version is higher than DBVER makes no table changes
	  * here.
	  */
	 @Override                                                                                                                                                             
	 public void onDowngrade(SQLiteDatabase db,int oldVersion,int newVersion) {   
	 }
}
