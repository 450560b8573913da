/*
 * Lets the user edit an existing Social post's text, pictures and voice clips, and sends the
 * changes through SocialManager. The picture and audio widgets' listeners only record additions
 * and removals in four lists. The top-bar save then runs a fixed chain: save the content, then
 * delete the removed attachments, then upload the new ones. Each step starts only when the
 * previous one passes checkResult, and the activity finishes with RESULT_OK at the end. A separate
 * content-save view saves just the text and leaves the screen open.
 */
package com.valdevio.im.activity.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.audio.RecorderActivity;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.list.SocialAttachmentList;
import com.valdevio.im.dataFramework.model.queryResult.SocialResult;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.tieba.TiebaAudioEditView;
import com.valdevio.im.widget.tieba.TiebaPicEditView;
import com.valdevio.im.widget.tieba.TiebaToolBarView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.lantavel.view.EmojiconEditText;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.functions.Action1;

public class SocialEditActivity extends ImActivityBase implements TiebaPicEditView.IPictureListener, View.OnClickListener{

    /**
     * Request codes that onActivityResult uses to tell a picture-picker result from a recorder
     * result.
     */
    private static final int REQUEST_CODE_SELECTPIC = 10000;
    private static final int REQUEST_CODE_RECORD = 10001;

    /**
     * Intent extra key. The caller must put a Serializable Social under it, because init casts it
     * and calls clone() on it with no null check.
     */
    public static final String PARAME_ITEM = "item";

    private EmojiconEditText et_content;
    private TiebaPicEditView pe_pictures;
    private TiebaToolBarView tb_toolbar;
    private TiebaAudioEditView audioEditView;
    private View v_contentSave;

    /**
     * The post as passed in. saveContent writes its text into it, and uploadPhoto uses its key id.
     */
    private Social item;

    /**
     * Attachments that already existed and were removed in this session. deleteAttachment sends
     * their ids in one request after the content save succeeds.
     */
    private SocialAttachmentList photoDeleteList;
    private SocialAttachmentList voiceDeleteList;
    /**
     * Attachments picked or recorded in this session. uploadAttachment sends them as the last step
     * of save.
     */
    private SocialAttachmentList photoAddList;
    private SocialAttachmentList voiceAddList;

    /**
     * Copy of item that save and uploadAttachment fill in before each request, so the edits do not
     * change item's fields.
     */
    private Social newItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tieba_edit);
        init();
    }

    @Override
    public void init() {
        super.init();
        item = (Social) getIntent().getSerializableExtra(PARAME_ITEM);

        // The copy is taken once here. save overwrites its content and lists on every attempt.
        newItem = item.clone();

        photoDeleteList = new SocialAttachmentList();
        voiceDeleteList = new SocialAttachmentList();
        photoAddList = new SocialAttachmentList();
        voiceAddList = new SocialAttachmentList();

        v_contentSave = findViewById(R.id.social_content_save);

        et_content = (EmojiconEditText) findViewById(R.id.social_contents);
        pe_pictures = (TiebaPicEditView) findViewById(R.id.social_pictures);
        pe_pictures.setOnPicurentListener(new TiebaPicEditView.IPictureListener() {
            @Override
            public void onAdd() {
                // The count reported by the picture widget is passed to the picker as its
                // selection argument.
                int count = pe_pictures.getAddCount();
                LinkUtils.openSelectPicture(SocialEditActivity.this, count, REQUEST_CODE_SELECTPIC);
            }

            @Override
            public void onDelete(final SocialAttachment item) {
                pe_pictures.deleteItem(item);
                // The removal is sent later by deleteAttachment(), and only after the content save
                // succeeds. A picture added in this session is just dropped from the upload list.
                if(!photoAddList.remove(item)){
                    photoDeleteList.add(item);
                }
            }

            @Override
            public void onDataChange(List<SocialAttachment> items) {
            }
        });
        tb_toolbar = (TiebaToolBarView) findViewById(R.id.tb_toolbar);
        tb_toolbar.setShowTools(TiebaToolBarView.ITEM_FACE);
        tb_toolbar.setEditView(et_content);
        tb_toolbar.setAutoHide(true);
        tb_toolbar.hide();
        // The focus listener fires only when focus is gained. If the auto-hidden toolbar is closed
        // while the field keeps focus, a tap needs this click listener to reopen it.
        et_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tb_toolbar.show();
            }
        });
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tb_toolbar.show();
                }
            }
        });

        // Key 0 is passed, but onTopbarBtnClick ignores the key. Any top-bar right button triggers
        // save.
        tb_bopbar.addRightBtn(new TopBarBtnItem(0, getString(R.string.btn_save)));

        audioEditView = (TiebaAudioEditView) findViewById(R.id.tieba_voice);
        audioEditView.setOnAudioListener(new TiebaAudioEditView.OnAudioListener() {
            @Override
            public void onAdd() {
                Intent intent = new Intent(SocialEditActivity.this
                        , RecorderActivity.class);
                startActivityForResult(intent, REQUEST_CODE_RECORD);
            }

            @Override
            public void onDelete(SocialAttachment item) {
                audioEditView.deleteItem(item);
                // Same rule as for pictures: a clip recorded in this session is only dropped, and
                // an existing clip is queued for server deletion.
                if(!voiceAddList.remove(item)){
                    voiceDeleteList.add(item);
                }
            }

            @Override
            public void onDataChange(List<SocialAttachment> items) {

            }
        });

        v_contentSave.setOnClickListener(this);

        // The widgets get fresh lists filled from item, so they do not hold item's own list
        // objects.
        et_content.setText(item.getContents());

        SocialAttachmentList photoList = new SocialAttachmentList();
        photoList.addAll(item.getPhotos());
        pe_pictures.setItems(photoList);

        SocialAttachmentList voiceList = new SocialAttachmentList();
        voiceList.addAll(item.getVoiceList());
        audioEditView.setItems(voiceList);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // Runs the full save chain, which ends by finishing the activity.
        save();
    }

    @Override
    public void onAdd() {
        int count = pe_pictures.getAddCount();
        LinkUtils.openSelectPicture(SocialEditActivity.this, count, REQUEST_CODE_SELECTPIC);
    }

    @Override
    public void onDelete(final SocialAttachment item) {
        // This handler deletes on the server at once, and the picture leaves the widget only when
        // the result passes checkResult.
        showProgress(true);
        SocialManager.getInstance(this).deleteAttachmentObservable(item.getKeyId()).subscribe(new Action1<ResultEx>() {
            @Override
            public void call(ResultEx resultEx) {
                showProgress(false);
                if(checkResult(resultEx)){
                    pe_pictures.deleteItem(item);
                    setResult(RESULT_OK);
                }
            }
        });
    }

    @Override
    public void onDataChange(List<SocialAttachment> items) {
    }

    private void save(){
        String content = et_content.getText().toString().trim();
        SocialAttachmentList photos = pe_pictures.getItems();
        SocialAttachmentList voices = audioEditView.getItems();
        // Content is trimmed first, so text made only of whitespace counts as empty and nothing is
        // sent.
        if(TextUtils.isEmpty(content)){
            showToast(R.string.tips_social_content_empty);
        }else{
            newItem.setContents(content);
            // newItem gets the widgets' complete current lists here. uploadAttachment later
            // replaces them with only the added items.
            newItem.setVoiceList(voices);
            newItem.setPhotos(photos);
            // The flags follow whether each list holds any entries.
            if(!newItem.getPhotos().isEmpty()){
                newItem.setHasPhoto(1);
            }else{
                newItem.setHasPhoto(0);
            }
            if(!newItem.getVoiceList().isEmpty()){
                newItem.setHasVoice(1);
            }else{
                newItem.setHasVoice(0);
            }
            // The progress indicator stays up through the delete and upload steps. It is hidden
            // only on failure here, or by the later steps.
            showProgress(true);
            SocialManager.getInstance(this).saveContentObservable(newItem).subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    if(checkResult(resultEx)){
                        deleteAttachment();
                    }else{
                        showProgress(false);
                    }
                }
            });
        }
    }

    /**
     * Saves only the text, into item rather than newItem, keeping the activity open and leaving
     * attachments untouched.
     */
    private void saveContent(){
        String content = et_content.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            showToast(R.string.tips_social_content_empty);
        }else{
            showProgress(true);
            item.setContents(content);
            SocialManager.getInstance(this).saveContentObservable(item).subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx resultEx) {
                    showProgress(false);
                    if(checkResult(resultEx)){
                        showToast(R.string.save_succeed);
                    }
                }
            });
        }

    }

    private void deleteAttachment() {
        // removed attachments are deleted in one call with comma-separated ids
        StringBuilder sb = new StringBuilder();
        for (SocialAttachment item:photoDeleteList){
            sb.append(item.getKeyId()).append(",");
        }
        for (SocialAttachment item:voiceDeleteList){
            sb.append(item.getKeyId()).append(",");
        }
        // Example: photo ids 5 and 7 plus voice id 9 give "5,7,9," and the trailing comma is
        // removed to give "5,7,9". With no removals the builder stays empty and the request is
        // skipped.
        if(sb.length() > 0){
            sb.deleteCharAt(sb.length() - 1);
        }
        if(sb.length() > 0){
            SocialManager.getInstance(this).deleteAttachmentObservable(sb.toString()).subscribe(new Action1<ResultEx>() {
                @Override
                public void call(ResultEx socialResult) {
                    // Progress is hidden before uploadAttachment runs, and uploadAttachment shows
                    // it again if it has files to send.
                    showProgress(false);
                    if(checkResult(socialResult)){
                        uploadAttachment();
                    }else{
                        showProgress(false);
                    }
                }
            });

        }else{
            uploadAttachment();
        }
    }

    private void uploadAttachment(){
        // When nothing was added, the chain ends here without a third request.
        if(voiceAddList.isEmpty() && photoAddList.isEmpty()){
            showProgress(false);
            showToast(R.string.save_succeed);
            setResult(RESULT_OK);
            finish();
        }else{
            // Only the newly added attachments are uploaded, so existing ones are not sent twice.
            // A later save resets these lists from the widgets.
            newItem.setVoiceList(voiceAddList);
            newItem.setPhotos(photoAddList);
            showProgress(true);
            SocialManager.getInstance(this).uploadAttachmentObservable(newItem).subscribe(new Action1<SocialResult>() {
                @Override
                public void call(SocialResult socialResult) {
                    showProgress(false);
                    if(checkResult(socialResult)){
                        showToast(R.string.save_succeed);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        // Registered in the shown code only on the content-save view.
        saveContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_SELECTPIC:
                if(resultCode == RESULT_OK){
                    // The picker returns file paths under "selectimage". Each path becomes an
                    // attachment with only its path set.
                    ArrayList<String> ls =data.getStringArrayListExtra ("selectimage");
                    if(ls.size() > 0){
                        List<SocialAttachment> pics = new ArrayList<>();
                        for (String path:ls){
                            SocialAttachment item = new SocialAttachment();
                            item.setFilePath(path);
                            pics.add(item);
                        }
                        pe_pictures.addAll(pics);
                        // The same objects go to the widget and to the add list, so a later delete
                        // in the widget can find and remove them from photoAddList.
                        photoAddList.addAll(pics);
                    }
                }
                break;
            case REQUEST_CODE_RECORD:
                if(resultCode == RESULT_OK){
                    String fileName;
                    int time;
                    fileName = data.getStringExtra("fileName");
                    // A missing duration defaults to 0.
                    time = data.getIntExtra("time", 0);
                    SocialAttachment item = new SocialAttachment();
                    item.setFilePath(fileName);
                    // the recording length is kept in the width field
                    item.setWidth(time);
                    audioEditView.addItem(item);
                    voiceAddList.add(item);
                }

                break;
        }
    }

    private void uploadPhoto(List<String> files){
        // A null or empty list returns before any progress is shown or any request is made.
        if(files == null || files.size() == 0){
            return;
        }
        showProgress(true);
        // Uploads under the original post's key id. The attachments the server returns are added
        // to the picture widget, and progress is hidden in each callback.
        SocialManager.getInstance(this).uploadPhotoObservable(item.getKeyId(), files).subscribe(new Observer<List<SocialAttachment>>() {
            @Override
            public void onCompleted() {
                showProgress(false);
            }

            @Override
            public void onError(Throwable e) {
                showProgress(false);
                checkError(e);
            }

            @Override
            public void onNext(List<SocialAttachment> socialAttachments) {
                showProgress(false);
                if(socialAttachments != null){
                    pe_pictures.addAll(socialAttachments);
                    setResult(RESULT_OK);
                }
            }
        });
    }

}
