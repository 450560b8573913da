package com.valdevio.im.util.dataLoader;

/**
 * 一个供DataLoader显示的接口
 */
public interface ITextShow {
    /**
     * 获取显示的名称
     * @return
     */
    public String getShowName();
}
