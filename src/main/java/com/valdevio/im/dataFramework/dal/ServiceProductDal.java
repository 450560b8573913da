/*
 * Maps ServiceProduct objects to and from the 21-column ServiceProduct SQLite table. The
 * constructor records the column names in table order for DalBase, and the static builders give
 * the CREATE and DROP statements. load reads one cursor row into a new entity by position, and
 * getContentValues writes an entity's fields back into ContentValues. Because load uses positions
 * 0 to 20 rather than names, the constructor's column order and load must stay in step.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.valdevio.im.dataFramework.model.list.ServiceProductList;

import java.util.List;

public class ServiceProductDal extends DalBase<ServiceProduct> {
    private static final String TableName = "ServiceProduct";

    public ServiceProductDal(Context context) {
        super(context);
        // Produces ' KeyId,Title,...,ActionType ' once the trailing comma is trimmed below, with a
        // space at each end.
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("Title,");
        sb.append("CreateTime,");
        sb.append("ModifTime,");
        sb.append("Content,");
        sb.append("KeyWords,");
        sb.append("FromPrice,");
        sb.append("ToPrice,");
        sb.append("Synopsis,");
        sb.append("OrganizationId,");
        sb.append("State,");
        sb.append("Sort,");
        sb.append("CustomService,");
        sb.append("Type,");
        sb.append("SubType,");
        sb.append("Icon,");
        sb.append("Picture,");
        sb.append("Phone,");
        sb.append("CustomServiceLoginAccount,");
        sb.append("ServiceAccount,");
        sb.append("ActionType,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = new String(sb);
    }

    public static String builderCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ServiceProduct (");
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("Title  TEXT DEFAULT '',");
        sb.append("CreateTime  TEXT DEFAULT '',");
        sb.append("ModifTime  TEXT DEFAULT '',");
        sb.append("Content  TEXT DEFAULT '',");
        sb.append("KeyWords  TEXT DEFAULT '',");
        // Prices are REAL and read with getDouble; their default of 0 applies when a row is
        // inserted without them.
        sb.append("FromPrice  REAL DEFAULT 0,");
        sb.append("ToPrice  REAL DEFAULT 0,");
        sb.append("Synopsis  TEXT DEFAULT '',");
        sb.append("OrganizationId  TEXT DEFAULT '',");
        // State, Sort, Type, SubType and ActionType are INTEGER columns, each read with getInt.
        sb.append("State  INTEGER DEFAULT 0,");
        sb.append("Sort  INTEGER DEFAULT 0,");
        sb.append("CustomService  TEXT DEFAULT '',");
        sb.append("Type  INTEGER DEFAULT 0,");
        sb.append("SubType  INTEGER DEFAULT 0,");
        sb.append("Icon  TEXT DEFAULT '',");
        sb.append("Picture  TEXT DEFAULT '',");
        sb.append("Phone  TEXT DEFAULT '',");
        sb.append("CustomServiceLoginAccount  TEXT DEFAULT '',");
        sb.append("ServiceAccount  TEXT DEFAULT '',");
        sb.append("ActionType  INTEGER DEFAULT 0,");
        // Trims the comma after the ActionType definition so the list closes with ');'.
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");
        return new String(sb);
    }

    public static String builderDropSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ServiceProduct");
        return new String(sb);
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
        return new ServiceProductList();
    }

    @Override
    protected ServiceProduct load(Cursor cursor) {
        // Walks positions 0 to 20 in the order of fields, e.g. FromPrice at 6, ToPrice at 7 and
        // ActionType at 20; adding a column in the middle shifts every later index.
        int indexNow = 0;
        ServiceProduct entity = new ServiceProduct();
        entity.setKeyId(cursor.getString(indexNow++));
        entity.setTitle(cursor.getString(indexNow++));
        entity.setCreateTime(cursor.getString(indexNow++));
        entity.setModifTime(cursor.getString(indexNow++));
        entity.setContent(cursor.getString(indexNow++));
        entity.setKeyWords(cursor.getString(indexNow++));
        entity.setFromPrice(cursor.getDouble(indexNow++));
        entity.setToPrice(cursor.getDouble(indexNow++));
        entity.setSynopsis(cursor.getString(indexNow++));
        entity.setOrganizationId(cursor.getString(indexNow++));
        entity.setState(cursor.getInt(indexNow++));
        entity.setSort(cursor.getInt(indexNow++));
        entity.setCustomService(cursor.getString(indexNow++));
        entity.setType(cursor.getInt(indexNow++));
        entity.setSubType(cursor.getInt(indexNow++));
        entity.setIcon(cursor.getString(indexNow++));
        entity.setPicture(cursor.getString(indexNow++));
        entity.setPhone(cursor.getString(indexNow++));
        entity.setCustomServiceLoginAccount(cursor.getString(indexNow++));
        entity.setServiceAccount(cursor.getString(indexNow++));
        entity.setActionType(cursor.getInt(indexNow++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(ServiceProduct entity, int action, ContentValues value) {
        // A passed-in ContentValues is reused and its matching entries overwritten; null gets a
        // fresh one.
        if (value == null) {
            value = new ContentValues();
        }
        // The key enters only on INSERT, so for any other action the row's KeyId is never
        // rewritten; the other 20 columns are written every time.
        if (action == INSERT) {
            value.put(getKeyName(), entity.getKeyId());
        }
        value.put("Title", entity.getTitle());
        value.put("CreateTime", entity.getCreateTime());
        value.put("ModifTime", entity.getModifTime());
        value.put("Content", entity.getContent());
        value.put("KeyWords", entity.getKeyWords());
        value.put("FromPrice", entity.getFromPrice());
        value.put("ToPrice", entity.getToPrice());
        value.put("Synopsis", entity.getSynopsis());
        value.put("OrganizationId", entity.getOrganizationId());
        value.put("State", entity.getState());
        value.put("Sort", entity.getSort());
        value.put("CustomService", entity.getCustomService());
        value.put("Type", entity.getType());
        value.put("SubType", entity.getSubType());
        value.put("Icon", entity.getIcon());
        value.put("Picture", entity.getPicture());
        value.put("Phone", entity.getPhone());
        value.put("CustomServiceLoginAccount", entity.getCustomServiceLoginAccount());
        value.put("ServiceAccount", entity.getServiceAccount());
        value.put("ActionType", entity.getActionType());
        return value;
    }

}
