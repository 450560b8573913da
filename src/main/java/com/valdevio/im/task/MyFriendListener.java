/*
 * Callbacks for like and review clicks, refresh completion and new data.
 */
package com.valdevio.im.task;

import android.view.View;

public interface MyFriendListener {
    void doLikeClick(View view);

    void doReviewClick(View view);

    void doFinishRefresh();

    void doNewData();
}
