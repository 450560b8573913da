/*
 * Shows one organization's details, pictures, follow state, and the buttons and top-bar menu that
 * depend on whether the current account is a member. init takes either a serialized organization
 * or only an id from the intent. With only an id it starts a disk load; with a full item it starts
 * a picture load. onPostExecute follows either one with a service load that refreshes the screen.
 * Background actions write the shared fields org and attention, and onPostExecute reads them to
 * update the views and the follow button after every action. Membership is checked off the UI
 * thread in setupJoin and checked again when the apply screen returns.
 */
package com.valdevio.im.activity.organization;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.appInformation.InformationListActivity;
import com.valdevio.im.activity.attention.AppMsgListActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityListActivity;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.widget.attachment.AttachmentPagerShowView;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

public class OrganizationDetailActivity extends ImActivityBase implements View.OnClickListener {


    /**
     * Keys for top-bar menu entries. setupJoin registers the activity and QR code keys, and
     * onTopbarMenuItemClick switches on whichever key it receives.
     */
    private static final int MEMU_KEY_RQCODE = 30;
    private static final int MEMU_KEY_INFORMATION = 20;
    private static final int MEMU_KEY_QUIT = 10;
    private static final int MEMU_KEY_ACTIVITY = 40;
    private static final int MEMU_KEY_GROUP = 50;
    /**
     * 参数：组织机构信息
     */
    public static final String PARAME_KEY_ITEM = "item";
    /**
     * 参数：组织机构
     */
    public static final String PARAME_KEY_KEYID ="id";


    TextView tv_name;
    TextView tv_address;
    TextView tv_description;
    TextView tv_creattime;
    TextView tv_abbreviation;
    TextView tv_authentication;
    TextView tv_website;
    Button btn_attection;
    View btn_join, btn_member, btn_news;
    View v_unjoinBtns, v_joinedBtns;

    private AttachmentPagerShowView av_pictures;

    /**
     * Starts as the intent item or as an id-only placeholder. Disk or service loads on the
     * background thread replace it, and every handler reads its key id, so it must be non-null
     * once init passes the intent check.
     */
    ImOrganization org = null;
    /**
     * Whether the current account follows this organization. Background actions set it, and
     * onPostExecute applies it to the follow button.
     */
    private boolean attention = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_detail);
        init();
    }


    @Override
    public void init() {
        super.init();
        this.tv_name = (TextView) this.findViewById(R.id.org_name);
        this.tv_address = (TextView) this.findViewById(R.id.org_address);
        this.tv_creattime = (TextView) this.findViewById(R.id.org_creattime);
        this.tv_description = (TextView) this.findViewById(R.id.org_description);
        this.tv_abbreviation = (TextView) this.findViewById(R.id.org_abbreviation);
        this.tv_authentication = (TextView) this.findViewById(R.id.org_authentication);
        this.tv_website = (TextView) this.findViewById(R.id.org_website);

        this.btn_attection = (Button) findViewById(R.id.btn_attection);
        this.btn_join = findViewById(R.id.btn_join);
        this.btn_member = findViewById(R.id.btn_organization_member);

        this.av_pictures = (AttachmentPagerShowView) findViewById(R.id.org_pictures);

        this.v_unjoinBtns = findViewById(R.id.org_btns_unjoin);
        this.v_joinedBtns = findViewById(R.id.org_btns_joined);

        btn_news = findViewById(R.id.btn_news);
        btn_news.setOnClickListener(this);



        // A full serialized organization is preferred; the plain id extra is only consulted when
        // no item was passed.
        org = (ImOrganization) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if(org == null){
            String id = getIntent().getStringExtra(PARAME_KEY_KEYID);
            if(id != null && !id.isEmpty())  {
                org = new ImOrganization(id);
                // The placeholder holds only the key id, so the disk load fills in the rest;
                // setupShow below renders the placeholder's fields until that load finishes.
                asyncWork(ACTION_LOAD_DISK);
            }
            else {
                // With neither extra there is nothing to show, so the screen closes and returns
                // before any view setup can read a null org.
                finish();
                return;
            }
        }
        else {
            asyncWork(ACTION_LOAD_PICTURE);
        }
        // Passing null hides the picture pager until a load supplies a list.
        setupPicture(null);
        setupShow();


        // The follow button stays hidden until the first onPostExecute calls setupAttention, by
        // which point a background action has read the follow state.
        this.btn_attection.setVisibility(View.GONE);

        this.btn_attection.setOnClickListener(this);
        this.btn_join.setOnClickListener(this);
        this.btn_member.setOnClickListener(this);
        this.tv_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The website text only opens a link when the organization has a non-empty
                // website; the organization name is passed along to openWeb as well.
                if((org.getWebsite() != null) && !org.getWebsite().isEmpty()){
                    LinkUtils.openWeb(OrganizationDetailActivity.this, org.getWebsite(), true, org.getName());
                }
            }
        });

        // Both button groups start hidden so neither flashes before setupJoin's membership check
        // decides which one to show.
        this.v_joinedBtns.setVisibility(View.GONE);
        this.v_unjoinBtns.setVisibility(View.GONE);
        setupJoin();
    }

    @Override
    public void onTopbarMenuItemClick(int key) {
        switch (key){
            case MEMU_KEY_INFORMATION:
                Intent informatonIntent = new Intent(this, InformationListActivity.class);
                informatonIntent.putExtra("orgId", org.getKeyId());
                startActivity(informatonIntent);
                break;
            case MEMU_KEY_RQCODE:
                QRcodeManager.showQRCode(this, org.getKeyId(), "org");
                break;

            case MEMU_KEY_ACTIVITY:
                Intent intent = new Intent(OrganizationDetailActivity.this, OrgActivityListActivity.class);
                intent.putExtra("orgId", org.getKeyId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * The membership check runs through runOnNoUiThread, and the result is posted back with
     * runOnUiThread because Android views may only be changed on the UI thread. Members see the
     * joined button group; others see the unjoined group. Both get the same two menu entries,
     * differing only in the third PopMenuItem argument.
     */
    private void setupJoin() {
        getImApplication().runOnNoUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean myOrg = ImOrganizationManager.getInstance().checkMyOrganization(org.getKeyId());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(myOrg) {
                            v_unjoinBtns.setVisibility(View.GONE);
                            v_joinedBtns.setVisibility(View.VISIBLE);

                            // Member branch: -1 is passed where the other branch passes a drawable
                            // id.
                            ArrayList<PopMenuItem> menus = new ArrayList<>();
                            menus.add(new PopMenuItem(getString(R.string.btn_activity), MEMU_KEY_ACTIVITY, -1));
                            menus.add(new PopMenuItem(getString(R.string.menu_org_rqcode), MEMU_KEY_RQCODE, -1));
                            tb_bopbar.setMenuItems(menus);
                            tb_bopbar.setShowMenu(true);
                        } else {
                            v_unjoinBtns.setVisibility(View.VISIBLE);

                            ArrayList<PopMenuItem> menus = new ArrayList<>();
                            menus.add(new PopMenuItem(getString(R.string.btn_activity), MEMU_KEY_ACTIVITY, R.drawable.icon_menu_activity));
                            menus.add(new PopMenuItem(getString(R.string.menu_org_rqcode), MEMU_KEY_RQCODE, R.drawable.icon_qrcode));
                            tb_bopbar.setMenuItems(menus);
                            tb_bopbar.setShowMenu(true);
                        }
                    }
                });
            }
        });
    }


    /**
     * Makes the follow button visible and labels it "cancel" when already followed, otherwise
     * "follow", so its text always matches the action onClick will start.
     */
    private void setupAttention(boolean value) {
        this.btn_attection.setVisibility(View.VISIBLE);

        if (value) {
            this.btn_attection.setText(R.string.cancel_attention);
        } else {
            this.btn_attection.setText(R.string.attention);
        }
    }


    /**
     * 申请返回
     */
    public static final int REQUERY_KEY_JOIN = 10000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the join request is handled, and setupJoin reruns whatever the resultCode, so the
        // buttons and menu reflect membership after the apply screen closes.
        switch (requestCode) {
            case REQUERY_KEY_JOIN:
                setupJoin();
                break;
        }

    }

    /**
     * 设置图片
     * @param list
     */
    private void setupPicture(AttachmentList list) {
        // A null or empty list hides the pager rather than showing an empty one.
        if(list == null || list.size() == 0) {
            this.av_pictures.setVisibility(View.GONE);
        } else {
            this.av_pictures.setVisibility(View.VISIBLE);
            this.av_pictures.setList(list);
        }
    }


    /**
     * Copies the current org into the title and text views. It is called from init with what may
     * be a placeholder, and again after disk or service loads replace org.
     */
    private void setupShow() {
        this.tb_bopbar.setTitle(this.org.getName());
        this.tv_name.setText(this.org.getName());
        this.tv_address.setText(this.org.getAddress());
        this.tv_description.setText(this.org.getDescription());
        this.tv_creattime.setText(DateUtils.getDateString(this.org.getCreateTime()));
        this.tv_abbreviation.setText(this.org.getShortName());
        // Authentication is shown as a yes/no string chosen by checkIsTrue.
        this.tv_authentication.setText((this.org.checkIsTrue() ? R.string.boolean_true : R.string.boolean_false));
        this.tv_website.setText(this.org.getWebsite());
    }

    @Override
    protected void onPreExecute(int action) {

    }

    /**
     * Action codes for asyncWork; doInBackground and onPostExecute both branch on them.
     */
    private static final int ACTION_LOAD_DISK = 0;
    private static final int ACTION_LOAD_SERVICE = 1;
    private static final int ACTION_CHECK_ATTENTION = 2;
    private static final int ACTION_ATTENTION = 3;
    private static final int ACTION_ATTENTION_CANCEL = 4;
    private static final int ACTION_LOAD_PICTURE = 5;

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        switch (action){
            case ACTION_LOAD_DISK:
                // The local variable shadows the field, so this.org is replaced only when the disk
                // has a copy. Otherwise success stays false and the tag stays null, but
                // onPostExecute still redraws and moves on to the service load.
                ImOrganization org = ImOrganizationManager.getInstance().getOrganizationFromDisk(this.org.getKeyId());
                if(org != null){
                    this.org = org;
                    result.setTag(AttachmentManager.getInstance().getList(this.org.getKeyId()));
                    this.attention = AttentionManager.getInstance().checkAttention(this.org.getKeyId());
                    result.setSuccess(true);
                }
                break;
            case ACTION_LOAD_SERVICE:
                // The service copy replaces org. Its pictures are cached through updateList only
                // when not null, and the tag is set either way, so a null list hides the pager.
                org = ImOrganizationManager.getInstance().getWebService().getOrgFromService(this.org.getKeyId());
                if(org != null){
                    result.setSuccess(true);
                    this.org = org;
                    AttachmentManager attachmentMgr = AttachmentManager.getInstance();
                    AttachmentList pictures = attachmentMgr.getListFromService(org.getKeyId());
                    if(pictures != null){
                        attachmentMgr.updateList(org.getKeyId(), pictures);
                    }
                    result.setTag(pictures);
                }
                break;
            case ACTION_CHECK_ATTENTION:
                // Only refreshes the flag; success stays false, and onPostExecute still applies
                // the flag to the button.
                this.attention = AttentionManager.getInstance().checkAttention(this.org.getKeyId());
                break;
            case ACTION_ATTENTION:
                // The manager's result replaces the local one. The flag flips only on success, and
                // a null or failed result goes to checkResult while the button keeps its old
                // label.
                result = AttentionManager.getInstance().addAttention(this.org.getKeyId(), "Orgian");
                if((result != null) && (result.isSuccess())) {
                    attention = true;
                }
                break;
            case ACTION_ATTENTION_CANCEL:
                result = AttentionManager.getInstance().cancelAttention(this.org.getKeyId());
                if((result != null) && (result.isSuccess())) {
                    attention = false;
                }
                break;
            case ACTION_LOAD_PICTURE:
                // Reads the locally cached pictures and the follow state for an organization that
                // came complete from the intent.
                AttachmentManager manager = AttachmentManager.getInstance();
                AttachmentList list = manager.getList(this.org.getKeyId());
                attention = AttentionManager.getInstance().checkAttention(this.org.getKeyId());
                result.setSuccess(true);
                result.setTag(list);
                break;
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if(action == ACTION_LOAD_PICTURE) {
            AttachmentList list = (AttachmentList) result.getTag();
            setupPicture(list);
            asyncWork(ACTION_LOAD_SERVICE);
        }
        else  if(action == ACTION_LOAD_DISK){
            // Runs even when the disk load failed, in which case the placeholder fields are
            // redrawn and the pictures hidden.
            setupShow();
            setupPicture((AttachmentList)result.getTag());
            asyncWork(ACTION_LOAD_SERVICE);
        }
        else if(action == ACTION_LOAD_SERVICE){
            if((result != null) && result.isSuccess()){
                setupShow();
                setupPicture((AttachmentList) result.getTag());
            }
        }
        else if((action == ACTION_ATTENTION) || (action == ACTION_ATTENTION_CANCEL)){
            checkResult(result);
        }
        // Runs after every action, so the follow button appears as soon as any load reports the
        // follow state.
        setupAttention(this.attention);
    }

    @Override
    public void onClick(View view) {
        if(view.equals(this.btn_attection)){
            if(this.org != null){
                if(this.attention){
                    asyncWork(ACTION_ATTENTION_CANCEL);
                }
                else {
                    asyncWork(ACTION_ATTENTION);
                }
            }
        }
        else if(view.equals(this.btn_join)){
            Intent intent = new Intent(this, OrganizationApplyActivity.class);
            intent.putExtra("orgid", this.org.getKeyId());
            this.startActivityForResult(intent, REQUERY_KEY_JOIN);
        }
        else if(view.equals(this.btn_member)){
            Intent intent = new Intent(this, OrgDepartmentListActivity.class);
            intent.putExtra("orgId", this.org.getKeyId());
            this.startActivity(intent);
        }
        else if(view.equals(this.btn_news)){
            Intent intent = new Intent(this, AppMsgListActivity.class);
            intent.putExtra("orgid", this.org.getKeyId());
            this.startActivity(intent);
        }
    }
}
