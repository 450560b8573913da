/*
 * Shows one organization activity and lets the user sign up, cancel, sign in, sponsor, comment,
 * share and open its member, dynamics and donation lists. On creation it reads the intent extras,
 * binds the views and calls loadData, which fetches the activity on an io thread and, if the auto
 * sign-in extra is set, also signs in, delivering both results to the main thread. setupShow
 * redraws every view and rebuilds the top-bar menu and bottom buttons from the shared orgActivity
 * field. Both bars route taps through doAction. Work started with asyncWork is handled by the
 * overridden onPreExecute, doInBackground and onPostExecute hooks, keyed by the ACTION_ constants,
 * and each success updates orgActivity and redraws.
 */
package com.valdevio.im.activity.organization.orgActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.activity.organization.DonationActivity;
import com.valdevio.im.activity.organization.DonationListActivity;
import com.valdevio.im.adapter.CommentAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.OrgActivityIssue;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.ronglian.EC51.IMChattingHelper;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.util.UrlLinkManager;
import com.valdevio.im.util.share.ShareEntity;
import com.valdevio.im.util.share.ShareUtil;
import com.valdevio.im.widget.PagerPicView;
import com.valdevio.im.widget.buttonBar.BottomBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;
import com.rj.framework.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrgActivityDetailActivity extends ImActivityWidthTopBase {

    /**
     * Job codes passed to asyncWork and switched on in all three background hooks: ACTION_LOAD
     * refetches the activity, and the others call the matching OrgActivityManager method.
     */
    public static final int ACTION_LOAD = 0;
    public static final int ACTION_SIGNUP = 1;
    public static final int ACTION_SIGNUP_CANCEL = 2;
    public static final int ACTION_SIGNIN = 3;

    /**
     * Intent extra keys: item carries a serialized OrgActivity, activityId is read only when item
     * is absent, and signin asks for an automatic sign-in once the activity has loaded.
     */
    public static final String PARAME_KEY_ITEM = "item";
    public static final String PARAME_KEY_ACTIVITYID = "activityId";
    public static final String PARAME_KEY_AUTO_SIGNIN = "signin";
    private static final String TAG = "OrgActivityDetailActivity";
    private BottomBar bottomBar;

    /**
     * onActivityResult checks this code for a chosen chat target, then sends the current activity
     * to it as a message.
     */
    private static final int REQUEST_CODE_SHARE_ACCOUNT = 2000;

    /**
     * Request codes for the issue picker, the comment screen and payment; a comment or payment
     * result triggers a reload.
     */
    public static final int REQUERY_KEY_SELECT_ISSSUE = 1000;
    public static final int REQUERY_KEY_SELECT_COMMENT = 1001;
    public static final int REQUERY_KEY_SELECT_PAY = 1002;

    /**
     * Keys shared by top-bar menu items and bottom-bar buttons, both dispatched by doAction, so
     * every value must stay distinct.
     */
    private static final int MEMU_KEY_MEMBER = 0;
    private static final int MEMU_KEY_DYNAMICS = 1;
    private static final int MEMU_KEY_DONATION = 2;
    private static final int MEMU_KEY_SPONSOR = 3;
    private static final int MEMU_KEY_SIGNIN = 4;
    private static final int MEMU_KEY_SIGNUP = 5;
    private static final int MEMU_KEY_SIGNUP_CANCEL = 6;
    private static final int MENU_KEY_COMMENT = 7;
    private static final int MENU_KEY_SHARE = 8;

    private TextView tv_title;
    private TextView tv_org;
    private TextView tv_date2;
    private TextView tv_address;
    private TextView tv_cost;
    private TextView tv_issue;

    private TextView tv_desc;
    private PagerPicView iv_picture;

    private ImageLoader imageLoader;

    /**
     * The current model. It starts from the intent, is replaced by each server copy and is changed
     * in place by sign-up and sign-in results; setupShow reads it.
     */
    private OrgActivity orgActivity;
    /**
     * Set true whenever a server copy replaces orgActivity.
     */
    private boolean loaded;
    /**
     * Refilled from the activity's comment list on each setupShow.
     */
    private CommentAdapter commentAdapter;
    /**
     * Read from the signin extra and cleared just before the first sign-in attempt, so later
     * reloads do not sign in again.
     */
    private boolean autoSignIn = false;
    /**
     * Kept so onDestroy can unsubscribe and stop a late load result from touching views of a
     * destroyed screen.
     */
    private Subscription loadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_activity_detail);
        initData();
    }


    /**
     * Views must be bound before loadData starts, because its main-thread callback calls
     * setupShow, which writes to all of them.
     */
    public void initData() {
        this.setTargetName(getString(R.string.target_activity));
        autoSignIn = getIntent().getBooleanExtra(PARAME_KEY_AUTO_SIGNIN, false);
        orgActivity = (OrgActivity) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        // With no serialized item, a placeholder holding only the id is built and flagged empty;
        // its key id is all that loading needs.
        if (orgActivity == null) {
            String activityId = getIntent().getStringExtra(PARAME_KEY_ACTIVITYID);
            orgActivity = new OrgActivity(activityId);
            orgActivity.setEmptyItem(true);
        }

        imageLoader = ImageLoader.getInstance();
        bottomBar = (BottomBar) findViewById(R.id.bottombar);
        // Bottom-bar buttons use the same keys as the top-bar menu, so both go through doAction.
        bottomBar.setOnButtonClickListener(new BottomBar.OnButtonClickListener() {
            @Override
            public void onButtonClick(int key) {
                doAction(key);
            }
        });

        tv_title = (TextView) findViewById(R.id.orgactivity_title);
        tv_desc = (TextView) findViewById(R.id.orgactivity_desc);
        tv_org = (TextView) findViewById(R.id.org_activity_org);
        tv_address = (TextView) findViewById(R.id.org_activity_address);
        tv_cost = (TextView) findViewById(R.id.org_activity_cost);
        tv_issue = (TextView) findViewById(R.id.org_activity_issue);
        tv_date2 = (TextView) findViewById(R.id.orgactivity_date2);
        iv_picture = (PagerPicView) findViewById(R.id.orgactivity_picture);

        // Starts with an empty list; setupShow fills it once data arrives.
        commentAdapter = new CommentAdapter(this,new CommentList());
        loadData();
    }

    /**
     * Called after every load and every successful action. It builds new menu and button lists
     * each time, so the bars always match the current flags rather than accumulating entries.
     */
    private void setupShow() {
        tb_bopbar.setTitle(orgActivity.getName());

        tv_title.setText(orgActivity.getName());
        tv_desc.setText(orgActivity.getDescription());
        tv_org.setText(orgActivity.getOrgName());
        tv_address.setText(orgActivity.getAddress());
        tv_cost.setText(orgActivity.getCharge());
        tv_issue.setText(orgActivity.getIssueString());
        // The start and end dates are formatted together into one string for the date line.
        String dateStr = DateUtils.getInstance(this).buildActivityDate3(orgActivity.getStartDate(), orgActivity.getEndDate());
        tv_date2.setText(dateStr);
        setPicture();

        // A null comment list leaves the comments already in the adapter untouched.
        if(orgActivity.getCommentList() != null){
            commentAdapter.clear();
            commentAdapter.addAll(orgActivity.getCommentList());
        }

        // menuItems feed the top-bar menu and btnItems the bottom bar.
        List<PopMenuItem> menuItems = new ArrayList<>();
        List<PopMenuItem> btnItems = new ArrayList<>();

        // TYPE_NORMAL offers sign-up or cancel plus dynamics as buttons, with member, optional
        // sponsor and donation entries, and sign-in until signed in. Any other type offers only
        // sponsor, dynamics and donation.
        if (orgActivity.getType() == OrgActivity.TYPE_NORMAL) {
            // Example: a normal activity that is signed up but not signed in gets the cancel and
            // dynamics buttons and the member and sign-in menu entries, plus sponsor and donation
            // when checkIsDonation is true.
            if (orgActivity.isSignuped()) {
                btnItems.add(new PopMenuItem(getString(R.string.btn_orgactivity_signup_cancel), MEMU_KEY_SIGNUP_CANCEL, -1));
            } else {
                btnItems.add(new PopMenuItem(getString(R.string.btn_orgactivity_signup), MEMU_KEY_SIGNUP, -1));
            }
            btnItems.add(new PopMenuItem(getString(R.string.btn_orgactivity_dynamics), MEMU_KEY_DYNAMICS, -1));
            menuItems.add(new PopMenuItem(getString(R.string.orgactivity_memu_member), MEMU_KEY_MEMBER, -1));

            if (orgActivity.checkIsDonation()) {
                menuItems.add(new PopMenuItem(getString(R.string.btn_orgactivity_sponsor), MEMU_KEY_SPONSOR, -1));
                menuItems.add(new PopMenuItem(getString(R.string.orgactivity_memu_donation), MEMU_KEY_DONATION, -1));
            }
            if (!orgActivity.isSignIned()) {
                menuItems.add(new PopMenuItem(getString(R.string.orgactivity_memu_signin), MEMU_KEY_SIGNIN, -1));
            }
            tb_bopbar.setMenuItems(menuItems);
        } else {
            btnItems.add(new PopMenuItem(getString(R.string.btn_orgactivity_sponsor), MEMU_KEY_SPONSOR, -1));
            btnItems.add(new PopMenuItem(getString(R.string.btn_orgactivity_dynamics), MEMU_KEY_DYNAMICS, -1));
            menuItems.add(new PopMenuItem(getString(R.string.orgactivity_memu_donation), MEMU_KEY_DONATION, -1));
        }
        // Comment and share entries are appended for every activity type.
        menuItems.add(new PopMenuItem(getString(R.string.title_activity_org_activity_comment3), MENU_KEY_COMMENT, -1));
        menuItems.add(new PopMenuItem(getString(R.string.btn_share), MENU_KEY_SHARE, -1));
        tb_bopbar.setMenuItems(menuItems);
        bottomBar.setButtonItems(btnItems);
    }

    @Override
    public void onTopbarMenuItemClick(int key) {
        doAction(key);
    }

    /**
     * The single dispatcher for both bars. Sponsor and sign-up are checked against the ended
     * status first; sign-up may detour through the issue picker.
     */
    private void doAction(int key){
        switch (key) {
            case MEMU_KEY_MEMBER:
                openMemberList();
                break;
            case MEMU_KEY_DYNAMICS:
                openDyanmics();
                break;
            case MEMU_KEY_DONATION:
                openDonation();
                break;
            case MEMU_KEY_SPONSOR:
                // STATUS_ENDED blocks sponsoring, signing up and cancelling with a matching alert
                // instead of acting.
                if (orgActivity.getStatus() == OrgActivity.STATUS_ENDED) {
                    showAlert(R.string.tips_org_activity_end_sponsor);
                    break;
                }
                sponsor();
                break;
            case MEMU_KEY_SIGNIN:
                signIn();
                break;
            case MEMU_KEY_SIGNUP:
                if (orgActivity.getStatus() == OrgActivity.STATUS_ENDED) {
                    showAlert(R.string.tips_org_activity_end_sign);
                    break;
                }
                // A non-empty issue list opens a multi-select picker, and the sign-up itself is
                // then started from onActivityResult with the chosen codes.
                if(orgActivity.getIssueList() != null && orgActivity.getIssueList().size() > 0)
                {
                    // let the user pick issues before signing up
                    Intent intent = new Intent(this, SelectItemActivity.class);
                    intent.putExtra("title", getString(R.string.title_activity_issue_select));
                    intent.putExtra("items", orgActivity.getIssueList());
                    intent.putExtra("selecttype", SelectItemActivity.MULTI_SELECT);
                    startActivityForResult(intent, REQUERY_KEY_SELECT_ISSSUE);
                }
                else
                {
                    // An empty issue string signs up with no issues chosen.
                    asyncWork(ACTION_SIGNUP, "");
                }
                break;
            case MEMU_KEY_SIGNUP_CANCEL:
                cancelSignUp();
                break;
            case MENU_KEY_COMMENT:{
                Intent intent = new Intent(this, OrgActivityCommentActivity.class);
                intent.putExtra("parentID", orgActivity.getKeyId());
                startActivityForResult(intent, REQUERY_KEY_SELECT_COMMENT);
                break;
            }
            // The share entry links to the activity's web URL. When the activity has no icon it
            // falls back to a bundled drawable, and it attaches the whole activity as the tag.
            case MENU_KEY_SHARE:
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setType(ShareUtil.TYPE_ORGACTIVITY);
                shareEntity.setTitle(orgActivity.getName());
                shareEntity.setDescription(orgActivity.getDescription());
                shareEntity.setUrl(UrlLinkManager.getOrgActivityUrl(this, orgActivity.getKeyId()));
                shareEntity.setShareTitle(orgActivity.getName());
                if(TextUtils.isEmpty(orgActivity.getIcon()))
                {
                    shareEntity.setImageRes(R.drawable.default_org);
                }
                else
                {
                    shareEntity.setImageUrl(orgActivity.getIcon());
                }

                shareEntity.setTag(orgActivity);
                ShareUtil shareUtil = new ShareUtil(this, shareEntity, ShareUtil.SHART_APP_ALL);
                shareUtil.show();
                break;

        }
    }

    /**
     * Does nothing when already signed in. On success it sets both flags before redrawing, so the
     * sign-in menu entry disappears and the bottom button switches to cancel.
     */
    private void signIn(){
        if (!orgActivity.isSignIned()) {
            LogUtil.d(TAG, "signIn");
            showProgress(true);
            OrgActivityManager.getInstance().signInObservable(orgActivity.getKeyId())
                    .subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if (checkResult(resultEx)) {
                        orgActivity.setSignuped(true);
                        orgActivity.setIsSignIned(true);
                        setupShow();
                        showToast(R.string.tips_signin_susseed);
                    }
                }
            });
        }
    }

    /**
     * Ended activities get an alert instead of a request. On success only the signed-up flag is
     * cleared; the signed-in flag keeps its value.
     */
    private void cancelSignUp(){
        if (orgActivity.getStatus() == OrgActivity.STATUS_ENDED) {
            showAlert(R.string.tips_org_activity_end_sign_cancel);
        } else {
            showProgress(true);
            OrgActivityManager.getInstance().cancelSignUpObservable(orgActivity.getKeyId())
                    .subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if (checkResult(resultEx)) {
                        orgActivity.setSignuped(false);
                        setupShow();
                        showToast(R.string.tips_orgactivity_signup_cancel_succeed);
                    }
                }
            });
        }
    }

    private void openDyanmics(){
        Intent intent = new Intent(this, OrgActivityDyanmicsListActivity.class);
        intent.putExtra("activity", orgActivity);
        startActivity(intent);
    }

    private void openDonation(){
        Intent intent = new Intent(this, DonationListActivity.class);
        intent.putExtra("activityId", orgActivity.getKeyId());
        startActivity(intent);
    }

    private void openMemberList(){
        Intent intent = new Intent(this, OrgActivityMemberActivity.class);
        intent.putExtra("item", orgActivity);
        startActivity(intent);
    }


    /**
     * Sizes the pager to the content width at a 580:300 ratio. Example: a 1080 px screen with a 30
     * px margin gives width 1020 and height 1020*300/580 = 527.58, truncated to 527.
     */
    private void setPicture(){
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int margin = getResources().getDimensionPixelOffset(R.dimen.content_margin);
        int width = screenWidth - margin*2;
        int height = (int) (width * 300f / 580f);
        iv_picture.getLayoutParams().height = height;
        iv_picture.getLayoutParams().width = width;

        // The main picture is shown first, followed by any attached photos. If there is no main
        // picture, no URLs are set, even when photos exist.
        if(orgActivity.getPicture() != null && !orgActivity.getPicture().isEmpty()) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(orgActivity.getPicture());
            if (orgActivity.getPhotos() != null) {
                for (Attachment item : orgActivity.getPhotos()) {
                    urls.add(item.getFileUrl());
                }
            }
            iv_picture.setUrls(urls.toArray(new String[0]));
        }
    }

    /**
     * Emits the fetched activity, which may be null, and then, only when it is non-null and
     * autoSignIn is set, the sign-in ResultEx. The subscriber tells the two apart by type, and
     * observeOn keeps them in emission order, so the sign-in result always follows the load.
     */
    private void loadData() {
        showLoadingView(true);

        loadSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                OrgActivity newItem = OrgActivityManager.getInstance().getWebService().getOrgActivityFromService(orgActivity.getKeyId());
                subscriber.onNext(newItem);
                if(newItem != null && autoSignIn)
                {
                    // Cleared on the io thread before signing in, so a repeated load will not sign
                    // in twice.
                    autoSignIn = false;
                    ResultEx result = OrgActivityManager.getInstance().signIn(orgActivity.getKeyId());
                    subscriber.onNext(result);
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {
                // A null fetch shows the error view; neither instanceof branch matches null, so
                // nothing else runs.
                if (result == null) {
                    OrgActivityDetailActivity.this.showErrorView(true);
                }

                if(result instanceof OrgActivity)
                {

                    // Hides the loading view and swaps in the fresh copy before redrawing, so the
                    // sign-in result that may follow updates this new object.
                    OrgActivityDetailActivity.this.showLoadingView(false);
                    orgActivity = (OrgActivity) result;
                    loaded = true;
                    setupShow();
                }
                if(result instanceof ResultEx)
                {
                    ResultEx resultEx = (ResultEx)result;
                    if (checkResult(resultEx)) {
                        orgActivity.setSignuped(true);
                        orgActivity.setIsSignIned(true);
                        setupShow();
                        showAlert(R.string.tips_signin_susseed);
                    }
                }
            }
        });

    }

    @Override
    protected void onPreExecute(int action) {
        if(action == ACTION_LOAD)
        {
            if(orgActivity.isEmptyItem())
            {
                showProgress(true);
            }
        }
        else {
            super.onPreExecute(action);
        }
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {

        ResultEx result = new ResultEx();
        if(action ==ACTION_LOAD)
        {
            OrgActivity newItem = OrgActivityManager.getInstance().getWebService().getOrgActivityFromService(orgActivity.getKeyId());
            if (newItem != null)
            {
                // 从服务器端下载了activity
                orgActivity = newItem;
                result.setSuccess(true);
                loaded = true;
            }
        }
        else if(action == ACTION_SIGNUP)
        {
            String issues = (String)params[0];
            result = OrgActivityManager.getInstance().signUp(orgActivity.getKeyId(), issues);
        }
        else if(action == ACTION_SIGNUP_CANCEL)
        {
            result = OrgActivityManager.getInstance().cancelSign(orgActivity.getKeyId());
        }
        else  if(action == ACTION_SIGNIN)
        {
            result = OrgActivityManager.getInstance().signIn(orgActivity.getKeyId());
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        if(action ==ACTION_SIGNUP)
        {
            if(checkResult(result))
            {
                orgActivity.setSignuped(true);
                showToast(R.string.tips_orgactivity_signup_succeed);
            }
        }
        else if(action ==ACTION_SIGNUP_CANCEL)
        {
            if(checkResult(result))
            {
                orgActivity.setSignuped(false);
                showToast(R.string.tips_orgactivity_signup_cancel_succeed);
            }
        }
        else if(action ==ACTION_SIGNIN)
        {
            if(checkResult(result))
            {
                orgActivity.setSignuped(true);
                orgActivity.setIsSignIned(true);
                showToast(R.string.tips_signin_susseed);
            }
        }
        else if(action == ACTION_LOAD)
        {
            // A failed load that carries a message shows a blocking alert that closes the screen;
            // a failure without a message stays silent.
            if(result!= null && !result.isSuccess()){
                if(!TextUtils.isEmpty(result.getMsg()))
                {
                    showMustAlert(result.getMsg(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                }
            }

            // Auto sign-in runs here only when the model is no longer the empty placeholder, and
            // the flag is cleared first so it fires once.
            if(autoSignIn)
            {
                if(!orgActivity.isEmptyItem()) {
                    autoSignIn = false;
                    signIn();
                }
            }
        }

        // A single redraw point shared by every action type.
        if (result != null && result.isSuccess()) {
            setupShow();
        }

    }

    @Override
    protected void onDestroy() {
        // Null when loadData never ran; otherwise it stops further callbacks after the screen is
        // gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Opens the donation form for this activity's id.
     */
    private void sponsor() {
        Intent intent = new Intent(OrgActivityDetailActivity.this, DonationActivity.class);
        intent.putExtra("activityId", orgActivity.getKeyId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if(requestCode == REQUERY_KEY_SELECT_ISSSUE)
            {
                // Selected issue codes are joined with commas and the trailing comma is dropped:
                // codes A and B build "A,B," and then "A,B". A null selection signs up with an
                // empty string.
                StringBuilder issue = new StringBuilder();
                List<OrgActivityIssue> selectItems = (List<OrgActivityIssue>)data.getSerializableExtra("selectitems");
                if(selectItems!= null)
                {
                    for(OrgActivityIssue item : selectItems)
                    {
                        issue.append(item.getCode()).append(",");
                    }
                    if(issue.length() >0)
                    {
                        issue.deleteCharAt(issue.length()-1);
                    }
                }
                asyncWork(ACTION_SIGNUP, issue.toString());
            }
            else if(requestCode == REQUERY_KEY_SELECT_COMMENT)
            {
                // Returning from the comment screen reloads the activity so new comments appear.
                asyncWork(ACTION_LOAD);
            }
            else if(requestCode == REQUERY_KEY_SELECT_PAY)
            {
                asyncWork(ACTION_LOAD);
            }
            else if(requestCode == REQUEST_CODE_SHARE_ACCOUNT && resultCode == Activity.RESULT_OK && data != null)
            {
                // Sends the current activity to the chosen chat target and shows a toast according
                // to the boolean result.
                IChatObject chatObject = (IChatObject) data.getSerializableExtra("item");
                if(chatObject != null)
                {
                    if(IMChattingHelper.getInstance().sendOrgActivityMessage(chatObject, orgActivity))
                    {
                        showToast(R.string.send_succeed);
                    }
                    else
                    {
                        showToast(R.string.send_error);
                    }
                }
            }
        }
    }


}
