/*
 * Lets DalBase subclasses refill their table from an asset text file. readDataFromFile reads a
 * version from the first line. When that version is newer than the caller's, or the table is
 * empty, it deletes every row and inserts one row per remaining line, using the subclass's
 * getContentValues(String, ContentValues) to parse each line. The delete and the inserts run in
 * one transaction while the dbHelper lock is held.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.ModelBase;
import com.valdevio.im.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * 能从文件初始化的Dal基类
 * @param <T>
 */
public abstract class InputDalBase<T extends ModelBase> extends DalBase<T> {

    public InputDalBase(Context context) {
        super(context);
    }

    /**
     * 通过资产文件初始化数据
     * @param filename
     * @param version
     * @return
     */
    public int readDataFromFile(String filename, int version){
        LogUtil.d(this.getClass().getName(), "readDataFromFile start:" + new Date().getTime() + " version:" + version);
        // result is the version returned. It stays 0 when the asset cannot be opened or has no
        // first line.
        int result = 0;
        SQLiteDatabase db = null;
        InputStream instream = null;
        try {
            instream = mContext.getAssets().open(filename);
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                //分析每一行
                if ((line = buffreader.readLine()) != null) {//因为第一行为版本号，所以直接读掉
                    line = line.replaceAll("\uFEFF", "");//删除字符串中的BOM
                    result = Integer.parseInt(line);
                    long count = count();
                    // Example: file version 5 with version 3 reloads and returns 5. File version 3
                    // with version 3 keeps the rows and returns 3, unless count() found no rows,
                    // in which case it reloads and still returns 3.
                    if(result > version || count == 0){
                        //开始读数据
                        synchronized (dbHelper){
                            db = dbHelper.getWritableDatabase();
                            db.beginTransaction();
                            //删除现有数据
                            delete(db,"",null);

                            // One ContentValues is reused for every line and refilled by each call
                            // to the subclass parser.
                            ContentValues values = new ContentValues();
                            while ((line = buffreader.readLine()) != null) {
                                values = getContentValues(line,values);
                                db.insert(getTableName(),null,values);
                            }
                            db.setTransactionSuccessful();
                        }
                    }else {
                        result = version;
                    }
                }
            }
        }
        catch (FileNotFoundException e) {
            LogUtil.d("TestFile", "The File doesn't not exist.");
        }
        catch (IOException e) {
            LogUtil.d("TestFile", e.getMessage());
        }finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    LogUtil.d("TestFile", e.getMessage());
                }
            }
            if (db != null){
                // endTransaction commits only if setTransactionSuccessful was reached. If an
                // IOException stops the read part way, the delete and the inserts made so far are
                // rolled back.
                db.endTransaction();
                db.close();
            }
        }
        LogUtil.d(this.getClass().getName(), "readDataFromFile end:" + new Date().getTime() + " version:" + result);
        return result;
    }

    /**
     * 从出读出来的一行转换为ContentValues
     * @param line 字符串数据
     * @param contentValues 对象,方便重复使用
     * @return
     */
    protected abstract ContentValues getContentValues(String line, ContentValues contentValues);
}
