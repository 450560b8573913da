/*
 * Composes and publishes a post made of text, pictures and voice clips. At startup a Social is
 * built with a fresh random key, the organisation id and the current account. On send it checks
 * that some content exists, saves the post, and uploads the attachments only after the save
 * succeeds. When both steps succeed, the server's copy is returned to the caller and the screen
 * closes. The picture picker and the recorder send their files back through onActivityResult,
 * which adds them to the toolbar.
 */
package com.valdevio.im.activity.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.audio.RecorderActivity;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.queryResult.SocialResult;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.tieba.TiebaAudioEditView;
import com.valdevio.im.widget.tieba.TiebaPicEditView;
import com.valdevio.im.widget.tieba.TiebaToolBarView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.lantavel.view.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.functions.Action1;

/**
 * 帖子发布
 */
public class SocialAddActivity extends ImActivityBase implements TiebaToolBarView.OnActionListener {

    /**
     * Extras read in initData: the org id becomes the post's social id, and an optional FromTopic
     * value becomes its topic id.
     */
    public static final String PARAME_ORGID = "orgId";
    public static final String PARAME_FROMTOPIC = "FromTopic";

    /**
     * Result extra that carries the server's copy of the saved post.
     */
    public static final String RESULT_ITEM = "item";

    private TiebaPicEditView picEditView;
    private TiebaAudioEditView audioEditView;


    private EmojiconEditText et_contents;
    /**
     * Post being composed; it is filled at startup, completed in save, and is the object sent for
     * both saving and attachment upload.
     */
    private Social item;
    private TiebaToolBarView toolBar;

    /**
     * Server's copy from the save response, held until the upload also succeeds so it can be
     * returned.
     */
    private Social resitem;

    /**
     * Request codes that route results in onActivityResult to the picture or voice branch.
     */
    private static final int REQUEST_CODE_SELECTPIC = 10000;
    private static final int REQUEST_CODE_RECORD = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tieba_add);
        init();
        initData();
    }

    private void initData() {
        tb_bopbar.addRightBtn(new TopBarBtnItem(0, getString(R.string.btn_send2)));
        et_contents = (EmojiconEditText)findViewById(R.id.social_contents);

        String fromTopic = getIntent().getStringExtra(PARAME_FROMTOPIC);

        item = new Social();
        item.setKeyId(UUID.randomUUID().toString());

        item.setIsMain(1);
        item.setIsTop(1);
        item.setSocialId(getIntent().getStringExtra(PARAME_ORGID));
        item.setUserId(getImApplication().getCurrentAccountId());

        // With no FromTopic passed, the post's own key serves as its topic id.
        if (TextUtils.isEmpty(fromTopic)) {
            //对于新建的贴吧话题，FromTopic就是用自身的ID
            item.setFromTopic(item.getKeyId());
        } else {
            item.setFromTopic(fromTopic);
        }

        toolBar = (TiebaToolBarView)findViewById(R.id.tb_toolbar);
        toolBar.setEditView(et_contents);
        toolBar.setOnActionListener(this);

        // Kept so save and checkData can read the chosen pictures and recordings.
        picEditView = toolBar.getPicEditView();
        audioEditView = toolBar.getAudioEditView();
    }

    /**
     * The key is ignored, so any top-bar button press sends the post.
     */
    @Override
    public void onTopbarBtnClick(int key) {
        save();
    }

    private void save(){
        if(checkData()) {
            // The spinner stays on until the upload finishes and is cleared early only if the save
            // fails.
            showProgress(true);
            item.setContents(et_contents.getText().toString());
            item.setPhotos(picEditView.getItems());
            item.setVoiceList(audioEditView.getItems());

            // Flags follow the lists: two pictures and no recordings give hasPhoto 1 and hasVoice
            // 0.
            if (item.getPhotos() != null && item.getPhotos().size() > 0) {
                item.setHasPhoto(1);
            }else{
                item.setHasPhoto(0);
            }

            if (item.getVoiceList() != null && item.getVoiceList().size() > 0) {
                item.setHasVoice(1);
            }else{
                item.setHasVoice(0);
            }


            SocialManager.getInstance(this).saveObservable(item).subscribe(new Action1<SocialResult>() {
                @Override
                public void call(SocialResult socialResult) {
                    if (checkResult(socialResult)) {
                        resitem = socialResult.getItem();
                        // The local item is uploaded because it holds the attachment file paths,
                        // while the server copy is kept for the result.
                        uploadAttachment(item);
                    } else {
                        showProgress(false);
                    }
                }
            });
        }
    }

    private void uploadAttachment(Social item){
        SocialManager.getInstance(this).uploadAttachmentObservable(item).subscribe(new Action1<SocialResult>() {
            @Override
            public void call(SocialResult socialResult) {
                // The spinner is hidden whatever the result, and on failure the screen stays open,
                // so sending again saves the same item with the same key.
                showProgress(false);
                if (checkResult(socialResult)) {
                    showToast(R.string.send_succeed);
                    Intent data = new Intent();
                    data.putExtra(RESULT_ITEM, resitem);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    /**
     *  检查数据是否有效：文字、图片、语音至少要有一项
     */
    private boolean checkData(){
         // Only emptiness is tested, so text of only spaces counts as content.
         if (!TextUtils.isEmpty(et_contents.getText().toString()) || !picEditView.getItems().isEmpty() || !audioEditView.getItems().isEmpty()){
             return true;
         }else {
             showToast(R.string.tips_social_content_empty);
             return false;
         }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECTPIC:
                if (resultCode == RESULT_OK) {
                    // The picker returns file paths under selectimage; each path becomes an
                    // attachment with only its path set, and an empty list adds nothing.
                    ArrayList<String> pic = data.getStringArrayListExtra("selectimage");
                    if (pic.size() > 0) {
                        List<SocialAttachment> pics = new ArrayList<SocialAttachment>();
                        for (String fname : pic) {
                            SocialAttachment att = new SocialAttachment();
                            att.setFilePath(fname);
                            pics.add(att);
                        }
                        toolBar.addPictures(pics);
                    }
                }
                break;
            case REQUEST_CODE_RECORD:
                if (resultCode == RESULT_OK){
                    // The recording length from time is stored in the attachment's width field,
                    // and a missing value gives 0.
                    String fileName = data.getStringExtra("fileName");
                    int time = data.getIntExtra("time", 0);
                    SocialAttachment voice = new SocialAttachment();
                    voice.setFilePath(fileName);
                    voice.setWidth(time);
                    toolBar.addVoice(voice);
                }
                break;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        audioEditView.destroy();
    }

    @Override
    public void onAddPic(int picCount) {
        // Opens the picker with picCount, and its result comes back under REQUEST_CODE_SELECTPIC.
        LinkUtils.openSelectPicture(this, picCount, REQUEST_CODE_SELECTPIC);
    }

    @Override
    public void onAddVoice() {
        // The recorder must return fileName and time extras for onActivityResult to build the
        // voice attachment.
        Intent intent = new Intent(this, RecorderActivity.class);
        startActivityForResult(intent, REQUEST_CODE_RECORD);
    }
}
