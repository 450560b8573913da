/*
 * Shows a user's profile card. It draws the avatar, sex, name, contact details from a VCard, up to
 * three photos, experience rows, job and signature, plus action buttons picked by how the viewer
 * relates to the target. init gets the account from the intent or the cache, classifies it as
 * self, friend or stranger, starts a disk VCard load through asyncWork and a follow-state check
 * through LoadAttention, then draws at once from an empty VCard. onPostExecute chains the disk
 * load into a service load and redraws through setupShow after each successful load.
 * Friend-request actions run in ActionTask or AddFriendHandleActivity, and their outcome goes back
 * to the caller through setResult.
 */
package com.valdevio.im.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.chat.ChatActivityBase;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.adapter.HonorAdapter;
import com.valdevio.im.adapter.HonorItem;
import com.valdevio.im.adapter.PictureAdapter;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LanguageUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.onLoadAccountListener;
import com.valdevio.im.widget.HorizontalListView;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.attachment.IPicture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.functions.Action1;

public class AccountCardActivity extends ChatActivityBase implements View.OnClickListener, onLoadAccountListener {

    /**
     * Intent extra keys. If the ACCOUNT extra (a serialized ImAccount) is present it wins over
     * VOIP, and voip is then taken from that account.
     */
    public final static String PARAME_KEY_ACCOUNT = "account";
    public static final String PARAME_KEY_VOIP = "voip";
    public static final String PARAME_KEY_MESSAGE = "message";
    public static final String PARAME_KEY_KEYID = "keyid";
    public static final String PARAME_KEY_ADDTYPE = "addType";            //添加好友来源
    public static final String PARAME_KEY_MODE = "mode";

    /**
     * Values read from the MODE extra; they only matter for strangers and for showing the request
     * message.
     */
    public final static int MODE_NORMAL = 0;                    //普通状态（标准的资料卡）
    public final static int MODE_FROM_ADD_FRIEND = 1;           // 从好友添加信息页跳转来的（顶部显示加好友信息信息）

    /**
     * Relationship codes set once in init. ActionTask changes the value to friend after a request
     * is passed.
     */
    public static final int ACCOUNT_TYPE_STRANGER = 0;       //陌生人
    public static final int ACCOUNT_TYPE_FRIEND = 1;        //朋友
    public static final int ACCOUNT_TYPE_MIME = 2;          //自己

    /**
     * Extra key in the result intent that onActivityResult builds, carrying the target's voip.
     */
    public static final String RESULE_VOIP = "voip";

    /**
     * Request code for AddFriendHandleActivity. onActivityResult only reacts to this code.
     */
    private static final int REQUEST_KEY_HANDLE = 10000;

    private int accountType;                            //当前显示的账号类型（自己，好友，陌生人）
    private int mode = MODE_NORMAL;                            //当前资料显示模式
    /**
     * Caps the total number of experience rows. Companies and organizations draw from the same
     * count.
     */
    private int honorSize = 4;                                 //经历显示的行数
    /**
     * Follow state. LoadAttention sets it, and a successful toggle in attention() changes it; it
     * decides whether the next click cancels or adds.
     */
    private boolean attention = false;

    private ImAccount targetAccount;
    private ImAccountManager accountManager;
    private VCardManager vCardManager;
    private VCard vCard;
    private String voip;                    //目标人账号
    private String message;                 //加好友信息
    private String keyid;                  //通知KEYID(加好友通知传递过来的)
    private String addType;                 //添加好友来来源

    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_company;
    private TextView tv_email;
    private TextView tv_mobile;
    private TextView tv_message;
    private TextView tv_srouce;
    private ImageView iv_sex;
    private TextView tv_website;
    private TextView tv_job;
    private TextView tv_signature;
    private View v_signatureLine;

    private View v_more;
    private HorizontalListView av_picture;
    private HonorAdapter honorAdapter;
    private InScrollListView honors;
    private Button btn_attention;

    /**
     * Names already shown in the experience area, used to skip duplicates. setupShow clears it on
     * each run, so redraws don't pile up entries.
     */
    private HashSet<String> showCompanys = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_account_card2);
        init();
    }


    @Override
    public void init(){
        super.init();
        showCompanys = new HashSet<>();

        accountManager = ImAccountManager.getInstance();
        vCardManager = VCardManager.getInstance();

        iv_icon = (ImageView) findViewById(R.id.vcard_icon);
        tv_name = (TextView)findViewById(R.id.vcard_name);
        tv_company = (TextView)findViewById(R.id.vcard_company);
        tv_email = (TextView)findViewById(R.id.vcard_email);
        tv_mobile = (TextView)findViewById(R.id.vcard_phone);
        tv_website = (TextView)findViewById(R.id.vcard_url);

        v_more = findViewById(R.id.vcard_more);
        tv_message = (TextView)findViewById(R.id.vcard_message);
        tv_srouce = (TextView)findViewById(R.id.vcard_source);
        av_picture = (HorizontalListView) findViewById(R.id.vcard_pictures);
        v_more.setOnClickListener(this);

        iv_sex = (ImageView) findViewById(R.id.vcard_sex);
        btn_attention = (Button) findViewById(R.id.btn_attention);
        // Kept invisible until LoadAttention reports the follow state, so the label and the click
        // action match the real state.
        btn_attention.setVisibility(View.INVISIBLE);

        tv_job = (TextView) findViewById(R.id.vcard_job);
        tv_signature = (TextView) findViewById(R.id.vcard_signature);
        v_signatureLine = findViewById(R.id.vcard_signature_line);

        honors = (InScrollListView) findViewById(R.id.vcard_honors);
        honorAdapter = new HonorAdapter(this, new ArrayList<HonorItem>());
        honors.setAdapter(honorAdapter);

        Intent intent = this.getIntent();

        targetAccount = (ImAccount) intent.getSerializableExtra(PARAME_KEY_ACCOUNT);
        voip = intent.getStringExtra(PARAME_KEY_VOIP);
        // With no account extra, the cached account for voip is used. Otherwise voip is
        // overwritten from the account, so the two always refer to the same user.
        if(targetAccount == null) {
            targetAccount = ImAccountManager.getInstance().getAccountFromCache(voip, this);
        }else {
            voip = targetAccount.getVoip();
        }

        keyid = intent.getStringExtra(PARAME_KEY_KEYID);
        mode = intent.getIntExtra(PARAME_KEY_MODE, MODE_NORMAL);
        message = intent.getStringExtra(PARAME_KEY_MESSAGE);
        addType = intent.getStringExtra(PARAME_KEY_ADDTYPE);

        // The card is the viewer's own when the current account id equals voip. For anyone else,
        // checkFriend on the account's voip chooses friend or stranger.
        if(getImApplication().getCurrentAccountId().equals(voip)){
            accountType = ACCOUNT_TYPE_MIME;
        }else {
            if(accountManager.checkFriend(targetAccount.getVoip())) {
                accountType = ACCOUNT_TYPE_FRIEND;
            }else {
                accountType = ACCOUNT_TYPE_STRANGER;
            }
        }

        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkUtils.openPicture(AccountCardActivity.this,targetAccount.getHeadUrl(),null);
            }
        });
        // An empty VCard lets setupShow draw right away from the account alone. doInBackground
        // replaces it when a stored or fetched card exists.
        vCard = new VCard();
        // Starts the load chain: disk first, and onPostExecute then starts the service load.
        asyncWork(ACTION_LOAD_DISK);

        new LoadAttention().execute();

        setupShow();
    }

    /**
     * Action codes shared by asyncWork, doInBackground and onPostExecute.
     */
    public final static int ACTION_LOAD_DISK = 0;
    public final static int ACTION_LOAD_SERVICE = 1;


    /**
     * Redraws the whole card from targetAccount and vCard. It runs from init, after each
     * successful load and after a passed request, so each step resets what it fills.
     */
    private void setupShow(){
        ImageLoader.getInstance().displayImage(targetAccount.getHead150(), iv_icon, ImageLoadUtils.getUserOpt());

        // Sex 0 shows the man icon; every other value shows the women icon.
        if (targetAccount.getSex() == 0) {
            iv_sex.setImageResource(R.drawable.icon_man);
        } else {
            iv_sex.setImageResource(R.drawable.icon_women);
        }

        tv_name.setText(targetAccount.getShowName());

        tv_mobile.setText(vCard.getContactList().getFirstMobile());
        tv_email.setText(vCard.getContactList().getFirstEmail());
        VCardCompany company = vCard.getEnterpriseList().getFirstCompany();
        tv_company.setText(company.getName());
        tv_website.setText(company.getUrlAddress());

        // A friend gets the friend buttons. A stranger gets the request-source buttons in
        // MODE_FROM_ADD_FRIEND and the stranger buttons otherwise. The own card shows none of the
        // three layouts.
        if (accountType == ACCOUNT_TYPE_FRIEND) {
            findViewById(R.id.buttons_layout_friend).setVisibility(View.VISIBLE);
            findViewById(R.id.buttons_layout_from).setVisibility(View.GONE);
            findViewById(R.id.buttons_layout_stranger).setVisibility(View.GONE);
        } else if(accountType == ACCOUNT_TYPE_STRANGER ) {
            if(mode ==MODE_FROM_ADD_FRIEND) {
                findViewById(R.id.buttons_layout_friend).setVisibility(View.GONE);
                findViewById(R.id.buttons_layout_from).setVisibility(View.VISIBLE);
                findViewById(R.id.buttons_layout_stranger).setVisibility(View.GONE);
            }else {
                findViewById(R.id.buttons_layout_friend).setVisibility(View.GONE);
                findViewById(R.id.buttons_layout_from).setVisibility(View.GONE);
                findViewById(R.id.buttons_layout_stranger).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.buttons_layout_friend).setVisibility(View.GONE);
            findViewById(R.id.buttons_layout_from).setVisibility(View.GONE);
            findViewById(R.id.buttons_layout_stranger).setVisibility(View.GONE);
        }

        // The request message is shown only in MODE_FROM_ADD_FRIEND with non-empty text; this
        // method never hides it again.
        if(mode ==MODE_FROM_ADD_FRIEND && message!=null && !message.isEmpty()) {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(message);
        }

        List<Attachment> photos;
        // The strip shows at most the first three photos, while a click passes the URLs of all
        // photos to the preview. For example, with five photos the strip has three and the urls
        // array has five.
        if(vCard.getPhotos().size() > 3) {
            photos = vCard.getPhotos().subList(0, 3);
        }else {
            photos = vCard.getPhotos();
        }

        if(photos != null && photos.size() != 0){
            findViewById(R.id.vcard_pictures_line).setVisibility(View.VISIBLE);
            PictureAdapter<Attachment> pictureAdapter = new PictureAdapter<Attachment>(this,photos);
            pictureAdapter.setDipSize(60,60);
            pictureAdapter.setMargin(3,3,3,3);
            av_picture.setAdapter(pictureAdapter);
            av_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    IPicture picture = (IPicture) parent.getItemAtPosition(position);
                    Intent intent = new Intent(AccountCardActivity.this,PreviewActivity.class);
                    intent.putExtra("url",picture.getPictureUrl());
                    String[] urls = new String[vCard.getPhotos().size()];
                    for(int i = 0;i<vCard.getPhotos().size();i++){
                        urls[i] = vCard.getPhotos().get(i).getPictureUrl().toString();
                    }
                    intent.putExtra("urls",urls);
                    startActivity(intent);
                }
            });
        }else {
            findViewById(R.id.vcard_pictures_line).setVisibility(View.GONE);
        }

        // The source row uses the account's own addType, not the addType intent extra, and shows
        // it translated through LanguageUtils.
        if (targetAccount.getAddType() == null || targetAccount.getAddType().isEmpty()) {
            findViewById(R.id.vcard_source_line).setVisibility(View.GONE);
        } else {
            findViewById(R.id.vcard_source_line).setVisibility(View.VISIBLE);
            tv_srouce.setText(LanguageUtils.getInstace(this).getValueString(targetAccount.getAddType()));
        }

        honorAdapter.clear();
        showCompanys.clear();

        // The first company is already shown in tv_company, so its name is put in showCompanys to
        // keep it out of the rows. Its office is the starting job text.
        VCardCompany tempCompany = vCard.getEnterpriseList().getFirstCompany();
        showCompanys.add(company.getName());
        String job = tempCompany.getOffice();
        // the shown row count is shared by companies and organizations
        int i = 0;
        // i counts only added rows, while index moves past duplicates too. Example with honorSize
        // 4: companies [A (first), B, B, C] add B and C (i=2), then organizations [D, E, F] add D
        // and E (i=4), so F is left out.
        for(int index = 0; i < honorSize && index <vCard.getEnterpriseList().size(); index++){
            VCardCompany enterprise = vCard.getEnterpriseList().get(index);
            if(!showCompanys.contains(enterprise.getName())) {
                showCompanys.add(enterprise.getName());
                honorAdapter.add(new HonorItem(enterprise.getOffice(), enterprise.getName()));
                // If the first company has no office, the job text falls back to the office of the
                // first row added.
                if(job.isEmpty()) {
                    job = enterprise.getOffice();
                }
                i++;
            }
        }

        // Organizations fill whatever row budget the companies left. Their names are checked
        // against the same set, so a name already used by a company is skipped.
        for(int index = 0; i < honorSize && index <vCard.getOrganizationList().size(); index++){
            ImOrganization org = vCard.getOrganizationList().get(index);
            if(!showCompanys.contains(org.getName())) {
                showCompanys.add(org.getName());
                honorAdapter.add(new HonorItem(org.getJob(), org.getName()));
                if (job.isEmpty()) {
                    job = org.getJob();
                }

                i++;
            }
        }

        tv_job.setText(job);

        // The signature row is hidden when the signature is null or empty.
        if(targetAccount.getSignature() == null || targetAccount.getSignature().isEmpty()) {
            v_signatureLine.setVisibility(View.GONE);

        }else {
            v_signatureLine.setVisibility(View.VISIBLE);
            tv_signature.setText(targetAccount.getSignature());
        }
    }


    /**
     * Dispatches clicks by view id. Every branch reads targetAccount or vCard as they are at click
     * time, which may already be the reloaded data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.vcard_more:
                Intent intent = new Intent(this, AccountCardMoreActivity.class);
                intent.putExtra("voip", targetAccount.getVoipAccount());
                startActivity(intent);
                break;

            // Opens the chat with the target and closes this card.
            case R.id.btn_chat:
                LinkUtils.openAccountChat(this,targetAccount.getVoipAccount());
                finish();
                break;

            case R.id.btn_call:
                // A call is offered only when the card has a non-empty first mobile number. After
                // the user confirms, an ACTION_CALL intent is started, and any exception it throws
                // is printed and dropped.
                final String mobile = vCard.getContactList().getFirstMobile();
                if(mobile != null && !mobile.isEmpty()) {
                    showConfirm(getString(R.string.tips_phone_call, mobile), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + mobile));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;

            case R.id.btn_pass:
                // Passing a pending request runs in the background. ActionTask then turns the card
                // into a friend card.
                new ActionTask(ActionTask.ACTION_PASS).execute();
                break;

            case R.id.btn_reject:
                // Rejecting and adding are both handled in AddFriendHandleActivity, which is
                // started for a result so that onActivityResult can report success.
                intent = new Intent(this, AddFriendHandleActivity.class);
                intent.putExtra("account", targetAccount);
                intent.putExtra("mode", AddFriendHandleActivity.MODE_REJECT);
                intent.putExtra("keyid",keyid);
                startActivityForResult(intent, REQUEST_KEY_HANDLE);
                break;

            case R.id.btn_addfriend:
                intent = new Intent(this, AddFriendHandleActivity.class);
                intent.putExtra("account", targetAccount);
                intent.putExtra("mode", AddFriendHandleActivity.MODE_ADD);
                intent.putExtra("addType", addType);
                startActivityForResult(intent, REQUEST_KEY_HANDLE);
                break;

            case R.id.btn_ignore:
                new ActionTask(ActionTask.ACTION_IGNORE).execute();
                break;
            case R.id.btn_attention:
                attention();
                break;
             default:
                 break;
        }
    }

    /**
     * Flips the follow state for voip, cancelling when already followed and adding with type
     * "User" otherwise. A progress indicator is shown until the callback runs, and the flag and
     * label change only when checkResult accepts the result.
     */
    private void attention() {
        if (attention) {
            showProgress(true);
            AttentionManager.getInstance().cancelAttentionObservable(voip).subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if (checkResult(resultEx)) {
                        attention = false;
                        btn_attention.setText(attention ? R.string.cancel_attention : R.string.attention);
                    }
                }
            });
        } else {
            showProgress(true);
            AttentionManager.getInstance().addAttentionObservable(voip, "User").subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if (checkResult(resultEx)) {
                        attention = true;
                        btn_attention.setText(attention ? R.string.cancel_attention : R.string.attention);
                    }
                }
            });
        }
    }

    /**
     * Forwards a successful add or reject as this activity's own OK result, carrying the target's
     * voip, without closing the card.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_KEY_HANDLE && resultCode == RESULT_OK){
            Intent intent = new Intent();
            intent.putExtra(RESULE_VOIP,targetAccount.getVoip());
            setResult(RESULT_OK,intent);
        }
    }

    /**
     * Listener callback that posts its work to the UI thread. It replaces targetAccount and
     * reloads only the avatar; the other views keep their old content until setupShow runs again.
     */
    @Override
    public void onLoad(final ImAccount account) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                targetAccount = account;
                ImageLoader.getInstance().displayImage(account.getHead150(), iv_icon, ImageLoadUtils.getUserOpt());
            }
        });
    }


    /**
     * Nothing has to happen before either load action.
     */
    @Override
    protected void onPreExecute(int action) {

    }

    /**
     * The disk load always starts the service load, whether it succeeded or not. The service load
     * starts nothing more, so each card gets at most two loads, and only a successful one triggers
     * a redraw.
     */
    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action,result);
        switch (action){
            case ACTION_LOAD_DISK:
                asyncWork(ACTION_LOAD_SERVICE);
                break;
            default:
                break;
        }
        if(result != null && result.isSuccess()) {
            setupShow();
        }
    }

    /**
     * Runs off the UI thread and replaces the vCard and targetAccount fields that setupShow reads.
     * The result is marked successful only when a VCard is obtained, so a newly fetched account
     * alone causes no redraw.
     */
    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        switch (action)
        {
            case ACTION_LOAD_DISK:
                VCard newVcard = vCardManager.getVcardFromDisk(voip);
                if(newVcard != null) {
                    vCard = newVcard;
                    result.setSuccess(true);
                }
                break;

            // Fetches the account and the VCard from the service and stores each one locally when
            // it is present.
            case ACTION_LOAD_SERVICE:
                ImAccount newAccount = ImAccountManager.getInstance().getWebService().getUserFromService(voip);
                if(newAccount != null) {
                    targetAccount = newAccount;
                    ImAccountManager.getInstance().save(newAccount);
                }

                newVcard = vCardManager.getWebService().getVCardFromService(voip);
                if(newVcard != null) {
                    vCard = newVcard;
                    vCardManager.saveVCard(newVcard,true);
                    result.setSuccess(true);
                }
                break;
        }
        return  result;
    }


    /**
     * Sends a pass or an ignore for the pending request. It uses the target's key id and the
     * notification keyid from the intent, and keeps a progress indicator up while it runs.
     */
    public class ActionTask extends AsyncTask<Object,Void,ResultEx>{

        public final static int ACTION_PASS = 0;
        public final static int ACTION_IGNORE = 1;

        private int action;

        ActionTask(int action){
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }


        @Override
        protected ResultEx doInBackground(Object... params) {
            ResultEx result;
            if(action == ACTION_PASS){
                // Passing sends an empty string as the third argument.
                result = accountManager.passAddFriend(targetAccount.getKeyId(),keyid,"");
            }else {
                result = accountManager.ignoreAddFriend(targetAccount.getKeyId(),keyid);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            showProgress(false);
            // A successful pass makes the target a friend and redraws, which switches the button
            // layout. A successful ignore returns OK to the caller and closes the card.
            if(action == ACTION_PASS){
                if(checkResult(result)){
                    accountType = ACCOUNT_TYPE_FRIEND;
                    accountType = ACCOUNT_TYPE_FRIEND;
                    setupShow();
                }
            }else {
                if(checkResult(result)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

        }

        /**
         * Hides the progress indicator when the task is cancelled, because onPostExecute is not
         * called then.
         */
        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    /**
     * Asks whether voip is followed, in the background. Once it finishes, the button is revealed
     * with the label that matches the result.
     */
    public class LoadAttention extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return AttentionManager.getInstance().checkAttention(voip);
        }

        @Override
        protected void onPostExecute(Boolean isAttention) {
            attention = isAttention;
            btn_attention.setVisibility(View.VISIBLE);
            btn_attention.setText(attention ? R.string.cancel_attention : R.string.attention);
        }
    }

}
