/*
 * Models one conversation row in a session list. Its key is a session id built from the owning
 * account (parent) and the other party's accountId. Besides the stored fields, it keeps a message
 * counter that addCount raises and subCount lowers without going below zero, and it picks a
 * default icon from accountType the first time the icon is read. A newer copy of the same
 * conversation is merged in through load. The static factories build fixed entries for
 * organizations, message records and groups, each with a preset account id and ACCOUNTTYPE_STATIC.
 * The int constants name the values stored in accountType, type and addCountType.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.R;

import java.util.Date;

/*
 * 功能简述: 用户会话表。消息也是做为一个特殊的会话
 * 
 */
public class ImSession extends ModelBase{

	/**
	 * The key is the built session id, so changing parent or accountId also changes the key.
	 */
	@Override
	public Object getKeyFieldValue() {
		return this.getSessionId();
	}
	
	//会话标识（帐号组合）
	public String getSessionId() {
		// Built on each call rather than stored: parent "u1" and accountId "u2" give "u1_u2".
		// Because parent starts null, a session whose parent was never set gives "null_" followed
		// by the account id.
		return parent + "_" + accountId;
	}
	public void setSessionId(String value){
	}
	
	//对方的帐号ID
	private String accountId = "";
	public String getAccountId(){
		return this.accountId;
	}
	public void setAccountId(String value){
		this.accountId = value;
	}
	
	
	//最后一条消息
	private String messageId = "";
	public String getMessageId(){
		return this.messageId;
	}
	public void setMessageId(String value){
		this.messageId = value;
	}
	
	
	//会话标题
	private String title = "";
	public String getTitle(){
		return this.title;
	}
	public void setTitle(String value){
		this.title = value;
	}
	
	
	//会话内容
	private String content = "";
	public String getContent(){
		return this.content;
	}
	public void setContent(String value){
		this.content = value;
	}
	
	
	//内容类型
	private int type = 0;
	public int getType(){
		return this.type;
	}
	public void setType(int value){
		this.type = value;
	}
	
	
	//最后一条消息时间
	private Date lastDate = new Date();
	public Date getLastDate(){
		return this.lastDate;
	}
	public void setLastDate(Date value){
		this.lastDate = value;
	}
	
	
	//格式化标记
	private String tag = "";
	public String getTag(){
		return this.tag;
	}
	public void setTag(String value){
		this.tag = value;
	}
	
	
	//消息数量
	private int messageCount = 0;
	public int getMessageCount(){
		return this.messageCount;
	}
	public void setMessageCount(int count){
		this.messageCount = count;
	}
	
	
	//加载数据
	public void load(ImSession item){
		// Copies content, title, accountId, lastDate, type and tag from the other session.
		// messageCount, parent, messageId, accountType, isTop, iconRes, emputUserData and
		// addCountType keep their current values, so the counter and pin state survive a refresh.
		// Because accountId is copied but parent is not, the session id changes when the two
		// account ids differ.
		this.content = item.content;
		this.title = item.title;
		// url is taken from the other item only when this one has none, so an image address this
		// session already has is kept over the incoming one.
		if(this.url == null || this.url.isEmpty()){
			this.url = item.url;
		}
		this.accountId = item.accountId;
		this.lastDate = item.lastDate;
		this.type = item.type;
		this.tag = item.tag;
	}
	
	
	//增加消息数量
	public void addCount(){
		messageCount = messageCount + 1;
	}
	
	
	//减少消息数量
	public void subCount(){
		// Lowering from 0 gives -1, and the check below resets it to 0, so this method never
		// leaves the count negative. setMessageCount can still store any value.
		messageCount = messageCount - 1;
		if(messageCount < 0){
			messageCount = 0;
		}
	}
	
	
	//帐号类型：0 用户，1系统，2群，3通知，4组织 ，其他为新增的功能消息
	private int accountType = 0;
	public int getAccountType() {
		return accountType;
	}
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	
	
	//会话所属帐号ID
	private String parent;
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	
	
	//是否使用自身内容为准(群组在显示和设置中使用自身内容为准)
	private int emputUserData = 0;
	public int getEmputUserData() {
		return emputUserData;
	}
	public void setEmputUserData(int emputUserData) {
		this.emputUserData = emputUserData;
	}
	
	
	//是否置顶
	private boolean isTop;
	public boolean isTop() {
		return isTop;
	}
	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}
	
	
	//图片地址
	private String url = "";
	public String getUrl() {
		return this.url;
	}
	public void setUrl(String icon) {
		this.url = icon;
	}
	
	
	//内置图标
	private int iconRes = -1;
	public int getIconRes(){
		// The first call that finds iconRes negative picks a drawable from accountType and stores
		// it. Later changes to accountType therefore do not change the icon, and only setIconRes
		// with a negative value makes the next call pick again.
		if(iconRes < 0){
			switch(this.accountType){
			// Only account type 0 gets the user picture. Every other type, including
			// ACCOUNTTYPE_STATIC used by the factories below, gets the group picture.
			case ACCOUNTTYPE_USER:
				iconRes = R.drawable.default_user;
				break;
			default:
				iconRes = R.drawable.default_group;
				break;
			}
		}
		return iconRes;
	}
	public void setIconRes(int iconRes){
		this.iconRes = iconRes;
	}
	
	
	//最新清零设置，0 默认新增 1 不新增,4 清零 5 新增为输入限制 6 删除
	private int addCountType = 0; 
	public int getAddCountType(){
		return this.addCountType;
	}
	public void setAddCountType(int value){
		this.addCountType = value;
	}
	
	
	//系统缺项会话标识
	public static final String DEFAULT_KEY_SYSTEM = "00000000001";
	//新的朋友
	public static final String DEFAULT_KEY_FRIEND = "00000000002";
	//群组
	public static final String DEFAULT_KEY_GROUP = "00000000003";
	//组织
	public static final String DEFAULT_KEY_ORG = "00000000004";
	//消息
	public static final String DEFAULT_KEY_MSG = "00000000005";
	//用户数据
	public static final int ACCOUNTTYPE_USER = 0;
	/**
	 * These values fill accountType. Type 5 is not covered by the field's own note, and it is the
	 * type the three factory methods assign.
	 */
	public static final int ACCOUNTTYPE_SYSTEM = 1;
	public static final int ACCOUNTTYPE_GROUP = 2;
	public static final int ACCOUNTTYPE_NEWS = 3;
	public static final int ACCOUNTTYPE_ORGANIZATION = 4;
	public static final int ACCOUNTTYPE_STATIC = 5;
	
	public static final int LEVEL_MESSAGE = 0;
	public static final int LEVEL_ACTION = 5;
	public static final int LEVEL_ACTION_SYSTEM = 10;

	//新增好友申请
	public static final int TYPE_RECEIVE_ADDFRIEND = 1;
	//发送好友申请
	public static final int TYPE_SEND_ADDFRIEND = 2;
	//群申请
	public static final int TYPE_GROUP_FROM_APPLY = 3;
	//群邀请
	public static final int TYPE_GROUP_FROM_INVITE = 4;
	//群邀请(管理员)
	public static final int TYPE_GROUP_FROM_INVITE_ADMIN = 5;
	//普通消息
	public static final int TYPE_MESSAGE = 0;

	//消息清零
	public static final int ADDCOUNT_TYPE_CLEAR = 4;
	//新增消息
	public static final int ADDCOUNT_TYPE_ADD_ONE = 0;
	//静默
	public static final int ADDCOUNT_TYPE_NO_ADD = 1;
	//新增会话
	public static final int ADDCOUNT_TYPE_ADD_INPUT = 5;
	//删除会话
	public static final int ADDCOUNT_TYPE_DELETE = 6;
	
	//未设置
	public static final int TYPE_NONE = -1;
	//普通消息
	public static final int TYPE_ORG_NORNAL = 10;
	//推荐消息
	public static final int TYPE_ORG_MESSAGE = 11;
	//记录消息
	public static final int TYPE_ORG_RECORD = 12;
	//消息记录
	public static final int TYPE_ORG_MSGRECORD = 13;
	

    /**
     * Builds the fixed organization entry with accountId DEFAULT_KEY_ORG and type
     * ACCOUNTTYPE_STATIC, so getIconRes gives the group drawable. parent is not set here, so the
     * session id reads "null_" plus the key until setParent is called.
     */
    public static ImSession createOrgSession(){
    	ImSession item = new ImSession();
    	item.setAccountId(ImSession.DEFAULT_KEY_ORG);
    	item.setAccountType(ImSession.ACCOUNTTYPE_STATIC);
    	return item;
    }

    /**
     * Same construction as createOrgSession, but the account id is DEFAULT_KEY_MSG.
     */
    public static ImSession createMsgRecordSession(){
    	ImSession item = new ImSession();
    	item.setAccountId(ImSession.DEFAULT_KEY_MSG);
    	item.setAccountType(ImSession.ACCOUNTTYPE_STATIC);
    	return item;
    }
    
    /**
     * Same construction again, with DEFAULT_KEY_GROUP as the account id.
     */
    public static ImSession createGroupSession(){
    	ImSession item = new ImSession();
    	item.setAccountId(ImSession.DEFAULT_KEY_GROUP);
    	item.setAccountType(ImSession.ACCOUNTTYPE_STATIC);
    	return item;
    }
	
}
