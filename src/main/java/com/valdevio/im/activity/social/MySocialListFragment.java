/*
 * Lists the current user's own social posts for the organisation, reusing the parent fragment's
 * pull-to-refresh list and adapter, and lets callers update the unread count shown on a single
 * post.
 */
package com.valdevio.im.activity.social;

import android.text.TextUtils;

import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.list.SocialList;

import rx.functions.Action1;

/**
 * 我的动态
 */
public class MySocialListFragment extends SocialListFragment {

    @Override
    public void loadData(int startIndex, int pageSize, final boolean refresh){
        // Fetches one page from startIndex; on refresh the adapter is cleared first so the new
        // page replaces old rows instead of appending after them, and a null result leaves the
        // rows unchanged but still ends the refresh spinner.
        SocialManager.getInstance(getActivity()).getMySocialListObservable(getOrgId(), startIndex, pageSize).subscribe(new Action1<SocialList>() {
            @Override
            public void call(SocialList socialList) {
                if (socialList != null) {
                    if(refresh) {
                        adapter.clear();
                    }
                    adapter.addItems(socialList);
                }
                mPullRefreshListView.onRefreshComplete();
            }
        });

    }

    /**
     * Sets the count on every post whose key matches keyId and redraws the list; an empty key, or
     * a missing list or adapter, does nothing.
     */
    public void setTipsCount(String keyId, int count){
        if (!TextUtils.isEmpty(keyId) && list != null && adapter != null){
            for (Social item : list){
                if (keyId.equals(item.getKeyId())){
                    item.setNewMsgCount(count);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
