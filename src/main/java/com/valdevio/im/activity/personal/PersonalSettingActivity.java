/*
 * Shows and edits the signed-in account's card: a head picture, up to 16 photos, basic fields, a
 * signature and lists of schools, contacts, companies, products, organizations, philanthropy,
 * business and demand entries. Start-up binds an empty card, reads the stored card from disk, then
 * fetches it from the server, and rebinds every view through setUpVCard after each step.
 * Single-field edits open a picker or a text screen. Their results clone the card, change one
 * field and send the clone, and only a successful save replaces the card. List edits and
 * successful photo changes end with a fresh server load, while the head picture and signature are
 * saved on the account by their own AsyncTask classes.
 */
package com.valdevio.im.activity.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.common.IndustryTypeSelectActivity;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.activity.common.TextInputActivity;
import com.valdevio.im.activity.product.ProductManagerActivity;
import com.valdevio.im.activity.vcard.VcardContactsEditManagerActivity;
import com.valdevio.im.adapter.SelectListItem;
import com.valdevio.im.adapter.TextEmptyAdapter;
import com.valdevio.im.adapter.VCardCompanyAdapter;
import com.valdevio.im.adapter.VCardContactAdapter;
import com.valdevio.im.adapter.VCardPhilanthropyAdapter;
import com.valdevio.im.adapter.VCardProductAdapter;
import com.valdevio.im.adapter.VCardSchoolAdapter;
import com.valdevio.im.adapter.VcardOrganizationAdapter;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.Industry;
import com.valdevio.im.dataFramework.model.LoginAccount;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.StringFormatUtils;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks for the head picture and the basic field rows, and every screen it
 * launches reports back through onActivityResult, keyed by the request codes below.
 */
public class PersonalSettingActivity extends ImActivityBase implements View.OnClickListener {


    /**
     * Action codes passed to asyncWork. doInBackground does the work for each code, and
     * onPostExecute decides how the views are rebound. The two server loads do the same background
     * work and differ only in onPreExecute, where the NOWAIT variant skips the base class step.
     */
    private static final int ACTION_LOAD_VCARD_FROM_DESK = 0;
    private static final int ACTION_LOAD_VCARD_FROM_SERVER = 1;
    private static final int ACTION_SAVE = 2;
    private static final int ACTION_ADD_PICTURE = 3;
    private static final int ACTION_DELETE_PICTURE = 4;
    private static final int ACTION_LOAD_VCARD_FROM_SERVER_NOWAIT = 5;


    /**
     * Request codes for the single-field editors. onActivityResult drops results from 10000 to
     * 10005 until a card is loaded, so SETDEMAND at 10006 and every code after it fall outside
     * that guard.
     */
    private static final int REQUEST_CODE_BASE_SETNAME = 10000;
    private static final int REQUEST_CODE_BASE_SETSEX = 10001;
    private static final int REQUEST_CODE_BASE_SETINDUSTRY = 10002;
    private static final int REQUEST_CODE_BASE_SETHOMETOWN = 10003;
    private static final int REQUEST_CODE_BASE_SETSCHOOL = 10004;

    private static final int REQUEST_CODE_BASE_SETBUSINESS = 10005;
    private static final int REQUEST_CODE_BASE_SETDEMAND = 10006;
    /**
     * Shared by all list editor screens. Its result only triggers a server reload, and the
     * returned Intent's data is not read.
     */
    private static final int REQUEST_CODE_EDIT_LIST = 10007;

    /**
     * 10010 lies outside the 10000 to 10005 guard, so a signature edit is handled even before a
     * card is loaded; it updates the account, not the card.
     */
    private static final int REQUEST_CODE_SIGNATORE = 10010;

    /**
     * Despite the RESULT_ prefix these are request codes for the picture flows. A head picture is
     * selected (1000), then cropped (1001) and uploaded, while photo selection (1002) uploads into
     * the grid. All three sit below the guarded range.
     */
    private static final int RESULT_CODE_HEAD_SELECT = 1000;
    private static final int RESULT_CODE_HEAD_CUT = 1001;
    private static final int RESULT_CODE_PIC_SELECT = 1002;

    private ImageLoader imageLoader;

    private View v_qrcode;

    private ImageView iv_head;
    private AttachmentEditGridView gv_picture;

    private TextView tv_base_name;
    private TextView tv_base_sex;
    private TextView tv_base_industry;
    private TextView tv_base_hometown;
    private TextView tv_signature;
    private View v_signature_layout;

    private ListView lv_schoolList;
    private ListView lv_contactList;
    private ListView lv_companyList;
    private ListView lv_productList;
    private ListView lv_organizationList;
    private ListView lv_philantyropyList;
    private ListView lv_businessList;
    private ListView lv_demandList;

    private VCardSchoolAdapter schoolAdapter;
    private VCardContactAdapter contactAdapter;
    private VCardCompanyAdapter companyAdapter;
    private VCardProductAdapter productAdapter;
    private VCardPhilanthropyAdapter philanthropyAdapter;
    private VcardOrganizationAdapter organizationAdapter;
    private TextEmptyAdapter businessAdapter;
    private TextEmptyAdapter demandAdapter;
    /**
     * Where the cropped head image is written. It is set when a head picture is chosen and read
     * back when the crop returns, so those two steps must run in that order.
     */
    private Uri tempIconUri;
    /**
     * The card the views show. It starts as an empty VCard so setUpVCard can bind before any load,
     * and doInBackground replaces it after disk and server loads and after a successful save.
     */
    private VCard vcard;
    /**
     * Edited copy sent by ACTION_SAVE. Each field edit clones vcard into it before changing one
     * field, so a failed save leaves vcard untouched.
     */
    private VCard tempVcard;
    // True once this.vcard holds a card read from disk or the server, not the empty placeholder.
    private volatile boolean vcardLoaded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        // init must follow setContentView because it looks up every view by id.
        this.init();
    }

    @Override
    public void init() {
        super.init();
        this.imageLoader = ImageLoader.getInstance();
        this.iv_head = (ImageView) findViewById(R.id.mysetting_head);
        this.gv_picture = (AttachmentEditGridView) findViewById(R.id.mysetting_picture);
        // Caps the photo grid at 16, and addPictures uses the remaining room as the selection
        // limit.
        this.gv_picture.setMaxCount(16);
        this.tv_base_name = (TextView)findViewById(R.id.mysetting_base_name);
        this.tv_base_sex = (TextView)findViewById(R.id.mysetting_base_sex);
        this.tv_base_industry = (TextView)findViewById(R.id.mysetting_base_industry);
        this.tv_base_hometown = (TextView)findViewById(R.id.mysetting_base_hometown);
        this.lv_schoolList = (ListView)findViewById(R.id.mysetting_school_list);
        this.lv_contactList = (ListView)findViewById(R.id.mysetting_contact_list);
        this.lv_companyList = (ListView)findViewById(R.id.mysetting_company_list);
        this.lv_productList = (ListView)findViewById(R.id.mysetting_product_list);
        this.lv_organizationList = (ListView)findViewById(R.id.mysetting_organization_list);
        this.lv_philantyropyList = (ListView)findViewById(R.id.mysetting_philanthropy_list);
        this.lv_businessList = (ListView)findViewById(R.id.mysetting_business_list);
        this.lv_demandList = (ListView)findViewById(R.id.mysetting_base_demand_list);

        this.v_signature_layout = findViewById(R.id.mysetting_signature_layout);
        this.tv_signature = (TextView)findViewById(R.id.mysetting_signature);

        // Tapping the signature row opens the shared text editor, prefilled with the signature
        // currently shown.
        this.v_signature_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editVcard(REQUEST_CODE_SIGNATORE,  R.string.title_mysetting_signature, tv_signature.getText().toString());
            }
        });

        // The QR code row is hidden, and no listener is set on it here.
        this.v_qrcode = findViewById(R.id.mysetting_base_qrcode_layout);
        this.v_qrcode.setVisibility(View.GONE);

        this.gv_picture.setEditable(true);

        // Adding opens the picture picker. Deleting sends the attachment key to the server in the
        // background and returns false; the grid is refilled by the server reload that follows a
        // successful delete.
        this.gv_picture.setOnActionListener(new AttachmentEditGridView.OnActionListener() {
            @Override
            public void onAdd() {
               addPictures();
            }

            @Override
            public boolean onDelete(Attachment attachment) {
                asyncWork(ACTION_DELETE_PICTURE, attachment.getKeyId());
                return false;
            }
        });

        this.lv_schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Every list editor returns under REQUEST_CODE_EDIT_LIST, so any of them leads to a
               // full reload from the server.
               Intent intent = new Intent(PersonalSettingActivity.this, SchoolManagerActivity.class);
               intent.putExtra("list", vcard.getSchoolList());
               startActivityForResult(intent, REQUEST_CODE_EDIT_LIST);
            }
        });

        this.lv_contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PersonalSettingActivity.this, VcardContactsEditManagerActivity.class);
                intent.putExtra("list", vcard.getContactList());
                startActivityForResult(intent, REQUEST_CODE_EDIT_LIST);
            }
        });

        this.lv_companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PersonalSettingActivity.this, CompanyManagerActivity.class);
                intent.putExtra("list", vcard.getEnterpriseList());
                startActivityForResult(intent, REQUEST_CODE_EDIT_LIST);
            }
        });

        this.lv_productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PersonalSettingActivity.this, ProductManagerActivity.class);
                intent.putExtra("list", vcard.getProductList());
                startActivityForResult(intent, REQUEST_CODE_EDIT_LIST);
            }
        });

        this.lv_businessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The business and demand editors receive the card's lists themselves, not the
                // toShowList text the adapters display.
                Intent intent = new Intent(PersonalSettingActivity.this, BusinessManagerActivity.class);
                intent.putExtra("list", vcard.getBusinessList());
                startActivityForResult(intent, REQUEST_CODE_EDIT_LIST);
            }
        });
        this.lv_demandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PersonalSettingActivity.this, DemandManagerActivity.class);
                intent.putExtra("list", vcard.getDemandList());
                startActivityForResult(intent, REQUEST_CODE_EDIT_LIST);
            }
        });
        // Unlike the other lists, tapping an organization opens that organization through
        // LinkUtils instead of an editor, and a null item from the adapter is ignored.
        this.lv_organizationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImOrganization org = organizationAdapter.getItem(position);
                if (org != null) {
                    LinkUtils.openOrg(PersonalSettingActivity.this, org);
                }
            }
        });

        // Of the ids handled in onClick, only the head picture is registered here.
        this.iv_head.setOnClickListener(this);

        // The head picture comes from the current account's icon, not from the card, so it shows
        // before any card load finishes.
        this.imageLoader.displayImage(this.getImApplication().getCurrentAccount().getIcon(), this.iv_head, ImageLoadUtils.getUserOpt());
        // An empty card is bound first so every adapter exists and the lists show empty while the
        // disk load runs.
        this.vcard = new VCard();
        this.setUpVCard();
        // Starts the load chain. When the disk load finishes, onPostExecute starts a server load
        // that skips the base class pre-execute step.
        this.asyncWork(ACTION_LOAD_VCARD_FROM_DESK);
    }

    /**
     * Rebinds every view from the current vcard, creating new adapters on each call instead of
     * updating the old ones, so it must run on the main thread after vcard has been replaced. The
     * signature is read from the current account, which is why SaveSignatoreTask calls this after
     * updating the account.
     */
    private void setUpVCard() {
        this.tv_base_name.setText(this.vcard.getCName());
        this.tv_base_sex.setText(StringFormatUtils.getInstance(this).getSexString(this.vcard.getSex()));
        // IndustryManager writes the display text for the stored industry code into the view.
        IndustryManager.getInstance().setShowValue(this.vcard.getIndustry(), this.tv_base_industry);
        this.tv_base_hometown.setText(this.vcard.getNativePlace());

        this.schoolAdapter = new VCardSchoolAdapter(this, this.vcard.getSchoolList());
        this.lv_schoolList.setAdapter(this.schoolAdapter);

        this.contactAdapter = new VCardContactAdapter(this, this.vcard.getContactList());
        this.lv_contactList.setAdapter(this.contactAdapter);

        this.companyAdapter = new VCardCompanyAdapter(this, this.vcard.getEnterpriseList());
        this.lv_companyList.setAdapter(this.companyAdapter);

        this.productAdapter = new VCardProductAdapter(this, this.vcard.getProductList());
        this.lv_productList.setAdapter(this.productAdapter);

        this.philanthropyAdapter = new VCardPhilanthropyAdapter(this, this.vcard.getPhilanthropyList());
        this.lv_philantyropyList.setAdapter(this.philanthropyAdapter);

        this.gv_picture.setList(this.vcard.getPhotos());

        this.organizationAdapter = new VcardOrganizationAdapter(this, R.layout.list_item_organization, this.vcard.getOrganizationList());
        this.lv_organizationList.setAdapter(this.organizationAdapter);

        // Business and demand entries are displayed as the text list produced by toShowList.
        this.businessAdapter = new TextEmptyAdapter<>(this, this.vcard.getBusinessList().toShowList());
        this.lv_businessList.setAdapter(this.businessAdapter);

        this.demandAdapter = new TextEmptyAdapter<>(this, this.vcard.getDemandList().toShowList());
        this.lv_demandList.setAdapter(this.demandAdapter);

        this.tv_signature.setText(getImApplication().getCurrentAccount().getSignature());
    }

    /**
     * Limits the picker to the free slots. With the cap of 16 and 5 photos already in the grid, at
     * most 11 pictures can be chosen.
     */
    private void addPictures() {
        int count = this.gv_picture.getMaxCount() - this.gv_picture.getCount();
        LinkUtils.openSelectPicture(this, count, RESULT_CODE_PIC_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from any screen are ignored.
        if (resultCode == RESULT_OK) {
            // Field edits are only saved once a real card is loaded, so the placeholder is never sent.
            if (!this.vcardLoaded && requestCode >= REQUEST_CODE_BASE_SETNAME && requestCode <= REQUEST_CODE_BASE_SETBUSINESS) {
                return;
            }
            switch (requestCode) {
                // First step of a head change: takes the first chosen path, deletes any old file
                // at the temp crop location and opens the cropper, which returns under
                // RESULT_CODE_HEAD_CUT.
                case RESULT_CODE_HEAD_SELECT:
                    if (resultCode == RESULT_OK) {
                        ArrayList<String > list = data.getStringArrayListExtra("selectimage");
                        if (list.size() > 0) {
                            String filePath = list.get(0);
                            Uri imgUri = Uri.fromFile(new File(filePath));
                            FileUtils fileUtils = FileUtils.getInstance();
                            this.tempIconUri = fileUtils.getTempPicUri();
                            fileUtils.deleteFile(this.tempIconUri);
                            ImageLoadUtils.openCutHead(this, imgUri, this.tempIconUri, RESULT_CODE_HEAD_CUT);
                        }
                    }
                    break;

                // Shows the cropped bitmap at once when it can be read, then uploads it in the
                // background. If the upload fails, UploadHeadTask redisplays the account's
                // picture.
                case RESULT_CODE_HEAD_CUT:
                    if (resultCode == RESULT_OK) {
                        Bitmap bm = FileUtils.getInstance().OpenBitmap(this.tempIconUri);
                        if (bm != null) {
                            this.iv_head.setImageBitmap(bm);
                        }
                        UploadHeadTask uploadTask = new UploadHeadTask();
                        uploadTask.execute();
                    }
                    break;

                // Selected photos are compressed and uploaded in the background, and an empty
                // selection starts nothing.
                case RESULT_CODE_PIC_SELECT:
                    if (resultCode == RESULT_OK) {
                        ArrayList<String > list = data.getStringArrayListExtra("selectimage");
                        if (list.size() > 0)
                        {
                            this.asyncWork(ACTION_ADD_PICTURE, list);
                        }
                    }
                    break;

                // Each single-field case follows one pattern: clone the card, set one field on the
                // clone and save it. The views change only after onPostExecute sees a successful
                // result.
                case REQUEST_CODE_BASE_SETNAME:
                {
                    String name = data.getStringExtra("content");
                    this.tempVcard = this.vcard.clone();
                    this.tempVcard.setCName(name);
                    this.asyncWork(ACTION_SAVE);
                }
                break;

                // Sex comes back as the key of the first selected item, and a null or empty
                // selection is dropped without saving.
                case REQUEST_CODE_BASE_SETSEX:
                {
                    ArrayList<SelectListItem> items = data.getParcelableArrayListExtra("selectitems");
                    if (items != null && items.size() > 0) {
                        SelectListItem item = items.get(0);
                        this.tempVcard = this.vcard.clone();
                        this.tempVcard.setSex(item.getKey());
                        this.asyncWork(ACTION_SAVE);
                    }
                }
                break;

                // The chosen Industry object comes back whole, and only its code is stored on the
                // card.
                case REQUEST_CODE_BASE_SETINDUSTRY: {
                    Industry item = (Industry) data.getSerializableExtra("selectitem");

                    if (item != null) {
                        this.tempVcard = this.vcard.clone();
                        this.tempVcard.setIndustry(item.getCode());
                        this.asyncWork(ACTION_SAVE);
                    }
                }
                break;

                case REQUEST_CODE_BASE_SETHOMETOWN:
                {
                    String value = data.getStringExtra("content");
                    this.tempVcard = this.vcard.clone();
                    this.tempVcard.setNativePlace(value);
                    this.asyncWork(ACTION_SAVE);
                }
                break;

                case REQUEST_CODE_BASE_SETSCHOOL:
                {
                    String value = data.getStringExtra("content");
                    this.tempVcard = this.vcard.clone();
                    this.tempVcard.setSchool(value);
                    this.asyncWork(ACTION_SAVE);
                }
                break;

                case REQUEST_CODE_BASE_SETBUSINESS:
                {
                    String value = data.getStringExtra("content");
                    this.tempVcard = this.vcard.clone();
                    this.tempVcard.setBusiness(value);
                    this.asyncWork(ACTION_SAVE);
                }
                break;

                case REQUEST_CODE_EDIT_LIST:
                   this.asyncWork(ACTION_LOAD_VCARD_FROM_SERVER);
                   break;

                // The signature is saved against the account by its own task, outside the
                // asyncWork actions.
                case REQUEST_CODE_SIGNATORE:
                {
                    if (resultCode == RESULT_OK) {
                        String sign = data.getStringExtra("content");
                        SaveSignatoreTask saveSignatoreTask = new SaveSignatoreTask();
                        saveSignatoreTask.execute(sign);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mysetting_head:
                // The head picture allows only one image to be picked.
                LinkUtils.openSelectPicture(this, 1, RESULT_CODE_HEAD_SELECT);
                break;

            case R.id.mysetting_base_name_layout:
                this.editVcard(REQUEST_CODE_BASE_SETNAME, R.string.title_mysetting_base_name, tv_base_name.getText().toString());
                break;

            case R.id.mysetting_base_sex_layout:
            {
                // Offers the two sex values as a single-choice list, and the chosen item returns
                // under REQUEST_CODE_BASE_SETSEX.
                Intent intent = new Intent(this, SelectItemActivity.class);
                ArrayList<SelectListItem> items = new ArrayList<SelectListItem>();

                // SIX_MAN is preselected.
                items.add(new SelectListItem(VCard.SIX_MAN, StringFormatUtils.getInstance(this).getSexString(VCard.SIX_MAN), true ));
                items.add(new SelectListItem(VCard.SIX_WOMAN, StringFormatUtils.getInstance(this).getSexString(VCard.SIX_WOMAN), false ));
                intent.putParcelableArrayListExtra("items", items);
                intent.putExtra("selecttype", SelectItemActivity.SINGLE_SELECT);
                this.startActivityForResult(intent, REQUEST_CODE_BASE_SETSEX);
            }
            break;

            case R.id.mysetting_base_industry_layout:
            {
                Intent intent = new Intent(this, IndustryTypeSelectActivity.class);
                // Passes the current industry code so the picker can start from it.
                intent.putExtra("selectcode", this.vcard.getIndustry());
                this.startActivityForResult(intent, REQUEST_CODE_BASE_SETINDUSTRY);
            }
            break;

            case R.id.mysetting_base_hometown_layout:
                this.editVcard(REQUEST_CODE_BASE_SETHOMETOWN, R.string.title_mysetting_base_hometown, tv_base_hometown.getText().toString());
                break;
        }
    }

    /**
     * Opens the shared text editor with a title and the current text. The edited text returns in
     * the content extra under the given request code, which is where the name, hometown and
     * signature cases read it.
     */
    private void editVcard(int requestCode, String title, String content) {
        Intent intent = new Intent(this, TextInputActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * Resolves a string resource id to its text before delegating.
     */
    private void editVcard(int requestCode, int title, String content) {
        this.editVcard(requestCode, this.getString(title), content);
    }

    @Override
    protected void onPreExecute(int action) {
        // Only the user-triggered server reload and the two photo actions run the base class
        // pre-execute step. The disk load, the no-wait server load and field saves skip it.
        if (action == ACTION_LOAD_VCARD_FROM_SERVER || action == ACTION_ADD_PICTURE || action == ACTION_DELETE_PICTURE) {
            super.onPreExecute(action);
        }
    }

    /**
     * Runs off the main thread for each asyncWork action, where args are the extra values given to
     * asyncWork. It writes vcard and vcardLoaded directly, and the views show those changes only
     * when onPostExecute calls setUpVCard.
     */
    @Override
    protected ResultEx doInBackground(int action, Object... args) {
        ResultEx result = new ResultEx();

        if (action == ACTION_LOAD_VCARD_FROM_DESK) {
            // If no card is on disk, the empty placeholder stays and vcardLoaded stays false, so
            // field edits remain blocked until a server load succeeds.
            this.vcard = VCardManager.getInstance().getVcardFromDisk(this.getImApplication().getCurrentAccountId());
            if (this.vcard == null) {
                this.vcard = new VCard();
            } else {
                this.vcardLoaded = true;
            }
            result.setSuccess(true);
        } else if (action == ACTION_LOAD_VCARD_FROM_SERVER || action == ACTION_LOAD_VCARD_FROM_SERVER_NOWAIT) {
            // A null server card leaves vcard and the result untouched, so the old card stays on
            // screen. A card that does arrive is also written to disk.
            VCard vCard = VCardManager.getInstance().getWebService().getVCardFromService(this.getImApplication().getCurrentAccountId());
            if (vCard != null) {
                result.setSuccess(true);
                this.vcard = vCard;
                this.vcardLoaded = true;
                VCardManager.getInstance().saveVCard(this.vcard, true);
            }
        } else if (action == ACTION_SAVE) {
            // Only a successful save writes the clone to disk and makes it the current card; a
            // failed or null result leaves vcard as it was.
            result = VCardManager.getInstance().getWebService().setVCardToService(this.tempVcard);

            if (result != null && result.isSuccess()) {
                VCardManager.getInstance().saveVCard(this.tempVcard, false);
                this.vcard = this.tempVcard;
            }
        } else if (action == ACTION_DELETE_PICTURE) {
            // args[0] is the attachment key passed from the grid's onDelete.
            String attachmentId = (String) args[0];
            result = AttachmentManager.getInstance().deleteToService(attachmentId);
        } else if (action == ACTION_ADD_PICTURE) {
            // args[0] is the list of selected paths. If compression returns null or an empty list,
            // the action fails with the media_no_memory message.
            List<String> filesStr = (ArrayList<String>) args[0];
            filesStr = ImageLoadUtils.compressPics(this, filesStr);
            if (filesStr != null && filesStr.size() > 0) {
                AttachmentManager attachmentManager = AttachmentManager.getInstance();
                if (filesStr != null && filesStr.size() > 0) {
                    // Uploads each compressed file in turn under the current account id, and
                    // success is set once the loop finishes.
                    for (String fileStr : filesStr) {
                        attachmentManager.addToService(this.getImApplication().getCurrentAccountId(), new File(fileStr));
                    }
                    result = new ResultEx();
                    result.setSuccess(true);
                }
            } else {
                result.setSuccess(false);
                result.setMsg(this.getString(R.string.media_no_memory));
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        // Decides the follow-up for each action after the base class step. Every action, whether
        // it succeeded or not, ends by setting RESULT_OK for the caller.
        super.onPostExecute(action, result);

        if (action == ACTION_LOAD_VCARD_FROM_DESK) {
            this.setUpVCard();
            // The disk card is shown first, and the server card replaces it when that load
            // finishes.
            this.asyncWork(ACTION_LOAD_VCARD_FROM_SERVER_NOWAIT);
        } else if (action == ACTION_DELETE_PICTURE || action == ACTION_ADD_PICTURE) {
            // After a photo change the views are rebound and a full server reload follows, because
            // that reload is what refreshes the card's photo list.
            if (checkResult(result)) {
                this.setUpVCard();
                this.asyncWork(ACTION_LOAD_VCARD_FROM_SERVER);
            }
        } else if (action == ACTION_LOAD_VCARD_FROM_SERVER||action == ACTION_LOAD_VCARD_FROM_SERVER_NOWAIT) {
            // Server loads rebind even when no card came back, which redraws the card already
            // held.
            this.setUpVCard();
        }else {
            // Saves reach this branch, and the new card is shown only when checkResult passes.
            if (checkResult(result)) {
                this.setUpVCard();
            }
        }
        this.setResult(RESULT_OK);
    }

    /**
     * Uploads the temp image file from FileUtils as the head picture. On success it shows a toast,
     * asks the application to refresh the account and sets RESULT_OK. On failure it shows an alert
     * and redisplays the account's getHead360 image, replacing the cropped preview.
     */
    class UploadHeadTask extends AsyncTask<Void, Void, ResultEx> {

        @Override
        protected ResultEx doInBackground(Void... params) {
            FileUtils fileUtils = FileUtils.getInstance();
            // Returns null when no temp file is available, which onPostExecute treats the same as
            // a failed upload.
            File file = fileUtils.getTempFile(null, true);
            if (file != null) {
                ImAccountManager mgr = ImAccountManager.getInstance();
                return mgr.uploadHead(file.getPath());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            if (result != null && result.isSuccess()) {
                showToast("上传成功");
                getImApplication().updateAccount(null);
                setResult(RESULT_OK);
            } else {
                showAlert("上传失败");
                imageLoader.displayImage(getImApplication().getCurrentAccount().getHead360(), iv_head, ImageLoadUtils.getUserOpt());
            }
        }
    }

    /**
     * Sends a new signature to the server, with a progress display around the call. On success the
     * sent text rides back on the result tag, so onPostExecute can store it on the current account
     * and rebind the views, which read the signature from the account.
     */
    class SaveSignatoreTask extends AsyncTask<String, Void, ResultEx> {

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(String... params) {
            String sign = params[0];
            ResultEx result = ImAccountManager.getInstance().changeSignatureToService(sign);
            if (result != null && result.isSuccess()) {
                result.setTag(sign);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            showProgress(false);
            if (checkResult(result)) {
                String sign = (String)result.getTag();
                LoginAccount account = getImApplication().getCurrentAccount();
                // The account is fetched, changed and set back so the application holds the new
                // signature before setUpVCard reads it.
                account.setSignature(sign);
                getImApplication().setCurrentAccount(account);
                setUpVCard();
            }
        }
    }
}
