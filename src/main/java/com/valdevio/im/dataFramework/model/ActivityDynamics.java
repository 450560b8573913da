/*
 * Model of one feed entry tied to an activity. It holds text content, link preview fields, a
 * position with coordinates, and numeric status and range codes. It also carries attached photos,
 * comments and votes as lists. Construction assigns a random UUID KeyId that serves as the
 * ModelBase key. The votes list is created lazily, while the photo and comment lists remain null
 * until they are set.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dataFramework.model.list.VotesList;

import java.util.UUID;

public class ActivityDynamics extends ModelBase {
    private String KeyId = "";
    private String ActivityId = "";
    private String Content = "";
    private String Type = "";
    private String UserId = "";
    private String link = "";
    /**
     * Both times are kept as strings; nothing here parses them, so their format is whatever the
     * code filling them uses.
     */
    private String RecordTime = "";
    private String UTCTime = "";
    private String Tag = "";
    /**
     * Status and Range are long codes that default to 0; this class defines no constants for them.
     */
    private long Status = 0;
    private long Range = 0;
    private String LinkTitle = "";
    private String LinkThumbnail = "";
    private String Position = "";
    /**
     * The 0.0 defaults cannot be told apart from a real coordinate at latitude 0 and longitude 0.
     */
    private double Longitude = 0.0;
    private double Latitude = 0.0;

    /**
     * Not initialized, so getPhotos and getCommentList return null until a list is set.
     */
    private AttachmentList photos;
    private CommentList commentList;
    //点赞集合
    private VotesList votesList;

    public ActivityDynamics() {
        KeyId = UUID.randomUUID().toString();
    }

    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String value) {
        KeyId = value;
    }

    public String getActivityId() {
        return ActivityId;
    }

    public void setActivityId(String value) {
        ActivityId = value;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String value) {
        Content = value;
    }

    public String getType() {
        return Type;
    }

    public void setType(String value) {
        Type = value;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String value) {
        UserId = value;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String value) {
        link = value;
    }

    public String getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(String value) {
        RecordTime = value;
    }

    public String getUTCTime() {
        return UTCTime;
    }

    public void setUTCTime(String value) {
        UTCTime = value;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String value) {
        Tag = value;
    }

    public long getStatus() {
        return Status;
    }

    public void setStatus(long value) {
        Status = value;
    }

    public long getRange() {
        return Range;
    }

    public void setRange(long value) {
        Range = value;
    }

    public String getLinkTitle() {
        return LinkTitle;
    }

    public void setLinkTitle(String value) {
        LinkTitle = value;
    }

    public String getLinkThumbnail() {
        return LinkThumbnail;
    }

    public void setLinkThumbnail(String value) {
        LinkThumbnail = value;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String value) {
        Position = value;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double value) {
        Longitude = value;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double value) {
        Latitude = value;
    }
    public AttachmentList getPhotos() {
        return photos;
    }

    public void setPhotos(AttachmentList photos) {
        this.photos = photos;
    }

    public CommentList getCommentList() {
        return commentList;
    }

    public void setCommentList(CommentList commentList) {
        this.commentList = commentList;
    }

    /**
     * Creates and stores an empty VotesList on first access, so this getter never returns null and
     * later callers share the same list. After setVotesList(null), the next call builds a new
     * empty list.
     */
    public VotesList getVotesList() {
        if(votesList==null)
            votesList = new VotesList();
        return votesList;
    }

    public void setVotesList(VotesList votesList) {
        this.votesList = votesList;
    }
}
