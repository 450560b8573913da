package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the IM SDK's message notice (com.yuntongxun.ecsdk.im.ECMessageNotify). The relay
 * sends none, and the app reads nothing from it.
 */
public class ECMessageNotify implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
