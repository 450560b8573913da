/*
 * Builds a comment from text and up to nine pictures, submits it, and returns the created comment
 * to the caller. init fills the Comment from intent extras and the current account. It also wires
 * the picture grid so that its add action opens a picture picker for the remaining slots. Image
 * paths chosen in the picker come back in onActivityResult, where they are compressed into
 * attachments and added to the grid. A top-bar button press checks the text and sends the comment
 * with the grid's attachments through CommentManager. On an accepted result the screen finishes
 * with the saved item under RESULT_ITEM.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.dataFramework.manager.CommentManager;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.queryResult.CommentResult;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;

import java.util.ArrayList;

import rx.Observer;
import rx.functions.Action1;

/**
 * 添加图片评论
 */
public class PictureCommentActivity extends ActivityBase {

    public static final String PARAME_PARENTID = "parentId";
    public static final String PARAME_TARGETID = "targetId";
    public static final String PARAME_TYPE = "type";
    public static final String RESULT_ITEM = "item"; //结果key
    private EditText et_content;
    private AttachmentEditGridView gv_pictures;
    private Comment comment;
    /**
     * Maximum number of attachments the grid accepts; addPictures asks the picker only for the
     * free slots.
     */
    private int pictureCount = 9;

    /**
     * Request code for the picture picker; onActivityResult checks it together with RESULT_OK.
     */
    final private static int RESULT_CODE_PIC_SELECT = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_comment);
        init();
    }

    @Override
    public void init() {
        super.init();
        comment = new Comment();
        comment.setParentId(getIntent().getStringExtra(PARAME_PARENTID));
        comment.setTargetId(getIntent().getStringExtra(PARAME_TARGETID));
        // Missing extras leave the ids null and the type at Comment.TYPE_NONE.
        comment.setType(getIntent().getIntExtra(PARAME_TYPE, Comment.TYPE_NONE));
        comment.setUserId(getImApplication().getCurrentAccountId());

        et_content = (EditText)findViewById(R.id.comment_content);

        gv_pictures = (AttachmentEditGridView)findViewById(R.id.comment_pictures);
        gv_pictures.setMaxCount(pictureCount);
        gv_pictures.setEditable(true);
        gv_pictures.setOnActionListener(new AttachmentEditGridView.OnActionListener() {
            @Override
            public void onAdd() {
                addPictures();
            }

            @Override
            public boolean onDelete(Attachment item) {
                return true;
            }
        });
    }

    @Override
    public void onTopbarBtnClick(int id) {
        // Text that is only whitespace counts as empty: it shows an alert and nothing is sent,
        // even if pictures were added.
        String content = et_content.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            showAlert(R.string.tips_mysetting_contact_content_empty);
            return;
        }
        comment.setContent(content);
        // The progress indicator is hidden in the callback whatever the result, but the activity
        // finishes only when checkResult accepts the result.
        showProgress(true);
        CommentManager.getInstance().addCommentObservable(comment, gv_pictures.getList()).subscribe(new Action1<CommentResult>() {
            @Override
            public void call(CommentResult commentResult) {
                showProgress(false);
                if(checkResult(commentResult))
                {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_ITEM, commentResult.getItem());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && requestCode == RESULT_CODE_PIC_SELECT){
            // The picker returns paths under the selectimage key; an empty list does nothing.
            ArrayList<String> result = data.getStringArrayListExtra("selectimage");

            if(result.size() > 0){
                showProgress(true);

                // Compression runs through an observable. Each emitted batch is appended to the
                // grid, and progress hides in onCompleted or onError.
                ImageLoadUtils.compressPicsToAttachmentObservable(result).subscribe(new Observer<AttachmentList>() {
                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        //out of memory error
                        showProgress(false);
                        showToast(R.string.media_no_memory);
                    }

                    @Override
                    public void onNext(AttachmentList result) {
                        // Each batch is added to what the grid already holds, so earlier pictures
                        // stay.
                        gv_pictures.addAll(result);
                    }
                });
            }
        }
    }

    private void addPictures(){
        // Free slots are the maximum minus the current count. For example, with a maximum of 9 and
        // 4 pictures present, the picker is asked for at most 5. When the grid is full, nothing
        // opens.
        int count = gv_pictures.getMaxCount() - gv_pictures.getCount();
        if(count > 0) {
            LinkUtils.openSelectPicture(this, count, RESULT_CODE_PIC_SELECT);
        }
    }
}
