/*
 * Lists the posts of one tieba, loading pages through SocialManager by tiebaId and appending them
 * to a TiebaItemAdapter. The id is read on every load, so it should be set before
 * onActivityCreated requests the first page at offset 0.
 */
package com.valdevio.im.activity.social;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.valdevio.im.activity.ListFragmentBase;
import com.valdevio.im.adapter.tieba.TiebaItemAdapter;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.list.SocialList;

import rx.functions.Action1;

public class TiebaDefaultFragment extends ListFragmentBase {

    private String tiebaId;
    protected TiebaItemAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv_list.setIsSetup(true);
        lv_list.setHasMore(false);
        loadData(0, pageSize, false);
    }

    @Override
    public void onLoadmore() {
        // The next page starts after the posts already shown; for example, 20 loaded posts request
        // from offset 20.
        loadData(adapter.getCount(), pageSize, false);
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new TiebaItemAdapter(getActivity(), new SocialList());
        return adapter;
    }


    public void reload() {
        // A refresh loads from 0 and clears the adapter only when the result arrives, so the old
        // posts stay visible until then.
        loadData(0, pageSize, true);
    }

    public void loadData(int start, int pagesize, final boolean refresh) {
        SocialManager.getInstance(getActivity()).getSocialListObservable(tiebaId, 0, start, pagesize)
                .subscribe(new Action1<SocialList>() {
                    @Override
                    public void call(SocialList socials) {
                        // A null result keeps the current posts; the list's bottom loading state
                        // is completed either way.
                        if(socials != null) {
                            if(refresh) {
                                adapter.clear();
                            }
                            adapter.addItems(socials);
                        }
                        lv_list.onBottomComplete(false, true);
                    }
                });
    }


    public String getTiebaId() {
        return tiebaId;
    }

    public void setTiebaId(String tiebaId) {
        this.tiebaId = tiebaId;
    }

}
