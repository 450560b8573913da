/*
 * Represents one chat message: its ids, type, read and transfer states, attached file, sender and
 * date, plus transient UI state such as the playing flag, a tag and a list-position flag. Three
 * constructors cover a fresh message, a message of a given type and direction, and an incoming
 * message. Three getters compute their result on first call and cache it: getFileType from fileExt
 * and messageType, getShowFilePath from filePath through ImageLoadUtils, and getExtendData by
 * parsing userData. messageType, filePath and userData should therefore be set before those
 * getters are first used; fileExt is exempt because setFileExt resets the cache. clone makes a
 * shallow field copy.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.MessageEntity.ChatMessageUserData;
import com.valdevio.im.util.MessageEntity.UserDataItem;

import java.util.Date;
import java.util.UUID;

/**
 * 消息实体
 */
public class IMChatMessage extends ModelBase implements Cloneable {
	
	public static final String PICTURE_EXT = "jpg" ;
    public static final String SOUND_EXT = "amr" ;

    public static final int TYPE_MSG_TEXT = 1;// 文本
    public static final int TYPE_MSG_FILE = 2;// 文件
    public static final int TYPE_MSG_VOICE = 3;// 语音
    public static final int TYPE_MSG_IMAGE = 4;// 图片
    public static final int TYPE_MSG_CARD = 5;// 个人名片
    public static final int TYPE_MSG_ORGCARD = 6;// 企业名片。
    public static final int TYPE_MSG_TOP_MESSAGE = 7;// 发现顶
    public static final int TYPE_MSG_SYSTEM_MESSAGE = 8;// 系统消息
    public static final int TYPE_MSG_PRODUCT = 9;// 产品
    public static final int TYPE_MSG_ORDER = 10;// 订单
    public static final int TYPE_MSG_ACTIVITY = 11;// 活动
    public static final int TYPE_MSG_LINK = 12;// 链接。
    public static final int TYPE_MSG_APPMSG = 13;// 应用消息
    public static final int TYPE_MSG_INFORMATION = 14;// 资讯

    public static final int STATE_READED = 1; // 已读
    public static final int STATE_UNREAD = 0; // 未读

    public static final int STATE_IM_SENDING = 0;// 发送中
    public static final int STATE_IM_SEND_SUCCESS = 1;// 发送成功
    public static final int STATE_IM_SEND_FAILED = 2;// 发送失败
    public static final int STATE_IM_RECEIVEED = 3;// 接收
    public static final int STATE_IM_DOWNLOADED = 4;// 已下载
    public static final int STATE_IM_DOWNLOAD_ERROR = 5;// 下载失败
    public static final int SENDTIME_SEND = 0; // 发送方
    public static final int SENDTIME_RECEIVE = 1; // 接收方

    public static final int FILE_TYPE_PIC = 0 ; //图片
    public static final int FILE_TYPE_AMR = 1 ; //语音
    public static final int FILE_TYPE_OTHER = 2 ; //其他

    private String messageId = "";

    private String sessionId;

    private int messageType;

    private String fileUrl;

    private String userData;

    /**
     * isRead is 0 (STATE_UNREAD) after the no-arg constructor; the other two constructors set
     * STATE_READED.
     */
    private int isRead;

    private String messageContent;

    private String fileExt;
    
    private String filePath;
    
    private String showFilePath;

    private long duration;

    private int imState;

    private String sender;

    private Date messageDate;

    private String parent;
    
    private boolean groupMessage;

    private int sendType;
    
    /**
     * Transient fields are skipped by Java serialization, so the playing state, tag, extendData
     * and fristItem come back as defaults after a serialize round trip. extendData is then rebuilt
     * lazily by getExtendData.
     */
    private transient boolean isPlaying = false ;
    
    private transient Object tag ;
    
    private transient Object extendData ;
    
    private transient boolean fristItem ;
    
    /**
     * -1 marks the file type as not yet computed; getFileType fills it in and setFileExt puts it
     * back to -1.
     */
    private int fileType = -1 ;
    
    
    /**
     * Gives a new message a random UUID id and the current time. All the state ints stay 0, so
     * imState equals STATE_IM_SENDING, sendType equals SENDTIME_SEND and isRead equals
     * STATE_UNREAD.
     */
    public IMChatMessage() {
        this.messageId = UUID.randomUUID().toString();
        this.messageDate = new Date() ;
    }

    /**
     * Stores direction in imState, marks the message read and stamps the current time. messageId
     * keeps its initial value, so call setMessageId when this message needs its own key.
     */
    public IMChatMessage(int messageType,int direction,String sessionId) {
        this.messageDate = new Date() ;
        this.setSessionId(sessionId);
        setIsRead(STATE_READED);
        this.messageDate = new Date() ;
        this.setImState(direction);
        this.setMessageType(messageType);
    }

    /**
     * Builds a received message from a given id and sender: it is marked read, imState is
     * STATE_IM_RECEIVEED and the date is now. sendType is not set here and stays SENDTIME_SEND, so
     * isSend returns true unless setSendType(SENDTIME_RECEIVE) follows.
     */
    public IMChatMessage(String messageId,int messageType,String sessionId,String from) {
    	this.setMessageId(messageId);
        this.messageDate = new Date() ;
        this.setSessionId(sessionId);
        setIsRead(STATE_READED);
        this.setSender(from) ;
        this.setImState(IMChatMessage.STATE_IM_RECEIVEED);
        this.setMessageType(messageType);
    }
    
    /**
     * Never returns null: a null messageId becomes an empty string.
     */
    @Override
    public Object getKeyFieldValue() {
        return messageId == null ? "":messageId ;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String value) {
        this.messageId = value;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String value) {
        this.sessionId = value;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int value) {
        this.messageType = value;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String value) {
        this.sender = value;
    }

    /**
     * Returns the int isRead widened to long. isReaded compares against STATE_READED only, so any
     * value other than 1 reads as unread.
     */
    public long getIsRead() {
        return isRead;
    }

    public boolean isReaded(){
        return this.isRead == STATE_READED ;
    }
    
    public void setReaded(boolean value){
    	if(value)
    		this.isRead = STATE_READED ;
    	else
    		this.isRead = STATE_UNREAD ;
    }
    
    public void setIsRead(int value) {
        this.isRead = value;
    }

    public int getImState() {
        return imState;
    }

    public void setImState(int value) {
        this.imState = value;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String value) {
        this.userData = value;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String value) {
        this.messageContent = value;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String value) {
        this.fileUrl = value;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String value) {
        // Lower-casing lets getFileType's exact equality checks match "JPG" or "AMR" as well.
        if(value != null)
        	this.fileExt = value.toLowerCase();
        else
        	this.fileExt = value ;
        // Clearing the cache here keeps getFileType in step with the new extension; setMessageType
        // does no such reset.
        this.fileType = -1 ;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long value) {
        this.duration = value;
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(Date value) {
        this.messageDate = value;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    /**
     * Example: a TYPE_MSG_TEXT message with fileExt "amr" is first set to FILE_TYPE_OTHER, then
     * overwritten to FILE_TYPE_AMR. A null fileExt matches neither extension and ends as
     * FILE_TYPE_OTHER. The result is cached in fileType, so a later setMessageType call keeps the
     * old answer.
     */
    public int getFileType(){
    	// The checks run in order and later ones win: any message whose extension is jpg counts as
    	// a picture, even when its type is not TYPE_MSG_FILE. A file message with any other
    	// extension counts as other.
    	if(fileType < 0){
            if(this.messageType != TYPE_MSG_FILE) {
                fileType = FILE_TYPE_OTHER ;
            }
            if (PICTURE_EXT.equals(fileExt)) {
                fileType = FILE_TYPE_PIC ;
            }
            if (SOUND_EXT.equals(fileExt)) {
                fileType = FILE_TYPE_AMR ;
            }
            if (fileType < 0) {
                fileType = FILE_TYPE_OTHER ;
            }
        }
    	return fileType ;
    }

    
	public boolean isGroupMessage() {
		return groupMessage;
	}

	public void setGroupMessage(boolean groupMessage) {
		this.groupMessage = groupMessage;
	}

	/**
	 * 是否在播放中
	 * @return
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	/**
	 * 判断是否为发送方
	 * @return
	 */
	public boolean isSend(){
		// sendType defaults to 0, so a message counts as sent until setSendType stores another
		// value.
		return this.sendType == SENDTIME_SEND ;
	}

    /**
     * Object.clone copies fields shallowly, so the copy shares messageDate, tag and extendData
     * objects with the original. If CloneNotSupportedException is caught, its stack trace is
     * printed and null is returned.
     */
    @Override
    public IMChatMessage clone() {
        IMChatMessage item = null ;
        try {
           item = (IMChatMessage)super.clone() ;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item ;
    }

	/**
	 * Converts filePath through ImageLoadUtils once and caches the result. A later setFilePath
	 * does not clear showFilePath, so set the path before the first call. A null result is not
	 * cached and is tried again on the next call.
	 */
	public String getShowFilePath() {
		if(showFilePath == null){
			showFilePath = ImageLoadUtils.getShowUri(getFilePath()) ;
		}
		return showFilePath;
	}
	
	/**
	 * Parses only while extendData is still null and userData is non-empty, and keeps the result
	 * only when the parsed action is "chatmessage". Example: such userData yields a
	 * ChatMessageUserData filled by getUserData and cached. For any other action this returns null
	 * and parses again on every call.
	 */
	public Object getExtendData(){
		if(this.extendData == null && this.userData != null && !this.userData.isEmpty()){
			UserDataItem userDataItem = new UserDataItem(this.userData) ;
			if("chatmessage".equals(userDataItem.getAction())){
				ChatMessageUserData chatMessageUserData = new ChatMessageUserData() ;
				userDataItem.getUserData(chatMessageUserData) ;
				this.extendData = chatMessageUserData ;
			}
		}
		return this.extendData ;
	}

	public boolean isFristItem() {
		return fristItem;
	}

	public void setFristItem(boolean fristItem) {
		this.fristItem = fristItem;
	}
}
