/*
 * Maps SettingItem objects to and from the SettingItem SQLite table through DalBase, keyed by the
 * lower-case column keyId. The constructor lists the five columns in table order, and the static
 * builders give the CREATE and DROP statements. load rebuilds an entity from a cursor row by
 * position, and getContentValues fills the values for a write.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.SettingItem;
import com.valdevio.im.dataFramework.model.list.SettingItemList;

import java.util.List;

public class SettingItemDal extends DalBase<SettingItem> {
    private static final String TableName = "SettingItem";

    public SettingItemDal(Context context) {
        super(context);
        // Yields ' keyId,parentId,targerId,setting,settingType ' once the trailing comma is cut.
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("keyId,");
        sb.append("parentId,");
        sb.append("targerId,");
        sb.append("setting,");
        sb.append("settingType,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");
        fields = new String(sb);
    }

    public static String builderCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE SettingItem (");
        sb.append("keyId  TEXT PRIMARY KEY,");
        sb.append("parentId  TEXT DEFAULT '',");
        sb.append("targerId  TEXT DEFAULT '',");
        sb.append("setting  TEXT DEFAULT '',");
        sb.append("settingType  integer DEFAULT 0,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");
        return new String(sb);
    }

    public static String builderDropSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS SettingItem");
        return new String(sb);
    }

    @Override
    protected String getTableName() {
        return TableName;
    }

    @Override
    public String getKeyName() {
        // Lower-case, unlike the KeyId of the other tables in this package, and it has to match
        // the column name in builderCreateSql.
        return "keyId";
    }

    @Override
    protected List createList() {
        return new SettingItemList();
    }

    @Override
    protected SettingItem load(Cursor cursor) {
        int indexNow = 0;
        SettingItem entity = new SettingItem();
        // the keyId column is not read back into the entity
        indexNow++;
        // After the skip, reading starts at index 1 with parentId and ends at 4 with settingType.
        entity.setParentId(cursor.getString(indexNow++));
        entity.setTargerId(cursor.getString(indexNow++));
        entity.setSetting(cursor.getString(indexNow++));
        entity.setSettingType(cursor.getInt(indexNow++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(SettingItem entity, int action, ContentValues value) {
        if (value == null) {
            value = new ContentValues();
        }
        // keyId is written only on INSERT, so the entity's key has to be set before an insert;
        // other actions never touch it.
        if (action == INSERT) {
            value.put(getKeyName(), entity.getKeyId());
        }
        value.put("parentId", entity.getParentId());
        value.put("targerId", entity.getTargerId());
        value.put("setting", entity.getSetting());
        value.put("settingType", entity.getSettingType());
        return value;
    }
}
