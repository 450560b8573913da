/*
 * Carries one product listing with descriptive strings, service contact fields, attached photos,
 * comments, followers and vote counts. Both constructors end in the one-argument form, which
 * stores the given key (empty for the no-argument form) and creates an empty photo list. getIcon
 * falls back to a thumbnail of the first photo when no icon was set and keeps it in Icon. clone
 * copies fields shallowly, so the list fields are shared between copies.
 */
package com.valdevio.im.dataFramework.model;

import android.text.TextUtils;

import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dataFramework.model.list.ImAccountList;

public class VCardProduct extends ModelBase implements Cloneable {
    @Override
    public Object getKeyFieldValue() {
        return KeyId;
    }

    private String KeyId = "";
    public String getKeyId(){
        return KeyId;
    }
    public void setKeyId(String value){
        KeyId = value;
    }
    private String UserId = "";
    public String getUserId(){
        return UserId;
    }
    public void setUserId(String value){
        UserId = value;
    }
    private String Name = "";
    public String getName(){
        return Name;
    }
    public void setName(String value){
        Name = value;
    }
    private String ProductDesc = "";
    public String getProductDesc(){
        return ProductDesc;
    }
    public void setProductDesc(String value){
        ProductDesc = value;
    }
    private String RecordDate = "";
    public String getRecordDate(){
        return RecordDate;
    }
    public void setRecordDate(String value){
        RecordDate = value;
    }

    /**
     * Stores the given key as is, with no UUID fallback, so new VCardProduct() has an empty KeyId.
     */
    public VCardProduct(String keyId){
        KeyId = keyId;
        photos = new AttachmentList();
    }

    public VCardProduct(){
        this("");
    }

    private String ProductType = "";
    /**
     * Starts as an empty list created by the constructor. setPhotos may replace it, including with
     * null, which is why getIcon checks for null.
     */
    private AttachmentList photos;
    public AttachmentList getPhotos(){
        return photos;
    }
    public void setPhotos(AttachmentList photos){
        this.photos = photos;
    }


    public String getProductType() {
        return ProductType;
    }

    public void setProductType(String productType) {
        this.ProductType = productType;
    }

    /**
     * Object.clone copies the references to photos, CommentList and AttentionUserList, so changing
     * those lists through the copy also changes the original. If the copy fails, a fresh empty
     * product is returned instead.
     */
    @Override
    public VCardProduct clone() {
        VCardProduct newItem = null;
        try {
            newItem = (VCardProduct) super.clone();
        }catch (Exception ex){
            ex.printStackTrace();
            newItem = new VCardProduct();
        }
        return newItem;
    }

    /**
     * Stored as an int; checkIsPass treats only the value 1 as true.
     */
    private int IsPass = 0;

    public int getIsPass() {
        return IsPass;
    }

    public boolean checkIsPass(){
        return IsPass==1;
    }

    public void setIsPass(int isPass) {
        IsPass = isPass;
    }

    private String Company = "";
    public String getCompany(){
        return Company;
    }
    public void setCompany(String company){
        this.Company = company;
    }

    private String UserName = "";
    public String getUserName(){
        return UserName;
    }
    public void setUserName(String userName){
        this.UserName = userName;
    }

    private String Area = "";
    public String getArea(){
        return Area;
    }
    public void setArea(String area){
        this.Area = area;
    }

    private String ServiceAccount = "";

    public String getServiceAccount() {
        return ServiceAccount;
    }

    public void setServiceAccount(String serviceAccount) {
        this.ServiceAccount = serviceAccount;
    }

    private String ServiceTel = "";

    public String getServiceTel() {
        return ServiceTel;
    }

    public void setServiceTel(String setviceTel) {
        this.ServiceTel = setviceTel;
    }

    private String ServiceUserName = "";

    public String getServiceUserName() {
        return ServiceUserName;
    }

    public void setServiceUserName(String serviceUserName) {
        this.ServiceUserName = serviceUserName;
    }

    /**
     * Stays empty until setIcon is called or getIcon fills it from the photos.
     */
    private String Icon = "";
    /**
     * When Icon is empty and there is at least one photo, stores getShowFile150 of the first photo
     * into Icon. Later calls return that stored value even if the photo list changes. Setting an
     * empty icon clears it, so the next call derives it again.
     */
    public String getIcon(){
        if(TextUtils.isEmpty(Icon)&&photos!=null&&photos.size()>0){
            Icon = photos.get(0).getShowFile150();
        }
        return Icon;
    }
    public void setIcon(String icon){
        this.Icon = icon;
    }

    /**
     * Null until set; unlike photos, no constructor creates a comment list.
     */
    private CommentList CommentList;
    public CommentList getCommentList(){
        return CommentList;
    }
    public void setCommentList(CommentList commentList){
        CommentList = commentList;
    }

    private boolean spread = false;

    private int AttentionCount = 0;
    public int getAttentionCount(){
        return AttentionCount;
    }
    public void setAttentionCount(int attentionCount){
        AttentionCount = attentionCount;
    }

    /**
     * Null until setAttentionUserList is called; AttentionCount is kept separately and is not
     * taken from this list's size.
     */
    private ImAccountList AttentionUserList;

    public ImAccountList getAttentionUserList() {
        return AttentionUserList;
    }

    public void setAttentionUserList(ImAccountList attentionUserList) {
        AttentionUserList = attentionUserList;
    }

    private int IsVote = 0;
    public int getIsVote(){
        return  IsVote;
    }

    public void setIsVote(int isVote){
        IsVote = isVote;
    }

    /**
     * Only an IsVote of 1 reads as voted.
     */
    public boolean checkIsVote(){
        return IsVote==1;
    }

    private int VoteCount = 0;
    public int getVoteCount(){
        return  VoteCount;
    }

    public void setVoteCount(int voteCount){
        VoteCount = voteCount;
    }

    /**
     * Has no initializer, so Java's int default of 0 applies.
     */
    private int messageCount;
    public int getMessageCount(){
        return messageCount;
    }
    public void setMessageCount(int msc){
        messageCount = msc;
    }
}
