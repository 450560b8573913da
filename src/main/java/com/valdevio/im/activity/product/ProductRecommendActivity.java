/*
 * Hosts two fragments under tabs, product search and my products, with search selected at start.
 * Text from the top bar input runs a search, either through an editor action or a top bar button,
 * and switches back to the search tab. A receiver, registered in onCreate and unregistered in
 * onDestroy, watches tip-change broadcasts to keep the dot on the my-products tab current. It also
 * forwards per-product comment counts to that tab's fragment.
 */
package com.valdevio.im.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.manager.MessageTipsManager;
import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.widget.tab.TabView;

import java.util.ArrayList;

public class ProductRecommendActivity extends ImActivityBase {
    /**
     * Tab keys. They are also passed as the PopMenuItem ids, so the same values come back in
     * OnTabItemClick.
     */
    private static final int TAB_KEY_SEARCH = 0;
    private static final int TAB_KEY_MY = 1;
    protected EditText et_search;
    private ProductSearchFragment productSearchFragment;
    private MyProductListFragment myProductListFragment;
    private TabView tabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_recommend);
        init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE");
        BroadcastHelper.registerReceiver(this, messageBroadcast, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this, messageBroadcast);
    }

    @Override
    public void init() {
        super.init();
        tabView = (TabView) findViewById(R.id.tab);
        tabView.setOnTabItemClickListener(onTabItemClickListener);
        ArrayList<PopMenuItem> tabItems = new ArrayList<>();
        tabItems.add(new PopMenuItem(getString(R.string.title_product_serach), TAB_KEY_SEARCH, -1));
        tabItems.add(new PopMenuItem(getString(R.string.title_product_my), TAB_KEY_MY, -1));
        tabView.setTabItems(tabItems);
        et_search = tb_bopbar.getInputEditText();
        et_search.setOnEditorActionListener(onSearchActionListener);
        // Fragments are looked up by tag first, so a recreated activity reuses the existing
        // instances instead of adding duplicates. Both sit in the same container and are switched
        // with hide and show rather than replace, which keeps each one's state.
        productSearchFragment = (ProductSearchFragment) getSupportFragmentManager().findFragmentByTag("ProductSearchFragment");
        myProductListFragment = (MyProductListFragment) getSupportFragmentManager().findFragmentByTag("MyProductListFragment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (myProductListFragment == null) {
            myProductListFragment = new MyProductListFragment();
            ft.add(R.id.fragment, myProductListFragment, "MyProductListFragment");
        }
        ft.hide(myProductListFragment);
        if (productSearchFragment == null) {
            productSearchFragment = new ProductSearchFragment();
            ft.add(R.id.fragment, productSearchFragment, "ProductSearchFragment");
        }
        ft.show(productSearchFragment);
        ft.commit();
        tabView.setSelectItem(TAB_KEY_SEARCH);
        setupProductMessage();
    }


    @Override
    public void onTopbarBtnClick(int key) {
        // Key 1000 closes the screen. Every other top bar key runs a search.
        if (key == 1000) {
            finish();
        } else {
            search();
        }
    }

    private void search() {
        // Selects the search tab and passes the trimmed input. An empty string makes the search
        // fragment load its recommended list.
        tabView.setSelectItem(TAB_KEY_SEARCH);
        String keyWork = et_search.getText().toString().trim();
        productSearchFragment.search(keyWork);
    }

    private TextView.OnEditorActionListener onSearchActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action, whatever its actionId, runs the search and consumes the event.
            search();
            return true;
        }
    };

    private TabView.OnTabItemClickListener onTabItemClickListener = new TabView.OnTabItemClickListener() {
        @Override
        public boolean OnTabItemClick(int key) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Any key other than TAB_KEY_SEARCH shows the my-products fragment.
            if (key == TAB_KEY_SEARCH) {
                ft.hide(myProductListFragment).show(productSearchFragment);
            } else {
                ft.hide(productSearchFragment).show(myProductListFragment);
            }
            ft.commit();

            return true;
        }
    };

    private void setupProductMessage() {
        // The dot on the my-products tab reflects whether TYPE_PRODUCT_COMMENT tips are pending.
        // The receiver below filters on the same type.
        if (MessageTipsManager.getInstance().getTipsCount(MessageTips.TYPE_PRODUCT_COMMENT) > 0) {
            tabView.showPoint(TAB_KEY_MY, true);
        } else {
            tabView.showPoint(TAB_KEY_MY, false);
        }
    }

    private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE".equals(intent.getAction())) {
                int type = intent.getIntExtra("message_tips_type", -1);
                // Only TYPE_PRODUCT_COMMENT tips refresh the dot. Their count and target id are
                // forwarded to the my-products list.
                if (type == MessageTips.TYPE_PRODUCT_COMMENT) {
                    setupProductMessage();
                    int count = intent.getIntExtra("message_tips_count", 0);
                    String targetId = intent.getStringExtra("message_tips_targetid");
                    // The fragment receives the target id and that target's new count.
                    myProductListFragment.setProductTipsCount(targetId, count);
                }

            }
        }
    };
}
