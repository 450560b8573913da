/*
 * Maps Social objects to and from a local SQLite table named Social, as a DalBase subclass. The
 * constructor fills the inherited fields string with the 23 column names. load turns the current
 * cursor row into a Social by reading those columns by position, and getContentValues does the
 * reverse for writes. The static builderCreateSql and builderDropSql return the schema statements
 * and need no instance. The column order in the constructor, the CREATE statement and load must
 * stay the same, because load reads by index, not by name.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.list.SocialList;

import java.util.List;

public class SocialDal extends DalBase<Social> {
    /**
     * Table name returned by getTableName. The SQL builders below spell the name out literally, so
     * a rename has to change both places.
     */
    private static final String TableName = "Social";
    public SocialDal(Context context)
    {
        super(context);

        // Builds the column list with a leading and a trailing space. Each name is appended with
        // its own comma, and deleteCharAt then drops the comma after SubCount, giving "
        // KeyId,FromTopic,...,ToUserName,SubCount " with no trailing comma.
        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("KeyId,");
		builder.append("FromTopic,");
		builder.append("UserId,");
		builder.append("ToId,");
		builder.append("CreateTime,");
		builder.append("UpdateTime,");
		builder.append("Contents,");
		builder.append("HasPhoto,");
		builder.append("HasFile,");
		builder.append("IsMain,");
		builder.append("IsTop,");
		builder.append("State,");
		builder.append("Sort,");
		builder.append("SocialId,");
		builder.append("TopicType,");
		builder.append("ToUserId,");
		builder.append("ShowLevel,");
		builder.append("IsMainContinue,");
		builder.append("HasVoice,");
		builder.append("UserName,");
		builder.append("UserHead,");
		builder.append("ToUserName,");
		builder.append("SubCount,");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(" ");
        fields = builder.toString();
    }

    /**
     * Returns the CREATE TABLE statement. KeyId is a TEXT primary key, the other text columns
     * default to '' and the numeric ones to 0. The comma after SubCount is removed before ");" is
     * appended, so the statement ends in "SubCount   INTEGER DEFAULT 0);".
     */
    public static String builderCreateSql()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE Social (");
        builder.append("KeyId  TEXT PRIMARY KEY,");
		builder.append("FromTopic  TEXT DEFAULT '',");
		builder.append("UserId  TEXT DEFAULT '',");
		builder.append("ToId  TEXT DEFAULT '',");
		builder.append("CreateTime  INTEGER DEFAULT 0,");
		builder.append("UpdateTime  INTEGER DEFAULT 0,");
		builder.append("Contents  TEXT DEFAULT '',");
		builder.append("HasPhoto  INTEGER DEFAULT 0,");
		builder.append("HasFile  INTEGER DEFAULT 0,");
		builder.append("IsMain  INTEGER DEFAULT 0,");
		builder.append("IsTop  INTEGER DEFAULT 0,");
		builder.append("State  INTEGER DEFAULT 0,");
		builder.append("Sort  INTEGER DEFAULT 0,");
		builder.append("SocialId  TEXT DEFAULT '',");
		builder.append("TopicType  INTEGER DEFAULT 0,");
		builder.append("ToUserId  TEXT DEFAULT '',");
		builder.append("ShowLevel  INTEGER DEFAULT 0,");
		builder.append("IsMainContinue  INTEGER DEFAULT 0,");
		builder.append("HasVoice  INTEGER DEFAULT 0,");
		builder.append("UserName  TEXT DEFAULT '',");
		builder.append("UserHead  TEXT DEFAULT '',");
		builder.append("ToUserName  TEXT DEFAULT '',");
        builder.append("SubCount   INTEGER DEFAULT 0,");
        builder = builder.deleteCharAt(builder.length() - 1);
        builder.append(");");
        return builder.toString();
    }

    public static String builderDropSql()
    {
        return "DROP TABLE IF EXISTS Social";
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
        return new SocialList();
    }

    /**
     * Fills a new Social from the cursor's current row by column positions 0 to 22, so the cursor
     * must hold the columns in the order of fields. A reordered or shorter selection would put
     * values into the wrong setters or run past the last column. TopicType is stored as INTEGER
     * and read with getLong.
     */
    @Override
    protected Social load(Cursor cursor) {
        Social item = new Social();
        int index = 0;
        item.setKeyId(cursor.getString(index++));
		item.setFromTopic(cursor.getString(index++));
		item.setUserId(cursor.getString(index++));
		item.setToId(cursor.getString(index++));
		item.setCreateTime(cursor.getLong(index++));
		item.setUpdateTime(cursor.getLong(index++));
		item.setContents(cursor.getString(index++));
		item.setHasPhoto(cursor.getInt(index++));
		item.setHasFile(cursor.getInt(index++));
		item.setIsMain(cursor.getInt(index++));
		item.setIsTop(cursor.getInt(index++));
		item.setState(cursor.getInt(index++));
		item.setSort(cursor.getInt(index++));
		item.setSocialId(cursor.getString(index++));
		item.setTopicType(cursor.getLong(index++));
		item.setToUserId(cursor.getString(index++));
		item.setShowLevel(cursor.getInt(index++));
		item.setIsMainContinue(cursor.getInt(index++));
		item.setHasVoice(cursor.getInt(index++));
		item.setUserName(cursor.getString(index++));
		item.setUserHead(cursor.getString(index++));
		item.setToUserName(cursor.getString(index++));
		item.setSubCount(cursor.getInt(index++));
        return item;
    }

    /**
     * Copies the item into cv, creating one when null so a caller can pass an existing instance to
     * fill. KeyId is added only when actionType is INSERT, so other action types send only the
     * other 22 columns and leave the key out of the values.
     */
    @Override
    protected ContentValues getContentValues(Social item, int actionType, ContentValues cv) {
        if (cv==null){cv = new ContentValues();}
        if (actionType == INSERT)
        {
            cv.put(getKeyName(), item.getKeyId());
        }

		cv.put("FromTopic",item.getFromTopic());
		cv.put("UserId",item.getUserId());
		cv.put("ToId",item.getToId());
		cv.put("CreateTime",item.getCreateTime());
		cv.put("UpdateTime",item.getUpdateTime());
		cv.put("Contents",item.getContents());
		cv.put("HasPhoto",item.getHasPhoto());
		cv.put("HasFile",item.getHasFile());
		cv.put("IsMain",item.getIsMain());
		cv.put("IsTop",item.getIsTop());
		cv.put("State",item.getState());
		cv.put("Sort",item.getSort());
		cv.put("SocialId",item.getSocialId());
		cv.put("TopicType",item.getTopicType());
		cv.put("ToUserId",item.getToUserId());
		cv.put("ShowLevel",item.getShowLevel());
		cv.put("IsMainContinue",item.getIsMainContinue());
		cv.put("HasVoice",item.getHasVoice());
		cv.put("UserName",item.getUserName());
        cv.put("UserHead",item.getUserHead());
		cv.put("ToUserName",item.getToUserName());
        cv.put("SubCount",item.getSubCount());
        return cv;
    }
}
