/*
 * Holds one post in a feed, with its text, a link with title and thumbnail, location, vote count,
 * status, author, dates, an object id, a UTC time and the poster's name and head image. Images are
 * kept as two parallel comma-separated strings, PostImages for full URLs and PostThumbnails for
 * thumbnails, and the index helpers split them on every call. Reviews, votes and pictures are list
 * objects that the constructor creates empty, and getSmallIcon derives a small head image from
 * UserHead once and keeps it.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.ReviewList;
import com.valdevio.im.dataFramework.model.list.VotesList;

import java.util.UUID;

public class Post extends ModelBase {

	/**
	 * Values for PostType; the constructor starts it at TYPE_NORMAL.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_LINK = 1;
	public static final int TYPE_PRODUCT = 2;
	public static final int TYPE_ACTIVITY = 3;
	public static final int TYPE_ORG = 4;
	public static final int TYPE_USER = 5;
	public static final int TYPE_INFORNATION = 6;
	public static final int TYPE_APPMSG = 7;
	public static final int TYPE_SERVICEPRODUCT = 8;
	public static final int TYPE_TIEBA = 9; //贴吧 朋友圈

	public static final int STATE_FRIEND = 0;//朋友
	public static final int STATE_PUBLIC = 1;//公开
	public static final int STATE_OWNER = 2;//仅自己

	private int PostType;
	private String KeyId;
	private String PostInfo;
	private String PostImages;
	private String PostThumbnails;
	private String PostUrl;
	private String PostUrlTitle;
	private String PostUrlThumbnail;
	private int Votes;
	private String Position;
	private double Longitude;
	private double Latitude;
	private int Status;
	private String Author;
	private String Deleted;
	private String AddBy;
	private String AddDate;
	private String ObjectId;
	private long UTCTime;
	private ReviewList ReviewList;
	private VotesList VotesList;
	private String UserName;
	private String UserHead;
	/**
	 * Stays null until getSmallIcon fills it or setSmallIcon sets it; a null value is what makes
	 * getSmallIcon derive it.
	 */
	private String SmallIcon;
	
	private AttachmentList PictureList;
	
	

	public ReviewList getReviewList() {
		return ReviewList;
	}

	public void setReviewList(ReviewList reviewList) {
		ReviewList = reviewList;
	}

	public VotesList getVotesList() {
		return VotesList;
	}

	public void setVotesList(VotesList votesList) {
		VotesList = votesList;
	}

	public Post()
	{
		// Strings start empty so the image helpers and isMyPost can call methods on them without a
		// null check; UserName, UserHead and SmallIcon are left null.
		KeyId=PostInfo=PostImages=PostUrl=PostUrlTitle=PostUrlThumbnail=PostThumbnails=this.Position=this.Author=this.Deleted=this.AddBy=this.AddDate=ObjectId="";
		KeyId = UUID.randomUUID().toString();
		Votes=Status=0;
		VotesList=new VotesList();
		ReviewList=new ReviewList();
		PictureList = new AttachmentList();
		PostType=TYPE_NORMAL;
		Longitude = Latitude = 0.0;
		UTCTime = 0;
	}
	
	@Override
	public Object getKeyFieldValue() {
		return this.KeyId;
	}	
	
	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String value) {
		KeyId = value;
	}

	public String getPostInfo() {
		return PostInfo;
	}

	public void setPostInfo(String value) {
		PostInfo = value;
	}

	public String getPostImages() {
		return PostImages;
	}

	public void setPostImages(String value) {
		PostImages = value;
	}

	public String getPostThumbnails() {
		return PostThumbnails;
	}

	public void setPostThumbnails(String value) {
		this.PostThumbnails = value;
	}

	public String getPostUrl() {
		return this.PostUrl;
	}

	public void setPostUrl(String value) {
		this.PostUrl = value;
	}

	public String getPostUrlTitle() {
		return PostUrlTitle;
	}

	public void setPostUrlTitle(String value) {
		this.PostUrlTitle = value;
	}

	public String getPostUrlThumbnail() {
		return PostUrlThumbnail;
	}

	public void setPostUrlThumbnail(String value) {
		PostUrlThumbnail = value;
	}

	/**
	 * Returns the int vote count widened to long.
	 */
	public long getVotes() {
		return this.Votes;
	}

	public void setVotes(int votes) {
		this.Votes = votes;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String value) {
		Position = value;
	}

	public double getLongitude() {
		return this.Longitude;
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

	public int getStatus() {
		return Status;
	}

	public void setStatus(int value) {
		Status = value;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String value) {
		Author = value;
	}

	public String getDeleted() {
		return this.Deleted;
	}

	public void setDeleted(String value) {
		Deleted = value;
	}

	public String getAddBy() {
		return AddBy;
	}

	public void setAddBy(String value) {
		this.AddBy = value;
	}

	public String getAddDate() {
		return AddDate;
	}

	public void setAddDate(String value) {
		this.AddDate = value;
	}

	/**
	 * Counts the entries in PostImages: "a.jpg,b.jpg" gives 2 and an empty string gives 0. Java's
	 * split drops trailing empty strings, so "a.jpg," gives 1.
	 */
	public int getImageSize() {
		if (this.getPostImages().isEmpty()) {
			return 0;
		}
		String[] parts = this.getPostImages().split(",");
		return parts.length;
	}

	public String getImageUrl(int index) {
		// Valid indexes run from 0 to getImageSize() - 1; anything else, including every index
		// when there are no images, gives an empty string.
		if (index < 0 || index > (this.getImageSize() - 1)) {
			return "";
		}
		String[] parts = this.getPostImages().split(",");
		return parts[index];
	}

	public String getThumbnailUrl(int index) {
		// The bound comes from the number of full-size images, so each thumbnail is read by the
		// same index as its image in PostImages.
		if (index < 0 || index > (this.getImageSize() - 1)) {
			return "";
		}
		String[] parts = this.getPostThumbnails().split(",");
		return parts[index];
	}

	public String[] getImages() {
		// Returns the thumbnail entries, not the full-size URLs; an empty PostThumbnails gives an
		// array holding one empty string.
		String[] parts = this.getPostThumbnails().split(",");
		return parts;
	}

	public boolean isMyPost(String userName){
		// Compares the author field with the given name exactly, case included.
		if(this.getAuthor().equals(userName)){
			return true;
		}
		return false;
	}
	
	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserHead() {
		return UserHead;
	}

	public void setUserHead(String userHead) {
		UserHead = userHead;
	}

	public String getSmallIcon() {
		// Only null starts the derivation; an empty UserHead stores "", which stops later calls
		// from retrying even if UserHead is set afterwards.
		if(SmallIcon == null){
			if(UserHead != null&&!UserHead.isEmpty()){
				SmallIcon = createSmallIcon(UserHead);
			}else{
				SmallIcon = "";
			}
		}
		return SmallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		SmallIcon = smallIcon;
	}

	public AttachmentList getPictureList() {
		return PictureList;
	}

	public void setPictureList(AttachmentList pictureList) {
		PictureList = pictureList;
	}

	public long getUTCTime() {
		return UTCTime;
	}

	public void setUTCTime(long UTCTime) {
		this.UTCTime = UTCTime;
	}

	public String getObjectId() {
		return ObjectId;
	}

	public void setObjectId(String objectId) {
		ObjectId = objectId;
	}

	public int getPostType() {
		return PostType;
	}

	public void setPostType(int postType) {
		PostType = postType;
	}
}
