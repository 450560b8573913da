/*
 * Keeps its own SQLite database with one table of MessageId keys, used to tell whether an incoming
 * message was seen before. Each check tries to insert the message id joined with the current
 * account id. Because that value is the primary key, an insert that fails means the message was
 * already recorded. A single shared instance is built on first use from AppManager.getContext(),
 * and both checkHad overloads are synchronized on that instance.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdevio.im.AppManager;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.List;

/**
 * 记录收到过的Im消息id，用于判断消息是否已经处理过
 * 以消息id作为主键，插入失败即表示已经存在
 */
public class MessageCheckDal extends SQLiteOpenHelper {
    //数据库的相关参数
    public static final String DBNAME = "MessageCheck";
    /**
     * Raising this version makes onUpgrade drop and recreate the table, which discards every
     * recorded id.
     */
    public static final int DBVER = 1;

    private static final String tableName = "MessageCheck";

    private static MessageCheckDal instance;
    private Context context;

    public static final int INSERT = 0;
    public static final int UPDATE = 1;

    /**
     * Lazily creates the one instance. Because the static method is synchronized, two threads
     * cannot each build their own.
     */
    public static synchronized MessageCheckDal getInstance(){
        if (instance == null){
            instance = new MessageCheckDal(AppManager.getContext());
        }

        return instance;
    }

    private MessageCheckDal(Context context){
        super(context, DBNAME, null, DBVER);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            db.execSQL(builderCreateSql());
        }catch (Exception ex){
            MobclickAgent.reportError(context,ex);
        }
    }

    /**
     * 创建建表语句
     * @return
     */
    public static String builderCreateSql(){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(tableName).append(" (");
        sql.append("MessageId  TEXT PRIMARY KEY");
        sql.append(");");
        return sql.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            db.execSQL(builderCreateSql());
            db.setTransactionSuccessful();
        }catch (Exception ex){
            MobclickAgent.reportError(context,ex);
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Left empty so that opening a database with a higher stored version does not raise the
     * exception that SQLiteOpenHelper's default onDowngrade throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 保存这条消息的id(与当前账号拼接)
     * @return true 保存成功，之前没有收到过；false 保存失败或之前已经收到过
     */
    public synchronized boolean checkHad(String msgId){
        SQLiteDatabase database = null;
        boolean res = false;
        // The account id is appended so the same message id is recorded separately per account;
        // for example, "m1" with account "a" is stored as "m1a".
        msgId += AppManager.getCurrentAccountId();
        try {
            database = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("MessageId",msgId);
            // SQLiteDatabase.insert returns -1 instead of throwing when the key already exists,
            // which makes res false.
            long id = database.insert(tableName,null,values);
            //id>0 表示添加成功，返回true
            //id<=0 表示添加失败（已存在），返回false

            if (id > 0){
                res = true;
            }else {
                res = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (database != null){
                database.close();
            }
        }

        return res;
    }

    /**
     * 逐条保存消息id(与当前账号拼接)，保存失败(已存在)的消息从list中移除
     * @return 移除后的list
     */
    public synchronized List<ECMessage> checkHad(List<ECMessage> msgs){
        // A null or empty list is returned as is, without opening the database.
        if (msgs == null || msgs.size() == 0){
            return msgs;
        }
        SQLiteDatabase database = null;
        String accountId = AppManager.getCurrentAccountId();
        boolean res = true;
        try {
            database = getWritableDatabase();
            // All the inserts share one transaction, which is committed only after the loop
            // finishes.
            database.beginTransaction();
            ContentValues values = new ContentValues();
            for (int index = 0; index < msgs.size(); index++) {
                // values is reused, and each put replaces the previous MessageId. A message id
                // that appears twice in the list is kept the first time and removed the second,
                // since the first insert has already stored it.
                values.put("MessageId",msgs.get(index).getMsgId()+accountId);
                long id = database.insert(tableName,null,values);
                //id>0 表示添加成功，保留该消息
                //id<=0 表示添加失败（已存在），移除该消息

                if (id > 0){
                    res = true;
                }else {
                    res = false;
                }

                if (!res){
                     // index-- makes the loop revisit the same position, which now holds the next
                     // message. With [a, b, c] and b seen before, b is removed at index 1 and c is
                     // then checked at index 1.
                     msgs.remove(index--);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (database != null){
                database.endTransaction();
                database.close();
            }
        }

        // The list passed in is changed in place and returned.
        return msgs;
    }
}
