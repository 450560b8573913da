/*
 * Keeps a tip counter for one target, with a tag, a type code, a read flag and a parent id. It has
 * no KeyId field: getKeyId builds the key on each call by joining the parent id and the target id.
 * getKeyFieldValue returns that joined value, so the key changes whenever either id is set.
 */
package com.valdevio.im.dataFramework.model;

public class MessageTips extends ModelBase {

    /**
     * 产品评论
     */
    public static final int TYPE_PRODUCT_COMMENT = 0;

    /**
     * 社交评论
     */
    public static final int TYPE_SOCIAL_COMMENT = 1;

    private String TargetId = "";// 目标Id
    private int TipsCount = 0;// 提示数量
    private String Tag = "";// 标记
    /**
     * Type starts at TYPE_PRODUCT_COMMENT (0). setType stores any int unchecked, so values other
     * than the two declared constants can be kept.
     */
    private int Type = TYPE_PRODUCT_COMMENT;// 类型(0=商品动态,1=社交动态)
    private String parendId = "";// 记录父记录id

    private String TargetParentId = "";

    /**
     * IsReaded has no initializer, so it starts at 0 until setIsReaded is called.
     */
    private int IsReaded;

    /**
     * The two parts are joined with no separator, so different pairs can give the same key. For
     * example, parendId "ab" with TargetId "c" and parendId "a" with TargetId "bc" both yield
     * "abc".
     */
    public String getKeyId() {
        return parendId + TargetId;
    }

    @Override
    public Object getKeyFieldValue() {
        return this.getKeyId();
    }

    /**
     * 目标Id，
     *
     * @return TargetId
     */
    public String getTargetId() {
        return this.TargetId;
    }

    /**
     * 目标Id
     *
     * @param value TargetId
     */
    public void setTargetId(String value) {
        this.TargetId = value;
    }

    /**
     * 提示数量
     *
     * @return TipsCount
     */
    public int getTipsCount() {
        return this.TipsCount;
    }

    /**
     * 提示数量
     *
     * @param value TipsCount
     */
    public void setTipsCount(int value) {
        this.TipsCount = value;
    }

    /**
     * 标记
     *
     * @return Tag
     */
    public String getTag() {
        return this.Tag;
    }

    /**
     * 标记
     *
     * @param value Tag
     */
    public void setTag(String value) {
        this.Tag = value;
    }


    /**
     * 类型(0=商品动态,1=社交动态)
     *
     * @return
     */
    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    /**
     * 记录父记录id
     *
     * @return
     */
    public String getParendId() {
        return parendId;
    }

    public void setParendId(String parendId) {
        this.parendId = parendId;
    }

    public String getTargetParentId() {
        return TargetParentId;
    }

    public void setTargetParentId(String targetParentId) {
        TargetParentId = targetParentId;
    }

    public int getIsReaded() {
        return IsReaded;
    }

    public void setIsReaded(int isReaded) {
        IsReaded = isReaded;
    }
}
