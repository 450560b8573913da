/*
 * Lets a user write a new app message for an organisation or change an existing one: its title,
 * content, an optional cover picture and who it is issued to. onCreate chooses the message, and
 * setupShow binds the views, hiding the parts an existing message cannot change. onActivityResult
 * writes each picker's result into the working copy appMsg: a compressed cover path, an issue
 * range or member ids. The top bar button runs checkData, then uploads a changed cover and saves
 * the message off the main thread. On success the saved item goes back as the "item" result extra,
 * and isNew decides both which checks run and which views show.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.activity.organization.OrgDepartmentMemberSelectActivity;
import com.valdevio.im.adapter.SelectListItem;
import com.valdevio.im.dataFramework.manager.AppMsgManager;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.queryResult.AppMsgResult;
import com.valdevio.im.dataFramework.model.queryResult.AttachmentResult;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.lineWidget.SelectLineView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.valdevio.im.widget.topBar.TopBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Edits one app message of an organisation. With no "item" extra, a blank message for the "orgId"
 * extra is created. Otherwise a clone of the passed message is edited, and the passed copy keeps
 * the cover last known to be on the server.
 */
public class AppMsgEditActivity extends ImActivityWidthTopBase {

    /**
     * Request codes for the pickers started from this screen; onActivityResult dispatches on them.
     */
    private static final int RESULT_CODE_PIC_SELECT = 1000;
    private static final int RESULT_CODE_PIC_CUT = 1002;
    private static final int RESULT_CODE_SELECT_ISSUE = 1003;
    private static final int RESULT_CODE_MEMBER_SELECT = 1004;
    /**
     * Extra keys read in onCreate; AppMsgListActivity uses them to open this screen for a new or
     * an existing message.
     */
    public static final String PARAME_ORGID = "orgId";
    public static final String PARAME_ITEM = "item";

    /**
     * Working copy that the views and pickers write into and that is sent to the server on save.
     */
    private AppMsg appMsg;
    private ImageLoader imageLoader;
    private DisplayImageOptions picOpt;
    private EditText et_titel;
    private EditText et_content;
    private ImageView iv_categroy;
    /**
     * True only when no "item" extra arrived; it turns on the recipient check in checkData and the
     * issue pickers in setupShow.
     */
    private boolean isNew;
    private Uri tempIconUri;
    private File tempIconFile;

    private View ly_issue;
    private SelectLineView slv_issueRange;
    private SelectLineView slv_user;
    /**
     * Holds the cover last known to be on the server, so onTopbarBtnClick can tell a newly picked
     * local file from an unchanged one.
     */
    private AppMsg sourceMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appmsg_edit);
        imageLoader = ImageLoader.getInstance();
        picOpt = ImageLoadUtils.getPicIconOpt();
        // The caller's message, or null when the screen was opened to create one.
        AppMsg item = (AppMsg)getIntent().getSerializableExtra(PARAME_ITEM);
        if(item == null){
            String orgId = getIntent().getStringExtra(PARAME_ORGID);
            sourceMsg = new AppMsg();
            sourceMsg.setOrganId(orgId);
            // Edits go to the clone. sourceMsg keeps the loaded or last uploaded cover, so saving
            // can tell whether a new picture needs uploading.
            appMsg = sourceMsg.clone();
            isNew = true;
        }else {
            // isNew stays false here, so the recipient line stays hidden and the recipient ids are
            // not checked.
            sourceMsg = item;
            appMsg = item.clone();
        }

        // Must run after appMsg and isNew are set, because setupShow reads both to fill and hide
        // views.
        setupShow();
    }


    /**
     * Content is always required. A title is required only when a cover is set. Recipient ids are
     * required only for a new message with ISSUE_DESIGNAT; existing messages skip this check
     * because their recipient line is hidden.
     */
    private boolean checkData(){
        // Trimmed first, so content made only of spaces counts as empty.
        String temp = et_content.getText().toString().trim();
        if(TextUtils.isEmpty(temp)){
            showToast(R.string.tips_appmsg_content_empty);
            return false;
        }
        // The check reads appMsg's cover, so picking a picture makes the title required even
        // before anything is uploaded.
        if(!TextUtils.isEmpty(appMsg.getCover())){
            temp = et_titel.getText().toString().trim();
            if(TextUtils.isEmpty(temp)){
                showToast(R.string.tips_appmsg_titel_empty);
                return false;
            }
        }
        if(isNew){
            if(appMsg.getIssueRange() == AppMsg.ISSUE_DESIGNAT) {
                if (TextUtils.isEmpty(appMsg.getUserids())) {
                    showToast(R.string.tips_appmsg_userid_empty);
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onTopbarBtnClick(int key) {
        if(checkData()) {
            // Title and content are copied into appMsg only once checks pass; cover, issue range
            // and ids were already written by the pickers.
            appMsg.setTitle(et_titel.getText().toString().trim());
            appMsg.setContents(et_content.getText().toString().trim());
            // The progress view stays up until the subscriber below gets a result.
            showProgress(true);
            rx.Observable.create(new Observable.OnSubscribe<ResultEx>() {
                @Override
                public void call(Subscriber<? super ResultEx> subscriber) {
                    // a changed cover is uploaded first, then the message is saved with its url
                    if (!TextUtils.isEmpty(appMsg.getCover()) && !appMsg.getCover().equals(sourceMsg.getCover())) {
                        // A non-empty cover that differs from sourceMsg's is taken to be the local
                        // path set by the picture picker; a random UUID names the upload.
                        AttachmentResult imageResult = AttachmentManager.getInstance().getWebService().addImage(UUID.randomUUID().toString(),
                                new File(appMsg.getCover()));
                        if (imageResult != null && imageResult.isSuccess() && imageResult.getItem() != null) {
                            appMsg.setCover(imageResult.getItem().getFileUrl());
                            // sourceMsg gets the url too, so if the save then fails and the user
                            // taps again, the covers match and the image is not uploaded a second
                            // time.
                            sourceMsg.setCover(imageResult.getItem().getFileUrl());
                            AppMsgResult result = AppMsgManager.getInstance().getWebService().saveAppmsg(appMsg);
                            subscriber.onNext(result);
                        } else {
                            // A failed upload passes the AttachmentResult on without saving; the
                            // subscriber's instanceof check keeps that result from closing the
                            // screen.
                            subscriber.onNext(imageResult);
                        }
                        subscriber.onCompleted();
                    } else {
                        AppMsgResult result = AppMsgManager.getInstance().getWebService().saveAppmsg(appMsg);
                        subscriber.onNext(result);
                    }
                }
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResultEx>() {
                        @Override
                        public void call(ResultEx resultEx) {
                            showProgress(false);
                            if (checkResult(resultEx)) {
                                // Only a save result leads to setResult and finish; an upload
                                // result never does.
                                if (resultEx instanceof AppMsgResult) {
                                    Intent intent = new Intent();
                                    // AppMsgListActivity reads this "item" extra to replace the
                                    // edited row.
                                    intent.putExtra("item", ((AppMsgResult) resultEx).getItem());
                                    setResult(RESULT_OK, intent);
                                    // The screen closes only after the user dismisses the success
                                    // alert.
                                    showMustAlert(getString(R.string.send_succeed), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
    }


    private void setupShow(){
        et_titel = (EditText)findViewById(R.id.appmsg_titel);
        et_content = (EditText)findViewById(R.id.appmsg_content);
        iv_categroy = (ImageView) findViewById(R.id.appmsg_categroy);
        iv_categroy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen picture returns through onActivityResult under
                // RESULT_CODE_PIC_SELECT.
                LinkUtils.openSelectPicture(AppMsgEditActivity.this, 1, RESULT_CODE_PIC_SELECT);
            }
        });
        et_titel.setText(appMsg.getTitle());
        et_content.setText(appMsg.getContents());
        // An existing cover is shown with FIT_CENTER; without one, a placeholder icon is shown
        // centred and tapping it picks a picture.
        if(!TextUtils.isEmpty(appMsg.getCover())){
            iv_categroy.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageLoader.displayImage(appMsg.getCover(), iv_categroy, picOpt);
        }else{
            iv_categroy.setScaleType(ImageView.ScaleType.CENTER);
            iv_categroy.setImageResource(R.drawable.add_icon3);
        }

        ly_issue = findViewById(R.id.ly_issue);
        slv_issueRange = (SelectLineView)findViewById(R.id.slv_issueRange);
        slv_user = (SelectLineView) findViewById(R.id.slv_users);
        // For an existing message no click listeners are set on the issue lines, so issue range
        // and recipients cannot be changed; a "Text" type also loses its title and cover.
        if(!isNew){
            if("Text".equals(appMsg.getType())){
                et_titel.setVisibility(View.GONE);
                iv_categroy.setVisibility(View.GONE);
            }

            slv_user.setVisibility(View.GONE);
        }else{
            slv_issueRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIssue();
                }
            });
            slv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current ids as "selected" so the member picker can mark them; its
                    // answer comes back under RESULT_CODE_MEMBER_SELECT.
                    Intent intent = new Intent(AppMsgEditActivity.this,OrgDepartmentMemberSelectActivity.class);
                    intent.putExtra("orgId",appMsg.getOrganId());
                    intent.putExtra("selected",appMsg.getUserids());
                    intent.putExtra("binded",true);
                    startActivityForResult(intent,RESULT_CODE_MEMBER_SELECT);
                }
            });

        }
        // Runs last, after slv_issueRange and slv_user are found, to show the label for the
        // current issue range.
        setupIssue();
    }

    /**
     * Only ISSUE_DESIGNAT shows the recipient line.
     * Any other value leaves the line text unchanged.
     */
    private void setupIssue(){
        switch (appMsg.getIssueRange()){
            case AppMsg.ISSUE_PUBLIC:
                slv_issueRange.setText(R.string.appmsg_issuerange_public);
                slv_user.setVisibility(View.GONE);
                break;
            case AppMsg.ISSUE_MEMBER:
                slv_issueRange.setText(R.string.appmsg_issuerange_member);
                slv_user.setVisibility(View.GONE);
                break;
            case AppMsg.ISSUE_DESIGNAT:
                slv_issueRange.setText(R.string.appmsg_issuerange_designat);
                slv_user.setVisibility(View.VISIBLE);
                break;
        }
        // Placed after the switch so that an existing message hides the recipient line even when
        // its range is ISSUE_DESIGNAT.
        if(!isNew){
            slv_user.setVisibility(View.GONE);
        }
    }



    private void selectIssue(){
        ArrayList<SelectListItem> list = new ArrayList<>();
        list.add(new SelectListItem(AppMsg.ISSUE_PUBLIC, getString(R.string.appmsg_issuerange_public), false));
        list.add(new SelectListItem(AppMsg.ISSUE_MEMBER, getString(R.string.appmsg_issuerange_member), false));
        list.add(new SelectListItem(AppMsg.ISSUE_DESIGNAT, getString(R.string.appmsg_issuerange_designat), false));
        // The issue range value is used as a list index, so it must equal the position of its
        // entry: 0, 1 or 2 in the order added above.
        list.get(appMsg.getIssueRange()).setSelected(true);
        // The chosen entry comes back as the "selectitems" extra under RESULT_CODE_SELECT_ISSUE.
        LinkUtils.openSingleSelectItem(this, list, RESULT_CODE_SELECT_ISSUE);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored and appMsg keeps its previous values.
        if(resultCode == RESULT_OK){
            if(RESULT_CODE_PIC_SELECT == requestCode){
                // Only the first selected image is used.
                ArrayList<String> pictList = data.getStringArrayListExtra("selectimage");
                if(pictList.size() > 0){
                    String fileName = pictList.get(0);
                    showProgress(true);
                    // The picture is compressed to the AppMsgPicWidth by AppMsgPicHeight limits
                    // before use; the path it emits becomes the cover.
                    ImageLoadUtils.compressPictObservable(fileName, ImageLoadUtils.AppMsgPicWidth, ImageLoadUtils.AppMsgPicHeight, 0).subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgress(false);
                            // On a compression error the cover stays as it was.
                            showAlert(R.string.media_no_memory);
                        }

                        @Override
                        public void onNext(String s) {
                            showProgress(false);
                            // The plain path is stored because the save step builds a File from
                            // it; this path now differs from sourceMsg's cover, so the next save
                            // uploads it.
                            appMsg.setCover(s);
                            iv_categroy.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // ImageLoader needs the file scheme wrapped around a local path, while
                            // appMsg keeps the bare path.
                            imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(s), iv_categroy, picOpt);
                        }
                    });
                }
            }else if(RESULT_CODE_PIC_CUT == requestCode){
                appMsg.setCover(tempIconFile.getPath());
                iv_categroy.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(tempIconFile.getPath()), iv_categroy, ImageLoadUtils.getPictureOpt(false));
            }else if(RESULT_CODE_SELECT_ISSUE == requestCode){
                ArrayList<SelectListItem> items = data.getParcelableArrayListExtra("selectitems");
                if(items != null && items.size() > 0) {
                    SelectListItem item = items.get(0);
                    // The chosen key becomes the issue range, and setupIssue refreshes the label
                    // and the recipient line to match.
                    appMsg.setIssueRange(item.getKey());
                    setupIssue();
                }
            }else if(RESULT_CODE_MEMBER_SELECT == requestCode){
                if(data != null){
                    List<OrganizationMember> temp = (List<OrganizationMember>)data.getSerializableExtra("selectlist");
                    if(temp != null){
                        StringBuilder ids = new StringBuilder();
                        StringBuffer names = new StringBuffer();
                        for (OrganizationMember member:temp) {
                            // Members with no user id are left out of both strings, so ids and
                            // names stay aligned; for members A with id "u1", B with an empty id
                            // and C with "u3", ids become "u1,u3" and names "A,C".
                            if(!TextUtils.isEmpty(member.getUserId())) {
                                ids.append(member.getUserId()).append(",");
                                names.append(member.getName()).append(",");
                            }
                        }
                        // Drops the trailing comma; an empty selection leaves both strings empty,
                        // which checkData rejects when the range is ISSUE_DESIGNAT.
                        if(ids.length() > 0) ids.deleteCharAt(ids.length() - 1);
                        if(names.length() > 0) names.deleteCharAt(names.length() - 1);
                        appMsg.setUserids(ids.toString());
                        slv_user.setText(names.toString());
                    }
                }
            }
        }
    }

    @Override
    protected void setupTopar(TopBarView topBar) {
        topBar.setTitle(R.string.titel_activity_appmsg_edit);
        // Key 0 is what onTopbarBtnClick receives; it saves whatever the key.
        TopBarBtnItem btnItem = new TopBarBtnItem(0,getString(R.string.finish));
        topBar.addRightBtn(btnItem);

        topBar.setShowMenu(false);
    }
}
