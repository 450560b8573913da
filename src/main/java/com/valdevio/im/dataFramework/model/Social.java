/*
 * Models a social post or reply with author and target, timestamps, flags, nested reply lists,
 * attachments and view state such as a tag, a new-message count and rights. Several getters build
 * derived values lazily and cache them: showList copies Photos into a list of IPicture, the two
 * Date getters wrap the millisecond timestamps, and getRight creates a default TiebaRight. The
 * matching setters clear those caches, so timestamps and photos should change through the setters.
 * clone makes a shallow copy.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.SocialAttachmentList;
import com.valdevio.im.dataFramework.model.list.SocialList;
import com.valdevio.im.widget.attachment.IPicture;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Social extends ModelBase implements IComment, Cloneable {

    public static final int STATE_NORMAL = 0; //文章显示（默认）

    public static final int STATE_FROZEN = 1; //文章不显示

    public static final int STATE_FINISH = 2; //文章已解决

    private String KeyId = "";

    public Social() {
        this.createKeyId();
    }

    @Override
    public Object getKeyFieldValue() {
        return this.KeyId;
    }

    /**
     * Public, so a copy made by clone, which keeps the same key, can be given a fresh random UUID.
     */
    public void createKeyId() {
        this.KeyId = UUID.randomUUID().toString();
    }

    public String getKeyId() {
        return this.KeyId;
    }

    public void setKeyId(String value) {
        this.KeyId = value;
    }

    private String FromTopic = "";
    public String getFromTopic() {
        return this.FromTopic;
    }

    public void setFromTopic(String value) {
        this.FromTopic = value;
    }

    private String UserId = "";
    @Override
    public String getUserId() {
        return this.UserId;
    }

    public void setUserId(String value) {
        this.UserId = value;
    }

    private String ToId = "";
    public String getToId() {
        return this.ToId;
    }

    public void setToId(String value) {
        this.ToId = value;
    }

    private long CreateTime = 0L;
    public long getCreateTime() {
        return this.CreateTime;
    }

    public void setCreateTime(long value) {
        // Clearing CreateTimeDate makes the next getCreateTimeDate rebuild the Date from this
        // value; without it the old cached date would be returned.
        this.CreateTime = value;
        this.CreateTimeDate = null;
    }

    private long UpdateTime = 0L;
    public long getUpdateTime() {
        return this.UpdateTime;
    }

    public void setUpdateTime(long value) {
        // Same reason as setCreateTime: dropping the cached Date forces getUpdateTimeDate to
        // rebuild it from the new value.
        this.UpdateTime = value;
        this.UpdateTimeDate = null;
    }

    private String Contents = "";
    public String getContents() {
        return this.Contents;
    }

    public void setContents(String value) {
        this.Contents = value;
    }

    /**
     * The flag fields are stored as int and widened to long by their getters, while the setters
     * take int.
     */
    private int HasPhoto = 0;
    public long getHasPhoto() {
        return this.HasPhoto;
    }

    public void setHasPhoto(int value) {
        this.HasPhoto = value;
    }

    private int HasFile = 0;
    public long getHasFile() {
        return this.HasFile;
    }

    public void setHasFile(int value) {
        this.HasFile = value;
    }

    private int IsMain = 0;
    public long getIsMain() {
        return this.IsMain;
    }

    public void setIsMain(int value) {
        this.IsMain = value;
    }

    private int IsTop = 0;
    public long getIsTop() {
        return this.IsTop;
    }

    public void setIsTop(int value) {
        this.IsTop = value;
    }

    private int State = 0;
    public long getState() {
        return this.State;
    }

    public void setState(int value) {
        this.State = value;
    }

    private int Sort = 0;
    public long getSort() {
        return this.Sort;
    }

    public void setSort(int value) {
        this.Sort = value;
    }

    private String SocialId = "";
    public String getSocialId() {
        return this.SocialId;
    }

    public void setSocialId(String value) {
        this.SocialId = value;
    }

    private long TopicType = 0;
    public long getTopicType() {
        return this.TopicType;
    }

    public void setTopicType(long value) {
        this.TopicType = value;
    }

    private String UserName = "";
    @Override
    public String getUserName() {
        return UserName;
    }

    public void setUserName(String value) {
        this.UserName = value;
    }

    private String UserHead = "";
    public String getUserHead() {
        return UserHead;
    }

    public void setUserHead(String value) {
        this.UserHead = value;
    }

    /**
     * SubCount is stored on its own and is not derived from the size of SubList.
     */
    private int SubCount = 0;
    public int getSubCount() {
        return SubCount;
    }

    public void setSubCount(int value) {
        this.SubCount = value;
    }

    /**
     * SubList and ContinueList are both SocialList and stay null until they are set.
     */
    private SocialList SubList;

    public SocialList getSubList() {
        return SubList;
    }

    public void setSubList(SocialList subList) {
        SubList = subList;
    }

    private SocialAttachmentList Photos;

    public SocialAttachmentList getPhotos() {
        return Photos;
    }

    private List<IPicture> showList;

    public List<IPicture> getShowList() {
        // Built only on the first call that finds Photos present; with Photos null it returns null
        // rather than an empty list. The result is a separate ArrayList holding the same
        // attachment objects, kept until setPhotos resets it, so items added to Photos afterwards
        // do not appear.
        if (this.showList == null && this.Photos != null) {
            this.showList = new ArrayList<>();
            for (int i = 0; i < this.Photos.size(); i++) {
                this.showList.add(this.Photos.get(i));
            }
        }
        return this.showList;
    }

    public void setPhotos(SocialAttachmentList photos) {
        Photos = photos;
        // Dropping the cached list makes getShowList copy the new attachments on its next call.
        this.showList = null;
    }

    private SocialAttachmentList Files;

    public SocialAttachmentList getFiles() {
        return Files;
    }

    public void setFiles(SocialAttachmentList files) {
        Files = files;
    }

    private Date UpdateTimeDate;

    public Date getUpdateTimeDate() {
        if (this.UpdateTimeDate == null) {
            // Example: with UpdateTime left at its default of 0, this builds the Date at the
            // epoch, never null.
            this.UpdateTimeDate = new Date(this.UpdateTime);
        }

        return this.UpdateTimeDate;
    }

    private Date CreateTimeDate;

    public Date getCreateTimeDate() {
        if (this.CreateTimeDate == null) {
            this.CreateTimeDate = new Date(this.CreateTime);
        }

        return this.CreateTimeDate;
    }

    /**
     * Starts at 2 rather than 0, and this class only stores it.
     */
    private int showCount = 2;

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    private SocialAttachmentList VoiceList;

    public SocialAttachmentList getVoiceList() {
        return VoiceList;
    }

    public void setVoiceList(SocialAttachmentList voiceList) {
        VoiceList = voiceList;
    }

    private SocialList ContinueList;

    public SocialList getContinueList() {
        return ContinueList;
    }

    public void setContinueList(SocialList continueList) {
        ContinueList = continueList;
    }

    private String ToUserId = "";

    public String getToUserId() {
        return ToUserId;
    }

    public void setToUserId(String toUserId) {
        ToUserId = toUserId;
    }

    private int ShowLevel = 0;

    public int getShowLevel() {
        return ShowLevel;
    }

    public void setShowLevel(int showLevel) {
        ShowLevel = showLevel;
    }

    private int IsMainContinue = 0;

    public int getIsMainContinue() {
        return IsMainContinue;
    }

    public void setIsMainContinue(int isMainContinue) {
        IsMainContinue = isMainContinue;
    }

    private int HasVoice = 0;

    public int getHasVoice() {
        return HasVoice;
    }

    public void setHasVoice(int hasVoice) {
        HasVoice = hasVoice;
    }

    private String ToUserName = "";

    public String getToUserName() {
        return ToUserName;
    }

    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }

    /**
     * Free slot for any object a caller wants to attach; the class itself never reads it.
     */
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String getContent() {
        return this.Contents;
    }

    @Override
    public Social clone() {
        // super.clone copies fields one by one, so the copy shares the key, lists, attachments,
        // cached dates and TiebaRight with this post, and a change made to a shared list through
        // either object shows in both. On CloneNotSupportedException the stack trace is printed
        // and null is returned.
        Social item = null;
        try {
            item = (Social) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * isNew and newMsgCount are view state with no link to the stored fields; they default to
     * false and 0.
     */
    private boolean isNew = false;
    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    private int newMsgCount = 0;
    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    private TiebaRight Right;
    public TiebaRight getRight() {
        // Created on first access, so this never returns null; after setRight(null), the next call
        // creates a fresh default again.
        if (this.Right == null) {
            this.Right = new TiebaRight();
        }

        return Right;
    }

    public void setRight(TiebaRight right) {
        Right = right;
    }
}
