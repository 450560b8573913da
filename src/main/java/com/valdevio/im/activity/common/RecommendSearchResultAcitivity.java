/*
 * Search-result screen that, when the search box is empty, loads a page of recommendations of a
 * different size instead of a keyword page. It overrides three steps of SearchResultActivity. init
 * swaps in the configured recommendation page size, onPreExecute turns pull-to-load-more off while
 * the search text is empty, and loadData makes the same empty-text check to pick the page size.
 */
package com.valdevio.im.activity.common;

import android.text.TextUtils;
import android.util.Log;

import com.valdevio.im.R;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.rj.framework.exception.NetWorkException;
import com.rj.framework.structs.ResultEx;

import java.util.List;

public abstract class RecommendSearchResultAcitivity extends SearchResultActivity {

    protected int recommendPageSize = 50;   //推荐数据页大小

    @Override
    public void init()
    {
        super.init();
        // Runs after super.init, so AppConfig.SearchPageSizeEmpty replaces the initializer value
        // of 50 before any load starts.
        recommendPageSize = AppConfig.SearchPageSizeEmpty;
    }

    @Override
    protected void onPreExecute(int action) {
        super.onPreExecute(action);

        String searchValue = getSearchValue();
        if(TextUtils.isEmpty(searchValue))
        {
            // With no keyword only one recommendation page is shown, so pulling to load more is
            // switched off until text is entered.
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else
        {
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }


    @Override
    protected ResultEx loadData() {
        ResultEx res = new ResultEx();
        // The offset of the next page is the number of rows already in the list, so the first load
        // asks from 0.
        int start = adapter.getCount();
        int tpageSize = pageSize;

        String searchValue = getSearchValue();
        if(TextUtils.isEmpty(searchValue))
        {
            tpageSize = recommendPageSize;
        }

        try {
            List newData = this.loadData(getSearchValue(), start, tpageSize);
            if(newData != null && newData.size() > 0) {
                res.setSuccess(true);
                res.setTag(newData);
            } else {
                res.setSuccess(false);
                // The empty-result message is set only when the list is still empty; an empty
                // later page fails with no message.
                if(adapter.getCount() < 1) {
                    res.setMsg(getString(R.string.tips_search_return_empty));
                }
            }
        } catch (NetWorkException ex)
        {
            res.setSuccess(false);
            res.setMsg(getString(R.string.tips_no_network));
        } catch (Exception e) {
            Log.e("RecommendSearchResult", "loadData failed", e);
            res.setSuccess(false);
            res.setMsg(getString(R.string.send_error));
        }
        return res;
    }
}
