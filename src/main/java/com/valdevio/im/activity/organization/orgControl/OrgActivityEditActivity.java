/*
 * Creates a new organization activity or edits an existing one. The form is built from a working
 * copy, newItem, cloned from the passed item or from a blank one. Date pickers and picture
 * selection update fields as the user goes. save validates the form, uploads a newly picked
 * picture, then saves through OrgControlService on an IO thread. After a successful save, a new
 * item goes straight to member selection, while an existing item offers it from a top-bar button.
 * Selecting members then sends an activity message and closes the screen.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.app.Activity;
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
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.OrgDepartment;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.queryResult.ActivityResult;
import com.valdevio.im.dataFramework.model.queryResult.AttachmentResult;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.dialog.DateTimePickerFragment;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.lineWidget.BooleanLineView;
import com.valdevio.im.widget.lineWidget.InputLineView;
import com.valdevio.im.widget.lineWidget.SelectLineView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.valdevio.im.widget.topBar.TopBarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 活动编辑
 */
public class OrgActivityEditActivity extends ImActivityWidthTopBase implements View.OnClickListener {

    /**
     * Key for the organization id; it is only read when no item is passed and becomes the new
     * item's parent id.
     */
    public static final String PARAME_ORGID="orgId";
    public static final String PARAME_ITEM="item";


    // 请求码常量
    private static final int REQUEST_CODE_PIC_SELECT = 10000;
    private static final int RESULT_CODE_PICTURE_CUT=10001;
    private static final int RESULT_CODE_NOTICE_SELECT = 10002;
    private static final int RESULT_CODE_MEMBER_SELECT = 10003;

    /**
     * True when no item extra was passed. It decides whether a top-bar send-message button is
     * added, and whether a successful save shows a toast or moves on to member selection.
     */
    private boolean isNew=false;
    private OrgActivity oldItem;
    /**
     * All edits and the server's saved copy go into newItem. oldItem's picture path is kept for
     * comparison in save, to tell whether a new upload is needed.
     */
    private OrgActivity newItem;
    private File tempIconFile;      // 临时图标File
    private Uri tempIconUri;

    private InputLineView ilv_name;
    private SelectLineView ilv_startDate;
    private SelectLineView ilv_endDate;
    private InputLineView ilv_address;
    private EditText et_description,et_charge;
    private ImageView iv_picture;
    private View btn_finish;

    private BooleanLineView blv_open;

    /**
     * These Date values are used only for validation; save stores the date strings shown in the
     * line views.
     */
    private Date startDate,endDate;
    /**
     * Comma-joined department codes passed to saveActivity; stays null unless a notice selection
     * result arrives.
     */
    private String noticeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_activity_edit);

        oldItem=(OrgActivity)getIntent().getSerializableExtra(PARAME_ITEM);
        // With no item passed, a blank one is built with an empty key id, open set to true and the
        // org id as parent, so the same form and save path serve creation.
        if (oldItem==null){
            isNew=true;
            oldItem=new OrgActivity();
            oldItem.setKeyId("");
            oldItem.setIsOpen(true);
            String orgId=getIntent().getStringExtra(PARAME_ORGID);
            oldItem.setParentId(orgId);
        }
        newItem=oldItem.clone();

        ilv_name=(InputLineView)findViewById(R.id.ilv_activity_name);
        ilv_startDate=(SelectLineView)findViewById(R.id.ilv_activity_startdate);
        ilv_endDate=(SelectLineView)findViewById(R.id.ilv_activity_enddate);
        ilv_address=(InputLineView)findViewById(R.id.ilv_activity_address);
        et_description=(EditText)findViewById(R.id.tv_activity_description);
        et_charge=(EditText)findViewById(R.id.tv_activity_charge);
        iv_picture=(ImageView)findViewById(R.id.iv_activity_picture);
        blv_open=(BooleanLineView)findViewById(R.id.blv_activity_open);

        btn_finish=findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);

        ilv_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a fresh picker seeded with the current choice, which is null
                // if none has been made yet. Its callback updates both the Date used for checks
                // and the text that save stores.
                DateTimePickerFragment datePicker=new DateTimePickerFragment();
                datePicker.setSelectValue(startDate);
                datePicker.setOnSelectListener(new DateTimePickerFragment.OnSelectListener() {
                    @Override
                    public void onSelect(Date date, String date_str) {
                        startDate=date;
                        ilv_startDate.setText(date_str);
                    }
                });
                datePicker.show(getFragmentManager(), "datePicker");
            }
        });

        ilv_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerFragment datePicker=new DateTimePickerFragment();
                datePicker.setSelectValue(endDate);
                datePicker.setOnSelectListener(new DateTimePickerFragment.OnSelectListener() {
                    @Override
                    public void onSelect(Date date, String date_str) {
                        endDate=date;
                        ilv_endDate.setText(date_str);
                    }
                });

                datePicker.show(getFragmentManager(), "datePicker");
            }
        });

        iv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 1 asks the picker for a single image; the result comes back under
                // REQUEST_CODE_PIC_SELECT.
                LinkUtils.openSelectPicture(OrgActivityEditActivity.this, 1, REQUEST_CODE_PIC_SELECT);
            }
        });

        ilv_name.setText(newItem.getName());

        // Saved dates are parsed back into Date for validation. They are shown with the seconds
        // cut, and save later writes that shortened text back.
        if (!TextUtils.isEmpty(newItem.getStartDate())){
            startDate= DateUtils.getDateTime(newItem.getStartDate());
            ilv_startDate.setText(DateUtils.getDataStringCutSecond(newItem.getStartDate()));
        }

        if (!TextUtils.isEmpty(newItem.getEndDate())){
            endDate= DateUtils.getDateTime(newItem.getEndDate());
            ilv_endDate.setText(DateUtils.getDataStringCutSecond(newItem.getEndDate()));
        }
        ilv_address.setText(newItem.getAddress());
        blv_open.setCheck(newItem.checkIsOpen());
        et_charge.setText(newItem.getCharge());
        et_description.setText(newItem.getDescription());

        // An existing picture is shown from its stored address; a new item keeps the layout's
        // placeholder until one is picked.
        if (!TextUtils.isEmpty(newItem.getPicture())){
            iv_picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(newItem.getPicture(), iv_picture, ImageLoadUtils.getPicIconOpt());
        }

        // Only a saved item gets this button. For a new item, member selection opens automatically
        // after the first successful save.
        if (!isNew) {
            tb_bopbar.addRightBtn(new TopBarBtnItem(0, getString(R.string.btn_send_message)));
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        selectMember();
    }

    private void selectMember(){
        Intent intent=new Intent(OrgActivityEditActivity.this, OrgDepartmentMemberSelectActivity.class);
        // The parent id is the organization the activity belongs to, so members are chosen from
        // that organization.
        intent.putExtra("orgId",newItem.getParentId());
        startActivityForResult(intent, RESULT_CODE_MEMBER_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first selected image is used. It is compressed to the activity picture size off
        // the main flow, and its local path then replaces newItem's picture, which makes save see
        // it as changed and upload it.
        if (requestCode==REQUEST_CODE_PIC_SELECT){
            if (resultCode==Activity.RESULT_OK){
                // 选取图片返回
                ArrayList<String> sels=data.getStringArrayListExtra("selectimage");
                if (sels.size()>0){
                    String file_path=sels.get(0); // 原图路径
                    showProgress(true);
                    ImageLoadUtils.compressPictObservable(file_path, ImageLoadUtils.ActivityPicWidth, ImageLoadUtils.ActivityPicHeight,0)
                        .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgress(false);
                            // A compression failure hides progress and shows the out-of-memory
                            // message; the previous picture stays set.
                            showAlert(R.string.media_no_memory);
                        }

                        @Override
                        public void onNext(String s) {
                            // 压缩后的图片地址
                            showProgress(false);
                            newItem.setPicture(s);
                            iv_picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // wrap turns the plain file path into a file-scheme URI, which the
                            // image loader needs for local files.
                            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(s), iv_picture, ImageLoadUtils.getPictureOpt(false));
                        }

                    });
                }
            }
        }else if (requestCode==RESULT_CODE_PICTURE_CUT){
            if (resultCode==Activity.RESULT_OK){
                // Stores the crop output path so save treats it as a changed picture and uploads
                // it.
                newItem.setPicture(tempIconFile.getPath());
                iv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(tempIconFile.getPath()),iv_picture,ImageLoadUtils.getPictureOpt(false));
            }
        }else if (requestCode==RESULT_CODE_NOTICE_SELECT){
            if (resultCode==Activity.RESULT_OK && data!=null){
                ArrayList<OrgDepartment> selectItems=(ArrayList<OrgDepartment>)data.getSerializableExtra("selectitems");
                if (selectItems!=null && selectItems.size()>0){
                    // Joins the selected department codes with commas and drops the trailing one;
                    // for example, codes A and B give "A,B".
                    StringBuilder codeBuilder=new StringBuilder();
                    StringBuilder nameBuilder=new StringBuilder();

                    for (OrgDepartment item:selectItems){
                        codeBuilder.append(item.getCode()).append(",");
                        nameBuilder.append(item.getName()).append(",");
                    }

                    if(codeBuilder.length()>0)codeBuilder.deleteCharAt(codeBuilder.length()-1);
                    if (nameBuilder.length()>0)nameBuilder.deleteCharAt(nameBuilder.length()-1);

                    noticeStr=codeBuilder.toString();
                }
            }
        }else if(requestCode==RESULT_CODE_MEMBER_SELECT){
            if (resultCode==Activity.RESULT_OK && data!=null){
                // Member key ids are joined the same way. If the list is empty, a new item ends
                // with the save-success toast, while an existing item stays open; any ids lead to
                // sendMessage.
                List<OrganizationMember> selectItems=(List<OrganizationMember>)data.getSerializableExtra("selectlist");
                if (selectItems!=null){

                    StringBuilder keyIdBuilder=new StringBuilder();
                    StringBuffer nameBuilder=new StringBuffer();
                    for (OrganizationMember item:selectItems){
                        keyIdBuilder.append(item.getKeyId()).append(",");
                        nameBuilder.append(item.getName()).append(",");
                    }

                    if(keyIdBuilder.length()>0)keyIdBuilder.deleteCharAt(keyIdBuilder.length()-1);
                    if (nameBuilder.length()>0)nameBuilder.deleteCharAt(nameBuilder.length()-1);

                    String keyIds=keyIdBuilder.toString();
                    if (TextUtils.isEmpty(keyIds)){
                        if (isNew) {
                            showToast(R.string.tips_save_success);
                            finish();
                        }
                    }else{
                        sendMessage(keyIds);
                    }
                }
            }else if (isNew){
                // Cancelling or getting no data ends the screen for a new item. Its save has
                // already succeeded, so the toast reports that; an existing item stays open.
                showToast(R.string.tips_save_success);
                finish();
            }
        }
    }

    /**
     * Sends the activity message to the given comma-joined member key ids, using newItem's parent
     * and key id. The call runs on an IO thread and its result is handled on the main thread.
     */
    private void sendMessage(final String memberKeyIds){

        showProgress(true);

        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx result=OrgControlService.getInstance().sendActivityMsg(getImApplication().getCurrentAccountId(),newItem.getParentId(),newItem.getKeyId(),memberKeyIds);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                showProgress(false);
                // The success toast depends on the result check, but the screen finishes either
                // way.
                if (checkResultErrorToast(resultEx, true)) {
                    showToast(R.string.send_succeed);
                }
                finish();
            }
        });
    }

    @Override
    protected void setupTopar(TopBarView topBar) {
        topBar.setTitle(R.string.title_activity_orgactivity_edit);
        topBar.setShowMenu(false);

    }

    /**
     * Checks the fields in a fixed order, and the first failure shows its own toast and returns
     * false. Whitespace-only text counts as empty. An end date earlier than the start is rejected,
     * but equal times pass; for example, 10:00 to 10:00 is accepted.
     */
    private boolean checkDate(){
        if (TextUtils.isEmpty(ilv_name.getText().trim())){
            showToast(R.string.tips_activity_name_empty);
            return false;
        }else{
            if (startDate==null){
                showToast(R.string.tips_activity_startdate_empty);
                return false;
            }

            if (endDate==null){
                showToast(R.string.tips_activity_enddate_empty);
                return false;
            }

            if (startDate.getTime()>endDate.getTime()){
                showToast(R.string.tips_activity_enddate_less_than_startdate);
                return false;
            }

            if (TextUtils.isEmpty(ilv_address.getText().trim())){
                showToast(R.string.tips_activity_address_empty);
                return false;
            }

            if (TextUtils.isEmpty(et_description.getText().toString().trim())){
                showToast(R.string.tips_activity_description_empty);
                return false;
            }

            // A picture is required, either loaded with an existing item or picked in this screen.
            if (TextUtils.isEmpty(newItem.getPicture())){
                showToast(R.string.tips_activity_picture_empty);
                return false;
            }
        }
        return true;
    }

    /**
     * Only a form that passes checkDate is copied into newItem and saved. The dates saved are the
     * displayed strings, not the Date objects.
     */
    private void save(){
        if (checkDate()) {

            showProgress(true);
            newItem.setName(ilv_name.getText().trim());
            newItem.setStartDate(ilv_startDate.getText());
            newItem.setEndDate(ilv_endDate.getText());
            newItem.setAddress(ilv_address.getText().trim());
            newItem.setDescription(et_description.getText().toString().trim());

            newItem.setCharge(et_charge.getText().toString().trim());

            newItem.setIsOpen(blv_open.getCheck());

            Observable.create(new Observable.OnSubscribe<ResultEx>() {
                @Override
                public void call(Subscriber<? super ResultEx> subscriber) {
                    // The upload happens only when the picture is set and differs from the loaded
                    // path, which means a newly picked local file. If the upload fails, its result
                    // (possibly null) is emitted and saveActivity is skipped. If it succeeds, the
                    // local path is replaced by the server URL, and the icon is set to the file150
                    // variant.
                    if (!TextUtils.isEmpty(newItem.getPicture()) && !newItem.getPicture().equals(oldItem.getPicture())) {
                        AttachmentResult attachmentResult = AttachmentManager.getInstance().getWebService().addImage("", new File(newItem.getPicture()));
                        if (attachmentResult == null || !attachmentResult.isSuccess() || attachmentResult.getItem() == null) {
                            subscriber.onNext(attachmentResult);
                            subscriber.onCompleted();
                            return;
                        } else {
                            newItem.setIcon(attachmentResult.getItem().getFile150());
                            newItem.setPicture(attachmentResult.getItem().getFileUrl());
                        }
                    }

                    ActivityResult result = OrgControlService.getInstance().saveActivity(getImApplication().getCurrentAccountId(), newItem, noticeStr);
                    if (result != null && result.isSuccess()) {
                        // Replacing newItem with the server's copy gives a new item its key id,
                        // which a later sendMessage needs.
                        newItem = result.getItem();
                    }
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    // On success, RESULT_OK is set first, so the list screen refreshes even if the
                    // user then leaves without sending a message.
                    if (checkResult(resultEx)) {

                        setResult(Activity.RESULT_OK);
                        if (isNew){
                            selectMember();
                        }else{
                            showToast(R.string.tips_save_success);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        save();
    }
}
