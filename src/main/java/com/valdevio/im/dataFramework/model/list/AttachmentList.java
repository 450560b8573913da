/*
 * List of Attachment items that can drop the first item with a given key and export every item's
 * display file, in list order, as an array.
 */
package com.valdevio.im.dataFramework.model.list;

import com.valdevio.im.dataFramework.model.Attachment;

/**
 * 附件列表
 */
public class AttachmentList extends ListBase<Attachment> {

    private static final long serialVersionUID = 1L;

    /**
     * 根据主键ID移除
     * @param keyId 主键ID
     */
    public void removeByKeyId(String keyId) {
        // A null or empty key leaves the list unchanged.
        if (keyId != null && !keyId.isEmpty()) {
            for (Attachment item : this) {
                if (keyId.equals(item.getKeyId())) {
                    // The break ends the for-each loop right away, because continuing its iterator
                    // after a removal would throw ConcurrentModificationException.
                    this.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * 获取网络路径列表
     * @return 网络路径列表
     */
    public String[] getUrls() {
        String[] urls = new String[this.size()];
        for (int i = 0; i < this.size(); i++) {
            urls[i] = this.get(i).getShowFile();
        }
        return urls;
    }
}
