/*
 * Holds shared broadcast action strings, Intent extra keys and integer codes as public constants,
 * with no methods or state. A sender sets one of the INTENT_ strings as an Intent's action and
 * stores its payload under KEY_ names. A receiver must filter on that same action and read the
 * same keys. Both sides depend on the exact string values, not on the constant names, so a changed
 * value silently breaks any code still using the old one.
 */
package com.valdevio.im.util;

public class IntentUtils {
    /**
     * A single fixed id: anything posted to NotificationManager under it replaces the earlier
     * posting with that id instead of adding another.
     */
    public static final int NOTIFICATION_ID = 100001;
    /**
     * Each action string carries the package prefix and must differ from every other action,
     * because a receiver registered for one string matches only that exact string.
     */
    public static final String INTENT_SESSION_CHANGE = "com.valdevio.im.INTENT_SESSION_CHANGE";
    public static final String INTENT_SESSION_ACTION = "com.valdevio.im.INTENT_SESSION_ACTION";
    public static final String INTENT_POST_CHANGE = "com.valdevio.im.INTENT_POST_CHANGE";
    public static final String INTENT_POST_CLRET = "com.valdevio.im.INTENT_POST_CLRET";

    public static final String INTENT_ACCOUNT_DATA_CHANGE = "com.valdevio.im.INTENT_ACCOUNT_DATA_CHANGE";
    public static final String INTENT_ACCOUNT_DELETE = "com.valdevio.im.INTENT_ACCOUNT_DELETE";

    public static final String INTENT_VCARD_CHANGE = "com.valdevio.im.INTENT_VCARD_CHANGE";
    public static final String INTENT_DELETE_GROUP_MESSAGE = "com.valdevio.im.INTENT_DELETE_GROUP_MESSAGE";

    public static final String INTENT_AD_CHANGE="com.valdevio.im.INTENT_AD_CHANGE";
    public static final String INTENT_HOTNEWS_CHANGE="com.valdevio.im.INTENT_HOTNEWS_CHANGE";

    //session表数据变化
    public static final String INTENT_MESSAGERECORD_STATE_CHANGE="com.valdevio.im.INTENT_MESSAGERECORD_STATE_CHANGE";
    /**
     * Extra keys grouped under the record change action above. Unlike the actions they are bare
     * names, so they only need to be unique within one Intent's extras.
     */
    public static final String KEY_MESSAGERECORD_KEYID="KEY_MESSAGERECORD_KEYID";
    public static final String KEY_MESSAGERECORD_STATE="KEY_MESSAGERECORD_STATE";

    //联系人表数据变化
    public static final String INTENT_CONTACT_CHANGE = "com.valdevio.im.INTENT_CONTACT_CHANGE";
    public static final String INTENT_CONTACT_DELETE ="com.valdevio.im.INTENT_CONTACT_DELETE";
    public static final String KEY_CONTACT_ACCOUNTID = "contact_accountid";
    public static final String KEY_CHAT_CONTACT = "char_contact";


    //消息提醒变化
    public static final String INTENT_MESSAGE_TIPS_CHANGE = "com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE";
    /**
     * The type, target id, parent id and count keys together make up one tips payload, and a
     * reader must use these same four strings.
     */
    public static final String KEY_MESSAGE_TIPS_TYPE = "message_tips_type";
    public static final String KEY_MESSAGE_TIPS_TARGETID = "message_tips_targetid";
    public static final String KEY_MESSAGE_TIPS_TARGETPARENTID = "message_tips_targetparentid";
    public static final String KEY_MESSAGE_TIPS_COUNT="message_tips_count";

    //组织变化
    public static final String INTENT_ORGZATIONRECORD_CHANGE = "com.valdevio.im.INTENT_ORGZATIONRECORD_CHANGE";


    //组织表变化
    public static final String INTENT_MYORG_CHANGE="com.valdevio.im.INTENT_MYORG_CHANGE";
    public static final String INTENT_MYORG_MSG_COUNT_CHANGE="com.valdevio.im.INTENT_MYORG_MSG_COUNT_CHANGE";

    /**
     * Short keys shared by the organization actions above; the value, not the constant name, is
     * what is written into the extras.
     */
    public static final String KEY_ORG_ID="org_id";
    public static final String KEY_ORG_MSG_COUNT="org_msg_count";



    //群组表data变化
    public static final String INTENT_GROUP_CHANGE ="com.valdevio.im.INTENT_GROUP_CHANGE";
    public static final String INTENT_GROUP_MEMBER_CHANGE="com.valdevio.im.INTENT_GROUP_MEMBER_CHANGE";
    public static final String INTENT_GROUP_KILLOF="com.valdevio.im.INTENT_GROUP_KILLOF";
    public static final String INTENT_GROUP_DISMISS="com.valdevio.im.INTENT_GROUP_DISMISS";


    //我的组织表data变化
    public static final String INTENT_MYORG_ACTIVITY_CHANGE="com.valdevio.im.INTENT_MYORG_ACTIVITY_CHANGE";
    public static final String INTENT_MYORG_ACTIVITY_ABOUNT_DATA_CHANGE="com.valdevio.im.INTENT_MYORG_ACTIVITY_ABOUNT_DATA_CHANGE";
    public static final String KEY_MYORG_ACTIVITY_LIST="org_activity_list";

    public static final String INTENT_REMOVE_FROM_GROUP = "com.valdevio.im.INTENT_REMOVE_FROM_GROUP";
    // 关注变化
    public static final String INTENT_ATTENTION_CHANGE="com.valdevio.im.INTENT_ATTENTION_CHANGE";

    public static final String KEY_HOTNEWS_LIST = "hotnews_list";

    //强制退出
    public static final String INTENT_LOGOUT="com.valdevio.im.INTENT_LOGOUT";
    public static final String INTENT_KICKEDOFF="com.valdevio.im.INTENT_KICKEDOFF";
    public static final String INTENT_LOGOUT_TYPE="com.valdevio.im.INTENT_LOGOUT_TYPE";
    public static final String KEY_NOTIPS="chat_message_notips";
    /**
     * Logout reasons are the distinct codes 0 through 4, so a comparison or switch can tell each
     * one apart. A new reason needs a value not already taken.
     */
    public static final int LOGOUT_TYPE_NORMAL=0;
    public static final int LOGOUT_TYPE_KICKOFF=1;
    public static final int LOGOUT_TYPE_NOTIPS=2;
    public static final int LOGOUT_TYPE_ERROR=3;
    public static final int LOGOUT_TYPE_MUST_UPGRADE=4;


    public static final String INTENT_GROUPRECORD_CHANGE="com.valdevio.im.INTENT_GROUPRECORD_CHANGE";//更新创建的群组ID
    public static final String INTENT_ADDFRIENDRECORD_CHANGE = "com.valdevio.im.INTENT_ADDFRIENDRECORD_CHANGE";//更新添加朋友列表

    public static final String KEY_AD_LIST = "ad_list";
    /**
     * Extra keys are matched by their exact stored string, spelling included, so editing a value
     * breaks any reader still using the old one.
     */
    public static final String KEY_GROUPID = "griupId";
    public static final String INTENT_IM_RECIVE = "com.valdevio.im.INTENT_IM_RECIVE";//新增im消息
    public static final String KEY_MESSAGE = "char_message";//im消息
    public static final String KEY_MESSAGE_STATUS = "char_message_status";//im消息发送状态
    public static final String KEY_MESSAGE_ID = "message_id";//消息主键

    public static final String INTENT_IM_SENDE_STATUS_CHANGE = "com.valdevio.im.INTENT_IM_SENDE_STATUS_CHANGE";//发送消息状态改变


    public static final String INTENT_INVALIDPROXY = "com.valdevio.im.INTENT_INVALIDPROXY";//代理失效
    //new app-version
    public static final String INTENT_NEW_APPVERSION = "com.intavlley.im.new_appversion";//含有新版本的APP
    public static final String INTENT_NEW_APPVERSION_ITEM = "com.intavlley.im.new_appversion_item";//含有新版本的APP的项

}
