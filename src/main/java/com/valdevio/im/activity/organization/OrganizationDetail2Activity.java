/*
 * Shows one organization's profile: a header, a description with a five-line collapse toggle,
 * pictures, subordinate and federation organizations, the first cadre, up to four honors and the
 * sponsors, plus a top menu and a bottom bar of actions. init resolves the organization from the
 * intent, draws it at once, then requests ACTION_LOAD_DISK. When that finishes, onPostExecute
 * redraws and requests ACTION_LOAD_SERVICE, whose result redraws again only if it succeeded. The
 * load steps write instance fields that setupShow and setupMenu only read, so each redraw reflects
 * whatever the last finished load left there. Keys from both bars go through onAction, and
 * follow/unfollow results rebuild the menus.
 */
package com.valdevio.im.activity.organization;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.activity.appInformation.InformationListActivity;
import com.valdevio.im.activity.attention.AppMsgListActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityListActivity;
import com.valdevio.im.adapter.OrgHonorAdapter;
import com.valdevio.im.adapter.OrgSponsorAdapter;
import com.valdevio.im.adapter.OrganizationAdapter;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.manager.CityManager;
import com.valdevio.im.dataFramework.manager.FederationManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.Federation;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.OrgCadre;
import com.valdevio.im.dataFramework.model.OrganizationRole;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.HonorList;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.dataFramework.model.list.OrgCadreList;
import com.valdevio.im.dataFramework.model.list.OrgPositionList;
import com.valdevio.im.dataFramework.model.list.SponsorList;
import com.valdevio.im.dataFramework.model.queryResult.OrganizationMore;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.util.StringValuesBulider;
import com.valdevio.im.widget.attachment.AttachmentPagerShowView;
import com.valdevio.im.widget.buttonBar.BottomBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Builds on EditActivityBase for tb_bopbar, asyncWork, showProgress, showAlert and checkResult.
 * Its doInBackground and onPostExecute overrides, which take an action int, receive the ACTION_
 * codes this class passes to asyncWork.
 */
public class OrganizationDetail2Activity extends EditActivityBase {

    /**
     * Stays non-null once init passes its intent check, because the loads replace it only with
     * non-null disk or server copies.
     */
    private ImOrganization org = null;
    private OrganizationRole role = new OrganizationRole();
    /**
     * These lists start empty rather than null, so setupShow hides their blocks before any load
     * finishes. The service load replaces a list only when the server sends one, so a missing part
     * keeps the earlier value.
     */
    private AttachmentList pictures = new AttachmentList();
    private ImOrganizationList underList = new ImOrganizationList();
    private OrgCadreList cadreList = new OrgCadreList();
    private OrgPositionList positionList = new OrgPositionList();
    private HonorList honorList = new HonorList();
    private SponsorList sponsorList = new SponsorList();
    private ImOrganizationList federationList = new ImOrganizationList();
    /**
     * The default instance lets setupMenu call isContact before any config is loaded. Disk or
     * server copies replace it only when they are non-null.
     */
    private Federation federationConfig = new Federation();
//控件
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_address;
    private TextView tv_creattime;
    private TextView tv_description;
    private TextView tv_website;
    private View btn_spread;
    private TextView tv_spread;
    private ImageView iv_spread;


    private AttachmentPagerShowView av_pictures;

    private View v_descriptionBlock;
    private View v_picturesBlock;
    private View v_underListBlock;
    private View v_federationBlock;


    private ListView lv_underList;
    private View btn_underlist_more;

    private ListView lv_federationList;
    private View btn_federation_more;



    /**
     * Starts false and flips on each toggle click; true means the description is capped at five
     * lines.
     */
    private boolean spreaded = false;

    private View v_cadreBlock;
    private View v_cadreLine;
    //负责人
    private ImageView iv_cadreIcon;
    private TextView tv_cadreName;
    private TextView tv_cadrePosition;
    private View v_cadreMore;

    private View v_honorMore;
    private View v_sponsorBlock;
private View v_honorBlock;
    private GridView gv_honorList;

    private GridView gv_sponsorList;
    /**
     * Set by the disk load and by successful follow/unfollow calls. It decides whether the menus
     * offer follow, or news and unfollow.
     */
    private boolean attention = false;

    /**
     * Passed to getOrgMore as the counts for the subordinate list and the federation list.
     */
    private int underListCount = 5;
    private int federationCount = 3;

    /**
     * The item extra carries a serialized ImOrganization and takes priority over id. An id alone
     * builds a bare ImOrganization that the loads then fill in.
     */
    public static final String PARAME_KEY_KEYID = "id";
    public static final String PARAME_KEY_ITEM = "item";
    public static final String PARAME_TYPE = "type";
    /**
     * TYPE_SERVICE moves news and members into the top menu and gives the bottom bar
     * customer-service chat and call buttons instead.
     */
    public static final int TYPE_NORMAL = 0, TYPE_SERVICE = 1;
    private int type = TYPE_NORMAL;



    /**
     * Set by the disk load. True selects the owner menus and skips reading the cached federation
     * config.
     */
    private boolean myOrg = false;

    /**
     * Keys carried by PopMenuItem entries; both the top menu and the bottom bar hand them back to
     * onAction.
     */
    private static final int MEMU_KEY_QUIT = 10;
    private static final int MEMU_KEY_INFORMATION = 20;
    private static final int MEMU_KEY_RQCODE = 30;
    private static final int MEMU_KEY_ACTIVITY = 40;
    private static final int MEMU_KEY_GROUP = 50;
    private static final int MEMU_KEY_CANDEL_ATT = 60;


    private static final int MEMU_KEY_ORGSERVICE = 70;
    private static final int MEMU_KEY_ATT = 90;
    private static final int MEMU_KEY_JOIN = 100;
    private static final int MEMU_KEY_MENBER = 110;
    private static final int MEMU_KEY_NEWS = 120;
    /**
     * Request code for the join screen. Its result makes onActivityResult rebuild the menus.
     */
    public static final int REQUERY_KEY_JOIN = 10000;
    private static final int MEMU_KEY_WAITER = 130;
    private static final int MEMU_KEY_WAITERTEL = 140;
    BottomBar bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_organization_detail2);

        init();
    }


    @Override
    public void init() {
        super.init();



        // Read first because setupMenu, called at the end of init, branches on it.
        type = getIntent().getIntExtra(PARAME_TYPE, TYPE_NORMAL);

        bottomBar = (BottomBar) findViewById(R.id.bottombar);
        // Bottom-bar buttons go through the same onAction switch as the top menu, so one key means
        // the same action in either place.
        bottomBar.setOnButtonClickListener(new BottomBar.OnButtonClickListener() {
            @Override
            public void onButtonClick(int key) {OrganizationDetail2Activity.this.onAction(key);
            }
        });


        iv_icon = (ImageView) findViewById(R.id.org_icon);
        tv_name = (TextView) findViewById(R.id.org_name);
        tv_address = (TextView) findViewById(R.id.org_address);
        tv_creattime = (TextView) findViewById(R.id.org_creattime);
        tv_description = (TextView) findViewById(R.id.org_description);

        btn_spread = findViewById(R.id.btn_spread);
        tv_spread =  (TextView) findViewById(R.id.btn_spread_text);
        iv_spread =  (ImageView) findViewById(R.id.btn_spread_icon);

        btn_spread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Odd-numbered clicks cap the description at five lines and show the spread label
                // and icon. Even-numbered clicks lift the cap to 10000 lines, which in practice
                // means no cap, and show the close label and retract icon.
                spreaded = !spreaded;
                if(spreaded){
                    tv_description.setMaxLines(5);
                    tv_spread.setText(R.string.btn_spread);
                    iv_spread.setImageResource(R.drawable.icon_spread);
                }
                else {
                    tv_description.setMaxLines(10000);
                    tv_spread.setText(R.string.btn_spread_close);
                    iv_spread.setImageResource(R.drawable.icon_retract);
                }
            }
        });

        tv_website = (TextView) findViewById(R.id.org_website);

        av_pictures = (AttachmentPagerShowView) findViewById(R.id.org_pictures);

        v_descriptionBlock = findViewById(R.id.org_description_layout);
        v_picturesBlock =  findViewById(R.id.org_pictures_layout);
        av_pictures = (AttachmentPagerShowView) findViewById(R.id.org_pictures);
        // Lays the picture pager out in a single row.
        av_pictures.setRow(1);



        v_underListBlock = findViewById(R.id.org_underlist_layout);
        lv_underList = (ListView) findViewById(R.id.org_underlist);
        // Each row holds an ImOrganization from the adapter, and LinkUtils opens its own detail
        // screen.
        lv_underList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImOrganization item = (ImOrganization) parent.getItemAtPosition(position);
                LinkUtils.openOrg(OrganizationDetail2Activity.this, item);
            }
        });
        btn_underlist_more = findViewById(R.id.btn_underlist_more);
        // The full list screen gets only the organization id under the key "orgid"; the list shown
        // here is limited by underListCount.
        btn_underlist_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrganizationDetail2Activity.this, OrgUnderListActivity.class);
                intent.putExtra("orgid", org.getKeyId());
                startActivity(intent);
            }
        });

        v_federationBlock = findViewById(R.id.org_federation_layout);
        btn_federation_more =  findViewById(R.id.btn_federationlist_more);


        lv_federationList = (ListView) findViewById(R.id.org_federationlist);
        lv_federationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImOrganization item = (ImOrganization) parent.getItemAtPosition(position);
                LinkUtils.openOrg(OrganizationDetail2Activity.this, item);
            }
        });

        btn_federation_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrganizationDetail2Activity.this, OrgFederationListActivity.class);
                intent.putExtra("orgid", org.getKeyId());
                startActivity(intent);
            }
        });


        v_cadreBlock = findViewById(R.id.org_cadre_layout);
        v_cadreLine = findViewById(R.id.org_cadre_line);

        // Opens the card view at index 0, matching the single cadre that setupShow draws, while
        // passing the whole list so the user can page on.
        v_cadreLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrganizationDetail2Activity.this, OrgCadreCardActivity.class);
                intent.putExtra("items", cadreList);
                intent.putExtra("selectItemIndex", 0);
                startActivity(intent);
            }
        });

        iv_cadreIcon = (ImageView) findViewById(R.id.org_cadre_icon);
        tv_cadreName = (TextView) findViewById(R.id.org_cadre_name);
        tv_cadrePosition = (TextView) findViewById(R.id.org_cadre_position);
        v_cadreMore = findViewById(R.id.org_cadre_more);
        // The grid screen gets both cadres and positions, as loaded by the service call.
        v_cadreMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrganizationDetail2Activity.this, OrgCadreGridActivity.class);
                intent.putExtra("cadres", cadreList);
                intent.putExtra("positions", positionList);
                startActivity(intent);
            }
        });


        v_honorBlock = findViewById(R.id.org_honor_layout);
        gv_honorList = (GridView) findViewById(R.id.org_honor_grid);
        v_honorMore =  findViewById(R.id.org_honor_more);
        // Passes the full honorList, whereas the grid on this screen shows at most four entries.
        v_honorMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrganizationDetail2Activity.this, OrgHonorListActivity.class);
                intent.putExtra("items", honorList);
                startActivity(intent);
            }
        });

        v_sponsorBlock = findViewById(R.id.org_sponsor_layout);

        gv_sponsorList = (GridView) findViewById(R.id.org_sponsor_gridview);



        // The serialized item is tried first, then the id extra.
        org = (ImOrganization) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if(org == null){
            String id = getIntent().getStringExtra(PARAME_KEY_KEYID);
            // With no usable id the screen closes and returns before any load starts, which is
            // what lets later code use org without null checks.
            if(id == null || id.isEmpty()){
                finish();
                return;
            }
            org = new ImOrganization(id);
        }

        // The disk load is queued first, but setupShow still draws the intent copy right away
        // instead of waiting for it.
        asyncWork(ACTION_LOAD_DISK);

        setupShow();
        tv_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (org.getWebsite() != null && !org.getWebsite().isEmpty()) {
                    LinkUtils.openWeb(OrganizationDetail2Activity.this, org.getWebsite(), true, org.getName());
                }
            }
        });

        // setupMenu makes the bar visible again straight away and fills it from the default flags
        // (not my organization, not followed) until the disk load rebuilds it.
        bottomBar.setVisibility(View.GONE);
        setupMenu();
    }

    @Override
    public void onTopbarMenuItemClick(int key) {
        onAction(key);
    }

        /**
         * Each target gets the organization id under the key spelled as written in its case; the
         * spelling varies between "orgId" and "orgid" from one target to another.
         */
        private void onAction(int key){
            switch (key){
                case MEMU_KEY_INFORMATION:{
                    Intent intent = new Intent(OrganizationDetail2Activity.this, InformationListActivity.class);
                    intent.putExtra("orgId", org.getKeyId());
                    startActivity(intent);

                }
                break;

                case MEMU_KEY_RQCODE: {
                    QRcodeManager.showQRCode(OrganizationDetail2Activity.this,org.getKeyId(),"org");
                }
                break;

                case MEMU_KEY_ACTIVITY: {
                    Intent intent = new Intent(OrganizationDetail2Activity.this, OrgActivityListActivity.class);
                    intent.putExtra("orgId", org.getKeyId());
                    startActivity(intent);
                }
                break;

                // Both keys take the same path: attection chooses follow or unfollow from the
                // current attention flag, not from which key arrived.
                case MEMU_KEY_ATT:
                case MEMU_KEY_CANDEL_ATT:

                attection();
                break;

                case MEMU_KEY_ORGSERVICE:{
                    Intent intent = new Intent(OrganizationDetail2Activity.this, OrgServiceListActivity.class);
                    intent.putExtra("orgId", org.getKeyId());
                    startActivity(intent);
                }
                break;

                case MEMU_KEY_JOIN: {
                    Intent intent = new Intent(OrganizationDetail2Activity.this, OrganizationApplyActivity.class);
                    intent.putExtra("orgid", org.getKeyId());
                    // Started for a result so that returning from the join screen rebuilds the
                    // menus.
                    startActivityForResult(intent, REQUERY_KEY_JOIN);
                }
                break;

                case MEMU_KEY_MENBER: {
                    Intent intent = new Intent(OrganizationDetail2Activity.this, OrgDepartmentListActivity.class);
                    intent.putExtra("orgId", org.getKeyId());
                    startActivity(intent);
                }
                    break;

                case MEMU_KEY_NEWS: {
                    Intent intent = new Intent(OrganizationDetail2Activity.this, AppMsgListActivity.class);
                    intent.putExtra("orgid", org.getKeyId());
                    startActivity(intent);
                }
                    break;

                case MEMU_KEY_WAITER: {
                    // With no waiter account the user gets an alert and the method returns before
                    // trying to open a chat.
                    if (org.getWaiter() == null || org.getWaiter().isEmpty()) {
                        showAlert(R.string.tips_org_service_waiter_empty);
                        return;
                    }
                    LinkUtils.openAccountChat(OrganizationDetail2Activity.this, org.getWaiter());


                }break;

                case MEMU_KEY_WAITERTEL: {
                    // The same guard applies to the phone number, checked before LinkUtils places
                    // the call.
                    if (org.getWaiterTel() == null || org.getWaiterTel().isEmpty()) {
                        showAlert(R.string.tips_org_service_waiter_tel_empty);
                        return;
                    }

                    LinkUtils.openCall(OrganizationDetail2Activity.this, org.getWaiterTel());
                }

                default: {

                }

            }
        }
    /**
     * Rebuilds both bars from myOrg, type, attention and federationConfig every time it runs. For
     * example, a visitor who does not follow a TYPE_NORMAL organization whose config is not
     * contact gets the top menu activity and QR code, and the bottom buttons follow and join.
     */
    private void setupMenu() {
        bottomBar.setVisibility(View.VISIBLE);
        // Owners always get service, activity and QR code at the top; type decides whether news
        // and members sit on the bottom bar or in the top menu.
        if(myOrg){
            ArrayList<PopMenuItem> menus = new ArrayList<>();
            menus.add(new PopMenuItem(getString(R.string.btn_org_service), MEMU_KEY_ORGSERVICE, -1));
            menus.add(new PopMenuItem(getString(R.string.btn_activity), MEMU_KEY_ACTIVITY, -1));
            menus.add(new PopMenuItem(getString(R.string.menu_org_rqcode), MEMU_KEY_RQCODE, -1));

            if (type == TYPE_NORMAL) {
                ArrayList<PopMenuItem> buttonMenus = new ArrayList<>();
                buttonMenus.add(new PopMenuItem(getString(R.string.btn_news), MEMU_KEY_NEWS, -1));
                buttonMenus.add(new PopMenuItem(getString(R.string.btn_organization_member), MEMU_KEY_MENBER, -1));
                bottomBar.setButtonItems(buttonMenus);

            } else {
                menus.add(new PopMenuItem(getString(R.string.btn_news), MEMU_KEY_NEWS, -1));
                menus.add(new PopMenuItem(getString(R.string.btn_organization_member), MEMU_KEY_MENBER, -1));
                ArrayList<PopMenuItem> buttonMenus = new ArrayList<>();
                buttonMenus.add(new PopMenuItem(getString(R.string.btn_service_product_customer_service), MEMU_KEY_WAITER, -1));
                buttonMenus.add(new PopMenuItem(getString(R.string.btn_call), MEMU_KEY_WAITERTEL, -1));

                bottomBar.setButtonItems(buttonMenus);

            }
            tb_bopbar.setMenuItems(menus);
            tb_bopbar.setShowMenu(true);

        }
        else{
            ArrayList<PopMenuItem> menus = new ArrayList<>();
            menus.add(new PopMenuItem(getString(R.string.btn_activity), MEMU_KEY_ACTIVITY, -1));
            menus.add(new PopMenuItem(getString(R.string.menu_org_rqcode), MEMU_KEY_RQCODE, -1));
            // Unfollow appears only in the top menu, and only while following.
            if (attention) {
                menus.add(new PopMenuItem(getString(R.string.cancel_attention), MEMU_KEY_CANDEL_ATT, -1));
            }
            ArrayList<PopMenuItem> buttonMenus = new ArrayList<>();
            if (type == TYPE_NORMAL) {
                // A follower gets news in the bottom slot; a non-follower gets the follow button
                // there instead.
                if (attention) {
                    buttonMenus.add(new PopMenuItem(getString(R.string.btn_news), MEMU_KEY_NEWS, -1));
                } else {

                   buttonMenus.add(new PopMenuItem(getString(R.string.attention), MEMU_KEY_ATT, -1));
                }
                // When the config allows contact, members takes the bottom slot and join moves to
                // the top menu; otherwise join stays on the bottom bar and members is not offered.
                if (federationConfig.isContact()) {
                    buttonMenus.add(new PopMenuItem(getString(R.string.btn_organization_member), MEMU_KEY_MENBER, -1));
                    menus.add(new PopMenuItem(getString(R.string.org_join), MEMU_KEY_JOIN, -1));
                } else {
                    buttonMenus.add(new PopMenuItem(getString(R.string.org_join), MEMU_KEY_JOIN, -1));
                }


                bottomBar.setButtonItems(buttonMenus);

            } else {

                // In service mode every non-service action goes to the top menu, and join is
                // always added there.
                if (attention) {
                    menus.add(new PopMenuItem(getString(R.string.btn_news), MEMU_KEY_NEWS, -1));
                } else {

                    menus.add(new PopMenuItem(getString(R.string.attention), MEMU_KEY_ATT, -1));
                }

                if (federationConfig.isContact())
                    menus.add(new PopMenuItem(getString(R.string.btn_organization_member), MEMU_KEY_MENBER, -1));

                menus.add(new PopMenuItem(getString(R.string.org_join), MEMU_KEY_JOIN, -1));

                buttonMenus.add(new PopMenuItem(getString(R.string.btn_service_product_customer_service), MEMU_KEY_WAITER, -1));
                buttonMenus.add(new PopMenuItem(getString(R.string.btn_call), MEMU_KEY_WAITERTEL, -1));

                bottomBar.setButtonItems(buttonMenus);
            }


            tb_bopbar.setMenuItems(menus);
            tb_bopbar.setShowMenu(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the flags already in memory are used, so the rebuilt menus do not reflect
        // membership changes until a later load updates myOrg.
        if(requestCode == REQUERY_KEY_JOIN){
            setupMenu();
        }
    }

    /**
     * Draws everything from the current fields. Each optional block is shown only when its data is
     * non-empty and hidden otherwise, so it is safe to call before, between and after the loads.
     */
    private void setupShow(){
        ImageLoader.getInstance().displayImage(org.getHead150(), iv_icon, ImageLoadUtils.getOrgOpt());
        tb_bopbar.setTitle(org.getName());
        tv_name.setText(org.getName());
        tv_address.setText(org.getAddress());
        if(org.getDescription() != null && !org.getDescription().isEmpty()){
            v_descriptionBlock.setVisibility(View.VISIBLE);
            tv_description.setText(org.getDescription());
        }
        else{
            v_descriptionBlock.setVisibility(View.GONE);
        }


        // The toggle starts hidden on every refresh. Only LineCountCheckTask shows it, and only
        // when the description runs past five lines.
        btn_spread.setVisibility(View.GONE);

        // The line count is read inside the task's onPostExecute, which runs as a later
        // main-thread message, so it comes after the new description text has been set.
        new LineCountCheckTask().execute();

        // The subtitle lists industry and area names looked up in their caches, then the member
        // count, then an authenticated marker when checkIsTrue holds, joined with "｜" in that
        // order.
        StringValuesBulider svb = new StringValuesBulider();
        svb.add(IndustryManager.getInstance().getValueFromCache(org.getIndustry()));
        svb.add(CityManager.getInstance().getValueFromCache(org.getAreaCode()));
        svb.add(getString(R.string.value_member_count, org.getMemberCnt()));
        if(org.checkIsTrue()){
            svb.add(getString(R.string.value_authenticationred));
        }
        tv_creattime.setText(svb.toString("｜"));

        tv_website.setText(org.getWebsite());


        // The picture block depends only on the attachment list loaded for this id, not on the org
        // object.
        if(pictures != null && pictures.size() != 0) {
            v_picturesBlock.setVisibility(View.VISIBLE);
            av_pictures.setList(pictures);
        }
        else {
            v_picturesBlock.setVisibility(View.GONE);
        }


        if(underList != null && !underList.isEmpty()) {
            v_underListBlock.setVisibility(View.VISIBLE);
            OrganizationAdapter adapter = new OrganizationAdapter(this, R.layout.list_item_default_nomargin, false, underList);
            lv_underList.setAdapter(adapter);
        }
        else {
            v_underListBlock.setVisibility(View.GONE);
        }

      // Only the first cadre is drawn. A null first entry leaves the block visible with the
      // previous or layout values.
      if(cadreList != null && !cadreList.isEmpty()) {
            v_cadreBlock.setVisibility(View.VISIBLE);
            OrgCadre item = cadreList.get(0);
            if(item != null){
                ImageLoader.getInstance().displayImage(item.getIcon(), iv_cadreIcon, ImageLoadUtils.getUserOpt());
                tv_cadreName.setText(item.getName());
                tv_cadrePosition.setText(item.getPositionName());
            }

        }
        else {
            v_cadreBlock.setVisibility(View.GONE);
        }
        if(honorList != null && !honorList.isEmpty()) {
            v_honorBlock.setVisibility(View.VISIBLE);
            HonorList showList = new HonorList();
            // Copies at most the first four honors. For example, seven honors show entries 0 to 3
            // in the grid, and the more button opens all seven.
            for(int i=0; i<honorList.size() && i<4; i++){
                showList.add(honorList.get(i));
            }
            OrgHonorAdapter adapter = new OrgHonorAdapter(this, showList);
            gv_honorList.setAdapter(adapter);

        }
        else {
            v_honorBlock.setVisibility(View.GONE);
        }


        if(sponsorList != null && !sponsorList.isEmpty()){
            v_sponsorBlock.setVisibility(View.VISIBLE);
            OrgSponsorAdapter adapter = new OrgSponsorAdapter(this, sponsorList);
            gv_sponsorList.setAdapter(adapter);
        }
        else {
            v_sponsorBlock.setVisibility(View.GONE);
        }

        if(federationList != null && !federationList.isEmpty()) {
            v_federationBlock.setVisibility(View.VISIBLE);
            OrganizationAdapter adapter = new OrganizationAdapter(this,R.layout.list_item_default_nomargin, false, federationList);
            lv_federationList.setAdapter(adapter);
        }
        else {
            v_federationBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Exists only to defer the line-count check until after the current layout pass has had a
     * chance to run.
     */
    private class LineCountCheckTask extends AsyncTask<Integer, Integer, Integer> {

        private int[] location = new int[2];

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        public void start(){
            execute(ACTION_LOAD_DISK);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            int linecount =  tv_description.getLineCount();
            Log.e("MvDetail", "linecount1::"+linecount);
            // More than five lines shows the spread toggle. Five or fewer hides it, since
            // collapsing would change nothing.
            if(linecount > 5){
                btn_spread.setVisibility(View.VISIBLE);
            }
            else {
                btn_spread.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing needs to be prepared before either load.
     */
    @Override
    protected void onPreExecute(int action) {

    }

    /**
     * Action codes passed to asyncWork and matched in doInBackground and onPostExecute.
     */
    private static final int ACTION_LOAD_DISK = 0;
    private static final int ACTION_LOAD_SERVICE = 1;

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        if(action == ACTION_LOAD_DISK){
            if(org != null){
                // A cached copy replaces the intent object only when one exists on disk; otherwise
                // the intent or id-only object is kept.
                ImOrganization item =  ImOrganizationManager.getInstance().getOrganizationFromDisk(org.getKeyId());
                if(item != null){
                    org = item;
                }
            }
            // org is non-null here because init returns before any load when no organization could
            // be resolved.
            pictures = AttachmentManager.getInstance().getList(org.getKeyId());
            attention = AttentionManager.getInstance().checkAttention(org.getKeyId());

            // Members skip the federation config, so their federationConfig stays at its default
            // unless the server sends one.
            myOrg = ImOrganizationManager.getInstance().checkMyOrganization(org.getKeyId());
            if(!myOrg){
                Federation federation = FederationManager.getInstance().getFederationConfig(org.getKeyId());
                if(federation != null){
                    federationConfig = federation;
                }
            }
            result.setSuccess(true);
        }
        else if(action == ACTION_LOAD_SERVICE){

            // A null response leaves the result unsuccessful, which stops onPostExecute from
            // redrawing but still lets it rebuild the menus.
            OrganizationMore orgMore =  ImOrganizationManager.getInstance().getOrgMore(org.getKeyId(), underListCount, federationCount);
            if(orgMore != null){
                result.setSuccess(true);
                if(orgMore.getOrganization() != null){
                    org = orgMore.getOrganization();
                    // The organization and pictures are written back to their managers so the next
                    // disk load starts from the server copy.
                    ImOrganizationManager.getInstance().update(org);
                }

                if(orgMore.getPictures() != null){
                    pictures = orgMore.getPictures();
                    AttachmentManager.getInstance().updateList(org.getKeyId(), pictures);
                }

                if(orgMore.getRole() != null){
                    role = orgMore.getRole();
                }
                if(orgMore.getUnderList() != null){
                    underList = orgMore.getUnderList();
                }
                if(orgMore.getCadreList() != null){
                    cadreList = orgMore.getCadreList();
                }
                if(orgMore.getPositionList() != null){
                    positionList = orgMore.getPositionList();
                }
                if(orgMore.getHonorList() != null){
                    honorList = orgMore.getHonorList();
                }
                if(orgMore.getSponsorList() != null){
                    sponsorList = orgMore.getSponsorList();
                }
                if(orgMore.getFederationList() != null){
                    federationList = orgMore.getFederationList();
                }
                // The federation config is saved too, so a later disk load for a visitor can read
                // it.
                if(orgMore.getFederationConfig() != null){
                    federationConfig = orgMore.getFederationConfig();
                    FederationManager.getInstance().saveFederationConfig(federationConfig);
                }

            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // The disk step chains the service step, so server data always arrives after the cached
        // view has been drawn once.
        if(action == ACTION_LOAD_DISK){
            setupShow();
            asyncWork(ACTION_LOAD_SERVICE );
        }
        else if(action == ACTION_LOAD_SERVICE) {
            if(result != null && result.isSuccess()) {
                setupShow();
            }
        }
        // Runs after every load, including a failed service load, so the menus always match the
        // latest attention and myOrg values.
        setupMenu();
    }


    private void attection() {
        // Does nothing while org is null; otherwise it follows or unfollows depending on the
        // current attention flag.
        if (org == null)
            return;
        if (attention) {
            cancelAttention();
        } else {
            addAttention();
        }
    }

    private void addAttention() {
        showProgress(true);
        // The progress indicator is hidden in the callback whatever the outcome. The attention
        // flag and menus change only when checkResult accepts the result.
        AttentionManager.getInstance().addAttentionObservable(org.getKeyId(), "Orgian").subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx result) {
                showProgress(false);
                if (OrganizationDetail2Activity.this.checkResult(result)) {
                    attention = true;
                    setupMenu();
                }
            }
        });
    }

   private void cancelAttention() {
        showProgress(true);
        AttentionManager.getInstance().cancelAttentionObservable(org.getKeyId()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx result) {
                showProgress(false);
                // On success the flag is cleared and setupMenu puts follow back in place of news
                // and unfollow.
                if (OrganizationDetail2Activity.this.checkResult(result)) {
                    attention = false;
                    setupMenu();
                }
            }
        });


    }

}
