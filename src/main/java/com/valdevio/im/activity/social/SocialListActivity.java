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
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.valdevio.im.widget.topBar.TopBarView;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * This lists an organization's social posts in two tabs, org-wide and "my". The org id comes from
 * PARAME_ORGID.
 */
public class SocialListActivity extends ImActivityBase implements SocialListFragment.onActionListener{

    public static final String PARAME_ORGID = "orgId";

    private static final int MENU_ADD = 1;
    private static final int REQUERT_CODE_ADD = 10000;

    private static final int TAB_KEY_ORG = 0;
    private static final int TAB_KEY_MY = 1;

    private String orgId;
    private TabView tabView;

    private MySocialListFragment mySocialListFragment;
    private SocialListFragment socialListFragment;

    private Tieba item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_list);
        //加载页面数据
        init();
        // initData() sets orgId and creates the fragments, so it must run before loadData(),
        // loadTipCount() and the receiver registration. All of them use those fields.
        initData();

        loadData();
        loadTipCount();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE");
        // This is unregistered in onDestroy. onReceive uses orgId and mySocialListFragment, so
        // both must exist before this call.
        BroadcastHelper.registerReceiver(this, messageBroadcast, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this, messageBroadcast);
    }

    protected void setupTopar(TopBarView topBar) {
        //设置标题
        topBar.setTitle(R.string.title_org_social);
        topBar.setShowMenu(false);
    }

    protected void setupMenu() {
        // This runs after the Tieba has loaded, so the add button appears only when the loaded
        // rights allow building.
        if(item != null && item.getRight().isCanBuild()){
            tb_bopbar.addRightBtn(new TopBarBtnItem(MENU_ADD, getString(R.string.btn_social_add)));
        }
    }

    public void initData(){
        //设置标题
        setupTopar(tb_bopbar);
        //获取传入的值
        orgId = getIntent().getStringExtra(PARAME_ORGID);

        tabView = (TabView) findViewById(R.id.tab);
        tabView.setOnTabItemClickListener(onTabItemClickListener);


        ArrayList<PopMenuItem> tabItems = new ArrayList<>();
        tabItems.add(new PopMenuItem(getString(R.string.title_org_social_org), TAB_KEY_ORG, -1));
        tabItems.add(new PopMenuItem(getString(R.string.title_org_social_my), TAB_KEY_MY, -1));
        tabView.setTabItems(tabItems);

        socialListFragment = (SocialListFragment) getSupportFragmentManager().findFragmentByTag("SocialListFragment");
        mySocialListFragment = (MySocialListFragment) getSupportFragmentManager().findFragmentByTag("MySocialListFragment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mySocialListFragment == null) {
            mySocialListFragment = new MySocialListFragment();
            ft.add(R.id.fragment, mySocialListFragment, "MySocialListFragment");
        }
        mySocialListFragment.setOrgId(orgId);
        mySocialListFragment.setOnActionListener(this);
        if (socialListFragment == null) {
            socialListFragment = new SocialListFragment();
            ft.add(R.id.fragment, socialListFragment, "SocialListFragment");
        }
        socialListFragment.setOrgId(orgId);
        socialListFragment.setOnActionListener(this);

        // Both fragments share one container, with the "my" list hidden so the view matches the
        // selected TAB_KEY_ORG. Tab switches then hide and show instead of replacing, which
        // keeps each list's state.
        ft.hide(mySocialListFragment);
        ft.show(socialListFragment);
        ft.commit();
        tabView.setSelectItem(TAB_KEY_ORG);

    }

    @Override
    public void onTopbarBtnClick(int key) {
        //新建
        Intent intent = new Intent(this, SocialAddActivity.class);
        intent.putExtra("orgId", orgId);
        startActivityForResult(intent, REQUERT_CODE_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUERT_CODE_ADD:
                // A new post can appear in both lists, so both are reloaded.
                if(resultCode == RESULT_OK){
                    socialListFragment.reload();
                    mySocialListFragment.reload();
                }
                break;
        }
    }

    private BroadcastReceiver messageBroadcast = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE".equals(intent.getAction())) {
                int tipsType = intent.getIntExtra("message_tips_type", -1);
                // TYPE_SOCIAL_COMMENT is the same tips type that loadTipCount() reads and the tab
                // click marks as read. Tips for other organizations are ignored.
                if (tipsType == MessageTips.TYPE_SOCIAL_COMMENT) {
                    String targetParentId = intent.getStringExtra("message_tips_targetparentid");
                    if (orgId.equals(targetParentId)) {
                        loadTipCount();
                        // The count defaults to 0 when the extra is absent.
                        int count = intent.getIntExtra("message_tips_count", 0);
                        String targetId = intent.getStringExtra("message_tips_targetid");
                        mySocialListFragment.setTipsCount(targetId, count);
                    }

                }

            }
        }
    };

    /**
     * 加载未读消息提示
     */
    protected void loadTipCount(){
        MessageTipsManager.getInstance().getUnreadTipsCountObservable(MessageTips.TYPE_SOCIAL_COMMENT, orgId).subscribe(new Action1<Long>() {
            @Override
            public void call(Long tipsCount) {
                // Any unread tip puts a dot on the "my" tab.
                if (tipsCount > 0) {
                    tabView.showPoint(TAB_KEY_MY, true);
                } else {
                    tabView.showPoint(TAB_KEY_MY, false);
                }
            }
        });

    }


    @Override
    public void onRefresh() {
        socialListFragment.reload();
        mySocialListFragment.reload();
    }

    private TabView.OnTabItemClickListener onTabItemClickListener = new TabView.OnTabItemClickListener() {
        @Override
        public boolean OnTabItemClick(int key) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if(key == TAB_KEY_ORG){
                ft.hide(mySocialListFragment).show(socialListFragment);
            }else{
                ft.hide(socialListFragment).show(mySocialListFragment);
            }
            ft.commit();
            if(key == TAB_KEY_MY){
                // Tips are marked read only when the dot is showing, so repeated tab clicks make
                // no extra calls.
                if(tabView.isShowPoint(TAB_KEY_MY)){
                    MessageTipsManager.getInstance().setReadedAsny(MessageTips.TYPE_SOCIAL_COMMENT, orgId);
                    tabView.showPoint(TAB_KEY_MY, false);
                }
            }
            return true;
        }
    };

    private void loadData(){
        showLoadingView(true);
        SocialManager.getInstance(this).getTiebaObservable(orgId).subscribe(new Action1<Tieba>() {
            @Override
            public void call(Tieba tieba) {
                // A null Tieba leaves the menu unset and the lists not reloaded.
                if(tieba == null){
                    showErrorView(true);
                }else{
                    item = tieba;
                    showLoadingView(false);
                    setupMenu();
                    // The lists are first reloaded only once the Tieba has arrived.
                    onRefresh();
                }
            }
        });
    }
}
