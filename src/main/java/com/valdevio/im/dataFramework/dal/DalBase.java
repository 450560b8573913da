/*
 * Generic SQLite data-access base class: subclasses supply a table name, a key column, a list
 * factory, a cursor-to-entity loader and an entity-to-ContentValues builder. Most operations come
 * in pairs. A public method locks the helper, opens a database, calls the overload that takes an
 * SQLiteDatabase, then closes the database in finally; on an exception it prints it and returns
 * false, null, an empty list or zero. The overloads that take a database do no locking or
 * transaction handling, so several can be combined in one transaction, either by the batch methods
 * here or as IDatabaseAction objects run together by work. Where text goes through addWhere for
 * select and count queries, but goes straight to SQLiteDatabase for delete and update.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.dataFramework.model.ModelBase;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问对象基类
 */

public abstract class DalBase<T extends ModelBase> {

    /**
     * 数据库帮助类引用
     */
    protected IDataHelper dbHelper;

    //需要保存或修改操作
    public static final int INSERT = 0;
    /**
     * INSERT and UPDATE are the action codes passed to getContentValues, so a subclass can build
     * different columns for each, for example writing the key column only on INSERT.
     */
    public static final int UPDATE = 1;

    /**
     * 所有字段列表
     */
    public String fields = " * ";

    /**
     * The column text is spliced verbatim between select and from. It starts as " * " and
     * subclasses replace it with an explicit list, whose order load reads by position.
     */
    public String getFields() {
        return fields;
    }

    /**
     * 构造函数
     * @param context
     */
    public DalBase(Context context) {
        // The context is stored before init runs because init passes it to DataHelperBuilder.
        // Since init is called from this constructor, a subclass override of init runs before the
        // subclass constructor body, and fields is still " * " at that point.
        this.mContext = context;
        init();
    }

    /**
     * 上下文引用
     */
    protected Context mContext;

    /**
     * 初始化dbhelper的代码，可以被子类覆写访问其它的dbhelper,以支持多个数据库
     */
    protected void init() {
        // The helper is chosen by DAO class, so DAOs handed the same helper instance also share
        // the lock that every public method takes on it.
        dbHelper = DataHelperBuilder.builderDataHelper(mContext, this);
    }


    /**
     * 添加Where 部分
     * @param where where 子句，包含或不包含 where关键字；以order开头时直接追加
     * @return 返回添加后的StringBuilder
     */
    protected StringBuilder addWhere(String where, StringBuilder sql) {
        // A null builder is replaced with a new one, so the method can also produce a bare clause.
        if (sql == null )  sql = new StringBuilder();
        // A null or empty where leaves the query unchanged, which is how callers select or count
        // every row.
        if (where != null && !where.isEmpty()) {
            // Only the trimmed, lower-cased copy is used for the prefix test; the original text is
            // appended unchanged.
            String temp = where.trim().toLowerCase();
            if (temp.startsWith("order")) {
                // An order clause only gets a separating space, so "order by RecordTime desc"
                // yields "... from Donation order by RecordTime desc".
                sql.append(" ");
            }
            else if (!temp.startsWith("where")) {
                // A bare condition is prefixed, so "UserId=?" becomes " where UserId=?". Text that
                // already starts with where is appended as given, so its own leading space, as in
                // get(String), is what separates it from the table name.
                sql.append(" where ");
            }
            sql.append(where);
        }
        return sql;
    }

    /**
     * 删除所有数据
     * @return
     */
    public boolean deleteAll() {
        // The empty where goes to SQLiteDatabase.delete, which then removes every row. The result
        // is false if the table was already empty, because delete(db, ...) reports true only when
        // a row was removed.
        return delete("", null);
    }

    /**
     * 删除符合条件的数据
     * @param where
     * @param whereArgs
     * @return
     */
    public boolean delete(String where, String[] whereArgs) {
        boolean res = false;
        SQLiteDatabase db = null;
        // Locking on the helper object serializes this call with every other public method of any
        // DAO that holds the same helper.
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                res = delete(db, where, whereArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // The database is closed on success and on failure; after an exception res stays
                // false.
                if (db != null) db.close();
            }
            return res;
        }
    }

    /**
     * 删除符合条件的数据
     *
     * @param db
     * @param where
     * @param whereArgs
     * @return
     */
    protected boolean delete(SQLiteDatabase db, String where, String[] whereArgs) {
        boolean res = false;
        // The where text goes to SQLiteDatabase.delete, which adds the WHERE keyword itself, so
        // this path does not use addWhere.
        int count = db.delete(getTableName(), where, whereArgs);
        // True only when at least one row was deleted; a condition matching nothing gives false.
        if (count > 0) res = true;
        return res;
    }

    /**
     * 删除指定主键id的数据
     * @param keyid
     * @return
     */
    public boolean delete(String keyid) {
        boolean res = false;
        SQLiteDatabase db = null;
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                res = delete(db, keyid);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) db.close();
            }
            return res;
        }
    }

    /**
     * 删除指定主键id的数据
     * @param db
     * @param keyid
     * @return
     */
    protected boolean delete(SQLiteDatabase db, String keyid) {
        // For DonationDal this builds "KeyId = ?", with the key bound as the single argument
        // instead of being spliced into the SQL.
        StringBuilder sql = new StringBuilder();
        sql.append(getKeyName());
        sql.append(" = ?");
        return delete(db, sql.toString(), new String[] {keyid});
    }

    /**
     * 删除多行数据。 根据ID ID之间使用逗号分隔
     *
     * @param ids 要删除的ID列表，用逗号分隔
     * @return
     */
    public boolean deleteByIds(String ids) {
        boolean res = false;
        // "a,b,c" gives three ids and "KeyId in (?,?,?)", while a null string gives one null
        // argument and "in (?)". split does not trim, so "a, b" binds " b" with its leading space.
        String[] idArray = ids == null ? new String[] {null} : ids.split(",");
        StringBuilder sql = new StringBuilder();

        sql.append(getKeyName());
        sql.append(" in (");
        // 每个ID对应一个占位符
        for (int i = 0; i < idArray.length; i++) {
            // One placeholder per id keeps the placeholder count equal to idArray.length, which
            // argument binding requires.
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(")");

        SQLiteDatabase db = null;
        synchronized (dbHelper) {
            try {
                db = dbHelper.getWritableDatabase();
                delete(db, sql.toString(), idArray);
                // res is true whenever the delete ran without an exception, even if no row
                // matched.
                res = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) db.close();
            }
            return res;
        }
    }

    /**
     * 根据主键获取对象
     * @param keyid
     * @return
     */
    public T get(String keyid) {
        // The where text carries its own " where " keyword, which addWhere recognises and keeps as
        // it is.
        StringBuilder where = new StringBuilder();
        where.append(" where ");
        where.append(getKeyName());
        where.append(" = ?");
        return get(where.toString(), new String[]{keyid});
    }

    /**
     * 获取满足条件的第一个对象
     * @param where
     * @param whereArgs
     * @return
     */
    public T get(String where, String[] whereArgs) {
        // Opens a readable database under the same lock. An exception is printed and null is
        // returned, the same result as no match.
        T entity = null;
        synchronized (dbHelper) {

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                entity = get(db, where, whereArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) db.close();
            }
            return entity;
        }
    }

    /**
     * 获取满足条件的第一个对象
     * @param db
     * @param where
     * @param whereArgs
     * @return
     */
    public T get(SQLiteDatabase db, String where, String[] whereArgs) {
        T entity = null;

        StringBuilder sql = new StringBuilder();
        // fields is read from this instance, so a subclass's explicit column list decides the
        // column order that load sees.
        sql.append("select " + fields + " from ");
        sql.append(getTableName());
        sql = addWhere(where, sql);

        // whereArgs bind to the ? placeholders in order; null is accepted when the where text has
        // none.
        Cursor c = db.rawQuery(sql.toString(), whereArgs);
        // Only the first row becomes an entity and further matches are ignored; the cursor is
        // closed before returning.
        if (c.moveToFirst()) {
            entity = load(c);
        }
        c.close();

        return entity;
    }

    /**
     * 根据实体对象获取新的ContentValue对象
     * @param entity
     * @param action INSERT 或 UPDATE
     * @return
     */
    protected ContentValues getContentValues(T entity, int action) {
        // Passing null asks the subclass builder to allocate a fresh ContentValues.
        return getContentValues(entity, action, null);
    }

    /**
     * abstract方法，获取表名称
     * @return
     */
    protected abstract String getTableName();

    /**
     * abstract方法，获取表主键名称
     * @return
     */
    public abstract String getKeyName();

    /**
     * abstract方法，创建用于存放实体对象的列表
     * @return
     */
    protected abstract List<T> createList();

    /**
     * abstract方法，根据实体对象获取ContentValue对象
     * @param entity
     * @param action INSERT 或 UPDATE
     * @param values 为空时新建
     * @return
     */
    protected abstract ContentValues getContentValues(T entity, int action, ContentValues values);

    /**
     * abstract方法，从游标对象中读取实体对象（从第一个字段开始）
     * @param c
     * @return
     */
    protected abstract T load(Cursor c);// 游标

    /**
     * 添加对象（插入数据库）
     *
     * @param entity
     * @return
     */
    public boolean add(T entity) {
        boolean res = false;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                res = add(db, entity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) db.close();
            }
            return res;
        }
    }

    /**
     * 添加对象（插入数据库）
     *
     * @param db
     * @param entity
     * @return
     */
    public boolean add(SQLiteDatabase db, T entity) {
        boolean res = false;

        // Builds the INSERT values, which in DonationDal include the key column.
        ContentValues values = getContentValues(entity, INSERT);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so id > 0 means the row
        // was written.
        long id = db.insert(getTableName(), null, values);
        if (id > 0) {
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * 保存对象到数据库中
     * 先根据主键update, 无法更新时insert
     *
     * @param entity
     *            要保存的对象
     * @return
     */
    public boolean save(T entity) {
        boolean res = false;

        synchronized (dbHelper) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                // The update and the following insert run in one transaction. If save throws,
                // setTransactionSuccessful is skipped and endTransaction in finally rolls both
                // back.
                db.beginTransaction();
                res = save(db, entity);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) {
                    // endTransaction has to come before close; it commits only when
                    // setTransactionSuccessful was reached.
                    db.endTransaction();
                    db.close();
                }
            }
            return res;
        }
    }


    /**
     * 保存对象到数据库中
     *  先根据主键update, 无法更新时insert
     * @param db
     * @param entity 要保存的对象
     * @return
     */

    protected boolean save(SQLiteDatabase db, T entity) {
        // Works as an upsert: it first updates by key with the UPDATE values. If no row was
        // affected, no row has that key, so the entity is inserted with the INSERT values; res
        // reports whether either statement wrote a row.
        boolean res;

        //尝试更新
        if (db.update(getTableName(), getContentValues(entity, UPDATE), builderUpdateWhere(),
                new String[] { String.valueOf(entity.getKeyFieldValue()) }) > 0)
            res = true;
        else
            res = false;
        //无法更新的情况下使用insert添加数据
        if (!res)
        {
            // For DonationDal the INSERT values add KeyId, which the UPDATE values leave out, so
            // the new row gets the entity's key.
            if (db.insert(getTableName(), null, getContentValues(entity, INSERT)) > 0)
                res = true;
            else
                res = false;
        }
        return res;
    }

    /**
     * 获取更新数据时的where条件部分
     * @return
     */
    protected String builderUpdateWhere()
    {
        // Every caller binds exactly one argument, String.valueOf(entity.getKeyFieldValue()), so
        // an override must still produce exactly one placeholder.
        return getKeyName() + "=?";
    }


    /**
     * 更新数据库中的指定对象
     * @param entity 要保存的对象
     * @return
     */
    public boolean update(T entity) {
        boolean res = false;

        synchronized (dbHelper) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                // Delegates to update(db, entity), which is true only if a row with the entity's
                // key already existed; unlike save, no insert follows.
                res = update(db, entity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) db.close();
            }
            return res;
        }
    }

    /**
     * 更新数据库中的指定对象
     * @param db
     * @param entity 要保存的对象
     * @return
     */

    public boolean update(SQLiteDatabase db, T entity) {
        //尝试更新 根据指定的主键id
        if (db.update(getTableName(), getContentValues(entity, UPDATE), builderUpdateWhere(),
                new String[] { String.valueOf(entity.getKeyFieldValue()) }) > 0)
            return  true;
        else
            return false;
    }


    /**
     * 获取所有数据列表，根据where来确定过滤条件 {@link ModelBase}
     *
     * @param where 可以包含或不包含where关键字
     * @return
     */
    public List<T> getList(String where, String[] whereArgs) {
        // count 0 means no limit clause is added, so every matching row is loaded.
        String tableName = getTableName();
        int count = 0;
        int offset = 0;
        return getList(tableName, fields, where, whereArgs, offset, count);
    }

    /**
     * 获取所有数据列表 尽量不要使用这种方法，会撑爆内存
     *
     * @param tableName 表名
     * @param fields
     * @param where
     * @param whereArgs
     * @param offset
     * @param count
     * @return
     */

    public List<T> getList(String tableName, String fields, String where,
                           String[] whereArgs, int offset, int count) {
        // The list is created up front so that an exception returns an empty list from createList
        // instead of null.
        List<T> list = createList();
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                list = getList(db, tableName, fields, where, whereArgs, offset, count);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) db.close();
            }
            return list;
        }
    }

    /**
     * 获取所有数据列表，根据where来确定过滤条件
     * {@link ModelBase}
     * <p>
     * 该函数包含声明，因为没有加锁，尽量不要直接使用这个函数
     *
     * @param db
     * @param where 可以包含或不包含where关键字
     * @param count 当count大于0时，添加limit语句
     * @return
     */
    protected List<T> getList(SQLiteDatabase db, String where,
                              String[] whereArgs, int offset, int count) {
        // Uses this DAO's table and column list; the caller must hold the lock and own the
        // database.
        return getList(db, getTableName(), fields, where, whereArgs, offset, count);
    }

    /**
     * 获取所有数据列表，根据where来确定过滤条件 {@link ModelBase}
     * <p>
     * 该函数包含声明，因为没有加锁，尽量不要直接使用这个函数
     *
     * @param db
     * @param tableName 表名
     * @param fields
     * @param where 可以包含或不包含where关键字
     * @param count 当count大于0时，添加limit语句
     * @return
     */
    protected List<T> getList(SQLiteDatabase db, String tableName,
                              String fields, String where, String[] whereArgs, int offset, int count) {
        List<T> list = null;
        list = createList();

        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append(fields);
        // from is appended without a leading space, so the fields text is expected to end with a
        // space, as " * " and DonationDal's list do.
        sql.append("from ");
        sql.append(tableName);
        // The where goes through addWhere, so it may start with where or order, or be a bare
        // condition.
        sql = addWhere(where, sql);
        // A limit is added only when count > 0; for example, count 20 with offset 40 appends "
        // limit 20 Offset 40". With count 0 or below, offset is ignored and every row is returned.
        if (count > 0) {
            sql.append(" limit ");
            sql.append(count);
            sql.append(" Offset ");
            sql.append(offset);
        }

        Cursor c = db.rawQuery(sql.toString(), whereArgs);
        // Each row goes through load, which reads columns by position from the start of the row.
        while (c.moveToNext()) {
            T entity = load(c);
            list.add(entity);
        }
        c.close();

        return list;
    }

    /**
     * 获取所有数据列表，根据where来确定过滤条件 {@link ModelBase}
     *
     * @param where 可以包含或不包含where关键字
     * @param count 当count大于0时，添加limit语句
     * @return
     */
    public List<T> getList(String where, String[] whereArgs, int offset, int count) {
        return getList(fields, where, whereArgs, offset, count);
    }

    /**
     * This overload chooses the columns, but load still reads by position, so the given list must
     * match the order the subclass's load expects.
     */
    public List<T> getList(String fields, String where, String[] whereArgs, int offset, int count) {
        String tableName = getTableName() ;
        return getList(tableName, fields,where, whereArgs, offset, count);
    }

    /**
     * 分页获取列表
     *
     * @param where 可以包含或不包含where关键字
     * @return
     */
    public List<T> getPageList(String where, String[] whereArgs, int page, int pagesize) {
        // Pages start at 1: page 3 with pagesize 20 gives offset 40, which is rows 41 to 60. Page
        // 1 gives offset 0.
        int offset = (page - 1) * pagesize;
        return getList(where, whereArgs, offset, pagesize);
    }

    /**
     * 添加列表对象（批量插入数据库）
     *
     * @param list
     * @return 成功或失败
     */
    public boolean addList(List<T> list) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();// 这里使用了事务，不会实时更新，所以增删改查都直接操作db
                // Returning false here skips setTransactionSuccessful, so endTransaction in
                // finally rolls back every insert in the batch.
                if (!addList(db, list)) return false;
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // An exception also rolls back the whole batch and reports false.
                return false;
            }
            finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }

            return true;
        }
    }

    /**
     * 添加列表对象（批量插入数据库）
     *
     * @param db
     * @param list
     * @return 成功或失败 函数不进行事务处理，外部需要实现这种事务有关设置
     */
    public boolean addList(SQLiteDatabase db, List<T> list) {
        String tablename = getTableName();
        // One ContentValues is reused for all entities. This relies on getContentValues putting
        // the same keys each time, so every build overwrites the previous entity's values.
        ContentValues values = new ContentValues();
        boolean result = true;

        for (T entity : list) {
            values = getContentValues(entity, INSERT, values);// 复用同一个ContentValues对象
            // insert returns -1 on failure. The loop continues, so later rows are still inserted,
            // but the overall result becomes false.
            if (db.insert(tablename, null, values) < 0L) {
                result = false;
            }
        }
        return result;
    }



    /**
     * 根据主键id的string数据删除
     *
     * @param keys
     * @return
     */
    public boolean delete(String[] keys) {
        // All per-key deletes share one transaction, which is committed unless an exception is
        // thrown; the result is true even if no key matched.
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();// 这里使用了事务，不会实时更新，所以增删改查都直接操作db
                delete(db, keys);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            return true;
        }
    }

    /**
     * 根据主键id的string数据删除
     *
     * @param db
     * @param keys
     * @return
     */
    protected boolean delete(SQLiteDatabase db, String[] keys) {
        boolean result = true;
        StringBuilder sql = new StringBuilder();
        sql.append(getKeyName());
        sql.append(" = ?");

        String where = sql.toString();
        String tabelName = getTableName();

        // A single-element argument array is reused for one delete per key; keys {"a","b"} issue
        // two "KeyId = ?" deletes.
        String[] values = new String[1];
        for (String key : keys) {
            values[0] = key;
            db.delete(tabelName, where, values);
        }
        // Always true, because the per-key row counts are not inspected.
        return result;
    }

    /**
     * 保存一批对象 在事务中使用
     *
     * @param list
     * @return 是否保存成功
     */
    public boolean saveList(List<T> list) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();// 这里使用了事务，不会实时更新，所以增删改查都直接操作db
                // The boolean from saveList(db, list) is not used; true from this method means
                // only that nothing threw, while an exception rolls back the whole batch.
                saveList(db, list);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            return true;
        }
    }

    /**
     * 不进行事务处理
     *
     * @param db
     * @param list
     * @return 最后一个对象是否保存成功
     */
    public boolean saveList(SQLiteDatabase db, List<T> list) {
        boolean result = true;
        // Separate value objects for update and insert keep the key column written by an INSERT
        // build from carrying into later UPDATE builds, where it would also set the key.
        ContentValues updatevalues = new ContentValues();
        ContentValues insertvalues = new ContentValues();

        for (T entity : list)
        {
            // The same upsert as save(db, entity): update by key, and insert when no row was
            // affected.
            if (db.update(getTableName(), getContentValues(entity, UPDATE, updatevalues), builderUpdateWhere(),
                    new String[] { String.valueOf(entity.getKeyFieldValue()) }) > 0)
                result = true;
            else
                result = false;

            if (!result) {
                if (db.insert(getTableName(), null, getContentValues(entity, INSERT, insertvalues)) > 0)
                    result = true;
                else
                    result = false;
            }
        }
        // result is overwritten for each entity, so it reflects only the last one; an empty list
        // returns true.
        return result;
    }


    /**
     * 清空旧列表后添加新列表
     *
     * @param list
     * @return 是否保存成功
     */
    public boolean deleteAndAddList(List<T> list) {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();// 这里使用了事务，不会实时更新，所以增删改查都直接操作db
                // The empty where removes every row before the new list is inserted, and both
                // steps share one transaction, so an exception rolls back the delete as well.
                delete(db, "",null);
                // The boolean from addList is not checked; only an exception stops the commit.
                addList(db, list);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            return true;
        }
    }

    /**
     * 不进行事务处理 删除满足条件的数据后添加新列表
     * @param db
     * @param list
     * @return
     */
    public boolean deleteAndAddList(SQLiteDatabase db, List<T> list, String where, String[] wherevalues) {
        String tableName = getTableName();
        // where goes straight to SQLiteDatabase.delete, which adds the WHERE keyword; null or
        // empty removes every row.
        db.delete(tableName, where, wherevalues);
        addList(db, list);

        // Always true: failures reach the caller only as exceptions, and the caller owns the
        // transaction.
        return true;
    }

    /**
     * 返回数据库总记录数
     *
     * @return
     */
    public long count(SQLiteDatabase db)
    {
        // Counts non-null key values, for example "select count(KeyId) from Donation".
        return count(db, getTableName(), getKeyName(), "", null);
    }

    /**
     * 返回数据库总记录数
     *
     * @return
     */
    public long count() {
        return count(getTableName(), getKeyName(), "", null);
    }

    /**
     * 返回满足条件的记录总数
     *
     * @param where
     * @param whereArgs
     * @return
     */
    public long count(String where, String[] whereArgs) {
        // count(*) counts every matching row, including rows with null columns.
        return count(getTableName(), "*", where, whereArgs);
    }

    /**
     * 返回满足条件的记录总数
     *
     * @param field     要统计的字段名称
     * @param where
     * @param whereArgs
     * @return
     */
    public long count(String field, String where, String[] whereArgs) {
        return count(getTableName(), field, where, whereArgs);
    }

    /**
     * 返回满足条件的记录总数
     *
     * @param tablename 表名
     * @param field     要统计的字段名称
     * @param where 可以包含where或不包含where
     * @param whereArgs
     * @return
     */
    public long count(String tablename, String field, String where,
                      String[] whereArgs) {
        long count = 0;
        SQLiteDatabase db = null;

        synchronized (dbHelper) {
            try {
                db = dbHelper.getReadableDatabase();
                count = count(db, tablename, field, where, whereArgs);

            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (db != null) db.close();
            }
            // Returns 0 both when nothing matches and after an exception.
            return count;
        }
    }

    /**
     * 返回满足条件的记录总数
     *
     * @param db
     * @param tablename 表名
     * @param field     要统计的字段名称
     * @param where
     * @param whereArgs
     * @return
     */
    public long count(SQLiteDatabase db, String tablename, String field,
                      String where, String[] whereArgs) {
        long count = 0;
        String tempfield = "";
        // A null or empty field falls back to count(*).
        if (field == null || field.isEmpty()) {
            tempfield = "*";
        } else {
            tempfield = field;
        }

        StringBuilder sql = new StringBuilder();
        // field is spliced into the SQL text, not bound as an argument, so it has to be a column
        // name or an expression.
        sql.append("select count(" + tempfield + ") from ");
        sql.append(tablename);
        sql = addWhere(where, sql);

        Cursor cursor = db.rawQuery(sql.toString(), whereArgs);
        // A count query returns a single row, with the number in column 0.
        if (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();

        return count;
    }

    /**
     * 对象是否存在， 根据主键id来判断
     * @param id
     * @return
     */
    public boolean exists(String id) {
        StringBuilder sb = new StringBuilder();
        sb.append(getKeyName());
        sb.append(" = ? ");
        // The condition has no where keyword, so addWhere prefixes " where "; the result is true
        // when at least one row has this key.
        return count(sb.toString(), new String[] {id}) > 0;
    }

    /**
     * 更新数据库中的记录
     *
     * @param fieldvalue 包含字段及对应的值
     * @param where      可以包含where或不包含where
     * @param whereArgs
     * @return 执行结果
     */
    public boolean update(ContentValues fieldvalue, String where,
                          String[] whereArgs) {
        boolean result = false;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                // The where goes straight to SQLiteDatabase.update, which adds the WHERE keyword
                // itself; only the columns present in fieldvalue are changed.
                int row = db.update(getTableName(), fieldvalue, where,
                        whereArgs);

                // True when at least one row changed.
                if (row > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * 保存对象，必须和work结合使用
     * @param entity
     * @return
     */
    public IDatabaseAction getSaveAction(final T entity)
    {
        // The returned action takes no lock and opens no transaction itself. It runs save(db,
        // entity) on whatever database work passes in, inside work's lock and transaction.
        return new IDatabaseAction() {
            @Override
            public ResultEx action(SQLiteDatabase db) {
                ResultEx resultEx = new ResultEx();
                // The upsert result becomes the success flag, so with failCancel a failed save
                // rolls back the whole work batch.
                resultEx.setSuccess(save(db, entity));
                return resultEx;
            }
        };
    }

    /**
     * 更新列表操作， 先删除指定的数据，然后再添加列表<br>
     * 必须和work结合使用
     * @param where 可以包含where关键字，也可以不包含
     * @return
     */
    public IDatabaseAction getUpdateListAction(final List<T> list, final String where, final String[] whereArgs)
    {
        return new IDatabaseAction() {
            @Override
            public ResultEx action(SQLiteDatabase db) {
                ResultEx resultEx = new ResultEx();
                // where goes to SQLiteDatabase.delete unchanged; null or empty removes every row.
                delete(db, where, whereArgs);
                // A null or empty list means the action only deletes.
                if(list != null && list.size()>0)
                {
                    addList(db, list);
                }
                // Success is always reported, so this action never triggers failCancel; only an
                // exception aborts the batch.
                resultEx.setSuccess(true);

                return resultEx;
            }
        };
    }

    /**
     * 获取列表操作；<br>
     * 必须和work结合使用
     * @param where 可以包含where关键字，也可以不包含
     * @return
     */
    public IDatabaseAction getListAction(final String where, final String[] whereArgs)
    {
        return new IDatabaseAction() {
            @Override
            public ResultEx action(SQLiteDatabase db) {
                ResultEx resultEx = new ResultEx();
                // offset 0 and count 0 load every matching row.
                List<T> list =  getList(db, where, whereArgs, 0,0);
                resultEx.setSuccess(true);
                // The list comes back through the tag, so the caller reads it from the ResultEx at
                // the same index as this action in the list passed to work.
                resultEx.setTag(list);
                return resultEx;
            }
        };
    }

    /**
     * 并列执行多个DatabaseAction，并在一个transaction事务中完成, 然后用db.setTransactionSuccessful()提交
     * <br>
     * 如果出现异常，Transaction自动回滚
     *
     * @param actionList 一个需要执行的DatabaseAction 列表
     * @param failCancel 如果返回值Success==false，是否取消后面的所有Action
     * @return ResultEx列表，取消时返回null
     */
    public List<ResultEx> work(List<IDatabaseAction> actionList, boolean failCancel)
    {
        List<ResultEx> res = null;
        // A null or empty action list returns an empty result list without opening the database.
        if(actionList == null || actionList.isEmpty())
            res = new ArrayList<>();
        else
        {
            res = new ArrayList<>();
            // One lock and one writable database cover the whole batch, so each action sees the
            // changes made by the actions before it.
            synchronized (dbHelper)
            {
                SQLiteDatabase db = null;
                boolean rollback = false;
                try
                {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    for (IDatabaseAction item:actionList) {
                        // Actions run in list order on the same db, and their results are added in
                        // the same order.
                        ResultEx itemres = item.action(db);
                        res.add(itemres);
                        // Without failCancel, a failed action is recorded, the remaining actions
                        // still run, and everything is committed.
                        if(failCancel && !itemres.isSuccess())
                        {
                            rollback = true;
                            break;
                        }
                    }

                    // With failCancel set and an action reporting failure,
                    // setTransactionSuccessful is skipped, so endTransaction rolls back every
                    // action already run and null is returned. An exception also rolls everything
                    // back but returns the results gathered before it.
                    if(rollback)
                        res = null;
                    else
                        db.setTransactionSuccessful();// 直到这里才进行提交操作
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                finally {
                    if(db!=null) {
                        // endTransaction commits only if setTransactionSuccessful was reached and
                        // otherwise rolls back; close follows it.
                        db.endTransaction();
                        db.close();
                    }
                }
            }
        }
        return res;
    }
}
