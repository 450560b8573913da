/*
 * Shows one organization's profile: its header, description, pictures, cadres, honors and
 * sponsors, plus menu actions that open related screens or toggle following. The organization
 * comes from the launching intent as a full OrganizationMore, a plain ImOrganization, or just an
 * id. When no OrganizationMore is supplied, init starts a disk load whose completion triggers a
 * service load. Both loads write the shared org, orgMore, attention and myOrg fields and then call
 * setupShow again. Every click handler reads org, so they rely on init having resolved it without
 * finishing early.
 */
package com.valdevio.im.activity.organization;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.manager.CityManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.OrgCadre;
import com.valdevio.im.dataFramework.model.list.HonorList;
import com.valdevio.im.dataFramework.model.queryResult.OrganizationMore;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.util.StringValuesBulider;
import com.valdevio.im.widget.attachment.AttachmentPagerShowView;
import com.valdevio.im.widget.buttonBar.BottomBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

public class OrgContentDetailActivity extends EditActivityBase
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be inflated before init, because init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_content_detail);

        init();
    }

    private static final String TAG = "OrgContentDetailActivity";

    /**
     * Intent extra keys read by init. When more than one is supplied, the organization inside
     * orgMore wins over item, and item wins over the bare id.
     */
    public static final String PARAME_KEY_ITEM = "item";
    public static final String PARAME_KEY_ORGMORE = "orgMore";
    public static final String PARAME_KEY_KEYID = "id";

    /**
     * Read into type by init; TYPE_NORMAL is the default when the extra is absent.
     */
    public static final String PARAME_TYPE ="type";
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SERVICE = 1;

    /**
     * Action codes for the asyncWork hooks below. The disk load always runs first and its
     * completion starts the service load.
     */
    private static final int ACTION_LOAD_DISK = 0;
    private static final int ACTION_LOAD_SERVICE = 1;

    /**
     * Keys handled by onAction, whether they come from the top bar menu or the bottom bar. A key
     * with no case there, such as MEMU_KEY_QUIT or MEMU_KEY_GROUP, does nothing.
     */
    private static final int MEMU_KEY_QUIT = 10;
    private static final int MEMU_KEY_INFORMATION = 20;
    private static final int MEMU_KEY_RQCODE = 30;
    private static final int MEMU_KEY_ACTIVITY = 40;
    private static final int MEMU_KEY_CANDEL_ATT = 60;
    private static final int MEMU_KEY_GROUP = 50;
    private static final int MEMU_KEY_ORGSERVICE = 70;
    private static final int MEMU_KEY_ATT = 90;
    private static final int MEMU_KEY_JOIN = 100;
    private static final int MEMU_KEY_MENBER = 110;
    private static final int MEMU_KEY_NEWS = 120;

    private static final int MEMU_KEY_WAITER = 130;
    private static final int MEMU_KEY_WAITERTEL = 140;

    /**
     * Request code for the join screen; onActivityResult matches it to rebuild the menu.
     */
    public static final int REQUERY_KEY_JOIN = 10000;

    /**
     * Replaced by the disk copy and later by the service copy. Every click handler dereferences it
     * without a null check.
     */
    private ImOrganization org = null;
    /**
     * Stays null until the intent supplies it or the service load succeeds. setupShow fills the
     * pictures, cadre, honor and sponsor blocks only while it is non-null.
     */
    private OrganizationMore orgMore = null;
    private boolean spreaded = false;
    /**
     * Set by the disk load and flipped by AttentionTask on success. attection reads it to choose
     * between adding and cancelling.
     */
    private boolean attention=false;

    /**
     * Passed to getOrgMore as the sizes of the subordinate and federation lists requested from the
     * service.
     */
    private int underListCount = 5;
    private int federationCount = 3;
    private int type = TYPE_NORMAL;
    /**
     * Membership flag read from disk during ACTION_LOAD_DISK.
     */
    private boolean myOrg = false;

    BottomBar bottomBar;

    private View btn_spread;
    private TextView tv_spread;
    private ImageView iv_spread;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_address;
    private TextView tv_creattime;
    private TextView tv_description;
    private TextView tv_website;

    private View v_constitution;

    // photo
    private View v_picturesBlock;
    private AttachmentPagerShowView av_pictures;

    // under list
    private View v_underListBlock;
    private ListView lv_underList;
    private View btn_underlist_more;

    // federation list
    private View v_federationBlock;
    private ListView lv_federationList;
    private View btn_federation_more;

    // description
    private View v_descriptionBlock;

    // cadre
    private View v_cadreBlock;
    private View v_cadreLine;
    private ImageView iv_cadreIcon;
    private TextView tv_cadreName;
    private TextView tv_cadrePosition;
    private View v_cadreMore;

    // honor
    private View v_honorBlock;
    private GridView gv_honorList;
    private View v_honorMore;

    // sponsor
    private View v_sponsorBlock;
    private GridView gv_sponsorList;


    @Override
    public void init()
    {
        super.init();

        type = getIntent().getIntExtra(PARAME_TYPE, TYPE_NORMAL);
        orgMore = (OrganizationMore) getIntent().getSerializableExtra(PARAME_KEY_ORGMORE);


        // Bottom bar buttons go through the same onAction switch as the top bar menu items.
        bottomBar = (BottomBar) findViewById(R.id.bottombar);
        bottomBar.setOnButtonClickListener(new BottomBar.OnButtonClickListener() {
            @Override
            public void onButtonClick(int key) {
                OrgContentDetailActivity.this.onAction(key);
            }
        });
        bottomBar.setVisibility(View.GONE);

        tb_bopbar.setShowMenu(false);

        iv_icon = (ImageView) findViewById(R.id.org_icon);
        tv_name = (TextView) findViewById(R.id.org_name);
        tv_address = (TextView) findViewById(R.id.org_address);
        tv_creattime = (TextView) findViewById(R.id.org_creattime);
        tv_description = (TextView) findViewById(R.id.org_description);
        btn_spread = findViewById(R.id.btn_spread);
        tv_spread = (TextView) findViewById(R.id.btn_spread_text);
        iv_spread = (ImageView) findViewById(R.id.btn_spread_icon);
        btn_spread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded shows the whole description, since 10000 lines is effectively
                // unlimited. Collapsed returns to 5 lines, the same threshold setupShow uses to
                // decide whether this button appears.
                spreaded = !spreaded;
                if(spreaded)
                {
                    tv_description.setMaxLines(10000);
                    tv_spread.setText(R.string.btn_spread_close);
                    iv_spread.setImageResource(R.drawable.icon_retract);
                }else
                {
                    tv_description.setMaxLines(5);
                    tv_spread.setText(R.string.btn_spread);
                    iv_spread.setImageResource(R.drawable.icon_spread);
                }
            }
        });

        tv_website = (TextView) findViewById(R.id.org_website);

        v_constitution = findViewById(R.id.org_constitution);
        v_constitution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constitution page URL is derived from the organization's key id.
                String url = Config.getOrgConstitutionPath(OrgContentDetailActivity.this,org.getKeyId());
                LinkUtils.openWeb(OrgContentDetailActivity.this,url);
            }
        });

        av_pictures = (AttachmentPagerShowView) findViewById(R.id.org_pictures);

        v_descriptionBlock = findViewById(R.id.org_description_layout);


        v_picturesBlock = findViewById(R.id.org_pictures_layout);
        av_pictures = (AttachmentPagerShowView) findViewById(R.id.org_pictures);
        av_pictures.setRow(1);


        v_underListBlock = findViewById(R.id.org_underlist_layout);
        // Hidden from the start. setupShow also sets it to GONE, so it stays hidden whether or not
        // the service data arrives.
        v_underListBlock.setVisibility(View.GONE);
        lv_underList = (ListView) findViewById(R.id.org_underlist);
        lv_underList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImOrganization item = (ImOrganization) parent.getItemAtPosition(position);
                LinkUtils.openOrg(OrgContentDetailActivity.this,item);
            }
        });
        btn_underlist_more = findViewById(R.id.btn_underlist_more);
        btn_underlist_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full list screen gets only the organization id and loads its own data.
                Intent intent = new Intent(OrgContentDetailActivity.this,OrgUnderListActivity.class);
                intent.putExtra("orgid",org.getKeyId());
                startActivity(intent);
            }
        });


        v_federationBlock = findViewById(R.id.org_federation_layout);
        v_federationBlock.setVisibility(View.GONE);
        btn_federation_more = findViewById(R.id.btn_federationlist_more);
        lv_federationList = (ListView) findViewById(R.id.org_federationlist);
        lv_federationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImOrganization item = (ImOrganization) parent.getItemAtPosition(position);
                LinkUtils.openOrg(OrgContentDetailActivity.this,item);
            }
        });
        btn_federation_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrgContentDetailActivity.this,OrgFederationListActivity.class);
                intent.putExtra("orgid",org.getKeyId());
                startActivity(intent);
            }
        });


        v_cadreBlock = findViewById(R.id.org_cadre_layout);
        v_cadreLine = findViewById(R.id.org_cadre_line);
        v_cadreLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the service data arrives there is no cadre list, so the tap is ignored.
                if(orgMore != null )
                {
                    Intent intent = new Intent(OrgContentDetailActivity.this,OrgCadreCardActivity.class);
                    intent.putExtra("items",orgMore.getCadreList());
                    // Opens the card view at the first cadre, which is the one setupShow puts in
                    // this row.
                    intent.putExtra("selectItemIndex",0);

                    startActivity(intent);
                }
            }
        });
        iv_cadreIcon = (ImageView) findViewById(R.id.org_cadre_icon);
        tv_cadreName = (TextView) findViewById(R.id.org_cadre_name);
        tv_cadrePosition = (TextView) findViewById(R.id.org_cadre_position);
        v_cadreMore = findViewById(R.id.org_cadre_more);
        v_cadreMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orgMore != null )
                {
                    // The grid screen receives both the cadres and the position list, so it can
                    // show each cadre with a position.
                    Intent intent = new Intent(OrgContentDetailActivity.this,OrgCadreGridActivity.class);
                    intent.putExtra("cadres",orgMore.getCadreList());
                    intent.putExtra("positions",orgMore.getPositionList());

                    startActivity(intent);
                }
            }
        });

        v_honorBlock = findViewById(R.id.org_honor_layout);
        gv_honorList = (GridView) findViewById(R.id.org_honor_grid);
        v_honorMore = findViewById(R.id.org_honor_more);
        v_honorMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orgMore != null )
                {
                    // The full honor list is passed here, while the grid on this screen shows at
                    // most four honors.
                    Intent intent = new Intent(OrgContentDetailActivity.this,OrgHonorListActivity.class);
                    intent.putExtra("items",orgMore.getHonorList());
                    startActivity(intent);
                }
            }
        });

        v_sponsorBlock = findViewById(R.id.org_sponsor_layout);
        gv_sponsorList = (GridView) findViewById(R.id.org_sponsor_gridview);

        // If no full organization was passed, a stub is built from the id alone. With neither item
        // nor id, the activity finishes and init returns before any org-dependent setup runs.
        org = (ImOrganization) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        if(org == null)
        {
            // build the org from its id
            String id = getIntent().getStringExtra(PARAME_KEY_KEYID);
            if(id == null || id.isEmpty())
            {
                finish();
                return;
            }
            org = new ImOrganization(id);
        }

        // The screen renders straight away from the item or stub below, and the disk and service
        // loads refresh it afterwards.
        if(orgMore == null)
        {
            // query from cache
            asyncWork(ACTION_LOAD_DISK);
        }else
        {
            // A supplied orgMore makes its organization the one shown. No disk or service load
            // runs in this case.
            org = orgMore.getOrganization();
        }

        setupShow();

        tv_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The site is opened only when a non-empty website exists, and the organization
                // name is passed along with it.
                if(org.getWebsite() != null && !org.getWebsite().isEmpty())
                    LinkUtils.openWeb(OrgContentDetailActivity.this,org.getWebsite(),true, org.getName());
            }
        });

        bottomBar.setVisibility(View.GONE);

        setupMenu();
    }



    private boolean checkMyOrg()
    {
        if(orgMore != null)
        {
            return orgMore.checkIsMember();
        }else
        {
            return myOrg;
        }
    }

    @Override
    public void onTopbarMenuItemClick(int key)
    {
        onAction(key);
    }


    /**
     * Maps a menu or bottom bar key to a screen or an action. Each case uses the current org's key
     * id.
     */
    private void onAction(int key)
    {
        switch (key)
        {
            case MEMU_KEY_ACTIVITY:
                Intent intent = new Intent(this, OrgActivityListActivity.class);
                intent.putExtra("orgId",org.getKeyId());
                startActivity(intent);
                break;
            // Both keys run the same toggle. attection decides the direction from the attention
            // flag, not from which key was pressed.
            case MEMU_KEY_ATT:
            case MEMU_KEY_CANDEL_ATT:
                attection();
                break;

            case MEMU_KEY_ORGSERVICE:
                Intent intent1 = new Intent(this, OrgServiceListActivity.class);
                intent1.putExtra("orgId",org.getKeyId());
                startActivity(intent1);
                break;
            case MEMU_KEY_RQCODE:
                QRcodeManager.showQRCode(this, org.getKeyId(), "org");
                break;

            case MEMU_KEY_INFORMATION:
                Intent intent2 = new Intent(this, InformationListActivity.class);
                intent2.putExtra("orgId",org.getKeyId());

                startActivity(intent2);
                break;
            case MEMU_KEY_JOIN:
            {
                Intent applyIntent = new Intent(this, OrganizationApplyActivity.class);
                applyIntent.putExtra("orgid",org.getKeyId());

                // Started for a result, so onActivityResult can refresh the menu when the join
                // screen returns.
                startActivityForResult(applyIntent,REQUERY_KEY_JOIN);
                break;
            }
            case MEMU_KEY_MENBER:
            {
                Intent itemMember = new Intent(this, OrgDepartmentListActivity.class);
                itemMember.putExtra("orgId",org.getKeyId());

                startActivity(itemMember);
                break;
            }
            case MEMU_KEY_NEWS:
            {
                Intent newsIntent = new Intent(this, AppMsgListActivity.class);
                newsIntent.putExtra("orgid",org.getKeyId());

                startActivity(newsIntent);
                break;
            }
            case MEMU_KEY_WAITER:
                // Opens a chat with the waiter account when one is set. Otherwise it shows an
                // alert instead of doing nothing.
                if(org.getWaiter() != null && !org.getWaiter().isEmpty())
                {
                    LinkUtils.openAccountChat(this,org.getWaiter());
                }else
                {

                    showAlert(R.string.tips_org_service_waiter_empty);
                }
                break;
            case MEMU_KEY_WAITERTEL:
                if(org.getWaiterTel() != null && !org.getWaiterTel().isEmpty())
                    LinkUtils.openCall(this,org.getWaiterTel());
                else
                    showAlert(R.string.tips_org_service_waiter_tel_empty);
                break;
        }
    }

    private void setupMenu()
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The menu is rebuilt for any result code from the join screen, not only on success.
        if(requestCode == REQUERY_KEY_JOIN)
        {
            setupMenu();
        }
    }

    /**
     * Rendered at init, after the disk load, and after a successful service load. Each visibility
     * is set on every pass, so calling it repeatedly with newer data is harmless.
     */
    private void setupShow()
    {
        if(org.isHadConstitution())
        {
            v_constitution.setVisibility(View.VISIBLE);
        }else
        {
            v_constitution.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(org.getHead150(), iv_icon, ImageLoadUtils.getOrgOpt());
        tb_bopbar.setTitle(org.getName());
        tv_name.setText(org.getName());
        tv_address.setText(org.getAddress());


        if(org.getDescription() != null && !org.getDescription().isEmpty())
        {
            v_descriptionBlock.setVisibility(View.VISIBLE);
            tv_description.setText(org.getDescription());

            // The line count is known only after layout, and getLineCount returns 0 before that.
            // post defers the check. For example, an 8-line description shows the expand button,
            // while a 5-line one hides it.
            tv_description.post(new Runnable()
            {
                public void run()
                {
                    int linecount = tv_description.getLineCount();
                    LogUtil.d(TAG,"set spread:" + linecount);
                    if(linecount > 5)
                    {
                        btn_spread.setVisibility(View.VISIBLE);
                    }else
                    {
                        btn_spread.setVisibility(View.GONE);
                    }

                }
            });
        }else
        {
            v_descriptionBlock.setVisibility(View.GONE);
        }


        // Runs before the posted runnable above, so the button starts hidden until the measured
        // line count decides.
        btn_spread.setVisibility(View.GONE);

        // Builds a meta line from the cached industry name, the cached area name, and an
        // authentication label when checkIsTrue holds. Each part is given to the builder, which is
        // printed with a full-width bar as the separator.
        StringValuesBulider svb = new StringValuesBulider();
        svb.add(IndustryManager.getInstance().getValueFromCache(org.getIndustry()));
        svb.add(CityManager.getInstance().getValueFromCache(org.getAreaCode()));
        if(org.checkIsTrue())
        {
            svb.add(getString(R.string.value_authenticationred));
        }


        tv_creattime.setText(svb.toString("｜"));

        tv_website.setText(org.getWebsite());


        // Without orgMore, the pictures, cadre, honor and sponsor blocks keep whatever state they
        // already had.
        if(orgMore != null)
        {
            // pictures

            if(orgMore.getPictures() == null || orgMore.getPictures().size() == 0)
            {
                v_picturesBlock.setVisibility(View.GONE);
            }else
            {
                v_picturesBlock.setVisibility(View.VISIBLE);
                av_pictures.setList(orgMore.getPictures());
            }

            // under list
            v_underListBlock.setVisibility(View.GONE);

            // cadre

            if(orgMore.getCadreList() == null || orgMore.getCadreList().isEmpty())
            {
                v_cadreBlock.setVisibility(View.GONE);
            }else
            {
                v_cadreBlock.setVisibility(View.VISIBLE);

                OrgCadre item = orgMore.getCadreList().get(0);
                // A null first cadre leaves the row's icon and texts as they were, while the block
                // itself stays visible.
                if(item != null)
                {
                    ImageLoader.getInstance().displayImage(item.getIcon(), iv_cadreIcon, ImageLoadUtils.getUserOpt());

                    tv_cadreName.setText(item.getName());
                    tv_cadrePosition.setText(item.getPositionName());
                }
            }

            // honor

            if(orgMore.getHonorList() == null || orgMore.getHonorList().isEmpty())
            {
                v_honorBlock.setVisibility(View.GONE);
            }else
            {
                v_honorBlock.setVisibility(View.VISIBLE);
                HonorList showList = new HonorList();
                // Only the first four honors go to the grid. For example, seven honors show four,
                // and the more button opens all seven.
                for(int i=0;i<orgMore.getHonorList().size() && i< 4;i++)
                {
                    showList.add(orgMore.getHonorList().get(i));
                }
                OrgHonorAdapter adapter = new OrgHonorAdapter(this, showList);
                gv_honorList.setAdapter(adapter);
            }

            //sponsor
            if(orgMore.getSponsorList() == null || orgMore.getSponsorList().isEmpty())
            {
                v_sponsorBlock.setVisibility(View.GONE);
            }else
            {
                v_sponsorBlock.setVisibility(View.VISIBLE);
                OrgSponsorAdapter adapter = new OrgSponsorAdapter(this, orgMore.getSponsorList());
                gv_sponsorList.setAdapter(adapter);
            }

            v_federationBlock.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onPreExecute(int action)
    {

    }

    /**
     * Work for the action codes passed to asyncWork. It fills org, attention, myOrg or orgMore for
     * onPostExecute to render.
     */
    @Override
    protected ResultEx doInBackground(int action, Object... params)
    {
        ResultEx result = new ResultEx();
        if(action == ACTION_LOAD_DISK)
        {
            // The disk copy is looked up only when init built a stub from the id. A passed item is
            // kept as is.
            if(getIntent().getSerializableExtra(PARAME_KEY_ITEM) == null)
            {
                ImOrganization item = ImOrganizationManager.getInstance().getOrganizationFromDisk(org.getKeyId());
                // If nothing is stored on disk, the id-only stub remains and is shown with empty
                // fields.
                if(item != null)
                    org = item;
            }
            AttachmentManager.getInstance().getList(org.getKeyId());

            attention = AttentionManager.getInstance().checkAttention(org.getKeyId());
            myOrg = ImOrganizationManager.getInstance().checkMyOrganization(org.getKeyId());

            // The disk step always reports success, so the service load that follows it always
            // starts.
            result.setSuccess(true);
        }else if(action == ACTION_LOAD_SERVICE)
        {
            // Fetches the extended data with the list sizes from underListCount and
            // federationCount. Success is set only when a result came back.
            orgMore = ImOrganizationManager.getInstance().getOrgMore(org.getKeyId(),underListCount,federationCount);
            if(orgMore != null)
            {
                result.setSuccess(true);
                if(orgMore.getOrganization() != null)
                {
                    // The service copy replaces org and is written back through the manager, so a
                    // later disk load finds fresher data.
                    org = orgMore.getOrganization();
                    ImOrganizationManager.getInstance().update(org);
                }

            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result)
    {
        super.onPostExecute(action, result);
        // Chains the loads: render the disk data, then request the service data. The service fetch
        // is therefore always preceded by the disk step.
        if(action == ACTION_LOAD_DISK)
        {
            setupShow();
            asyncWork(ACTION_LOAD_SERVICE);
        }else if(action == ACTION_LOAD_SERVICE)
        {
            // If the service load fails, the screen keeps showing the disk data.
            if(result != null && result.isSuccess())
            {
                setupShow();
            }
        }
        setupMenu();

    }



    private void attection()
    {
        if(org == null)
        {
            return;
        }

        // An organization already followed is unfollowed, and otherwise it is followed. The task
        // flips the flag only when the server call succeeds.
        if(attention)
        {
            // cancel attention
            new AttentionTask(AttentionTask.ACTION_ATTENTION_CANCEL).execute();
        }else
        {
            // set attention
            new AttentionTask(AttentionTask.ACTION_ATTENTION).execute();
        }
    }

    /**
     * Runs one follow or unfollow request off the main thread. On success it writes the outer
     * attention field, then refreshes the menu.
     */
    class AttentionTask extends AsyncTask<Void,Void,ResultEx>
    {
        private static final int ACTION_ATTENTION = 3;
        private static final int ACTION_ATTENTION_CANCEL = 4;

        private int action = 0;
        public  AttentionTask(int action)
        {
            this.action = action;
        }

        @Override
        protected ResultEx doInBackground(Void... params)
        {
            ResultEx result = null;
            if(action == ACTION_ATTENTION)
            {
                // Adds the follow with the fixed type label "Orgian" for the current
                // organization's key id.
                result = AttentionManager.getInstance().addAttention(org.getKeyId(),"Orgian");
                if(result != null && result.isSuccess())
                {
                    attention = true;
                }
            }else if(action == ACTION_ATTENTION_CANCEL)
            {
                result = AttentionManager.getInstance().cancelAttention(org.getKeyId());
                if(result != null && result.isSuccess())
                {
                    attention = false;
                }
            }

            // Can be null when the action code matches neither constant or when the manager
            // returns nothing. That null is handed to checkResult.
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx)
        {
            super.onPostExecute(resultEx);
            // The menu is refreshed only when checkResult accepts the result.
            if(checkResult(resultEx))
            {
                setupMenu();
            }
        }
    }



}
