/*
 * A selectable list entry that pairs an int key with display text and can be written to an Android
 * Parcel. writeToParcel and the Parcel constructor must agree on field order: key, text, then the
 * selected flag. The SelectBase overrides expose the key as both the identity value and the code,
 * and the text as the display name.
 */
package com.valdevio.im.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdevio.im.dataFramework.model.SelectBase;

public class SelectListItem extends SelectBase implements Parcelable {
    private int key;
    private String text;

    public SelectListItem() {

    }

    public SelectListItem(int key, String text, boolean isSelected) {
        this.key = key;
        this.text = text;
        setSelected(isSelected);
    }

    /**
     * Reads key, text, then the selected byte in exactly the order writeToParcel writes them; any
     * change must be mirrored in both methods.
     */
    public SelectListItem(Parcel in) {
        this.key = in.readInt();
        this.text = in.readString();
        setSelected(in.readByte() == 0x01);
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.key);
        dest.writeString(this.text);
        // The selection state travels as a single byte: 1 for selected, 0 otherwise.
        dest.writeByte((byte) (isSelected() ? 1 : 0));
    }

    public static final Parcelable.Creator<SelectListItem> CREATOR = new Parcelable.Creator<SelectListItem>() {
        public SelectListItem[] newArray(int size) {
            return new SelectListItem[size];
        }

        public SelectListItem createFromParcel(Parcel in) {
            return new SelectListItem(in);
        }
    };

    @Override
    public Object getKeyFieldValue() {
        return key;
    }

    @Override
    public String getShowName() {
        return text;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getCode() {
        // The code is the key as decimal text; e.g. key 42 yields "42".
        return String.valueOf(key);
    }
}
