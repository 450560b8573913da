/*
 * Maps VCardProduct objects to and from a local SQLite table of the same name, on top of the
 * generic DalBase. The constructor stores a comma-separated column list in the inherited fields
 * string. builderCreateSql and builderDropSql give the schema statements, load turns one cursor
 * row into a model by column position, and getContentValues turns a model back into column values.
 * The constructor, the CREATE statement and load all list the fourteen columns in one order, and
 * load relies on that order.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.VCardProductList;

import java.util.List;

public class VCardProductDal extends DalBase<VCardProduct> {

    /**
     * Table name handed to the base class through getTableName; the SQL builders below spell it
     * out directly, so a rename must touch both.
     */
    private final static String TableName = "VCardProduct";

    public VCardProductDal(Context context) {
        super(context);
        StringBuilder s = new StringBuilder();
        s.append(" ");
        s.append("KeyId,");
        s.append("UserId,");
        s.append("Name,");
        s.append("ProductDesc,");
        s.append("RecordDate,");
        s.append("ProductType,");
        s.append("IsPass,");
        s.append("Area,");
        s.append("Company,");
        s.append("UserName,");
        s.append("ServiceAccount,");
        s.append("ServiceTel,");
        s.append("ServiceUserName,");
        s.append("Icon,");
        // Removes the comma after the last column, so the result is " KeyId,UserId,...,Icon " with
        // a space on each side for embedding in a statement.
        s.deleteCharAt(s.length() - 1);
        s.append(" ");
        fields = s.toString();
    }

    public static String builderCreateSql() {

        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE VCardProduct (");
        s.append("KeyId  TEXT PRIMARY KEY,");
        s.append("UserId  TEXT DEFAULT '',");
        s.append("Name  TEXT DEFAULT '',");
        s.append("ProductDesc  TEXT DEFAULT '',");
        s.append("RecordDate  TEXT DEFAULT '',");
        s.append("ProductType  TEXT DEFAULT '',");
        s.append("IsPass  INTEGER DEFAULT 0,");
        s.append("Area  TEXT DEFAULT '',");
        s.append("Company  TEXT DEFAULT '',");
        s.append("UserName  TEXT DEFAULT '',");
        s.append("ServiceAccount  TEXT DEFAULT '',");
        s.append("ServiceTel  TEXT DEFAULT '',");
        s.append("ServiceUserName  TEXT DEFAULT '',");
        s.append("Icon  TEXT DEFAULT '',");
        // Same trailing-comma removal as in the constructor, done before the closing parenthesis
        // is added.
        s.deleteCharAt(s.length() - 1);
        s.append(");");
        return s.toString();

    }

    public static String builderDropSql() {

        StringBuilder s = new StringBuilder();
        s.append("DROP TABLE IF EXISTS VCardProduct");
        return s.toString();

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
        return new VCardProductList();
    }

    @Override
    protected VCardProduct load(Cursor cursor) {

        VCardProduct m = new VCardProduct();
        int i = 0;
        // Columns are read by index from 0, so the cursor must return them in the fields order:
        // KeyId at 0, IsPass at 6 read as an int, Icon at 13.
        m.setKeyId(cursor.getString(i++));
        m.setUserId(cursor.getString(i++));
        m.setName(cursor.getString(i++));
        m.setProductDesc(cursor.getString(i++));
        m.setRecordDate(cursor.getString(i++));
        m.setProductType(cursor.getString(i++));
        m.setIsPass(cursor.getInt(i++));
        m.setArea(cursor.getString(i++));
        m.setCompany(cursor.getString(i++));
        m.setUserName(cursor.getString(i++));
        m.setServiceAccount(cursor.getString(i++));
        m.setServiceTel(cursor.getString(i++));
        m.setServiceUserName(cursor.getString(i++));
        m.setIcon(cursor.getString(i++));

        return m;

    }

    @Override
    protected ContentValues getContentValues(final VCardProduct m, int action, ContentValues contentValues) {
        // Callers may pass a ContentValues to fill; null gets a fresh one.
        if (contentValues == null) {
            contentValues = new ContentValues();
        }

        // The key column is written only on insert, so an update never changes KeyId and sets just
        // the other thirteen columns.
        if (action == INSERT) {
            contentValues.put(getKeyName(), m.getKeyId());
        }
        contentValues.put("UserId", m.getUserId());
        contentValues.put("Name", m.getName());
        contentValues.put("ProductDesc", m.getProductDesc());
        contentValues.put("RecordDate", m.getRecordDate());
        contentValues.put("ProductType", m.getProductType());
        contentValues.put("IsPass", m.getIsPass());
        contentValues.put("Area", m.getArea());
        contentValues.put("Company", m.getCompany());
        contentValues.put("UserName", m.getUserName());
        contentValues.put("ServiceAccount", m.getServiceAccount());
        contentValues.put("ServiceTel", m.getServiceTel());
        contentValues.put("ServiceUserName", m.getServiceUserName());
        contentValues.put("Icon", m.getIcon());

        return contentValues;
    }

    /**
     * Passes the list to the base overload with the filter UserId=? bound to userId, scoping the
     * action to that user's rows.
     */
    public IDatabaseAction getUpdateListAction(List<VCardProduct> list, String userId) {
        return this.getUpdateListAction(list, "UserId=?", new String[]{userId});
    }

}
