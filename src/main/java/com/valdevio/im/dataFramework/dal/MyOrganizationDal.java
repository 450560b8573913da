/*
 * Maps MyOrganization entities, each an OrgId under a ParentId with a Job and a messageCount, to
 * and from the SQLite table MyOrganization keyed by KeyId. The constructor's column list, the
 * CREATE TABLE statement and load's cursor positions share one order. setMessageCount changes just
 * the counter through the inherited update.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.MyOrganization;
import com.valdevio.im.dataFramework.model.list.MyOrganizationList;

import java.util.List;

/**
 * 我的组织架构数据
 */
public class MyOrganizationDal extends DalBase<MyOrganization> {

    private static final String TableName = "MyOrganization";

    public MyOrganizationDal(Context context) {
        super(context);

        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("OrgId,");
        sb.append("ParentId,");
        sb.append("Job,");
        sb.append("messageCount,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        fields = sb.toString();
    }



    /**
     * messageCount is an INTEGER defaulting to 0, and the text columns default to ''; note that
     * this column name is lower case, unlike the others.
     */
    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE MyOrganization (");
        sql.append("KeyId  TEXT PRIMARY KEY,");
        sql.append("OrgId  TEXT DEFAULT '',");
        sql.append("ParentId  TEXT DEFAULT '',");
        sql.append("Job  TEXT DEFAULT '',");
        sql.append("messageCount INTEGER DEFAULT 0,");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() { return "DROP TABLE IF EXISTS MyOrganization"; }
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
        return new MyOrganizationList();
    }

    /**
     * Reads OrgId, ParentId, Job and messageCount from positions 1 to 4; the KeyId at position 0
     * is not set on the entity.
     */
    @Override
    protected MyOrganization load(Cursor c) {
        int i = 0;
        MyOrganization entity = new MyOrganization();
        i++;
        entity.setOrgId(c.getString(i));
        i++;
        entity.setParentId(c.getString(i));
        i++;
        entity.setJob(c.getString(i));
        i++;
        entity.setMessageCount(c.getInt(i));
        i++;
        return entity;
    }

    /**
     * KeyId is included only for INSERT, so other actions rewrite the four data columns and never
     * the key.
     */
    @Override
    protected ContentValues getContentValues(MyOrganization entity,int action, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (action == INSERT) values.put(getKeyName(), entity.getKeyId());
        values.put("OrgId", entity.getOrgId());
        values.put("ParentId", entity.getParentId());
        values.put("Job", entity.getJob());
        values.put("messageCount", entity.getMessageCount());
        return values;
    }
    /**
     * Updates messageCount on every row whose ParentId and OrgId both match, which may be more
     * than one row because the key is KeyId; all other columns are left unchanged.
     */
    public void setMessageCount(String ParentId,String OrgId,int messageCount)
    {
        ContentValues values = new ContentValues();
        values.put("messageCount", messageCount);
        update(values, "ParentId=? and OrgId=?", new String[] {ParentId,OrgId });
    }

}
