/*
 * Links a list's positions to letter sections, so a side letter bar can look up sections and
 * scroll the list.
 */
package com.valdevio.im.widget.pulltorefresh;

public abstract interface ILetterSideBarSelect {
    // 根据ListView的当前位置获取分类的首字母的Char ascii值
    public int getSectionForPosition(int position);

    // 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
    public int getPositionForSection(int sectionIndex);

    //根据位置让ListView去滚顶章
    public void setSelection(int position);

}
