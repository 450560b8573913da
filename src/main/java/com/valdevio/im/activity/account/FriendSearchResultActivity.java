/*
 * Specialises the shared search-result screen for accounts. It sets the search hint and supplies
 * an account adapter. It fetches pages of matches from the web service and opens an account card
 * when an item is tapped.
 */
package com.valdevio.im.activity.account;

import android.widget.ArrayAdapter;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.SearchResultActivity;
import com.valdevio.im.adapter.FriendSearchResultAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.util.LanguageUtils;
import com.valdevio.im.util.LinkUtils;
import com.rj.framework.exception.NetWorkException;

import java.util.List;

public class FriendSearchResultActivity extends SearchResultActivity {

    @Override
    public void init() {
        super.init();
        et_search.setHint(R.string.hint_friend_search);
    }

    @Override
    protected ArrayAdapter createAdapter() {
        return new FriendSearchResultAdapter(this, new ImAccountList());
    }

    @Override
    protected List loadData(String searchValue, int start, int size) throws NetWorkException {
        // start and size page the server query; the search type is account, and the current
        // account id is sent along.
        List list = ImAccountManager.getInstance().getWebService().searchFriendFromService(searchValue, start, size, ImAccountManager.ACCOUNT_SEARCHTYPE_ACCOUNT, getImApplication().getCurrentAccountId());
        return list;
    }

    @Override
    protected void onItemClick(Object item) {
        // Null items are ignored; any other item is cast to ImAccount.
        if (item != null) {
            ImAccount account = (ImAccount) item;
            // The FriendSearch language key is passed to the card.
            LinkUtils.openAccountCard(this, account, LanguageUtils.getLanguageKeys().FriendSearch);
        }
    }
}
