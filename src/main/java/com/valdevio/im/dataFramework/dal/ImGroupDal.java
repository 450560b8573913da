/*
 * Maps the ImGroup table to ImGroup objects in the same way as the other DalBase subclasses. The
 * constructor sets the inherited fields column list and the static builders return the DDL. load
 * reads a row by position, and getContentValues writes values by column name, adding the KeyId key
 * only on insert.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.list.ImGroupList;

import java.util.List;

public class ImGroupDal extends DalBase<ImGroup> {

    private static final String TableName = "ImGroup";

    /**
     * Yields " KeyId,Name,...,MemberRole,Parent " once the last comma is cut and a space added.
     * load's positions follow this list, not the order in builderCreateSql, so MemberRole is index
     * 12 here although the table declares it before Head.
     */
    public ImGroupDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("Name,");
        sb.append("Description,");
        sb.append("Owner,");
        sb.append("ModifyDate,");
        sb.append("Type,");
        sb.append("Declared,");
        sb.append("OrganId,");
        sb.append("Categroy,");
        sb.append("Head,");
        sb.append("Head150,");
        sb.append("Head360,");
        sb.append("MemberRole,");
        sb.append("Parent,");

        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        fields = sb.toString();
    }

    /**
     * Type and Categroy are INTEGER columns defaulting to 0; KeyId is the primary key, and every
     * other column is TEXT defaulting to an empty string.
     */
    public static String builderCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + ImGroupDal.TableName + " (");
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("Name  TEXT DEFAULT '',");
        sb.append("Description  TEXT DEFAULT '',");
        sb.append("Owner  TEXT DEFAULT '',");
        sb.append("ModifyDate  TEXT DEFAULT '',");
        sb.append("Type  INTEGER DEFAULT 0,");
        sb.append("Declared  TEXT DEFAULT '',");
        sb.append("OrganId  TEXT DEFAULT '',");
        sb.append("Categroy  INTEGER DEFAULT 0,");
        sb.append("MemberRole  TEXT DEFAULT '',");
        sb.append("Head  TEXT DEFAULT '',");
        sb.append("Head150  TEXT DEFAULT '',");
        sb.append("Head360  TEXT DEFAULT '',");
        sb.append("Parent  TEXT DEFAULT '',");

        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");

        return sb.toString();
    }

    public static String builderDropSql() {
        return "DROP TABLE IF EXISTS " + ImGroupDal.TableName;
    }

    @Override
    protected String getTableName() {
        return ImGroupDal.TableName;
    }

    @Override
    public String getKeyName() {
        return "KeyId";
    }

    @Override
    protected List<ImGroup> createList() {
        return new ImGroupList();
    }

    /**
     * Reads 14 columns, from index 0 (KeyId) to 13 (Parent), taking Type and Categroy as int. The
     * cursor must sit on a row whose columns come in the constructor's order.
     */
    @Override
    protected ImGroup load(Cursor cursor) {
        int columnIndex = 0;
        ImGroup entity = new ImGroup();
        entity.setKeyId(cursor.getString(columnIndex++));
        entity.setName(cursor.getString(columnIndex++));
        entity.setDescription(cursor.getString(columnIndex++));
        entity.setOwner(cursor.getString(columnIndex++));
        entity.setModifyDate(cursor.getString(columnIndex++));
        entity.setType(cursor.getInt(columnIndex++));
        entity.setDeclared(cursor.getString(columnIndex++));
        entity.setOrganId(cursor.getString(columnIndex++));
        entity.setCategroy(cursor.getInt(columnIndex++));
        entity.setHead(cursor.getString(columnIndex++));
        entity.setHead150(cursor.getString(columnIndex++));
        entity.setHead360(cursor.getString(columnIndex++));
        entity.setMemberRole(cursor.getString(columnIndex++));
        entity.setParent(cursor.getString(columnIndex++));

        return entity;
    }

    /**
     * Fills the given cv, or a new one when it is null, with the 13 non-key columns by name; the
     * key goes in only when type is INSERT.
     */
    @Override
    protected ContentValues getContentValues(ImGroup entity, int type, ContentValues cv) {

        if (cv == null)
            cv = new ContentValues();

        // an insert also writes the key column
        if(type == INSERT){
            cv.put(getKeyName(), entity.getKeyId());
        }
        cv.put("Name", entity.getName());
        cv.put("Description", entity.getDescription());
        cv.put("Owner", entity.getOwner());
        cv.put("ModifyDate", entity.getModifyDate());
        cv.put("Type", entity.getType());
        cv.put("Declared", entity.getDeclared());
        cv.put("OrganId", entity.getOrganId());
        cv.put("Categroy", entity.getCategroy());
        cv.put("Head", entity.getHead());
        cv.put("Head150", entity.getHead150());
        cv.put("Head360", entity.getHead360());
        cv.put("MemberRole", entity.getMemberRole());
        cv.put("Parent", entity.getParent());

        return cv;
    }


}
