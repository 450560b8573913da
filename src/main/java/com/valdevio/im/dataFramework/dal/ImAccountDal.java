/*
 * Maps rows of the ImAccount SQLite table to ImAccount objects and back, as a DalBase subclass.
 * The constructor fills the inherited fields string with the column list. The static builders
 * return the CREATE and DROP statements, and the overrides give the base class the table name, the
 * KeyId key column and the list type to collect rows into. load reads a cursor row by column
 * position, so it depends on the order set in fields. getContentValues writes by column name and
 * adds KeyId only for an insert.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.ImAccountList;

import java.util.List;

public class ImAccountDal extends DalBase<ImAccount> {

    /**
     * Table name used by both DDL builders and by getTableName, so all three always agree.
     */
    private static final String TableName = "ImAccount";

    /**
     * Appends each column name with a trailing comma, then cuts the last comma and adds a space,
     * giving " KeyId,Password,...,Office,IsTrue " padded on both sides. load reads columns in this
     * same order, so a new column must go in at the same place in both.
     */
    public ImAccountDal(Context context) {
        super(context);
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append("KeyId,");
        sb.append("Password,");
        sb.append("Account,");
        sb.append("RecordTime,");
        sb.append("Level,");
        sb.append("Status,");
        sb.append("HeadUrl,");
        sb.append("SubAccountSid,");
        sb.append("SubToken,");
        sb.append("DateCreated,");
        sb.append("VoipAccount,");
        sb.append("VoipPwd,");
        sb.append("Name,");
        sb.append("Country,");
        sb.append("head360,");
        sb.append("head150,");
        sb.append("Parent,");
        sb.append("BackgroundImage,");
        sb.append("AddType,");
        sb.append("EnterpriseName,");
        sb.append("Signature,");
        sb.append("Sex,");
        sb.append("Industry,");
        sb.append("Mobile,");
        sb.append("Email,");
        sb.append("Profession,");
        sb.append("Office,");
        sb.append("IsTrue,");

        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" ");

        // fields belongs to DalBase and is set only after super(context) returns, so the base
        // constructor runs before this list exists.
        fields = sb.toString();
    }

    /**
     * Every column line ends in a comma, and the last one is swapped for the closing bracket, so
     * the statement ends "IsTrue  TEXT DEFAULT '');". TEXT columns default to an empty string and
     * INTEGER ones to 0, so a row inserted without a value reads back as "" or 0 instead of null.
     */
    public static String builderCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + ImAccountDal.TableName + " (");
        sb.append("KeyId  TEXT PRIMARY KEY,");
        sb.append("Password  TEXT DEFAULT '',");
        sb.append("Account  TEXT DEFAULT '',");
        sb.append("RecordTime  TEXT DEFAULT '',");
        sb.append("Level  INTEGER DEFAULT 0,");
        sb.append("Status  INTEGER DEFAULT 0,");
        sb.append("HeadUrl  TEXT DEFAULT '',");
        sb.append("SubAccountSid  TEXT DEFAULT '',");
        sb.append("SubToken  TEXT DEFAULT '',");
        sb.append("DateCreated  TEXT DEFAULT '',");
        sb.append("VoipAccount  TEXT DEFAULT '',");
        sb.append("VoipPwd  TEXT DEFAULT '',");
        sb.append("Name  TEXT DEFAULT '',");
        sb.append("Country  TEXT DEFAULT '',");
        sb.append("head360  TEXT DEFAULT '',");
        sb.append("head150  TEXT DEFAULT '',");
        sb.append("Parent  TEXT DEFAULT '',");

        sb.append("BackgroundImage   TEXT DEFAULT '',");
        sb.append("AddType TEXT DEFAULT '',");
        sb.append("EnterpriseName TEXT DEFAULT '',");
        sb.append("Signature TEXT DEFAULT '',");
        sb.append("Sex  INTEGER DEFAULT 0,");
        sb.append("Industry  TEXT DEFAULT '',");
        sb.append("Mobile  TEXT DEFAULT '',");
        sb.append("Email  TEXT DEFAULT '',");
        sb.append("Profession  TEXT DEFAULT '',");
        sb.append("Office  TEXT DEFAULT '',");
        sb.append("IsTrue  TEXT DEFAULT '',");


        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(");");

        return sb.toString();
    }

    /**
     * IF EXISTS lets the drop run even where the table was never created.
     */
    public static String builderDropSql() {
        return "DROP TABLE IF EXISTS " + ImAccountDal.TableName;
    }

    @Override
    protected String getTableName() {
        return ImAccountDal.TableName;
    }

    /**
     * Names the primary key declared in builderCreateSql; getContentValues puts the key under this
     * name on insert.
     */
    @Override
    public String getKeyName() {
        return "KeyId";
    }

    @Override
    protected List<ImAccount> createList() {
        return new ImAccountList();
    }

    /**
     * Reads the current row by position: columnIndex starts at 0 and each post-increment moves one
     * column, so KeyId is index 0, Password 1 and IsTrue, the 28th column, index 27. The cursor
     * must already sit on a row whose columns come in the constructor's order. Level and Status
     * are read as long, Sex and IsTrue as int.
     */
    @Override
    protected ImAccount load(Cursor cursor) {
        int columnIndex = 0;
        ImAccount entity = new ImAccount();
        entity.setKeyId(cursor.getString(columnIndex++));
        entity.setPassword(cursor.getString(columnIndex++));
        entity.setAccount(cursor.getString(columnIndex++));
        entity.setRecordTime(cursor.getString(columnIndex++));
        entity.setLevel(cursor.getLong(columnIndex++));
        entity.setStatus(cursor.getLong(columnIndex++));
        entity.setHeadUrl(cursor.getString(columnIndex++));
        entity.setSubAccountSid(cursor.getString(columnIndex++));
        entity.setSubToken(cursor.getString(columnIndex++));
        entity.setDateCreated(cursor.getString(columnIndex++));
        entity.setVoipAccount(cursor.getString(columnIndex++));
        entity.setVoipPwd(cursor.getString(columnIndex++));
        entity.setName(cursor.getString(columnIndex++));
        entity.setCountry(cursor.getString(columnIndex++));
        entity.setHead360(cursor.getString(columnIndex++));
        entity.setHead150(cursor.getString(columnIndex++));
        entity.setParent(cursor.getString(columnIndex++));
        entity.setBackgroundImage(cursor.getString(columnIndex++));
        entity.setAddType(cursor.getString(columnIndex++));
        entity.setEnterpriseName(cursor.getString(columnIndex++));
        entity.setSignature(cursor.getString(columnIndex++));
        entity.setSex(cursor.getInt(columnIndex++));
        entity.setIndustry(cursor.getString(columnIndex++));
        entity.setMobile(cursor.getString(columnIndex++));
        entity.setEmail(cursor.getString(columnIndex++));
        entity.setProfession(cursor.getString(columnIndex++));
        entity.setOffice(cursor.getString(columnIndex++));
        entity.setIsTrue(cursor.getInt(columnIndex++));

        return entity;
    }

    /**
     * Reuses cv when the caller passes one and creates it when null; put replaces any value
     * already held under the same column name. For any type other than INSERT the key is left out,
     * so the values hold only the non-key columns.
     */
    @Override
    protected ContentValues getContentValues(ImAccount entity, int type, ContentValues cv) {

        if (cv == null)
            cv = new ContentValues();

        // an insert also writes the key column
        if(type == INSERT){
            cv.put(getKeyName(), entity.getKeyId());
        }
        cv.put("Password", entity.getPassword());
        cv.put("Account", entity.getAccount());
        cv.put("RecordTime", entity.getRecordTime());
        cv.put("Level", entity.getLevel());
        cv.put("Status", entity.getStatus());
        cv.put("HeadUrl", entity.getHeadUrl());
        cv.put("SubAccountSid", entity.getSubAccountSid());
        cv.put("SubToken", entity.getSubToken());
        cv.put("DateCreated", entity.getDateCreated());
        cv.put("VoipAccount", entity.getVoipAccount());
        cv.put("VoipPwd", entity.getVoipPwd());
        cv.put("Name", entity.getName());
        cv.put("Country", entity.getCountry());
        cv.put("head360", entity.getHead360());
        cv.put("head150", entity.getHead150());
        cv.put("Parent", entity.getParent());
        cv.put("BackgroundImage", entity.getBackgroundImage());
        cv.put("AddType", entity.getAddType());
        cv.put("EnterpriseName", entity.getEnterpriseName());
        cv.put("Signature", entity.getSignature());
        cv.put("Sex", entity.getSex());
        cv.put("Industry", entity.getIndustry());
        cv.put("Mobile", entity.getMobile());
        cv.put("Email", entity.getEmail());
        cv.put("Profession", entity.getProfession());
        cv.put("Office", entity.getOffice());
        cv.put("IsTrue", entity.getIsTrue());

        return cv;
    }

}
