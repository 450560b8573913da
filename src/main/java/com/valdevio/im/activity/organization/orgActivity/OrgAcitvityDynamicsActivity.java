/*
 * Composes a new dynamics post for one organization activity, made of text plus up to nine
 * pictures. Picking pictures runs through the picker result, then CompressAttachment, which fills
 * the shared editPhotos list and the grid. Grid deletions remove from the same list. The top bar
 * button calls save, which checks the input, copies the text into item and hands off to asyncWork.
 * doInBackground creates the dynamics and then uploads every photo against the new record's key,
 * and onPostExecute closes the screen when the result is accepted.
 */
package com.valdevio.im.activity.organization.orgActivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.ActivityDynamics;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.queryResult.AttachmentResult;
import com.valdevio.im.dataFramework.model.queryResult.DynamicsResult;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrgAcitvityDynamicsActivity extends ImActivityBase {
    /**
     * Intent extra key holding the id of the activity the new dynamics belongs to.
     */
    public static final String PARAME_KEY_ACTIVITYID = "activityId";
    /**
     * Request code sent to the picture picker and matched again in onActivityResult.
     */
    private static final int RESULT_CODE_PIC_SELECT = 1002;
    private static final int RESULT_CODE_TYPE_SELECT = 1003;

    private EditText et_description;
    private AttachmentEditGridView gv_pictures;

    private ActivityDynamics item;
    /**
     * Pictures chosen so far, in order. Compression appends to it, grid deletions remove from it,
     * and doInBackground uploads each entry.
     */
    private AttachmentList editPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_acitvity_dynamics);
        init();
    }

    @Override
    public void init() {
        super.init();

        et_description = (EditText) findViewById(R.id.dynamics_content);
        gv_pictures = (AttachmentEditGridView) findViewById(R.id.dynamics_pictures);

        gv_pictures.setNumColumns(3);
        // Nine is the cap that addPictures uses to work out how many more pictures the picker may
        // return.
        gv_pictures.setMaxCount(9);
        gv_pictures.setEditable(true);
        gv_pictures.setOnActionListener(new AttachmentEditGridView.OnActionListener() {
            @Override
            public void onAdd() {
                addPictures();
            }

            @Override
            public boolean onDelete(Attachment item) {
                editPhotos.remove(item);
                return true;
            }
        });

        String activityId = getIntent().getStringExtra(PARAME_KEY_ACTIVITYID);
        // The draft gets the current account id and the activity id up front; its content is
        // filled only at save time.
        item = new ActivityDynamics();
        item.setUserId(getImApplication().getCurrentAccountId());
        item.setActivityId(activityId);
        editPhotos = new AttachmentList();

        setupShow();
    }

    private void addPictures() {
        // With a cap of 9 and 4 pictures shown, the picker is asked for at most 5; when the grid
        // is full, nothing opens.
        int count = gv_pictures.getMaxCount() - gv_pictures.getCount();
        if (count > 0) {
            LinkUtils.openSelectPicture(OrgAcitvityDynamicsActivity.this, count, RESULT_CODE_PIC_SELECT);
        }
    }

    private void setupShow() {

    }

    @Override
    public void onTopbarBtnClick(int key) {
        save();
    }

    private boolean checkData() {
        boolean canSave = true;
        // Saving is refused only when both the text and the photo list are empty; either one alone
        // is enough to post.
        if (et_description.getText().toString().isEmpty() && editPhotos.size() == 0) {
            showToast(R.string.tips_input_empty);
            canSave = false;
        }
        return canSave;
    }

    private void save() {
        if (checkData()) {
            item.setContent(et_description.getText().toString());
            asyncWork();
        }
    }

    @Override
    protected ResultEx doInBackground(int what, Object... params) {
        OrgActivityManager manager = OrgActivityManager.getInstance();

        // The dynamics is created first because the uploads need its key. If creation returns null
        // or fails, no upload is tried and that result goes straight to onPostExecute.
        DynamicsResult result = manager.getWebService().addDynamicsToService(item);
        if (result != null && result.isSuccess()) {
            ActivityDynamics newItem = result.getItem();
            AttachmentManager atManager = AttachmentManager.getInstance();
            // A failed upload is returned in place of the creation result, so the screen stays
            // open and tells the failure.
            for (Attachment att : editPhotos) {
                // Uploads run one by one from each attachment's local file path and stop at the
                // first failure; photos before it have already been sent.
                AttachmentResult upload = atManager.addToService(newItem.getKeyId(), new File(att.getFileUrl()));
                if (upload == null || !upload.isSuccess()) {
                    return upload;
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(int what, ResultEx result) {
        super.onPostExecute(what, result);
        // The screen closes with RESULT_OK only when checkResult accepts the creation result and
        // no upload failed.
        if (checkResult(result)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from this screen's picker request is handled. The "selectimage"
        // extra holds the chosen paths, which are compressed off the main thread.
        if (resultCode == RESULT_OK && requestCode == RESULT_CODE_PIC_SELECT) {
            ArrayList<String> imageArr = data.getStringArrayListExtra("selectimage");
            new CompressAttachment(imageArr).execute();
        }

    }


    /**
     * Shows the progress indicator, compresses the chosen images in the background, then on the
     * main thread merges the result into editPhotos and the grid.
     */
    class CompressAttachment extends AsyncTask<Void, Void, AttachmentList> {
        private List<String> files;

        public CompressAttachment(List<String> files) {
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected AttachmentList doInBackground(Void... params) {
            AttachmentList saveList = ImageLoadUtils.compressPicsToAttachment(OrgAcitvityDynamicsActivity.this, files);
            return saveList;
        }

        @Override
        protected void onPostExecute(AttachmentList saveList) {
            super.onPostExecute(saveList);
            showProgress(false);

            // A null list means compression failed and shows the memory toast; an empty list adds
            // nothing and shows no toast.
            if (saveList == null) {
                showToast(R.string.media_no_memory);
            }

            if (saveList != null && saveList.size() > 0) {
                editPhotos.addAll(saveList);
                // The grid is handed the whole editPhotos list, so the grid and the list that gets
                // uploaded stay the same.
                gv_pictures.setList(editPhotos);
            }
        }
    }
}
