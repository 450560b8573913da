/*
 * Wraps a single SocialAttachment as the item of a ResultEx; it is null until setItem assigns one.
 */
package com.valdevio.im.dataFramework.model.queryResult;

import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.rj.framework.structs.ResultEx;

public class SocialAttachmentResult extends ResultEx {

    private SocialAttachment item;

    public SocialAttachment getItem() {
        return item;
    }

    public void setItem(SocialAttachment item) {
        this.item = item;
    }
}
