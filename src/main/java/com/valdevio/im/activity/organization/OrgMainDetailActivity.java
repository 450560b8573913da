/*
 * Shows an organization's home page: a header with icon, name, address, industry, city and
 * certification, plus a grid of feature entries, a top-bar menu and a bottom button bar. The
 * screen first renders whatever the intent supplies, then loadData fetches an OrganizationMore on
 * an IO thread and renders again on the main thread. The grid entries come from the server's menu
 * list, while the top-bar and bottom-bar actions depend on the screen type, membership, ownership
 * and follow state. Grid, top bar and bottom bar all send their action keys to one dispatcher,
 * menuAction. Follow, unfollow and quit change the shared flags and then rebuild the menus, and a
 * broadcast refreshes the unread badge on the official-messages entry.
 */
package com.valdevio.im.activity.organization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.activity.appInformation.InformationListActivity;
import com.valdevio.im.activity.attention.AppMsgListActivity;
import com.valdevio.im.activity.group.GroupListActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityListActivity;
import com.valdevio.im.activity.organization.orgControl.OrgControlMainActivity;
import com.valdevio.im.activity.social.SocialListActivity;
import com.valdevio.im.adapter.OrgMenuAdapter;
import com.valdevio.im.dataFramework.manager.AppMsgManager;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.manager.CityManager;
import com.valdevio.im.dataFramework.manager.FederationManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.Federation;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.queryResult.OrganizationMore;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.util.StringValuesBulider;
import com.valdevio.im.util.UrlLinkManager;
import com.valdevio.im.util.share.ShareEntity;
import com.valdevio.im.util.share.ShareUtil;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollGridView;
import com.valdevio.im.widget.buttonBar.BottomBar;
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
 * 组织主页（ 参数：id = OrgKeyid 或者 item = ImOrganization）
 */
public class OrgMainDetailActivity extends ImActivityWidthTopBase {
    /**
     * Intent extra keys: "item" carries a serialized ImOrganization, "id" only its key id, and
     * "type" selects TYPE_NORMAL or TYPE_SERVICE.
     */
    public static final String PARAME_KEY_ITEM="item";
    public static final String PARAME_KEY_KEYID="id";
    public static final String PARAME_TYPE="type";

    /**
     * With TYPE_SERVICE, setupMenu puts customer-service chat and phone buttons in the bottom bar
     * and moves follow, join and QR code into the top-bar menu.
     */
    public static final int TYPE_NORMAL=0;
    public static final int TYPE_SERVICE=1;

    /**
     * Action keys for the grid entries. menuAction also receives the top-bar and bottom-bar keys
     * below through the same switch, so every key in both groups must be different.
     */
    private static final int MENU_KEY_CONTENT=0;// 组织详情
    private static final int MENU_KEY_APPNEWS=1;// 官方消息
    private static final int MENU_KEY_CONTACT=2; //通讯录
    private static final int MENU_KEY_ACTIVITY=3;// 活动
    private static final int MENU_KEY_UNDER=4;// 下属组织
    private static final int MENU_KEY_ALLIANCE=5;//组织关系
    private static final int MENU_KEY_NEWS=6;// 信息动态
    private static final int MENU_KEY_SERVICE=7;// 服务项目
    private static final int MENU_KEY_WEBSITE=8;// 组织官网
    private static final int MENU_KEY_ADMIN=9;//组织管理

    /**
     * Action keys for the top-bar and bottom-bar items; menuAction dispatches them in the same
     * switch as the grid keys.
     */
    private static final int MEMU_KEY_QUIT=10;
    private static final int MEMU_KEY_RQCODE=30;
    private static final int MEMU_KEY_CANDEL_ATT =60;
    private static final int MEMU_KEY_ATT=90;
    private static final int MEMU_KEY_JOIN=100;
    private static final int MEMU_KEY_WAITER=130;
    private static final int MEMU_KEY_WAITERTEL=140;
    private static final int MENU_KEY_FREEBACK=150;
    private static final int MENU_KEY_GROUP=160;//组织群
    private static final int MENU_KEY_SHARE=170;//分享
    private static final int MENU_KEY_SOCIAL = 180;//沙龙

    /**
     * Request code passed to startActivityForResult when opening the join-application screen.
     */
    public static final int REQUERY_KEY_JOIN=10000;

    /**
     * Starts as the intent's copy or a bare object holding only the key id, and is replaced by the
     * server's organization once loadData succeeds.
     */
    private ImOrganization org=null;
    /**
     * Whether the current account follows this organization. It is filled in by loadData when
     * loadOther is set, and flipped by follow, unfollow and quit.
     */
    private boolean attention = false;
    private TextView tv_name;
    private TextView tv_content;
    private TextView tv_area;
    private ImageView iv_icon;
    private BottomBar bb_bottomBar;
    private InScrollGridView gv_menus;
    /**
     * Counts passed to getOrgMore along with the key id, for the subordinate-organization and
     * federation lists.
     */
    private int underListCount=5;
    private int federationCount =3;
    private int type = TYPE_NORMAL;
    /**
     * Membership result from checkMyOrganization. checkIsMember uses it only while orgMore is
     * null.
     */
    private boolean myOrg=false;
    private View v_authen;
    /**
     * Defaults to an empty Federation and is replaced only when a non-member's load returns a
     * config. Its isContact flag lets a non-member open the contacts screen.
     */
    private Federation federationConfig=new Federation();//组织联属关系配置
    /**
     * Created once and reused on every rebuild of the grid, so the message count set by
     * setupNewPostMessage is kept on the same object the adapter shows.
     */
    private PopMenuItem newAppMsgItem;
    /**
     * Stays null until a load succeeds, and resetupShow sets it back to null. While it is null the
     * grid is not rebuilt, checkOwner returns false and checkIsMember falls back to myOrg.
     */
    private OrganizationMore orgMore;
    private OrgMenuAdapter adapter;
    /**
     * Looks up the tapped grid entry and dispatches its action key. A null item is ignored.
     */
    private AdapterViewBase.OnItemClickListener onMenuClick=new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View v, int positon, long pid) {
            PopMenuItem item = (PopMenuItem)parent.getItemAtPosition(positon);
            if(item!=null){
                menuAction(item.getAction());
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_main_detail);
        // Finds the views, reads the intent and starts the first load. It may finish the activity
        // if no organization can be identified.
        initDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initDate registers after it has identified the
        // organization.
        BroadcastHelper.unregisterReceiver(this,orgBroadcast);
    }

    public void initDate() {
        tb_bopbar.setTitle(R.string.organization);
        setTargetName(getString(R.string.organization));
        tv_name = (TextView)findViewById(R.id.org_name);
        iv_icon = (ImageView)findViewById(R.id.org_icon);
        tv_content=(TextView)findViewById(R.id.org_content);
        tv_area=(TextView)findViewById(R.id.org_area);
        v_authen = findViewById(R.id.org_authen);
        bb_bottomBar=(BottomBar)findViewById(R.id.org_bottombar);
        bb_bottomBar.setOnButtonClickListener(new BottomBar.OnButtonClickListener() {
            @Override
            public void onButtonClick(int key) {
                menuAction(key);
            }
        });
        gv_menus=(InScrollGridView)findViewById(R.id.org_menus);
        // Four columns with 1-pixel gaps and drawn spacing, which together give the grid its
        // divider lines.
        gv_menus.setNumColumns(4);
        gv_menus.setHorizontalSpacing(1);
        gv_menus.setVerticalSpacing(1);
        gv_menus.setDrawSpacing(true);
        type = getIntent().getIntExtra(PARAME_TYPE,TYPE_NORMAL);

        // A full organization object in "item" takes precedence. Otherwise an "id" is required,
        // and a null or empty id finishes the screen before any receiver is registered or any data
        // is loaded.
        org=(ImOrganization)getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if(org==null){
            String id=getIntent().getStringExtra(PARAME_KEY_KEYID);
            if(id==null || id.isEmpty()){
                finish();
                return;
            }
            org=new ImOrganization(id);
        }
        // Renders the header and menus from the intent data right away, before the network load.
        // At this point orgMore is null, so the grid stays empty.
        setupShow();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.valdevio.im.INTENT_MYORG_MSG_COUNT_CHANGE");
        // Listens for changes in the unread count of organization messages, so the
        // official-messages badge can update while the screen is open.
        BroadcastHelper.registerReceiver(this,orgBroadcast,intentFilter);
        // The first load shows the loading view and also queries follow state, membership and
        // federation config.
        loadData(true,true);
    }

    @Override
    public void onTopbarMenuItemClick(int key) {
        menuAction(key);
    }

    /**
     * Used after quitting. Clearing orgMore makes checkIsMember fall back to myOrg, which quit has
     * just set to false, so the menus show the non-member layout at once. The reload is silent and
     * does not query the other state again.
     */
    private void resetupShow(){
        orgMore = null;
        setupShow();
        loadData(false,false);
    }

    private void setupShow(){
        // Fills the header from the current org object. Both the intent copy and the loaded server
        // copy go through here.
        ImageLoader.getInstance().displayImage(org.getHead150(), iv_icon, ImageLoadUtils.getOrgOpt());
        tb_bopbar.setTitle(org.getName());
        tv_name.setText(org.getName());
        tv_area.setText(org.getAddress());

        // Joins the non-empty parts with a full-width bar. For example, an industry, a city and
        // the certified label give "industry｜city｜certified", and an uncertified organization
        // gives just "industry｜city".
        StringValuesBulider svb=new StringValuesBulider();
        svb.add(IndustryManager.getInstance().getValueFromCache(org.getIndustry()));
        svb.add(CityManager.getInstance().getValueFromCache(org.getAreaCode()));

        if(org.checkIsTrue()){
            svb.add(getString(R.string.value_authenticationred));
        }
        tv_content.setText(svb.toString("｜"));
        // The certification badge view follows the same checkIsTrue test as the label in the text.
        if(org.checkIsTrue()){
            v_authen.setVisibility(View.VISIBLE);
        }else{
            v_authen.setVisibility(View.GONE);
        }
        // Rebuilds all three menus every time the header is rendered, so they match the current
        // membership and follow flags.
        setupMenu();

    }

    /**
     * 设置菜单
     */
    private void setupMainMenuItem(String menuItem,List<PopMenuItem> menuList){
        // Maps one menu name from the server to a grid entry. Names that are not listed add
        // nothing, and the order of the server list becomes the order of the grid.
        switch (menuItem){
            case "details"://原内容详情
                menuList.add(new PopMenuItem(getString(R.string.org_menu_content), MENU_KEY_CONTENT, R.drawable.icon_org_menu_content));
                break;
            case "appmsg": //官方消息
                // The official-messages entry is created only the first time it is needed. Later
                // rebuilds add the same instance, so its message count survives.
                if(newAppMsgItem==null){
                    newAppMsgItem = new PopMenuItem(getString(R.string.btn_news), MENU_KEY_APPNEWS,R.drawable.icon_org_menu_appmessage);
                }
                menuList.add(newAppMsgItem);
                break;
            case "members"://联系人
                menuList.add(new PopMenuItem(getString(R.string.title_activity_org_department_list), MENU_KEY_CONTACT, R.drawable.icon_org_menu_contact));
                break;
            case "activity"://活动
                menuList.add(new PopMenuItem(getString(R.string.menu_activity), MENU_KEY_ACTIVITY, R.drawable.icon_org_menu_activity));
                break;
            case "enterprise"://下属单位
                menuList.add(new PopMenuItem(getString(R.string.org_underorglist), MENU_KEY_UNDER, R.drawable.icon_org_under));
                break;
            case "groups":
                menuList.add(new PopMenuItem(getString(R.string.org_menu_groups), MENU_KEY_GROUP, R.drawable.icon_org_menu_group));
                break;
            case "orgrelation"://组织关系
                menuList.add(new PopMenuItem(getString(R.string.org_federationlist), MENU_KEY_ALLIANCE, R.drawable.icon_org_menu_alliance));
                break;
            case "news"://信息动态
                menuList.add(new PopMenuItem(getString(R.string.btn_information), MENU_KEY_NEWS, R.drawable.icon_org_menu_news));
                break;
            case "orgservices"://服务项目
                menuList.add(new PopMenuItem(getString(R.string.btn_org_service), MENU_KEY_SERVICE, R.drawable.icon_serviceproduct2));
                break;
            case "website"://组织官网
                menuList.add(new PopMenuItem(getString(R.string.org_menu_website), MENU_KEY_WEBSITE, R.drawable.icon_org_menu_website));
                break;
            case "helper"://组织沙龙
                menuList.add(new PopMenuItem(getString(R.string.title_org_social),MENU_KEY_SOCIAL, R.drawable.icon_orghelper));
                break;
            case "admin"://管理
                menuList.add(new PopMenuItem(getString(R.string.menu_org_admin),MENU_KEY_ADMIN, R.drawable.icon_org_control));
                break;
        }
    }
    /**
     * Builds the grid only when orgMore is loaded. Each rebuild creates a new adapter, and
     * setupNewPostMessage then updates that adapter.
     */
    private void setupMainMenu(){
        if(orgMore!=null) {
            List<PopMenuItem> menuList = new ArrayList<>();
            String[] menuString = orgMore.getMenuList();
            for (String menuItem : menuString) {
                setupMainMenuItem(menuItem,menuList);
            }
            adapter = new OrgMenuAdapter(this,menuList);

            gv_menus.setAdapter(adapter);
        }
    }
    /**
     * Builds the grid, then the top-bar and bottom-bar items, from type, checkIsMember, checkOwner
     * and attention. Follow, unfollow and quit call it again so the visible actions stay in step
     * with those flags.
     */
    private void setupMenu(){
        //主要菜单
        setupMainMenu();
        //绑定点击事件
        gv_menus.setOnItemClickListener(onMenuClick);

        List<PopMenuItem> topbarMenu = new ArrayList<>();
        List<PopMenuItem> buttonMenus = new ArrayList<>();
        // The share entry is added to the top-bar menu in every case.
        topbarMenu.add(new PopMenuItem(getString(R.string.btn_share), MENU_KEY_SHARE,-1));

        // Service layout: the bottom bar always holds customer-service chat and phone, and the
        // remaining actions go into the top-bar menu.
        if (type == TYPE_SERVICE) {
            //当前为服务账户或者联属服务账户
            buttonMenus.add(new PopMenuItem(
                    getString(R.string.btn_service_product_customer_service), MEMU_KEY_WAITER,-1));
            buttonMenus.add(new PopMenuItem(getString(R.string.btn_call), MEMU_KEY_WAITERTEL,-1));
            //如果是成员
            if(checkIsMember()){
                //右上角菜单包括退出， 二维码
                if(orgMore!=null && !checkOwner()){
                    // Quit is offered only to a member once orgMore is loaded and only if the
                    // member is not the owner.
                    topbarMenu.add(new PopMenuItem(getString(R.string.org_menu_quit), MEMU_KEY_QUIT,-1));
                }
                topbarMenu.add(new PopMenuItem(getString(R.string.menu_org_rqcode), MEMU_KEY_RQCODE,-1));
            }else{
                // For a non-member the follow entry shows the opposite of the current state. Both
                // keys end up in the same toggle.
                if(attention){//关注
                    topbarMenu.add(new PopMenuItem(getString(R.string.cancel_attention), MEMU_KEY_CANDEL_ATT,-1));
                }else{
                    topbarMenu.add(new PopMenuItem(getString(R.string.attention), MEMU_KEY_ATT,-1));
                }
                topbarMenu.add(new PopMenuItem(getString(R.string.org_join), MEMU_KEY_JOIN,-1));
                topbarMenu.add(new PopMenuItem(getString(R.string.menu_org_rqcode), MEMU_KEY_RQCODE,-1));
            }
        } else {
            // Normal layout: members get feedback and QR code in the bottom bar. Non-members get a
            // follow toggle and join in the bottom bar, and the QR code in the top bar.
            if (checkIsMember()) {
                //反馈
                buttonMenus.add(new PopMenuItem(getString(R.string.btn_org_feedback), MENU_KEY_FREEBACK,-1));
                //右上角菜单包括退出
                if(orgMore!=null && !checkOwner()){
                    topbarMenu.add(new PopMenuItem(getString(R.string.org_menu_quit), MEMU_KEY_QUIT,-1));
                }
                buttonMenus.add(new PopMenuItem(getString(R.string.menu_org_rqcode), MEMU_KEY_RQCODE,-1));
            } else {
                if (attention) {//关注
                    buttonMenus.add(new PopMenuItem(getString(R.string.cancel_attention), MEMU_KEY_CANDEL_ATT,-1));
                    buttonMenus.add(new PopMenuItem(getString(R.string.org_join), MEMU_KEY_JOIN,-1));
                } else {
                    buttonMenus.add(new PopMenuItem(getString(R.string.attention), MEMU_KEY_ATT,-1));
                    buttonMenus.add(new PopMenuItem(getString(R.string.org_join), MEMU_KEY_JOIN,-1));
                }
                topbarMenu.add(new PopMenuItem(getString(R.string.menu_org_rqcode), MEMU_KEY_RQCODE,-1));
            }
        }
        if (topbarMenu.size() == 0) {
            tb_bopbar.setShowMenu(false);
        } else {
            tb_bopbar.setShowMenu(true);
        }
        // Replaces the whole item lists of the top bar and the bottom bar on every call.
        tb_bopbar.setMenuItems(topbarMenu);

        bb_bottomBar.setButtonItems(buttonMenus);

    }

    private boolean checkOwner(){
        if(orgMore==null){
            return false;
        }
        // Compares the organization's owner id with the signed-in account id.
        return orgMore.getOrganization().getOwnerUser().equals(getImApplication().getCurrentAccountId());
    }

    /**
     * Before the first successful load this uses the local membership check from myOrg. After the
     * load it uses the server's flag in orgMore.
     */
    private boolean checkIsMember(){
        if(orgMore==null){
            return myOrg;
        }else{
            return orgMore.checkIsMember();
        }
    }

    /**
     * Single dispatcher for actions from the grid, the top bar and the bottom bar. Keys with no
     * case are ignored.
     */
    private void menuAction(int key){
        switch (key){
            case MENU_KEY_CONTENT: //组织详情
                Intent detailIntent = new Intent(this, OrgContentDetailActivity.class);
                detailIntent.putExtra("id",org.getKeyId());
                // orgMore may still be null if the details entry is opened before the load
                // finishes.
                detailIntent.putExtra("orgMore",orgMore);
                startActivity(detailIntent);
                break;
            case MENU_KEY_APPNEWS://官方消息 只能本机构用户或关注者查看
                // Official messages are open only to members or followers. Anyone else gets an
                // alert.
                if(checkIsMember() || attention) {
                    Intent appmsgInent = new Intent(this, AppMsgListActivity.class);
                    appmsgInent.putExtra("orgid", org.getKeyId());
                    startActivity(appmsgInent);
                }else{
                    showAlert(R.string.tips_org_not_my_org_att);
                }
                break;
            case MENU_KEY_CONTACT://联系人 只能本机构用户或联属机构用户查看
                // Contacts are open to members, or to non-members whose federation config allows
                // contact access.
                if(checkIsMember()||federationConfig.isContact()) {
                    Intent depIInent = new Intent(this, OrgDepartmentListActivity.class);
                    depIInent.putExtra("orgId", org.getKeyId());
                    startActivity(depIInent);
                }else{
                    showAlert(R.string.tips_org_not_my_org);
                }
                break;
            case MENU_KEY_UNDER: //下属组织
                Intent niextIntent = new Intent(this, OrgUnderListActivity.class);
                niextIntent.putExtra("orgid", org.getKeyId());
                    startActivity(niextIntent);
                break;
            case MENU_KEY_ALLIANCE: //组织关系
                Intent federIntent = new Intent(this,OrgFederationListActivity.class);
                federIntent.putExtra("orgid",org.getKeyId());
                startActivity(federIntent);
                break;
            case MENU_KEY_NEWS://信息动态
                    Intent noticeIntent = new Intent(this, InformationListActivity.class);
                    noticeIntent.putExtra("orgId",org.getKeyId());
                    startActivity(noticeIntent);
                break;
            case MENU_KEY_SERVICE://组织购  只能本机构用户查看
                // The service list is open to members only.
                if(checkIsMember()) {
                    Intent itServerIntent = new Intent(this, OrgServiceListActivity.class);
                    itServerIntent.putExtra("orgId", org.getKeyId());
                    startActivity(itServerIntent);
                }else{
                    showAlert(R.string.tips_org_not_my_org);
                }
                break;
            case MENU_KEY_ACTIVITY: //活动
                    Intent itActivityIntent = new Intent(this, OrgActivityListActivity.class);
                    itActivityIntent.putExtra("orgId", org.getKeyId());
                    startActivity(itActivityIntent);
                break;
            case MENU_KEY_WEBSITE://官网
                // Opens the website only if the organization has a non-empty address, and alerts
                // otherwise.
                if(org.getWebsite()!=null && !org.getWebsite().isEmpty()){
                    LinkUtils.openWeb(this,org.getWebsite(),true,org.getName());
                }else{
                    showAlert(R.string.tips_org_website_empty);
                }
                break;
            case MEMU_KEY_ATT://关注
                // Both follow keys call the same toggle, which decides from the current attention
                // flag and not from the key that was tapped.
                attection();
                break;
            case MEMU_KEY_CANDEL_ATT://取消关注
                attection();
                break;
            case MEMU_KEY_JOIN: //申请加入
                Intent iJoin = new Intent(this, OrganizationApplyActivity.class);
                iJoin.putExtra("orgid",org.getKeyId());
                // Opens the application screen with REQUERY_KEY_JOIN, so its result comes back to
                // this activity.
                startActivityForResult(iJoin,REQUERY_KEY_JOIN);
                break;
            case MEMU_KEY_RQCODE://二维码
                QRcodeManager.showQRCode(this,org.getKeyId(),"org");
                break;
            case MEMU_KEY_WAITER://客服
                // Chat and phone support each need a non-empty contact value. Without one an alert
                // explains that it is missing.
                if(org.getWaiter()!=null && !org.getWaiter().isEmpty()) {
                    LinkUtils.openAccountChat(this,org.getWaiter());
                }else{
                    showAlert(R.string.tips_org_service_waiter_empty);
                }
                break;
            case MEMU_KEY_WAITERTEL://电话客服
                if(org.getWaiterTel()!=null && !org.getWaiterTel().isEmpty()) {
                    LinkUtils.openCall(this,org.getWaiterTel());
                }else{
                    showAlert(R.string.tips_org_service_waiter_tel_empty);
                }
                break;
            case MEMU_KEY_QUIT: //退出
                // Quitting needs a confirmation. Only the positive click runs quit.
                showConfirm(getString(R.string.tips_quit_org_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quit();
                    }
                });
                break;
            case MENU_KEY_FREEBACK://反馈
                LinkUtils.openFeedback(this,org.getKeyId(),0,R.string.title_feedback_message);
                break;
            case MENU_KEY_GROUP://组织群
                Intent groupIntent = new Intent(this,GroupListActivity.class);
                groupIntent.putExtra("orgId",org.getKeyId());
                startActivity(groupIntent);
                break;
            case MENU_KEY_SHARE://分享
                // The share card uses the organization's name, description and share URL. It uses
                // the remote avatar when there is one, and the bundled default organization image
                // when the avatar URL is empty.
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setTitle(org.getName());
                shareEntity.setDescription(org.getDescription());
                shareEntity.setUrl(UrlLinkManager.getOrgShareUrl(this,org.getKeyId()));
                shareEntity.setShareTitle(org.getName());
                shareEntity.setTag(org);
                if (TextUtils.isEmpty(org.getHead150())) {
                    shareEntity.setImageRes(R.drawable.default_org);
                } else {
                    shareEntity.setImageUrl(org.getHead150());
                }
                shareEntity.setType(ShareUtil.TYPE_ORG);

                shareEntity.setTag(org);

                ShareUtil shareUtil  = new ShareUtil(this,shareEntity,ShareUtil.SHART_APP_ALL);
                shareUtil.show();
                break;
            case MENU_KEY_SOCIAL: //微社区
                Intent socialIntent = new Intent(this,SocialListActivity.class);
                socialIntent.putExtra("orgId",org.getKeyId());
                startActivity(socialIntent);
                break;
            case MENU_KEY_ADMIN:
                // Hands the management screen the current org object under the "item" key.
                Intent intent = new Intent(this, OrgControlMainActivity.class);
                intent.putExtra("item",org);
                startActivity(intent);
        }
    }
    /**
     * Reacts only to the message-count action that initDate registers for. Any other action is
     * ignored.
     */
    private BroadcastReceiver orgBroadcast=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.valdevio.im.INTENT_MYORG_MSG_COUNT_CHANGE".equals(intent.getAction())){
                setupNewPostMessage();
            }
        }
    };

    /**
     * 设置新组织消息
     */
    private void setupNewPostMessage(){
        // 如果是成员或者是关注
        if((checkIsMember()||attention)
                && newAppMsgItem!=null && adapter!=null) {
            // Runs only for a member or follower, and only after the grid has created the
            // official-messages entry and an adapter. The unread count for this organization is
            // set on the shared entry, and the grid is redrawn.
            long newCount = AppMsgManager.getInstance().getNewMessageCount(org.getKeyId());
            newAppMsgItem.setMsgCount(newCount);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * showLoading controls the loading and error views. loadOther also refreshes follow state,
     * membership and, for non-members, the federation config.
     */
    private void loadData(final boolean showLoading, final boolean loadOther){
        if(showLoading) {
            showLoadingView(true);
        }
        // The subscribe body runs on an IO thread and writes orgMore, org and the flags there. The
        // result is delivered on the main thread, where the UI is redrawn from those fields.
        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx resultEx = new ResultEx();
                OrganizationMore newOrgMore
                        = ImOrganizationManager.getInstance().getOrgMore(org.getKeyId(),underListCount, federationCount);
                // A load counts as successful only if it returns an organization with a non-empty
                // key id. Only then is the ResultEx marked successful and the fields replaced, so
                // a failed load keeps the earlier data.
                if (newOrgMore != null && newOrgMore.getOrganization()!=null && !TextUtils.isEmpty(newOrgMore.getOrganization().getKeyId())) {
                    resultEx.setSuccess(true);
                    orgMore = newOrgMore;
                    // From here on the screen uses the full server record in place of the intent
                    // copy or bare-id object.
                    org = orgMore.getOrganization();
                    if(loadOther) {
                        attention = AttentionManager.getInstance().checkAttention(org.getKeyId());
                        myOrg = ImOrganizationManager.getInstance().checkMyOrganization(org.getKeyId());
                        // orgMore was set just above, so this check uses the server's membership
                        // flag. The federation config is fetched only for non-members, because
                        // members can already open contacts.
                        if(!checkIsMember()) {
                            Federation newFederationConfig = FederationManager.getInstance().getFederationConfig(org.getKeyId());
                            if (newFederationConfig != null) {
                                federationConfig = newFederationConfig;
                            }
                        }
                    }
                }
                // A result is emitted even when the load fails, so the main thread can show the
                // error view.
                subscriber.onNext(resultEx);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                // On success the loading view is hidden and the screen is rendered again. A failed
                // silent load (showLoading false) changes nothing on screen.
                if (resultEx.isSuccess()) {
                    if(showLoading) {
                        showLoadingView(false);
                    }
                    setupShow();
                    setupNewPostMessage();
                } else {
                    if(showLoading) {
                        showErrorView(true);
                    }
                }
            }
        });
    }

    /**
     * 关注
     */
    private void attection(){
        //如果存在关注，更新关注状态
        if(org!=null) {
            // Chooses unfollow or follow from the current flag. Nothing happens while org is null.
            if (attention) {
                cancelAttention();
            } else {
                addAttention();
            }
        }
    }

    /**
     * 添加关注
     */
    private void addAttention(){

        showProgress(true);
        // Sends the key id with the "Orgian" type string. The progress indicator is hidden
        // whatever the result.
        AttentionManager.getInstance().addAttentionObservable(org.getKeyId(), "Orgian").subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                showProgress(false);
                if (checkResult(resultEx)) {
                    // After a successful follow the flag is set first, so the badge refresh and
                    // the menu rebuild both see the new state.
                    attention = true;
                    setupNewPostMessage();
                    setupMenu();
                }
            }
        });
    }

    /**
     * 取消关注
     */
    private void cancelAttention(){

        showProgress(true);
        AttentionManager.getInstance().cancelAttentionObservable(org.getKeyId()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                showProgress(false);
                if (checkResult(resultEx)) {
                    // After a successful unfollow the flag is cleared before the badge and menus
                    // are updated.
                    attention = false;
                    setupNewPostMessage();
                    setupMenu();
                }
            }
        });
    }

    /**
     * 退出
     */
    private void quit(){
        // Leaves the organization. On success all membership and follow state is cleared locally,
        // and resetupShow redraws the screen and reloads quietly.
        showProgress(true);
        ImOrganizationManager.getInstance().quitObservable(org.getKeyId()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                showProgress(false);
                if(checkResult(resultEx)) {
                    if(orgMore!=null) {
                        // Clears the member flag on the loaded record. resetupShow then sets
                        // orgMore to null.
                        orgMore.setIsMember(0);
                    }
                    myOrg = false;
                    attention  = false;
                    resetupShow();
                }
            }
        });
    }
}
