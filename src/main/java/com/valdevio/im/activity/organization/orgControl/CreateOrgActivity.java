/*
 * Collects the fields for a new organization and creates it on the server. The icon comes from a
 * picture picker followed by a crop into a temp file, and the type comes from
 * OrgTypeSelectActivity; both return through onActivityResult. The finish button validates every
 * field and uploads the cropped icon on an IO thread. It then creates the organization with the
 * uploaded URL, refreshes the user's organizations, and opens the new organization when the server
 * returns it.
 */
package com.valdevio.im.activity.organization.orgControl;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.activity.common.OrgTypeSelectActivity;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.OrgType;
import com.valdevio.im.dataFramework.model.queryResult.AttachmentResult;
import com.valdevio.im.dataFramework.model.queryResult.OrgResult;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.lineWidget.ImageLineView;
import com.valdevio.im.widget.lineWidget.InputLineView;
import com.valdevio.im.widget.lineWidget.SelectLineView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.valdevio.im.widget.topBar.TopBarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CreateOrgActivity extends ImActivityWidthTopBase {

    /**
     * Request codes for the type picker, the picture picker and the crop step, which
     * onActivityResult tells apart.
     */
    private static final int REQUERT_CODE_SELECT_TYPE = 10000;
    private static final int REQUERT_CODE_SELECT_ICON = 10001;
    private static final int RESULT_CODE_HEAD_CUT = 10002;

    private InputLineView ilv_org_name;
    private SelectLineView slv_org_type;
    private ImageLineView ilv_org_icon;
    private EditText et_description;
    /**
     * The selected type value, where -1 means nothing is chosen yet. checkData rejects -1, and the
     * value is also sent to the type picker as the current selection.
     */
    private int type = -1;
    /**
     * Local path of the cropped icon. It is set only once a crop returns RESULT_OK; checkData
     * requires it, and post uploads from it.
     */
    private String icon;
    /**
     * Target file for the crop. Its path is kept in the instance state so that a crop result
     * delivered after recreation can still find the file.
     */
    private File tempIconFile;
    private Uri tempIconUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_org);

        ilv_org_name = (InputLineView) findViewById(R.id.ilv_org_name);
        ilv_org_icon = (ImageLineView) findViewById(R.id.ilv_org_icon);
        slv_org_type = (SelectLineView) findViewById(R.id.slv_org_type);
        et_description = (EditText) findViewById(R.id.tv_org_description);

        slv_org_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateOrgActivity.this, OrgTypeSelectActivity.class);
                intent.putExtra("selected", type);
                startActivityForResult(intent, REQUERT_CODE_SELECT_TYPE);
            }
        });

        ilv_org_icon.getIcon().setImageResource(R.drawable.default_org);
        ilv_org_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkUtils.openSelectPicture(CreateOrgActivity.this, 1, REQUERT_CODE_SELECT_ICON);
            }
        });
        // Restores the crop target saved by onSaveInstanceState.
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
    protected void setupTopar(TopBarView topBar) {
        topBar.setShowMenu(false);
        topBar.setTitle(R.string.title_activity_org_create);
        // This is the only top bar button, with key 0, and it submits the form. onTopbarBtnClick
        // does not check the key.
        topBar.addRightBtn(new TopBarBtnItem(0, getString(R.string.finish)));
    }

    @Override
    public void onTopbarBtnClick(int key) {
        post();
    }

    public void post() {
        // When checkData fails, it has already shown a toast and nothing is sent.
        if (checkData()) {

            final ImOrganization item = new ImOrganization();
            item.setName(ilv_org_name.getText());
            item.setType(type);
            item.setDescription(et_description.getText().toString().trim());
            item.setHead(icon);


            // Progress stays visible until the emitted value reaches the main thread. Each branch
            // of the IO work emits one value and then completes.
            showProgress(true);
            Observable.create(new Observable.OnSubscribe<ResultEx>() {
                @Override
                public void call(Subscriber<? super ResultEx> subscriber) {

                    // Upload the icon first, then create the organization with its remote URL
                    AttachmentResult attachmentResult = AttachmentManager.getInstance().getWebService().addImage("", new File(icon));
                    if (attachmentResult != null && attachmentResult.isSuccess() && attachmentResult.getItem() != null) {
                        item.setHead(attachmentResult.getItem().getFileUrl());
                        OrgResult result = OrgControlService.getInstance().createOrg(getImApplication().getCurrentAccountId(), item);
                        if (result != null && result.isSuccess()) {
                            // The user's organizations are refreshed on the IO thread before the
                            // result is delivered.
                            ImOrganizationManager.getInstance().updateMyOrganization();
                        }
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    } else {
                        // When the upload fails, the attachment result is emitted instead. The
                        // organization is not created, and checkResult reports the upload result.
                        // An upload that reports success without a file is emitted as null.
                        subscriber.onNext(attachmentResult != null && attachmentResult.isSuccess() ? null : attachmentResult);
                        subscriber.onCompleted();
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResultEx>() {
                        @Override
                        public void call(ResultEx resultEx) {

                            showProgress(false);
                            // createOrg returns an OrgResult, so an accepted creation opens the
                            // new organization when the server includes it and then closes this
                            // screen. Any other accepted value, such as an AttachmentResult or
                            // null from the upload branch, gets a success alert that closes the
                            // screen when dismissed.
                            if (checkResult(resultEx)) {
                                if (resultEx instanceof OrgResult) {
                                    OrgResult orgResult = (OrgResult) resultEx;
                                    if (orgResult.getItem() != null) {
                                        LinkUtils.openOrg(CreateOrgActivity.this, orgResult.getItem());
                                    }
                                    CreateOrgActivity.this.finish();
                                } else {
                                    showMustAlert(getString(R.string.tips_create_succeed), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CreateOrgActivity.this.finish();
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Checks icon, name, type and description in that order and toasts only the first missing one.
     * For example, with an icon but a name of spaces, the name toast shows and the type is not
     * checked. Name and description are trimmed, so whitespace alone counts as empty.
     */
    private boolean checkData() {
        boolean ok = false;
        if (TextUtils.isEmpty(icon))
            showToast(R.string.tips_org_head_empty);
        else if (TextUtils.isEmpty(ilv_org_name.getText().trim()))
            showToast(R.string.tips_org_name_empty);
        else if (type < 0) {
            showToast(R.string.tips_org_type_empty);
        } else if (TextUtils.isEmpty(et_description.getText().toString().trim())) {
            showToast(R.string.tips_org_description_empty);
        } else
            ok = true;
        return ok;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK replies are handled, so a cancelled type picker, picture picker or crop
        // leaves the current values.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUERT_CODE_SELECT_TYPE) {
                if (data != null) {
                    // The picker returns the chosen OrgType under the same key that was used to
                    // send the current value.
                    OrgType item = (OrgType) data.getSerializableExtra("selected");
                    if (item != null) {
                        type = item.getDataValue();
                        slv_org_type.setText(item.getDataName());
                    }
                }
            } else if (requestCode == REQUERT_CODE_SELECT_ICON) {
                // Only the first picked path is used. It is cropped into a new temp file, whose
                // URI is passed as the crop output with RESULT_CODE_HEAD_CUT as the request code.
                ArrayList<String> list = data.getStringArrayListExtra("selectimage");
                if (list.size() > 0) {
                    String path = list.get(0);
                    Uri imgUri = Uri.fromFile(new File(path));
                    tempIconFile = FileUtils.getInstance().getTempFile(null, true);
                    tempIconUri = Uri.fromFile(tempIconFile);
                    ImageLoadUtils.openCutHead(this, imgUri, tempIconUri, RESULT_CODE_HEAD_CUT);
                }
            } else if (requestCode == RESULT_CODE_HEAD_CUT) {
                // The crop wrote to tempIconFile, so its path becomes the icon to upload and is
                // shown through a file-scheme URI.
                icon = tempIconFile.getPath();
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(tempIconFile.getPath()), ilv_org_icon.getIcon(), ImageLoadUtils.getOrgOptNoCache());
            }
        }
    }
}
