/*
 * Shows a search icon and a hint in one horizontal row, and a click anywhere on the row starts a
 * result screen chosen by the current search type. searchType starts as the friend type.
 * setSearchType updates both the hint and the target of the next click, so the two always agree.
 */
package com.valdevio.im.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.account.FriendSearchResultActivity;
import com.valdevio.im.activity.common.SearchActivity;
import com.valdevio.im.activity.organization.OrganizationSearchResultActivity;

/**
 * A search box that is only a button: a click opens the search screen of its type
 * (SearchActivity.SEARCH_TYPE_FRIEND or SEARCH_TYPE_ORG), where the text is entered.
 */
public class SearchBar extends LinearLayout implements View.OnClickListener {

    /**
     * Default read by init, so a bar inflated without a setSearchType call behaves as a friend
     * search.
     */
    private int searchType = SearchActivity.SEARCH_TYPE_FRIEND;
    private TextView tv_hint;

    public SearchBar(Context context) {
        super(context);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView iv_icon = new ImageView(getContext());
        iv_icon.setImageResource(android.R.drawable.ic_menu_search);
        addView(iv_icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tv_hint = new TextView(getContext());
        // Zero width with weight 1 lets the hint take all the width the icon leaves.
        addView(tv_hint, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Must come after tv_hint is created, because setSearchType writes its hint.
        setSearchType(searchType);
        setOnClickListener(this);
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
        // Any value other than SEARCH_TYPE_ORG, unknown ones included, falls back to the friend
        // hint.
        tv_hint.setHint(searchType == SearchActivity.SEARCH_TYPE_ORG ? R.string.hint_search_org : R.string.hint_friend_search);
    }

    @Override
    public void onClick(View v) {
        // Same rule as the hint: only SEARCH_TYPE_ORG picks the organization screen, and every
        // other type opens the friend result screen.
        Class<?> target = searchType == SearchActivity.SEARCH_TYPE_ORG
                ? OrganizationSearchResultActivity.class : FriendSearchResultActivity.class;
        // The Intent carries no extras, so the target screen receives neither a query nor the type
        // from this bar.
        getContext().startActivity(new Intent(getContext(), target));
    }
}
