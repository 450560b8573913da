/*
 * Holds one business entry on a card: a generated key, its text, a record-time string and the
 * owning card's id. It supplies Contents as its display text through IShowText and can be copied
 * with clone.
 */
package com.valdevio.im.dataFramework.model;

import java.util.UUID;

/**
 * 经营表
 * 
 * 
 */
public class VCardBusiness  extends ModelBase implements IShowText, Cloneable {

	private String KeyId = "";

    /**
     * 构造函数，内部生成唯一ID
     */
    public VCardBusiness() {
        // Each new entry gets a random UUID key; setKeyId replaces it.
        KeyId = UUID.randomUUID().toString();
    }

	public Object getKeyFieldValue() {
		return KeyId;
	}

	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String value) {
		if (this.KeyId != value) {
			this.KeyId = value;
		}
	}

	// 经营内容
	private String Contents = "";

	public String getContents() {
		return Contents;
	}

	public void setContents(String value) {
		if (this.Contents != value) {
			this.Contents = value;
		}
	}

	// 记录时间
	private String RecordTime = "";

	public String getRecordTime() {
		return RecordTime;
	}

    public void setRecordTime(String value) {
        if (this.RecordTime != value) {
            this.RecordTime = value;
        }
    }


	// 名片ID
	private String VCardId = "";

	public String getVCardId() {
		return VCardId;
	}

	public void setVCardId(String value) {
		if (this.VCardId != value) {
			this.VCardId = value;
		}
	}

    @Override
    public String getShowText() {
        // The display text is the raw Contents, empty by default.
        return Contents;
    }

    @Override
    public VCardBusiness clone() {
        VCardBusiness item = null;
        try {
            // item stays null if the superclass clone throws CloneNotSupportedException; the trace
            // is printed and null is returned.
            item = (VCardBusiness) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }
}
