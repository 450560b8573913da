package com.valdevio.im.adapter;

/**
 * 用途：支持字母拼音排序相关的显示名称
 *
 */
public interface IPinyinSort {
    /**
     * 获取用于显示的名称
     * @return
     */
    public String getShowName();

    /**
     * 获取用于信息显示的头部字母
     * @return
     */
    public String getSortLetter();

    /**
     * 设置用于信息显示的头部字母
     */
    public void setSortLetter(String value);

    /**
     * 获取用于信息显示的头部字符
     * @return
     */
    public String getSortHead();
    /**
     * 设置用于信息显示的头部字符
     */
    public void setSortHead(String value);

    /**
     * 获取排序使用的的拼音字符
     * @return
     */
    public char getSortChar();

    /**
     * 设置拼音字符
     * @param value
     */
    public void setSortChar(char value);
}
