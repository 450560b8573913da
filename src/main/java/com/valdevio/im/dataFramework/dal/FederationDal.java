/*
 * Maps Federation objects to a SQLite table named Federation, with one text key, two text columns
 * and eight integer columns. The constructor builds the column list into the inherited fields
 * string, the static builders give the table's create and drop statements, load turns a cursor row
 * into a model by position, and getContentValues turns a model back into column values. The column
 * order in the constructor must match the read order in load.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Federation;
import com.valdevio.im.dataFramework.model.list.FederationList;

import java.util.List;

public class FederationDal extends DalBase<Federation> {

    private static final String TableName = "Federation";

    /**
     * Column names, used alike by the create SQL, the column list and the written values, so each
     * name is spelled only once.
     */
    private static final String KeyId = "KeyId";
    private static final String OrganizationA = "OrganizationA";
    private static final String OrganizationB = "OrganizationB";
    private static final String Interaction = "Interaction";
    private static final String Service = "Service";
    private static final String Contact = "Contact";
    private static final String Sort = "Sort";
    private static final String State = "State";
    private static final String IsEdit = "IsEdit";
    private static final String Enable = "Enable";

    public FederationDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append(KeyId + ",");
        sb.append(OrganizationA + ",");
        sb.append(OrganizationB + ",");
        sb.append(Interaction + ",");
        sb.append(Service + ",");
        sb.append(Contact + ",");
        sb.append(Sort + ",");
        sb.append(State + ",");
        sb.append(IsEdit + ",");
        sb.append(Enable + ",");
        // Removes the comma after the last column, so the result is "
        // KeyId,OrganizationA,...,Enable " with a space on each side.
        sb = sb.deleteCharAt(sb.length()-1);
        sb.append(" ");
        fields = sb.toString();
    }

    public static String builderCreateSql(){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE " + TableName + " (");
        // KeyId is the primary key, so inserting a second row with the same key fails or
        // conflicts.
        sql.append(KeyId + "  TEXT PRIMARY KEY,");
        sql.append(OrganizationA + "  TEXT DEFAULT '',");
        sql.append(OrganizationB + "  TEXT DEFAULT '',");
        sql.append(Interaction + "  INTEGER DEFAULT 0,");
        sql.append(Service + "  INTEGER DEFAULT 0,");
        sql.append(Contact + "  INTEGER DEFAULT 0,");
        sql.append(Sort + "  INTEGER DEFAULT 0,");
        sql.append(State + "  INTEGER DEFAULT 0,");
        sql.append(IsEdit + "  INTEGER DEFAULT 0,");
        sql.append(Enable + "  INTEGER DEFAULT 0,");
        // Drops the comma after the last column definition, so the statement ends "Enable  INTEGER
        // DEFAULT 0);".
        sql = sql.deleteCharAt(sql.length()-1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql(){
        // IF EXISTS keeps the drop from failing when the table has not been made yet.
        return "DROP TABLE IF EXISTS " + TableName;
    }

    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName(){
        return KeyId;
    }

    @Override
    protected List createList() {
        return new FederationList();
    }

    @Override
    protected Federation load(Cursor cursor) {
        Federation model = new Federation();
        int index = 0;
        // Reads by column position, not by name, so the cursor's columns must come in the same
        // order as the constructor's list.
        model.setKeyId(cursor.getString(index++));
        model.setOrganizationA(cursor.getString(index++));
        model.setOrganizationB(cursor.getString(index++));
        model.setInteraction(cursor.getInt(index++));
        model.setService(cursor.getInt(index++));
        model.setContact(cursor.getInt(index++));
        model.setSort(cursor.getInt(index++));
        model.setState(cursor.getInt(index++));
        model.setIsEdit(cursor.getInt(index++));
        model.setEnable(cursor.getInt(index++));
        return model;
    }

    @Override
    protected ContentValues getContentValues(Federation model, int action, ContentValues cv) {
        // Fills the caller's ContentValues when one is given; put replaces any earlier value under
        // the same column.
        if(cv == null) cv = new ContentValues();
        // The key is written only on INSERT, so for any other action the row's KeyId is left
        // unchanged.
        if (action == INSERT){
            cv.put(getKeyName(), model.getKeyId());
        }
        cv.put(OrganizationA, model.getOrganizationA());
        cv.put(OrganizationB, model.getOrganizationB());
        cv.put(Interaction, model.getInteraction());
        cv.put(Service, model.getService());
        cv.put(Contact, model.getContact());
        cv.put(Sort, model.getSort());
        cv.put(State, model.getState());
        cv.put(IsEdit, model.getIsEdit());
        cv.put(Enable, model.getEnable());
        return cv;
    }
}
