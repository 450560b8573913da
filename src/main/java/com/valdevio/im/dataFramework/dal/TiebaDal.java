/*
 * Reads and writes Tieba objects in a SQLite table of the same name through the DalBase hooks. The
 * constructor records the 18 column names in the inherited fields string. load maps a cursor row
 * back by column index, and getContentValues builds the values for inserts and other writes.
 * Static builders return the CREATE and DROP statements for schema setup. The order of names in
 * the constructor must match the order of reads in load.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Tieba;
import com.valdevio.im.dataFramework.model.list.TiebaList;

import java.util.List;

public class TiebaDal extends DalBase<Tieba> {
    private static final String TableName = "Tieba";
    public TiebaDal(Context context)
    {
        super(context);

        // Yields " KeyId,Name,...,AttectionCount,TopicCount ". Each name carries a comma, and the
        // final one is removed by deleteCharAt before the closing space.
        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("KeyId,");
		builder.append("Name,");
		builder.append("Icon,");
		builder.append("Contents,");
		builder.append("IsPass,");
		builder.append("IsTrue,");
		builder.append("IsFromOrg,");
		builder.append("OrgId,");
		builder.append("DisplayLevel,");
		builder.append("IsRecommend,");
		builder.append("CreateTime,");
		builder.append("ModifyTime,");
        builder.append("SocialType,");
        builder.append("MemberTopicOnly,");
        builder.append("MemberReplyOnly,");
        builder.append("SecretSocial,");
        builder.append("AttectionCount,");
        builder.append("TopicCount,");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(" ");
        fields = builder.toString();
    }

    /**
     * CreateTime and ModifyTime are TEXT columns here, defaulting to '', and load reads them with
     * getString. The flags and counts are INTEGER columns defaulting to 0.
     */
    public static String builderCreateSql()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE Tieba (");
        builder.append("KeyId  TEXT PRIMARY KEY,");
		builder.append("Name  TEXT DEFAULT '',");
		builder.append("Icon  TEXT DEFAULT '',");
		builder.append("Contents  TEXT DEFAULT '',");
		builder.append("IsPass  INTEGER DEFAULT 0,");
		builder.append("IsTrue  INTEGER DEFAULT 0,");
		builder.append("IsFromOrg  INTEGER DEFAULT 0,");
		builder.append("OrgId  TEXT DEFAULT '',");
		builder.append("DisplayLevel  INTEGER DEFAULT 0,");
		builder.append("IsRecommend  INTEGER DEFAULT 0,");
		builder.append("CreateTime  TEXT DEFAULT '',");
		builder.append("ModifyTime  TEXT DEFAULT '',");
        builder.append("SocialType  INTEGER DEFAULT 0,");
        builder.append("MemberTopicOnly  INTEGER DEFAULT 0,");
        builder.append("MemberReplyOnly  INTEGER DEFAULT 0,");
        builder.append("SecretSocial  INTEGER DEFAULT 0,");
        // The column is spelled AttectionCount in the schema, in the fields list and in
        // getContentValues, while the model accessors are getAttentionCount and setAttentionCount.
        // The three SQL spellings must stay identical to each other.
        builder.append("AttectionCount  INTEGER DEFAULT 0,");
        builder.append("TopicCount  INTEGER DEFAULT 0,");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(");");
        return builder.toString();
    }

    public static String builderDropSql()
    {
        return "DROP TABLE IF EXISTS Tieba";
    }

    @Override
    protected String getTableName()
    {
        return TableName;
    }

    @Override
    public String getKeyName() { return "KeyId"; }

    @Override
    protected List createList() {
        return new TiebaList();
    }

    /**
     * Reads positions 0 to 17 in fields order. Position 16, the AttectionCount column, goes to
     * setAttentionCount.
     */
    @Override
    protected Tieba load(Cursor cursor) {
        Tieba item = new Tieba();
        int index = 0;
        item.setKeyId(cursor.getString(index++));
		item.setName(cursor.getString(index++));
		item.setIcon(cursor.getString(index++));
		item.setContents(cursor.getString(index++));
		item.setIsPass(cursor.getInt(index++));
		item.setIsTrue(cursor.getInt(index++));
		item.setIsFromOrg(cursor.getInt(index++));
		item.setOrgId(cursor.getString(index++));
		item.setDisplayLevel(cursor.getInt(index++));
		item.setIsRecommend(cursor.getInt(index++));
		item.setCreateTime(cursor.getString(index++));
		item.setModifyTime(cursor.getString(index++));
        item.setSocialType(cursor.getInt(index++));
        item.setMemberTopicOnly(cursor.getInt(index++));
        item.setMemberReplyOnly(cursor.getInt(index++));
        item.setSecretSocial(cursor.getInt(index++));
        item.setAttentionCount(cursor.getInt(index++));
        item.setTopicCount(cursor.getInt(index++));
        return item;
    }

    /**
     * Creates cv when null. KeyId is put only for INSERT, so for other action types the key is not
     * among the written values and only the 17 other columns are set.
     */
    @Override
    protected ContentValues getContentValues(Tieba item, int actionType, ContentValues cv) {
        if (cv==null){cv = new ContentValues();}
        if (actionType == INSERT)
        {
            cv.put(getKeyName(), item.getKeyId());
        }

		cv.put("Name",item.getName());
		cv.put("Icon",item.getIcon());
		cv.put("Contents",item.getContents());
		cv.put("IsPass",item.getIsPass());
		cv.put("IsTrue",item.getIsTrue());
		cv.put("IsFromOrg",item.getIsFromOrg());
		cv.put("OrgId",item.getOrgId());
		cv.put("DisplayLevel",item.getDisplayLevel());
		cv.put("IsRecommend",item.getIsRecommend());
		cv.put("CreateTime",item.getCreateTime());
		cv.put("ModifyTime",item.getModifyTime());
        cv.put("SocialType",item.getSocialType());
        cv.put("MemberTopicOnly",item.getMemberTopicOnly());
        cv.put("MemberReplyOnly",item.getMemberReplyOnly());
        cv.put("SecretSocial",item.getSecretSocial());
        cv.put("AttectionCount",item.getAttentionCount());
        cv.put("TopicCount",item.getTopicCount());
        return cv;
    }
}
