/*
 * Callback pair: one receives an id and a state, the other a position, three ids and a view.
 */
package com.valdevio.im.adapter;

import android.view.View;

public interface OnCommentActionListener {
    void onCommentDelete(String id, Object state);
    void onCommentAdd(int position, String keyId, String pid,String commentId,View v);
}
