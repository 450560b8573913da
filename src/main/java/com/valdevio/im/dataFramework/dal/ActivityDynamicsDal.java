/*
 * Maps the sixteen-column ActivityDynamics table to ActivityDynamics entities for DalBase. The
 * constructor fixes the column list in fields, and builderCreateSql and builderDropSql give the
 * schema SQL. load turns a cursor row into an entity by column position, and getContentValues goes
 * the other way for insert and update. load depends on the order in fields by index, so the two
 * must stay in step.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.ActivityDynamics;
import com.valdevio.im.dataFramework.model.list.ActivityDynamicsList;

import java.util.List;

/**
 * 数据访问对象
 *
 */
public class ActivityDynamicsDal extends DalBase<ActivityDynamics> {

    private final static String TableName = "ActivityDynamics";

    public ActivityDynamicsDal(Context context) {
        super(context);

        StringBuilder fieldSql = new StringBuilder();
        fieldSql.append(" ");
        fieldSql.append("KeyId,");
        fieldSql.append("ActivityId,");
        fieldSql.append("Content,");
        fieldSql.append("Type,");
        fieldSql.append("UserId,");
        fieldSql.append("link,");
        fieldSql.append("RecordTime,");
        fieldSql.append("UTCTime,");
        fieldSql.append("Tag,");
        fieldSql.append("Status,");
        fieldSql.append("Range,");
        fieldSql.append("LinkTitle,");
        fieldSql.append("LinkThumbnail,");
        fieldSql.append("Position,");
        fieldSql.append("Longitude,");
        fieldSql.append("Latitude,");
        // Drops the last comma so the list ends at Latitude, with a space on each side for
        // splicing into SQL.
        fieldSql = fieldSql.deleteCharAt(fieldSql.length() - 1);
        fieldSql.append(" ");
        fields = fieldSql.toString();
    }

    /**
     * 创建表结构的sql
     *
     * @return sql脚本
     */
    public static String builderCreateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TableName).append(" (");
        sql.append("KeyId  TEXT PRIMARY KEY,");
        sql.append("ActivityId  TEXT DEFAULT '',");
        sql.append("Content  TEXT DEFAULT '',");
        // Type is TEXT here, and RecordTime and UTCTime are also stored as text, not numbers.
        sql.append("Type  TEXT DEFAULT '',");
        sql.append("UserId  TEXT DEFAULT '',");
        // The column name is lowercase link; getContentValues uses the same spelling.
        sql.append("link  TEXT DEFAULT '',");
        sql.append("RecordTime  TEXT DEFAULT '',");
        sql.append("UTCTime  TEXT DEFAULT '',");
        sql.append("Tag  TEXT DEFAULT '',");
        // Status and Range are INTEGER columns, but load reads them as long values.
        sql.append("Status  INTEGER DEFAULT 0,");
        sql.append("Range  INTEGER DEFAULT 0,");
        sql.append("LinkTitle  TEXT DEFAULT '',");
        sql.append("LinkThumbnail  TEXT DEFAULT '',");
        sql.append("Position  TEXT DEFAULT '',");
        // Coordinates are REAL with default 0 and are read back with getDouble.
        sql.append("Longitude  REAL DEFAULT 0,");
        sql.append("Latitude  REAL DEFAULT 0,");
        sql = sql.deleteCharAt(sql.length() - 1);
        sql.append(");");
        return sql.toString();
    }

    public static String builderDropSql() {
        StringBuilder draSql = new StringBuilder();
        // IF EXISTS lets the drop run even before the table has been created.
        draSql.append("DROP TABLE IF EXISTS ").append(TableName);
        return draSql.toString();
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
        return new ActivityDynamicsList();
    }

    @Override
    protected ActivityDynamics load(Cursor c) {
        // i advances 0..15; e.g. Status is index 9 and Latitude index 15, matching the order in
        // fields.
        int i=0;
        ActivityDynamics entity = new ActivityDynamics();
        entity.setKeyId(c.getString(i++));
        entity.setActivityId(c.getString(i++));
        entity.setContent(c.getString(i++));
        entity.setType(c.getString(i++));
        entity.setUserId(c.getString(i++));
        entity.setLink(c.getString(i++));
        entity.setRecordTime(c.getString(i++));
        entity.setUTCTime(c.getString(i++));
        entity.setTag(c.getString(i++));
        entity.setStatus(c.getLong(i++));
        entity.setRange(c.getLong(i++));
        entity.setLinkTitle(c.getString(i++));
        entity.setLinkThumbnail(c.getString(i++));
        entity.setPosition(c.getString(i++));
        entity.setLongitude(c.getDouble(i++));
        entity.setLatitude(c.getDouble(i++));

        return entity;
    }

    @Override
    protected ContentValues getContentValues(ActivityDynamics entity, int action, ContentValues values) {
        // A caller may pass an existing ContentValues to fill; null starts a fresh one.
        if (values == null) {
            values = new ContentValues();
        }
        // The key is added only for INSERT, so updates never rewrite KeyId through these values.
        if (action == INSERT) {
            values.put(getKeyName(), entity.getKeyId());
        }
        values.put("ActivityId", entity.getActivityId());
        values.put("Content", entity.getContent());
        values.put("Type", entity.getType());
        values.put("UserId", entity.getUserId());
        values.put("link", entity.getLink());
        values.put("RecordTime", entity.getRecordTime());
        values.put("UTCTime", entity.getUTCTime());
        values.put("Tag", entity.getTag());
        values.put("Status", entity.getStatus());
        values.put("Range", entity.getRange());
        values.put("LinkTitle", entity.getLinkTitle());
        values.put("LinkThumbnail", entity.getLinkThumbnail());
        values.put("Position", entity.getPosition());
        values.put("Longitude", entity.getLongitude());
        values.put("Latitude", entity.getLatitude());

        return values;
    }
}
