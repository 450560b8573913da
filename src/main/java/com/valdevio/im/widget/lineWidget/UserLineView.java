/*
 * An icon row that shows one ImAccount and opens that account's card when the icon is tapped. The
 * row is filled either directly with setUser or through loadAccount. loadAccount asks
 * ImAccountManager's data loader for the account and passes this view as both target and
 * OnLoadListener. The loader's onStart, onLoaded and onError callbacks all go through
 * setupAccount, which applies only ImAccount items. The stored account is what onClick opens.
 */
package com.valdevio.im.widget.lineWidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserLineView extends IconLineView implements OnLoadListener {

    private ImAccount account;

    public UserLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserLineView(Context context) {
        super(context);
    }

    /**
     * A null account clears the name and shows the default round icon; otherwise the name and the
     * head150 image are shown.
     */
    public void setUser(ImAccount account) {
        this.account = account;
        if (this.account == null) {
            tv_name.setText("");
            iv_icon.setImageResource(R.drawable.default_icon_circular);
        } else {
            tv_name.setText(account.getName());
            ImageLoader.getInstance().displayImage(account.getHead150(), iv_icon, iconOpt);
        }
    }

    public ImAccount getAccount() {
        return account;
    }

    /**
     * Null or empty ids are skipped and the current display stays as it is.
     */
    public void loadAccount(String accountId) {
        if (!TextUtils.isEmpty(accountId)) {
            // This view acts both as the load target and as the callback for its result.
            ImAccountManager.getInstance().getDataLoaderManger().loadData(this, accountId, this);
        }
    }

    @Override
    public void onClick(View view) {
        // Nothing opens until an account with a non-empty key id is set.
        if (account != null && !account.getKeyId().isEmpty()) {
            LinkUtils.openAccountCard(getContext(), account);
        }
    }

    /**
     * Only ImAccount items are applied; null or other types leave the row unchanged.
     */
    private void setupAccount(Object item) {
        if (item != null && item instanceof ImAccount) {
            ImAccount account = (ImAccount) item;
            setUser(account);
        }
    }

    @Override
    public void onStart(View view, Object item) {
        // All three callbacks share this handling, so an account supplied at start or with an
        // error is displayed the same way as a loaded one.
        setupAccount(item);
    }

    @Override
    public void onLoaded(View view, Object item) {
        setupAccount(item);
    }

    @Override
    public void onError(View view, Object item) {
        setupAccount(item);
    }
}
