/*
 * Maps ImOrganization objects to a table stored as OrganizationCache, following the DalBase
 * pattern. The constructor sets the fields column list, and the static builders return the DDL for
 * that table. load reads a row by column position in the order of fields, and getContentValues
 * writes by column name, adding KeyId only on insert. The column names OnwerAccount and OnwerUser
 * are bound to the entity's owner getters and setters.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;

import java.util.List;

public class ImOrganizationDal extends DalBase<ImOrganization> {

    /**
     * The table name differs from the entity class name; both DDL builders and getTableName read
     * it from this constant.
     */
    private static final String TableName = "OrganizationCache";

    /**
     * Builds " KeyId,ParentId,...,WaiterTel,HadConstitution " by cutting the final comma and
     * adding a space. The spellings OnwerAccount, OnwerUser and the lower-case messageCount are
     * the real column names, used the same way in builderCreateSql and getContentValues, so a
     * rename must be made in all three places.
     */
    public ImOrganizationDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("ParentId,");
        sb.append("Name,");
        sb.append("Description,");
        sb.append("Type,");
        sb.append("OnwerAccount,");
        sb.append("OnwerUser,");
        sb.append("Area,");
        sb.append("Head,");
        sb.append("Head150,");
        sb.append("Head360,");
        sb.append("MemberCnt,");
        sb.append("Address,");
        sb.append("ShortName,");
        sb.append("CreateTime,");
        sb.append("IsTrue,");
        sb.append("Job,");
        sb.append("Website,");
        sb.append("messageCount,");
        sb.append("AreaCode,");
        sb.append("Status,");
        sb.append("Industry,");
        sb.append("Waiter,");
        sb.append("WaiterTel,");
        sb.append("HadConstitution,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        fields = sb.toString();
    }

    /**
     * Five columns are INTEGER with default 0 (Type, MemberCnt, messageCount, Status,
     * HadConstitution). The other 19 non-key columns are TEXT defaulting to an empty string. The
     * last entry loses its comma, so the statement ends "HadConstitution INTEGER DEFAULT 0);".
     */
    public static String builderCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + ImOrganizationDal.TableName + " (");
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("ParentId  TEXT DEFAULT '',");
        sb.append("Name  TEXT DEFAULT '',");
        sb.append("Description  TEXT DEFAULT '',");
        sb.append("Type  INTEGER DEFAULT 0,");
        sb.append("OnwerAccount  TEXT DEFAULT '',");
        sb.append("OnwerUser  TEXT DEFAULT '',");
        sb.append("Area  TEXT DEFAULT '',");
        sb.append("Head  TEXT DEFAULT '',");
        sb.append("Head150  TEXT DEFAULT '',");
        sb.append("Head360  TEXT DEFAULT '',");
        sb.append("MemberCnt  INTEGER DEFAULT 0,");
        sb.append("Address  TEXT DEFAULT '',");
        sb.append("ShortName  TEXT DEFAULT '',");
        sb.append("CreateTime  TEXT DEFAULT '',");
        sb.append("IsTrue  TEXT DEFAULT '',");
        sb.append("Job  TEXT DEFAULT '',");
        sb.append("Website  TEXT DEFAULT '',");
        sb.append("messageCount  INTEGER DEFAULT 0,");
        sb.append("AreaCode  TEXT DEFAULT '',");
        sb.append("Status  INTEGER DEFAULT 0,");
        sb.append("Industry  TEXT DEFAULT '',");
        sb.append("Waiter  TEXT DEFAULT '',");
        sb.append("WaiterTel  TEXT DEFAULT '',");
        sb.append("HadConstitution INTEGER DEFAULT 0,");
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");

        return sb.toString();
    }

    public static String builderDropSql() {
        return "DROP TABLE IF EXISTS " + ImOrganizationDal.TableName;
    }

    @Override
    protected String getTableName() {
        return ImOrganizationDal.TableName;
    }

    /**
     * KeyId is the primary key from builderCreateSql and the only column getContentValues adds for
     * inserts alone.
     */
    @Override
    public String getKeyName() {
        return "KeyId";
    }

    @Override
    protected List<ImOrganization> createList() {
        return new ImOrganizationList();
    }

    /**
     * Reads 25 columns by position, from KeyId at 0 to HadConstitution at 24. The OnwerAccount and
     * OnwerUser values at 5 and 6 feed setOwnerAccount and setOwnerUser. Type, MemberCnt, IsTrue,
     * messageCount, Status and HadConstitution are read as int.
     */
    @Override
    protected ImOrganization load(Cursor cursor) {
        int columnIndex = 0;
        ImOrganization entity = new ImOrganization();
        entity.setKeyId(cursor.getString(columnIndex++));
        entity.setParentId(cursor.getString(columnIndex++));
        entity.setName(cursor.getString(columnIndex++));
        entity.setDescription(cursor.getString(columnIndex++));
        entity.setType(cursor.getInt(columnIndex++));
        entity.setOwnerAccount(cursor.getString(columnIndex++));
        entity.setOwnerUser(cursor.getString(columnIndex++));
        entity.setArea(cursor.getString(columnIndex++));
        entity.setHead(cursor.getString(columnIndex++));
        entity.setHead150(cursor.getString(columnIndex++));
        entity.setHead360(cursor.getString(columnIndex++));
        entity.setMemberCnt(cursor.getInt(columnIndex++));
        entity.setAddress(cursor.getString(columnIndex++));
        entity.setShortName(cursor.getString(columnIndex++));
        entity.setCreateTime(cursor.getString(columnIndex++));
        entity.setIsTrue(cursor.getInt(columnIndex++));
        entity.setJob(cursor.getString(columnIndex++));
        entity.setWebsite(cursor.getString(columnIndex++));
        entity.setMessageCount(cursor.getInt(columnIndex++));
        entity.setAreaCode(cursor.getString(columnIndex++));
        entity.setStatus(cursor.getInt(columnIndex++));
        entity.setIndustry(cursor.getString(columnIndex++));
        entity.setWaiter(cursor.getString(columnIndex++));
        entity.setWaiterTel(cursor.getString(columnIndex++));
        entity.setHadConstitution(cursor.getInt(columnIndex++));

        return entity;
    }

    /**
     * Writes all 24 non-key columns by name, sending getOwnerAccount and getOwnerUser to the
     * Onwer-spelled columns. A passed-in cv is filled rather than replaced, and the key is added
     * only when type is INSERT.
     */
    @Override
    protected ContentValues getContentValues(ImOrganization entity, int type, ContentValues cv) {

        if (cv == null)
            cv = new ContentValues();

        // an insert also writes the key column
        if(type == INSERT){
            cv.put(getKeyName(), entity.getKeyId());
        }
        cv.put("ParentId", entity.getParentId());
        cv.put("Name", entity.getName());
        cv.put("Description", entity.getDescription());
        cv.put("Type", entity.getType());
        cv.put("OnwerAccount", entity.getOwnerAccount());
        cv.put("OnwerUser", entity.getOwnerUser());
        cv.put("Area", entity.getArea());
        cv.put("Head", entity.getHead());
        cv.put("Head150", entity.getHead150());
        cv.put("Head360", entity.getHead360());
        cv.put("MemberCnt", entity.getMemberCnt());
        cv.put("Address", entity.getAddress());
        cv.put("ShortName", entity.getShortName());
        cv.put("CreateTime", entity.getCreateTime());
        cv.put("IsTrue", entity.getIsTrue());
        cv.put("Job", entity.getJob());
        cv.put("Website", entity.getWebsite());
        cv.put("messageCount", entity.getMessageCount());
        cv.put("AreaCode", entity.getAreaCode());
        cv.put("Status", entity.getStatus());
        cv.put("Industry", entity.getIndustry());
        cv.put("Waiter", entity.getWaiter());
        cv.put("WaiterTel", entity.getWaiterTel());
        cv.put("HadConstitution", entity.getHadConstitution());

        return cv;
    }


}
