package com.valdevio.im.adapter;

public interface IItemShow {
    /**
     * The adapters pass this value to getDisplayImageOpt as both default images and also use it as
     * the options cache key, so items with the same value share options.
     */
    public int getDefaultIcon();

    /**
     * 获取名称信息。
     *
     * @return 返回名称信息。
     */
    public String getShowName();

    /**
     * 获取简介数据。
     *
     * @return 返回简介数据。
     */
    public String getContent();

    /**
     * 获取图像。
     *
     * @return 返回图像。
     */
    public String getIcon();

    /**
     * 获取唯一标示。
     *
     * @return 唯一标示。
     */
    public String getKeyId();

    /**
     * 是否可以删除
     *
     * @return true 可以删除
     */
    public boolean deleteable();

    /**
     * 是否禁言
     * @return true 禁言，否则获取默认或不存在的
     */
    public boolean isNoTalking();
}
