/*
 * Edits the basic part of the VCard passed in the intent: names, sex, native place, signature,
 * custom labels, the account head image and a grid of photos. Each sub-flow starts another
 * activity, and onActivityResult routes the result by request code. The head image is picked,
 * cropped into a temp file and uploaded by UploadHeadTask. Photos go to the server through
 * uploadAttachment, after which updateAttachmentList refetches the list into vCard. Text edits are
 * copied into a clone that SaveTask sends. Several success paths call setResult(RESULT_OK), so the
 * caller can tell that something changed even when the activity closes without saving.
 */
package com.valdevio.im.activity.vcard;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdevio.im.R;
import com.valdevio.im.activity.EditActivityBase;
import com.valdevio.im.activity.common.SexSelectActivity;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.VCardDefineLabel;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.StringFormatUtils;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rj.framework.structs.ResultEx;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.PersonInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VCardBaseEditBlockActivity extends EditActivityBase {
    /**
     * Intent extra key for the serialized VCard; init finishes the activity when it is absent.
     */
    public static final String PARAME_KEY_ITEM = "item";
    /**
     * Request codes for the sub-activities; onActivityResult dispatches on these, so each must
     * stay distinct from the others.
     */
    private static final int RESULT_CODE_HEAD_SELECT = 1000;
    private static final int RESULT_CODE_HEAD_CUT = 1001;
    private static final int RESULT_CODE_PIC_SELECT = 1002;
    private static final int REQUEST_CODE_BASE_SETSEX = 10001;
    private static final int RESULT_CODE_EDIT_LABLE = 10002;

    /**
     * Working VCard from the intent. Photos and labels are changed on it in place, while text
     * fields are only copied into a clone when saving.
     */
    private VCard vCard;
    /**
     * Pending sex choice. It starts from vCard.getSex(), is updated by the selector result and is
     * compared back against the card in isEdited.
     */
    private int sex;

    private ImageLoader imageLoader;
    private View v_headLine;
    private AttachmentEditGridView gv_picture;
    private ImageView iv_head;
    private EditText et_name;
    private EditText et_ename;
    private EditText et_sex;
    private EditText et_place;
    private EditText et_sign;
    private EditText et_mylable;
    private View v_mylableLine;

    /**
     * Crop output target. It is created when a head image is picked and read when the crop
     * returns, so it must survive activity recreation through the saved-state key below.
     */
    private Uri tempIconUri;
    private File tempIconFile;
    /**
     * Running photo upload, if any; a new upload unsubscribes the previous one before starting.
     */
    private Subscription uploadAttachmentSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard_base_edit_block);
        init();
        // The cropper may return to a recreated activity; restoring the file path here keeps
        // RESULT_CODE_HEAD_CUT from reading a null tempIconFile.
        if (savedInstanceState != null && savedInstanceState.getString("tempIconFile") != null) {
            tempIconFile = new File(savedInstanceState.getString("tempIconFile"));
            tempIconUri = Uri.fromFile(tempIconFile);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempIconFile != null) {
            outState.putString("tempIconFile", tempIconFile.getPath());
        }
    }

    @Override
    public void init() {
        super.init();
        vCard = (VCard) getIntent().getSerializableExtra(PARAME_KEY_ITEM);
        // With no card the activity finishes before any view is bound or any listener is set.
        if (vCard == null) {
            finish();
        } else {
            imageLoader = ImageLoader.getInstance();
            v_headLine = findViewById(R.id.vcard_head_layout);
            iv_head = (ImageView) findViewById(R.id.vcard_head_icon);
            et_name = (EditText) findViewById(R.id.vcard_name);
            et_ename = (EditText) findViewById(R.id.vcard_ename);
            et_sex = (EditText) findViewById(R.id.vcard_sex);
            et_place = (EditText) findViewById(R.id.vcard_place);
            et_sign = (EditText) findViewById(R.id.vcard_signature);
            gv_picture = (AttachmentEditGridView) findViewById(R.id.vcard_photos);
            et_mylable = (EditText) findViewById(R.id.vcard_mysign);
            v_mylableLine = findViewById(R.id.vcard_mylable_layout);

            // Caps the photo count; addPictures asks the picker only for the slots that are still
            // free.
            gv_picture.setMaxCount(AppConfig.AccountPicMaxCount);
            gv_picture.setEditable(true);
            gv_picture.setOnActionListener(new AttachmentEditGridView.OnActionListener() {
                @Override
                public void onAdd() {
                    addPictures();
                }

                @Override
                public boolean onDelete(Attachment item) {
                    // Deletion goes to the server first; the grid is refilled from vCard in
                    // DeletePicTask only after the server confirms, and false is returned here.
                    new DeletePicTask(item.getKeyId()).execute();
                    return false;
                }
            });

            sex = vCard.getSex();
            et_sex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VCardBaseEditBlockActivity.this, SexSelectActivity.class);
                    // Passes the current choice so the selector can show it; it returns the new
                    // value under the same key.
                    intent.putExtra("selected", sex);
                    startActivityForResult(intent, REQUEST_CODE_BASE_SETSEX);
                }
            });

            v_headLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one image is requested, since the head uses a single picture.
                    LinkUtils.openSelectPicture(VCardBaseEditBlockActivity.this, 1, RESULT_CODE_HEAD_SELECT);
                }
            });

            et_mylable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VCardBaseEditBlockActivity.this, VcardLableActivity.class);
                    // The edited list comes back under the same key and replaces this list's
                    // contents in place.
                    intent.putExtra("list", vCard.getDefineLabelList());
                    startActivityForResult(intent, RESULT_CODE_EDIT_LABLE);
                }
            });
            setupShow();
        }
    }


    private void setupShow() {
        // The head image comes from the current account, not from vCard.
        imageLoader.displayImage(getImApplication().getCurrentAccount().getHead360(), iv_head, ImageLoadUtils.getUserOpt());
        gv_picture.setList(vCard.getPhotos());
        et_name.setText(vCard.getCName());
        et_ename.setText(vCard.getEName());
        et_sex.setText(StringFormatUtils.getInstance(this).getSexString(sex));
        et_place.setText(vCard.getNativePlace());
        et_sign.setText(vCard.getSign1());
        gv_picture.setList(vCard.getPhotos());
        setupLabel();
    }

    /**
     * Summarizes the labels in one field. An empty or null list shows blank and a single label
     * shows its value. With more labels the first value and the count are formatted, so three
     * labels show the first value together with 3.
     */
    private void setupLabel() {
        if (vCard.getDefineLabelList() == null || vCard.getDefineLabelList().isEmpty()) {
            et_mylable.setText("");
        } else {
            if (vCard.getDefineLabelList().size() > 1) {
                et_mylable.setText(getString(R.string.tips_lable_show, vCard.getDefineLabelList().get(0).getValue(), vCard.getDefineLabelList().size()));
            } else {
                et_mylable.setText(vCard.getDefineLabelList().get(0).getValue());
            }
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Every top bar button saves; the key is not checked.
        saveVcard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case acts only on RESULT_OK; a cancelled sub-activity changes nothing.
        switch (requestCode) {
            case RESULT_CODE_HEAD_SELECT:
                if (resultCode == RESULT_OK) {
                    // Only the first selected path is used for the head.
                    ArrayList<String> list = data.getStringArrayListExtra("selectimage");
                    if (list.size() > 0) {
                        String path = list.get(0);
                        Uri imgUri = Uri.fromFile(new File(path));
                        // A fresh temp file receives the crop output for each selection.
                        tempIconFile = FileUtils.getInstance().getTempFile(null, true);
                        tempIconUri = Uri.fromFile(tempIconFile);
                        ImageLoadUtils.openCutHead(this, imgUri, tempIconUri, RESULT_CODE_HEAD_CUT);
                    }
                }
                break;
            case RESULT_CODE_HEAD_CUT:
                if (resultCode == RESULT_OK) {
                    // Shows the cropped file right away, skipping the cache so an earlier image at
                    // the same path is not reused; UploadHeadTask restores the account head if the
                    // upload fails.
                    imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(tempIconFile.getPath()), iv_head, ImageLoadUtils.getUserOptNoCache());
                    new UploadHeadTask().execute();
                }
                break;
            case RESULT_CODE_PIC_SELECT:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> list = data.getStringArrayListExtra("selectimage");
                    if (list.size() > 0) {
                        uploadAttachment(list);
                    }
                }
                break;
            case REQUEST_CODE_BASE_SETSEX:
                if (resultCode == RESULT_OK) {
                    // Keeps the current value if the extra is missing.
                    sex = data.getIntExtra("selected", sex);
                    et_sex.setText(StringFormatUtils.getInstance(this).getSexString(sex));
                }
                break;
            case RESULT_CODE_EDIT_LABLE:
                if (resultCode == RESULT_OK) {
                    List<VCardDefineLabel> newList = (List<VCardDefineLabel>) data.getSerializableExtra("list");
                    // Clears and refills the list vCard already holds rather than replacing it.
                    // Labels are not part of isEdited, so the change is only saved through the
                    // card clone.
                    vCard.getDefineLabelList().clear();
                    vCard.getDefineLabelList().addAll(newList);
                    setupLabel();
                }
                break;
        }
    }

    private void addPictures() {
        // The picker limit is the free slots: with a maximum of 9 and 4 photos shown, at most 5
        // can be chosen.
        int count = gv_picture.getMaxCount() - gv_picture.getCount();
        LinkUtils.openSelectPicture(this, count, RESULT_CODE_PIC_SELECT);
    }


    private boolean checkData() {
        boolean result = true;
        // Only the name is required; text that is whitespace only counts as empty.
        if (et_name.getText().toString().trim().isEmpty()) {
            showToast(R.string.tips_org_applay_name_emput);
            result = false;
        }
        return result;
    }

    @Override
    public boolean isEdited() {
        // Compares trimmed field text against the stored card; photos, head and labels are not
        // part of this comparison.
        return !et_name.getText().toString().trim().equals(vCard.getCName())
                || !et_ename.getText().toString().trim().equals(vCard.getEName())
                || sex != vCard.getSex()
                || !et_place.getText().toString().trim().equals(vCard.getNativePlace())
                || !et_sign.getText().toString().trim().equals(vCard.getSign1());
    }

    private void saveVcard() {
        if (checkData()) {
            // Edits go into a clone, so vCard keeps its old values if the save fails.
            final VCard newVcard = vCard.clone();
            newVcard.setCName(et_name.getText().toString().trim());
            newVcard.setEName(et_ename.getText().toString().trim());
            newVcard.setSex(sex);
            newVcard.setNativePlace(et_place.getText().toString().trim());
            newVcard.setSign1(et_sign.getText().toString().trim());
            new SaveTask(newVcard).execute();
        }
    }


    /**
     * Uploads the cropped head from tempIconFile on a background thread. On success it refreshes
     * the application's account and sets RESULT_OK. On failure it alerts and reloads the account's
     * current head into the view.
     */
    class UploadHeadTask extends AsyncTask<Void, Void, ResultEx> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            return ImAccountManager.getInstance().uploadHead(tempIconFile.getPath());
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            showProgress(false);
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
     * Deletes one photo on the server by key id, then removes it locally only if checkResult
     * accepts the response.
     */
    class DeletePicTask extends AsyncTask<Void, Void, ResultEx> {
        private String keyId;

        public DeletePicTask(String keyId) {
            this.keyId = keyId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            ResultEx resultEx = AttachmentManager.getInstance().deleteToService(keyId);
            return resultEx;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            super.onPostExecute(resultEx);
            showProgress(false);
            if (checkResult(resultEx)) {
                vCard.getPhotos().removeByKeyId(keyId);
                // The grid is rebuilt from vCard's list so the view and the card stay in step.
                gv_picture.setList(vCard.getPhotos());
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Sends the edited clone to the web service. On success it also pushes the name to the
     * ECDevice profile and finishes only in that callback.
     */
    class SaveTask extends AsyncTask<Void, Void, ResultEx> {

        private VCard vcard;

        public SaveTask(VCard vCard) {
            this.vcard = vCard;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            ResultEx resultEx = VCardManager.getInstance().getWebService().setVCardExToService(vcard);
            return resultEx;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            super.onPostExecute(resultEx);
            // The progress indicator stays up through the profile update and is hidden in its
            // callback, which finishes whether or not an error was reported.
            if (checkResult(resultEx)) {
                setResult(RESULT_OK);
                PersonInfo infos = new PersonInfo();
                infos.setBirth("");
                infos.setNickName(vcard.getCName());
                infos.setSex(PersonInfo.Sex.MALE);
                infos.setSign("");
                // 修改个人资料
                ECDevice.setPersonInfo(infos, new ECChatManager.OnSetPersonInfoListener() {

                    @Override
                    public void onSetPersonInfoComplete(ECError error, int version) {
                        showProgress(false);
                        finish();
                    }
                });
            } else {
                // On failure the activity stays open with the user's edits intact.
                showProgress(false);
            }
        }
    }

    private void uploadAttachment(List<String> files) {
        showProgress(true);
        if (uploadAttachmentSubscription != null) {
            uploadAttachmentSubscription.unsubscribe();
        }

        // The manager is given the photo cap; each result it emits triggers a full refetch of the
        // list.
        uploadAttachmentSubscription = AttachmentManager.getInstance().uploadAttachments(this, files, AppConfig.AccountPicMaxCount)
                .subscribe(new Subscriber<ResultEx>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                        // Clearing the field on completion or error means the next upload has
                        // nothing to unsubscribe.
                        uploadAttachmentSubscription = null;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showProgress(false);
                        uploadAttachmentSubscription = null;
                    }

                    @Override
                    public void onNext(ResultEx resultEx) {
                        checkResult(resultEx);
                        updateAttachmentList();
                    }
                });
    }

    /**
     * Fetches the photo list for vCard's parent on the io thread. A non-null list is stored into
     * vCard and saved through VCardManager, then shown in the grid on the main thread. A null list
     * leaves both unchanged but still hides the progress indicator.
     */
    private void updateAttachmentList() {
        showProgress(true);
        Observable.create(new Observable.OnSubscribe<AttachmentList>() {
            @Override
            public void call(Subscriber<? super AttachmentList> subscriber) {
                AttachmentList attachmentList = AttachmentManager.getInstance().getWebService().getList(vCard.getParentId());
                subscriber.onNext(attachmentList);
                subscriber.onNext(attachmentList);
                if (attachmentList != null) {
                    // vCard is written here from the io thread, while main-thread code also reads
                    // it.
                    vCard.setPhotos(attachmentList);
                    VCardManager.getInstance().saveVCard(vCard, false);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AttachmentList>() {
                    @Override
                    public void call(AttachmentList attachments) {
                        showProgress(false);
                        if (attachments != null) {
                            gv_picture.setList(attachments);
                        }
                    }
                });

    }

}
