/*
 * The management home page for one organization: a header with its name and icon, and a two-column
 * grid of menu tiles. Once the organization arrives through the intent, the current account's role
 * in it is fetched on a background thread. The role's rights strings then decide which tiles are
 * built. A tap on a tile maps its action key to a screen to open or to an invite share. Choosing a
 * chat target from that share opens a user picker, and its result is turned into an invitation
 * request.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.activity.common.UserSelectActivity;
import com.valdevio.im.activity.organization.orgMeeting.MeetingListActivity;
import com.valdevio.im.adapter.OrgMenuAdapter;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.OrgUserRole;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.UrlLinkManager;
import com.valdevio.im.util.share.ShareEntity;
import com.valdevio.im.util.share.ShareUtil;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollGridView;
import com.valdevio.im.widget.topBar.TopBarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 组织管理首页
 */
public class OrgControlMainActivity extends ImActivityWidthTopBase {
    /**
     * Intent key for the serialized ImOrganization being managed; onCreate finishes the screen
     * when it is absent.
     */
    public static final String PARAME_ITEM = "item";

    //region MENU_KEY 菜单key
    private static final int MENU_KEY_LOGIN_WEB = 0;
    /**
     * Each key is stored as a tile's action and switched on again in doAction, so the values must
     * stay distinct.
     */
    private static final int MENU_KEY_ACTIVITY = 1;
    private static final int MENU_KEY_APPMSG = 2;
    private static final int MENU_KEY_APPLY = 3;
    private static final int MENU_KEY_APPLY_MANAGER = 4;
    private static final int MENU_KEY_MEETING_MANAGER = 5;
    //endregion

    private static final int REQUERT_CODE_SELECT_ACCOUNT = 10001;

    private TextView tv_name;
    private ImageView iv_icon;
    private InScrollGridView gv_menus;
    private OrgMenuAdapter adapter;

    private ImOrganization item;//组织实体

    /**
     * Stays null until the fetch in loadRole delivers its result on the main thread.
     */
    private OrgUserRole role = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_control);
        // Without an organization nothing below can work, since every menu action and request
        // reads its key id or name.
        this.item = (ImOrganization) getIntent().getSerializableExtra(PARAME_ITEM);
        if (this.item == null) {
            this.finish();
        } else {
            setupShow();
            loadRole();
        }
    }

    /**
     * 设置显示项
     */
    private void setupShow() {
        tv_name = (TextView) findViewById(R.id.org_name);
        iv_icon = (ImageView) findViewById(R.id.org_icon);
        gv_menus = (InScrollGridView) findViewById(R.id.org_menus);
        // Two tiles per row, with spacing 1 between tiles in both directions.
        gv_menus.setNumColumns(2); //每行个数
        gv_menus.setHorizontalSpacing(1);
        gv_menus.setVerticalSpacing(1);
        gv_menus.setDrawSpacing(true);
        gv_menus.setOnItemClickListener(onMenuClick);

        tv_name.setText(item.getName());
        ImageLoader.getInstance().displayImage(item.getHead150(), iv_icon, ImageLoadUtils.getOrgOpt());
    }

    /**
     * 设置主菜单项
     */
    private void setupMainMenu() {
        // A null role leaves the grid without an adapter, so no tiles appear.
        if (this.role != null) {
            String[] rightLevels = this.role.getRightsValues();

            List<PopMenuItem> menuList = new ArrayList<>();

            // Tiles follow the order of the rights array; an unknown right adds nothing, and a
            // repeated right adds a second tile.
            for (String item : rightLevels) {
                setupMainMenuItem(item, menuList);
            }
            adapter = new OrgMenuAdapter(this, R.layout.grid_item_org_menu2, menuList);
            gv_menus.setAdapter(adapter);
        }
    }

    /**
     * 显示菜单子项
     */
    private void setupMainMenuItem(String rightLevel, List<PopMenuItem> menuList) {
        // Maps one right string to its tile; "messagemanager" is the right that yields the meeting
        // tile.
        switch (rightLevel) {
            case "loginweb":
                menuList.add(new PopMenuItem(getString(R.string.btn_org_login_about), MENU_KEY_LOGIN_WEB, R.drawable.icon_org_login_web));
                break;
            case "activitymanager":
                menuList.add(new PopMenuItem(getString(R.string.title_activity_orgactivity_manager), MENU_KEY_ACTIVITY, R.drawable.icon_org_activity));
                break;
            case "appmsgmanager":
                menuList.add(new PopMenuItem(getString(R.string.btn_org_appmsg), MENU_KEY_APPMSG, R.drawable.icon_org_appmsg));
                break;
            case "applyuser":
                menuList.add(new PopMenuItem(getString(R.string.btn_org_apply), MENU_KEY_APPLY, R.drawable.icon_org_apply));
                break;
            case "applymanager":
                menuList.add(new PopMenuItem(getString(R.string.btn_org_apply_manager), MENU_KEY_APPLY_MANAGER, R.drawable.icon_org_applymanager));
                break;
            case "messagemanager":
                menuList.add(new PopMenuItem(getString(R.string.btn_org_meeting), MENU_KEY_MEETING_MANAGER, R.drawable.icon_menu_org_meeting));
                break;
        }
    }

    /**
     * 加载Id在此组织中的角色
     */
    private void loadRole() {
        // The role lookup runs on the io scheduler; its result is applied on the main thread,
        // where the grid can be touched.
        Observable.create(new Observable.OnSubscribe<OrgUserRole>() {
            @Override
            public void call(Subscriber<? super OrgUserRole> subscriber) {
                OrgUserRole role = OrgControlService.getInstance().getOrgRole(getImApplication().getCurrentAccountId(), item.getKeyId());
                subscriber.onNext(role);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrgUserRole>() {
                    @Override
                    public void call(OrgUserRole orgUserRole) {
                        OrgControlMainActivity.this.role = orgUserRole;
                        OrgControlMainActivity.this.setupMainMenu();
                    }
                });
    }

    @Override
    protected void setupTopar(TopBarView topBar) {
        super.setupTopar(topBar);
        topBar.setTitle(R.string.menu_org_admin);
    }


    /**
     * 点击菜单项
     */
    private AdapterViewBase.OnItemClickListener onMenuClick = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View v, int positon, long pid) {
            // The action read here is one of the MENU_KEY values set in setupMainMenuItem.
            PopMenuItem item = (PopMenuItem) parent.getItemAtPosition(positon);
            if (item != null) {
                doAction(item.getAction());
            }
        }
    };

    /**
     * 点击菜单
     *
     * @param key 菜单key
     */
    private void doAction(int key) {
        Intent intent;
        switch (key) {
            case MENU_KEY_LOGIN_WEB:
                intent = new Intent(this, LoginInfoActivity.class);
                // Every screen opened from this switch receives the organization's key id under
                // the "orgId" extra.
                intent.putExtra("orgId", this.item.getKeyId());
                this.startActivity(intent);
                break;
            case MENU_KEY_ACTIVITY:
                intent = new Intent(this, OrgActivityManagerActivity.class);
                intent.putExtra("orgId", item.getKeyId());
                this.startActivity(intent);
                break;
            case MENU_KEY_APPMSG:
                intent = new Intent(this, AppMsgListActivity.class);
                intent.putExtra("orgId", item.getKeyId());
                this.startActivity(intent);
                break;
            case MENU_KEY_APPLY:
                // The invite share carries the organization name in its title and text, plus an
                // invite link built from the organization and the current account.
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setTitle(getString(R.string.org_share_title, item.getName()));
                shareEntity.setShareTitle(item.getName());
                shareEntity.setDescription(getString(R.string.org_share_content, item.getName()));
                shareEntity.setTag(item);
                shareEntity.setUrl(UrlLinkManager.getOrgInviteUrl(this, item.getKeyId(), getImApplication().getCurrentAccountId()));
                shareEntity.setImageRes(R.drawable.icon_org_apply_share);
                // The chat option does not send the share itself; it opens the user picker for a
                // result, and onActivityResult turns the picked accounts into an invitation.
                ShareUtil shareUtil = new ShareUtil(this, shareEntity, 25) {
                    @Override
                    public void shareToChat(int options, ShareEntity entity) {
                        Intent intent = new Intent(OrgControlMainActivity.this, UserSelectActivity.class);
                        OrgControlMainActivity.this.startActivityForResult(intent, REQUERT_CODE_SELECT_ACCOUNT);
                    }
                };
                shareUtil.show();
                break;
            case MENU_KEY_APPLY_MANAGER:
                intent = new Intent(this, ApplyListActivity.class);
                intent.putExtra("orgId", item.getKeyId());
                this.startActivity(intent);
                break;
            case MENU_KEY_MEETING_MANAGER:
                intent = new Intent(this, MeetingListActivity.class);
                intent.putExtra("orgId", item.getKeyId());
                this.startActivity(intent);
                break;
        }
    }

    /**
     * 邀请用户
     *
     * @param userIds 用户id
     */
    private void invitationUser(final String userIds) {
        // The progress indicator is hidden again in the main-thread callback once the request
        // returns.
        this.showProgress(true);
        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx resultEx = ImOrganizationManager.getInstance().getWebService().invitationToOrg(item.getKeyId(), getImApplication().getCurrentAccountId(), userIds);
                subscriber.onNext(resultEx);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {
                        showProgress(false);
                        // Only a result that checkResult accepts shows the success toast.
                        if (checkResult(resultEx)) {
                            OrgControlMainActivity.this.showToast(R.string.send_succeed);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the user picker started from the invite share; a cancelled pick, missing
        // data or an empty list sends nothing.
        if (requestCode == REQUERT_CODE_SELECT_ACCOUNT && resultCode == RESULT_OK) {
            if (data != null) {
                List<ImAccount> accounts = (List<ImAccount>) data.getSerializableExtra("accounts");
                if (accounts != null && accounts.size() > 0) {
                    // Joins the picked account ids with commas, then removes the trailing comma:
                    // ids u1 and u2 give "u1,u2".
                    StringBuilder sb = new StringBuilder();
                    for (ImAccount item : accounts) {
                        sb.append(item.getKeyId()).append(",");
                    }
                    if (sb.length() > 0)
                        sb.deleteCharAt(sb.length() - 1);

                    invitationUser(sb.toString());
                }
            }

        }
    }
}
