/*
 * Chat message list that can be sorted by time, searched by file URL or message ID, and asked for
 * the display paths of its image messages. findByUrl holds this list's monitor while it scans;
 * getById and getPictureList scan without it.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.IMChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息列表
 */
public class IMChatMessageList extends ListBase<IMChatMessage> {

    private static final long serialVersionUID = 1L;

    /**
     * 根据消息时间排序
     */
    public void sortByTime(){
        Collections.sort(this,new Comparator<IMChatMessage>(){
            @Override
            public int compare(IMChatMessage g1, IMChatMessage g2) {
                // Ascending by millisecond timestamp; Long.compare avoids the overflow that
                // subtracting two longs could cause.
                return Long.compare(g1.getMessageDate().getTime(), g2.getMessageDate().getTime());
            }
        });
    }

    /**
     * 根据Url查找
     * @param url 网络路径
     * @return 消息对象
     */
    public IMChatMessage findByUrl(String url) {
        if (url != null && !url.isEmpty()) {
            // The lock is on this list, so it only excludes other code that also synchronizes on
            // the same list object.
            synchronized (this) {
                for (IMChatMessage item : this) {
                    if (url.equals(item.getFileUrl())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取图片消息的显示路径列表
     * @return 路径列表
     */
    public String[] getPictureList() {
        List<String> list = new ArrayList<>();
        for (IMChatMessage item : this) {
            // 4 为图片消息
            if (item.getMessageType() == IMChatMessage.TYPE_MSG_IMAGE && item.getFilePath() != null && !item.getFilePath().isEmpty()) {
                // A message qualifies through its non-empty local file path, but the value added
                // comes from getShowFilePath.
                list.add(item.getShowFilePath());
            }
        }
        // Gives an empty array, not null, when no image message qualifies.
        return list.toArray(new String[0]);
    }

    /**
     * 根据主键查找消息
     * @param messageId 消息ID(主键)
     * @return 消息对象
     */
    public IMChatMessage getById(String messageId) {
        // A null or empty ID returns null without a scan; otherwise the first matching message
        // wins.
        if (messageId != null && !messageId.isEmpty()) {
            for (IMChatMessage item : this) {
                if (messageId.equals(item.getMessageId())) {
                    return item;
                }
            }
        }
        return null;
    }

}
