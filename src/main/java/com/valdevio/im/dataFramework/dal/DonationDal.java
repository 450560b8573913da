/*
 * Maps Donation entities to the Donation table through DalBase, defining the key column, an
 * explicit select column list, create and drop SQL, and the conversions between cursor rows and
 * ContentValues. The columns appear in the same order in the constructor's list, in
 * builderCreateSql and in load, because load reads them by position.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Donation;
import com.valdevio.im.dataFramework.model.list.DonationList;

import java.util.List;

/**
 * 捐赠类
 */

public class DonationDal extends DalBase<Donation> {
    private static final String TableName = "Donation";

    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName() {
        return "KeyId";
    }

    public DonationDal(Context context) {
        super(context);
        // Builds " KeyId,UserId,Pay,Material,Status,RecordTime,Remark,Type,ParentId "; the
        // trailing comma is removed and a space added so the list fits between select and from. It
        // is assigned after super returns, so init still sees " * ".
        StringBuilder fieldsBuilder = new StringBuilder();
        fieldsBuilder.append(" ");

        fieldsBuilder.append("KeyId,");
        fieldsBuilder.append("UserId,");
        fieldsBuilder.append("Pay,");
        fieldsBuilder.append("Material,");
        fieldsBuilder.append("Status,");
        fieldsBuilder.append("RecordTime,");
        fieldsBuilder.append("Remark,");
        fieldsBuilder.append("Type,");
        fieldsBuilder.append("ParentId,");

        fieldsBuilder = fieldsBuilder.deleteCharAt(fieldsBuilder.length() - 1);
        fieldsBuilder.append(" ");
        fields = fieldsBuilder.toString();
    }

    /**
     * After the last comma is removed this yields "CREATE TABLE Donation (KeyId  TEXT PRIMARY KEY,
     * ... ParentId  TEXT DEFAULT '');", with columns in the same order as the select list, so a
     * "select *" query also lines up with load.
     */
    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append(TableName); //"Donation"
        sql.append(" (");

        sql.append("KeyId  TEXT PRIMARY KEY,");
        sql.append("UserId  TEXT DEFAULT '',");
        sql.append("Pay  REAL DEFAULT 0,");
        sql.append("Material  TEXT DEFAULT '',");
        sql.append("Status  TEXT DEFAULT '',");
        sql.append("RecordTime  TEXT DEFAULT '',");
        sql.append("Remark  TEXT DEFAULT '',");
        sql.append("Type  TEXT DEFAULT '',");
        sql.append("ParentId  TEXT DEFAULT '',");

        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() {
        String sql = "";
        sql = "DROP TABLE IF EXISTS Donation";

        return sql;
    }

    @Override
    protected List<Donation> createList() {
        return new DonationList();
    }

    @Override
    protected Donation load(Cursor c) {
        // Columns are read by index 0 to 8 in the order of fields, so reordering or adding a
        // column there needs the same change here.
        int i = 0;
        Donation entity = new Donation();

        entity.setKeyId(c.getString(i++));
        entity.setUserId(c.getString(i++));
        entity.setPay(c.getDouble(i++));
        entity.setMaterial(c.getString(i++));
        entity.setStatus(c.getString(i++));
        entity.setRecordTime(c.getString(i++));
        entity.setRemark(c.getString(i++));
        entity.setType(c.getString(i++));
        entity.setParentId(c.getString(i++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(Donation entity, int action, ContentValues values) {
        if (values == null)
            values = new ContentValues();

        // The key is written only for INSERT, so an update leaves KeyId unchanged and finds the
        // row only through the where clause.
        if (action == INSERT)
            values.put(getKeyName(), entity.getKeyId());

        values.put("UserId", entity.getUserId());
        // Pay is stored as a double in the REAL column.
        values.put("Pay", entity.getPay());
        values.put("Material", entity.getMaterial());
        values.put("Status", entity.getStatus());
        values.put("RecordTime", entity.getRecordTime());
        values.put("Remark", entity.getRemark());
        values.put("Type", entity.getType());
        values.put("ParentId", entity.getParentId());

        return values;
    }
}
