package com.valdevio.im.activity.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.manager.MessageTipsManager;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dataFramework.model.Tieba;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.widget.tab.TabView;
import com.valdevio.im.widget.tieba.TiebaMainTop;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.valdevio.im.widget.topBar.TopBarView;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 贴吧详细界面
 */
public class TiebaDetailActivity extends ImActivityBase implements SocialListFragment.onActionListener {

    public static final String PARAME_TIEBAID = "orgId";

    private static final int MENU_ADD = 1;
    private static final int REQUERT_CODE_ADD = 10000;

    private String orgId;

    private TabView tabView;

    private static final int TAB_KEY_MY = 1;
    private static final int TAB_KEY_POSTS = 0;
    private SocialListFragment socialListFragment;
    private MySocialListFragment mySocialListFragment;

    private TiebaMainTop tmp_mainTop;
    private Tieba item;

    /**
     * 创建界面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tieba_detail);
        init();
        initData();
        loadData();
        loadTipCount();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE");
        // Registered in onCreate and unregistered in onDestroy, so it is active for the whole
        // activity lifetime.
        BroadcastHelper.registerReceiver(this, messageBroadcast, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this, messageBroadcast);
    }

    /**
     * 设置Topbar按钮
     * @param topBar 样式
     */
    protected void setupTopar(TopBarView topBar) {
        topBar.setTitle(R.string.title_activity_tieba);
        topBar.setShowMenu(false);
    }

    /**
     * 设置top按钮
     */
    protected void setupMenu() {
        tb_bopbar.clearRightButton();
        // The add button appears only when the loaded tieba grants build rights; before loading,
        // no button is shown.
        if(item != null && item.getRight().isCanBuild()) {
            tb_bopbar.addRightBtn(new TopBarBtnItem(MENU_ADD, getString(R.string.btn_social_add)));
        }
    }

    private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE".equals(intent.getAction())) {
                if(intent != null) {
                    int type = intent.getIntExtra("message_tips_type", -1);
                    // TYPE_SOCIAL_COMMENT tips that belong to this tieba refresh the tab point and
                    // the per-post tip count in the "my" list.
                    if(type == MessageTips.TYPE_SOCIAL_COMMENT) {
                        String parentId = intent.getStringExtra("message_tips_targetparentid");
                        if(item.getKeyId().equals(parentId)) {
                            loadTipCount();
                            int count = intent.getIntExtra("message_tips_count", 0);
                            String targetId = intent.getStringExtra("message_tips_targetid");
                            mySocialListFragment.setTipsCount(targetId, count);
                        }
                    }
                }
            }
        }
    };



    /**
     * 初始化数据
     */
    public void initData(){
        setupTopar(tb_bopbar);
        orgId = getIntent().getStringExtra(PARAME_TIEBAID);
        tmp_mainTop = (TiebaMainTop) findViewById(R.id.maintop);
        tabView = (TabView) findViewById(R.id.tab);
        tabView.setOnTabItemClickListener(onTabItemClickListener);

        ArrayList<PopMenuItem> list = new ArrayList<>();
        list.add(new PopMenuItem(getString(R.string.menu_tieba_tielist), TAB_KEY_POSTS, -1));
        list.add(new PopMenuItem(getString(R.string.menu_tieba_mylist), TAB_KEY_MY, -1));
        tabView.setTabItems(list);

        socialListFragment = (SocialListFragment) getSupportFragmentManager().findFragmentByTag("SocialListFragment");
        mySocialListFragment = (MySocialListFragment) getSupportFragmentManager().findFragmentByTag("MySocialListFragment");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mySocialListFragment == null) {
            mySocialListFragment = new MySocialListFragment();
            fragmentTransaction.add(R.id.fragment, mySocialListFragment, "MySocialListFragment");
        }
        mySocialListFragment.setOrgId(orgId);
        mySocialListFragment.setOnActionListener(this);
        if (socialListFragment == null) {
            socialListFragment = new SocialListFragment();
            fragmentTransaction.add(R.id.fragment, socialListFragment, "SocialListFragment");
        }
        socialListFragment.setOrgId(orgId);
        socialListFragment.setOnActionListener(this);
        // The "my posts" list is hidden and the post list shown. This matches
        // setSelectItem(TAB_KEY_POSTS).
        fragmentTransaction.hide(mySocialListFragment);
        fragmentTransaction.show(socialListFragment);
        fragmentTransaction.commit();
        tabView.setSelectItem(TAB_KEY_POSTS);
    }

    private TabView.OnTabItemClickListener onTabItemClickListener = new TabView.OnTabItemClickListener() {
        @Override
        public boolean OnTabItemClick(int key) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if(key == TAB_KEY_POSTS) {
                fragmentTransaction.hide(mySocialListFragment).show(socialListFragment);
            } else {
                fragmentTransaction.hide(socialListFragment).show(mySocialListFragment);
            }
            fragmentTransaction.commit();

            // Opening the "my" tab while its point shows marks this tieba's TYPE_SOCIAL_COMMENT
            // tips as read and hides the point.
            if(key == TAB_KEY_MY && tabView.isShowPoint(TAB_KEY_MY)) {
                MessageTipsManager.getInstance().setReadedAsny(MessageTips.TYPE_SOCIAL_COMMENT, orgId);
                tabView.showPoint(TAB_KEY_MY, false);
            }
            return true;
        }
    };

    private TiebaMainTop.OnActionListener onAttentionListener = new TiebaMainTop.OnActionListener() {
        @Override
        public void onAttentionChange(boolean isAttention) {
            refreshData();
        }
    };

    @Override
    public void onTopbarBtnClick(int key) {
        // This ignores key because the top bar only ever holds MENU_ADD.
        Intent intent = new Intent(this, SocialAddActivity.class);
        intent.putExtra("orgId", orgId);
        startActivityForResult(intent, REQUERT_CODE_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUERT_CODE_ADD) {
            if(resultCode == RESULT_OK) {
                // A new post may belong to either list, so both are reloaded.
                socialListFragment.reload();
                mySocialListFragment.reload();
            }
        }
    }

    @Override
    public void onRefresh() {
        socialListFragment.reload();
        mySocialListFragment.reload();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        showLoadingView(true);
        SocialManager.getInstance(this).getTiebaObservable(orgId)
                .subscribe(new Action1<Tieba>() {
                    @Override
                    public void call(Tieba tieba) {
                        if(tieba == null) {
                            showErrorView(true);
                        } else {
                            item = tieba;
                            showLoadingView(false);
                            tmp_mainTop.setData(tieba);
                            setupMenu();
                            // The fragments first load only after the tieba itself arrives; a null
                            // result shows the error view instead.
                            onRefresh();
                        }
                    }
                });
    }

    private void refreshData() {
        showProgress(true);
        SocialManager.getInstance(this).getTiebaObservable(orgId)
                .subscribe(new Action1<Tieba>() {
                    @Override
                    public void call(Tieba tieba) {
                        showProgress(false);
                        // On failure the previous tieba data and menu are kept.
                        if(tieba != null) {
                            item = tieba;
                            tmp_mainTop.setData(tieba);
                            setupMenu();
                        }
                    }
                });
    }

    @Override
    protected boolean onBefaultQuit() {
        // RESULT_OK is returned only when the header reports changed data, such as an attention
        // change.
        if(tmp_mainTop.isDataChangeed()) {
            setResult(RESULT_OK);
        }
        return super.onBefaultQuit();
    }

    protected void loadTipCount() {
        MessageTipsManager.getInstance().getUnreadTipsCountObservable(MessageTips.TYPE_SOCIAL_COMMENT, orgId)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if(aLong > 0) {
                            tabView.showPoint(TAB_KEY_MY, true);
                        } else {
                            tabView.showPoint(TAB_KEY_MY, false);
                        }
                    }
                });
    }
}
