/*
 * Shows a read-only profile card for the account whose id arrives in the "voip" extra, and closes
 * at once if that extra is missing or empty. init picks the account (the signed-in user or a cache
 * lookup), renders a blank VCard so every section gets a visibility, then starts a disk load.
 * onPostExecute chains each disk load into a server load, and every successful load re-renders the
 * whole card. The vcard field is written by doInBackground and read by setUpVCard, so the two meet
 * only through the asyncWork round trip. The edit button appears only on the user's own card, and
 * returning from the editor triggers another server refresh.
 */
package com.valdevio.im.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.personal.PersonalSettingActivity;
import com.valdevio.im.activity.product.ProductDetailActivity;
import com.valdevio.im.adapter.TextEmptyAdapter;
import com.valdevio.im.adapter.VCardCompanyAdapter;
import com.valdevio.im.adapter.VCardContactAdapter;
import com.valdevio.im.adapter.VCardPhilanthropyAdapter;
import com.valdevio.im.adapter.VCardProductAdapter;
import com.valdevio.im.adapter.VCardSchoolAdapter;
import com.valdevio.im.adapter.VcardOrganizationAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.VCardContactList;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.util.StringFormatUtils;
import com.valdevio.im.util.onLoadAccountListener;
import com.valdevio.im.widget.attachment.AttachmentPagerShowView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

/**
 * 查看个人信息界面
 */
public class AccountCardMoreActivity extends ImActivityBase implements View.OnClickListener, onLoadAccountListener{

    /**
     * Request code for PersonalSettingActivity; onActivityResult reloads from the server for this
     * code whatever the resultCode, so a cancelled edit also refreshes.
     */
    public static final int REQUERY_EDIT                            = 1000;

    /**
     * Action codes for asyncWork, doInBackground and onPostExecute; a disk load (0) is always
     * followed by a server load (1), whether or not the disk load found a card.
     */
    private final static int ACTION_LOAD_VCARD_FROM_DESK     = 0;
    private final static int ACTION_LOAD_VCARD_FROM_SERVER   = 1;

    public static final String PARAME_KEY_MODE                      = "mode";

    /**
     * Intent extra key for the id of the account to show; it also keys the friend check and both
     * card loads.
     */
    public static final String PARAME_KEY_VOIP                      = "voip";

    /**
     * Source of the head image and the signature; onLoad may replace it after init when the cache
     * lookup completes.
     */
    private ImAccount targetAccount;

    private ImageView iv_head;
    private TextView tv_signature;
    private TextView tv_base_name;
    private TextView tv_base_sex;
    private TextView tv_base_industry;
    private TextView tv_base_hometown;

    private AttachmentPagerShowView av_picture_show;

    private View v_picture_layout;
    private View v_base_layout;
    private ListView lv_productList;
    private ListView lv_organizationList;
    private ListView lv_contactList;
    private ListView lv_companyList;
    private ListView lv_philantyropyList;
    private ListView lv_businessList;
    private ListView lv_demandList;
    private ListView lv_schoolList;
    private View v_contact_layout;
    private View v_company_layout;
    private View v_product_layout;
    private View v_philanthropy_layout;
    private View v_business_layout;
    private View v_demand_layout;
    private View v_school_layout;
    private View v_qrcode;
    private View v_organization_layout;
    private View v_signature_layout;

    private VCardCompanyAdapter companyAdapter;
    private VCardContactAdapter contactAdapter;
    private VCardProductAdapter productAdapter;
    private VcardOrganizationAdapter organizationAdapter;
    private VCardPhilanthropyAdapter philanthropyAdapter;
    private TextEmptyAdapter businessAdapter;
    private TextEmptyAdapter demandAdapter;
    private VCardSchoolAdapter schoolAdapter;

    private String voip;

    /**
     * Starts as an empty VCard and is replaced only when a disk or server load returns a non-null
     * card, so a failed load keeps the last shown data.
     */
    private VCard vcard;

    /**
     * Computed once in init; it gates only the contact section, so non-friends never see contact
     * details.
     */
    private boolean isFriend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_card_more);
        init();
    }

    @Override
    public void init() {
        super.init();

        iv_head = (ImageView)findViewById(R.id.mysetting_head);

        av_picture_show = (AttachmentPagerShowView)findViewById(R.id.mysetting_picture_show);

        v_picture_layout = findViewById(R.id.mysetting_picture_layout);

        v_base_layout = findViewById(R.id.mysetting_base_layout);
        tv_base_name = (TextView)findViewById(R.id.mysetting_base_name);
        tv_base_sex = (TextView)findViewById(R.id.mysetting_base_sex);
        tv_base_industry = (TextView)findViewById(R.id.mysetting_base_industry);
        tv_base_hometown = (TextView)findViewById(R.id.mysetting_base_hometown);

        v_contact_layout = findViewById(R.id.mysetting_contact_layout);
        lv_contactList = (ListView)findViewById(R.id.mysetting_contact_list);

        v_company_layout = findViewById(R.id.mysetting_company_layout);
        lv_companyList = (ListView)findViewById(R.id.mysetting_company_list);

        v_product_layout = findViewById(R.id.mysetting_product_layout);
        lv_productList = (ListView)findViewById(R.id.mysetting_product_list);
        // Products open ProductDetailActivity with the item under "item"; productAdapter is only
        // assigned when the card has products, and only then does the list have rows to click.
        lv_productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VCardProduct item = productAdapter.getItem(position);
                if(item!=null){
                    Intent intent = new Intent(AccountCardMoreActivity.this,ProductDetailActivity.class);
                    intent.putExtra("item",item);
                    startActivity(intent);
                }
            }
        });

        v_organization_layout = findViewById(R.id.mysetting_organization_layout);
        lv_organizationList = (ListView)findViewById(R.id.mysetting_organization_list);
        lv_organizationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImOrganization org = organizationAdapter.getItem(position);
                if(org!=null){
                    LinkUtils.openOrg(AccountCardMoreActivity.this,org);
                }
            }
        });

        v_philanthropy_layout = findViewById(R.id.mysetting_philanthropy_layout);
        lv_philantyropyList = (ListView)findViewById(R.id.mysetting_philanthropy_list);

        v_business_layout = findViewById(R.id.mysetting_business_layout);
        lv_businessList = (ListView)findViewById(R.id.mysetting_business_list);

        v_demand_layout = findViewById(R.id.mysetting_demand_layout);
        lv_demandList = (ListView)findViewById(R.id.mysetting_base_demand_list);

        v_school_layout = findViewById(R.id.mysetting_school_layout);
        lv_schoolList = (ListView)findViewById(R.id.mysetting_school_list);

        v_signature_layout = findViewById(R.id.mysetting_signature_layout);
        tv_signature = (TextView)findViewById(R.id.mysetting_signature);

        voip = getIntent().getStringExtra(PARAME_KEY_VOIP);
        // No account id means nothing to load, so the screen finishes instead of rendering.
        if(voip!=null&&!voip.isEmpty()){

            v_qrcode = findViewById(R.id.mysetting_base_qrcode_layout);


            v_qrcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The QR code is built from the account's keyId with type "user", not from the
                    // voip id.
                    QRcodeManager.showQRCode(AccountCardMoreActivity.this,targetAccount.getKeyId(),"user");
                }
            });

            isFriend = ImAccountManager.getInstance().checkFriend(voip);

            // Only the signed-in user's own card gets the edit button; onTopbarBtnClick ignores
            // the key and opens the editor.
            if(getImApplication().getCurrentAccountId().equals(voip)){
                tb_bopbar.addRightBtn(new TopBarBtnItem(0,R.drawable.top_edit));
                targetAccount = getImApplication().getCurrentAccount();
                setUpAccount();
            }else{
                // Passing this as listener lets the cache deliver the account later through
                // onLoad, which redraws the head image.
                targetAccount = ImAccountManager.getInstance().getAccountFromCache(voip,this);
                setUpAccount();
            }
            iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkUtils.openPicture(AccountCardMoreActivity.this,targetAccount.getHeadUrl(),null);
                }
            });
            // The blank card is rendered before any load so every section starts hidden or shown
            // consistently; the disk load then fills it in.
            vcard = new VCard();
            setUpVCard();
            asyncWork(ACTION_LOAD_VCARD_FROM_DESK);
        }else{
            finish();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        Intent intent = new Intent(this,PersonalSettingActivity.class);
        startActivityForResult(intent,REQUERY_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the editor refetches from the server, which also rewrites the disk copy
        // in doInBackground.
        if(REQUERY_EDIT==requestCode){
            asyncWork(ACTION_LOAD_VCARD_FROM_SERVER);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds every section from vcard on each call, creating fresh adapters; each section is
     * hidden when its list is null or has size 0, otherwise shown with a new adapter.
     */
    private void setUpVCard(){
        tv_base_name.setText(vcard.getCName());
        tv_base_sex.setText(StringFormatUtils.getInstance(this).getSexString(vcard.getSex()));
        IndustryManager.getInstance().setShowValue(vcard.getIndustry(), tv_base_industry);
        tv_base_hometown.setText(vcard.getNativePlace());
        // Contacts need two gates: the viewer must be a friend and getShowList must keep at least
        // one entry, e.g. a friend whose card lists two contacts that getShowList drops to zero
        // still sees no contact section.
        if(isFriend){
            if(vcard.getContactList()==null||vcard.getContactList().size()==0) {
                v_contact_layout.setVisibility(View.GONE);
            }else{
                VCardContactList contactShowList = vcard.getContactList().getShowList();
                if(contactShowList.size()>0){
                    contactAdapter = new VCardContactAdapter(this,contactShowList);
                    lv_contactList.setAdapter(contactAdapter);
                    v_contact_layout.setVisibility(View.VISIBLE);
                }else{
                    v_contact_layout.setVisibility(View.GONE);
                }

            }
        }else{
            v_contact_layout.setVisibility(View.GONE);
        }
        if(vcard.getEnterpriseList()==null||vcard.getEnterpriseList().size()==0) {
            v_company_layout.setVisibility(View.GONE);
        }else{
            v_company_layout.setVisibility(View.VISIBLE);
            // The enterprise list is sorted in place on the card before the adapter wraps it, so
            // the stored card's order changes too.
            vcard.getEnterpriseList().sort();
            companyAdapter = new VCardCompanyAdapter(this,vcard.getEnterpriseList());
            lv_companyList.setAdapter(companyAdapter);
        }
        if(vcard.getProductList()==null||vcard.getProductList().size()==0){
            v_product_layout.setVisibility(View.GONE);
        }else{
            v_product_layout.setVisibility(View.VISIBLE);
            productAdapter = new VCardProductAdapter(this,vcard.getProductList());
            lv_productList.setAdapter(productAdapter);
        }
        if(vcard.getPhilanthropyList()==null||vcard.getPhilanthropyList().size()==0){
            v_philanthropy_layout.setVisibility(View.GONE);
        }else{
            v_philanthropy_layout.setVisibility(View.VISIBLE);
            philanthropyAdapter = new VCardPhilanthropyAdapter(this,vcard.getPhilanthropyList());
            lv_philantyropyList.setAdapter(philanthropyAdapter);
        }
        if(vcard.getPhotos().size()>0){
            v_picture_layout.setVisibility(View.VISIBLE);
            av_picture_show.setList(vcard.getPhotos());
        }else{
            v_picture_layout.setVisibility(View.GONE);
        }

        if(vcard.getBusinessList()==null||vcard.getBusinessList().size()==0){
            v_business_layout.setVisibility(View.GONE);
        }else{
            v_business_layout.setVisibility(View.VISIBLE);
            // Business and demand lists are converted with toShowList for the plain
            // TextEmptyAdapter rather than passed directly.
            businessAdapter = new TextEmptyAdapter(this,vcard.getBusinessList().toShowList());
            lv_businessList.setAdapter(businessAdapter);
        }

        if(vcard.getDemandList()==null||vcard.getDemandList().size()==0){
            v_demand_layout.setVisibility(View.GONE);
        }else{
            v_demand_layout.setVisibility(View.VISIBLE);
            demandAdapter = new TextEmptyAdapter(this,vcard.getDemandList().toShowList());
            lv_demandList.setAdapter(demandAdapter);
        }

        if(vcard.getSchoolList()==null||vcard.getSchoolList().size()==0){
            v_school_layout.setVisibility(View.GONE);
        }else{
            v_school_layout.setVisibility(View.VISIBLE);
            schoolAdapter = new VCardSchoolAdapter(this,vcard.getSchoolList());
            lv_schoolList.setAdapter(schoolAdapter);
        }

        if(vcard.getOrganizationList()==null||vcard.getOrganizationList().size()==0){
            v_organization_layout.setVisibility(View.GONE);
        }else{
            v_organization_layout.setVisibility(View.VISIBLE);
            organizationAdapter = new VcardOrganizationAdapter(this, R.layout.list_item_organization, vcard.getOrganizationList());
            lv_organizationList.setAdapter(organizationAdapter);
        }

        // The signature comes from the account, not the card, so it can change through onLoad as
        // well as through a card load.
        if(targetAccount.getSignature()==null||targetAccount.getSignature().isEmpty()){
            v_signature_layout.setVisibility(View.GONE);
        }else{
            v_signature_layout.setVisibility(View.VISIBLE);
            tv_signature.setText(targetAccount.getSignature());
        }
    }

    /**
     * Only the head image depends on the account here; it loads the 150 size head with the user
     * image options.
     */
    private void setUpAccount(){
        ImageLoader.getInstance().displayImage(targetAccount.getHead150(),iv_head, ImageLoadUtils.getUserOpt());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the account card for this account's voip id and closes this screen so it is
            // not left under the new one.
            case R.id.btn_chat:
                LinkUtils.openAccountCard(this,targetAccount.getVoipAccount());
                finish();
                break;
        }
    }

    @Override
    public void onLoad(final ImAccount account) {
        // The cache callback may arrive off the main thread, so the account swap and image load
        // are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                targetAccount = account;
                setUpAccount();
            }
        });
    }



    @Override
    protected void onPreExecute(int action) {

    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        switch (action){
            case ACTION_LOAD_VCARD_FROM_DESK:{
                asyncWork(ACTION_LOAD_VCARD_FROM_SERVER);
                break;
            }
        }
        if(result!=null&&result.isSuccess()){
            setUpVCard();
            setUpAccount();
        }

    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        switch (action){
            case ACTION_LOAD_VCARD_FROM_DESK:{
                VCard newVcard = VCardManager.getInstance().getVcardFromDisk(voip);
                if(newVcard!=null){
                    vcard = newVcard;
                    result.setSuccess(true);
                }
                break;
            }
            case ACTION_LOAD_VCARD_FROM_SERVER:{
                VCardManager vCardManager = VCardManager.getInstance();
                VCard newVcard = vCardManager.getWebService().getVCardFromService(voip);
                if(newVcard!=null){
                    vcard = newVcard;
                    vCardManager.saveVCard(newVcard,true);
                    result.setSuccess(true);
                }
                break;
            }

        }
        return result;
    }


}
