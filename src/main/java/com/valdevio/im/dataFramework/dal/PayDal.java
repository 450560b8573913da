/*
 * Maps Pay entities to and from a SQLite table named Pay for the shared DalBase class. The
 * constructor fills the inherited fields column list, and builderCreateSql and builderDropSql give
 * the schema statements. load turns a cursor row into a Pay by column position, and
 * getContentValues turns a Pay back into column values for a write. The ten columns must stay in
 * the same order in the fields list, the CREATE statement and load, and getContentValues must use
 * the same names, so adding a column means editing all four places.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Pay;
import com.valdevio.im.dataFramework.model.list.PayList;

import java.util.List;

public class PayDal extends DalBase<Pay> {
    /**
     * Table name handed to the base class through getTableName; builderCreateSql and
     * builderDropSql spell the name out again, so a rename has to change all three.
     */
    private static final String TableName = "Pay";

    public PayDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");

        sb.append("KeyId,");

        sb.append("ParentId,");

        sb.append("Pay,");

        sb.append("Remark,");

        sb.append("RecordDate,");

        sb.append("Status,");

        sb.append("UserId,");

        sb.append("Type,");

        sb.append("HandleRemark,");

        sb.append("Target,");

        // Drops the comma after Target, so the list becomes " KeyId,ParentId,...,Target " with a
        // single space at each end.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = sb.toString();

    }

    static public String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE Pay (");

        sql.append("KeyId" + "  TEXT PRIMARY KEY,");

        sql.append("ParentId" + "  TEXT DEFAULT '',");

        sql.append("Pay" + "  REAL DEFAULT 0,");

        sql.append("Remark" + "  TEXT DEFAULT '',");

        sql.append("RecordDate" + "  TEXT DEFAULT '',");

        sql.append("Status" + "  INTEGER DEFAULT 0,");

        sql.append("UserId" + "  TEXT DEFAULT '',");

        sql.append("Type" + "  TEXT DEFAULT '',");

        sql.append("HandleRemark" + "  TEXT DEFAULT '',");

        sql.append("Target" + "  TEXT DEFAULT '',");

        // Removes the comma after the Target definition, so the statement closes as ...Target
        // TEXT DEFAULT ''); instead of leaving a dangling comma before the parenthesis.
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    static public String builderDropSql() {
        return "DROP TABLE IF EXISTS Pay";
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
        return new PayList();
    }

    @Override
    protected Pay load(Cursor c) {
        // Reads columns by index 0 to 9 in the order of the fields list, so the cursor must carry
        // exactly that column order; Pay is read with getDouble for its REAL column and Status
        // with getLong for its INTEGER column.
        Pay entity = new Pay();
        int index = 0;
        entity.setKeyId(c.getString(index++));

        entity.setParentId(c.getString(index++));

        entity.setPay(c.getDouble(index++));

        entity.setRemark(c.getString(index++));

        entity.setRecordDate(c.getString(index++));

        entity.setStatus(c.getLong(index++));

        entity.setUserId(c.getString(index++));

        entity.setType(c.getString(index++));

        entity.setHandleRemark(c.getString(index++));

        entity.setTarget(c.getString(index++));

        return entity;

    }


    @Override
    protected ContentValues getContentValues(Pay entity, int action, ContentValues values) {
        // A caller may pass an existing ContentValues to add to, and it is filled in place and
        // returned; null gets a fresh one.
        if (values == null)
            values = new ContentValues();

        // an insert also writes the key
        if (action == INSERT)
            values.put(getKeyName(), entity.getKeyId());

        // For any action other than INSERT the key is not put here, so only the nine non-key
        // columns come from the entity.
        values.put("ParentId", entity.getParentId());

        values.put("Pay", entity.getPay());

        values.put("Remark", entity.getRemark());

        values.put("RecordDate", entity.getRecordDate());

        values.put("Status", entity.getStatus());

        values.put("UserId", entity.getUserId());

        values.put("Type", entity.getType());

        values.put("HandleRemark", entity.getHandleRemark());

        values.put("Target", entity.getTarget());

        return values;
    }


}
