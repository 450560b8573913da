/*
 * Composes a new post: text, up to nine pictures and a visibility setting, or, for shared-content
 * types, a link card built from intent extras. init creates the Post with public status and the
 * current account as author, then reads the type from the intent and shows either the picture grid
 * or the link card. Pictures picked in the selector are compressed by CompressPicsTask and
 * appended to editPhotos, which feeds the grid. The visibility is picked in SelectItemActivity.
 * The top bar button runs save, which validates, copies the text and starts asyncWork:
 * doInBackground creates the post and then uploads each picture, and on success the activity
 * returns RESULT_OK, which MyFriendPostListActivity answers with a refresh.
 */
package com.valdevio.im.activity.postMessage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.adapter.SelectListItem;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.PostManager;
import com.valdevio.im.dataFramework.model.Attachment;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.queryResult.AttachmentResult;
import com.valdevio.im.dataFramework.model.queryResult.PostPhotoResult;
import com.valdevio.im.dataFramework.model.queryResult.PostResult;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 名称：PostMessageActivity </br>
 * 描述：添加个人动态</br>
 */
public class PostMessageActivity extends ImActivityBase {
    //region Finals
    private static final int RESULT_CODE_PIC_SELECT = 1002;
    /**
     * Request code for the visibility selector; its chosen key becomes the post status.
     */
    private static final int RESULT_CODE_TYPE_SELECT = 1003;
    /**
     * Intent extra keys read in init. LINK supplies the value stored by setPostUrl, and LINK_IMG
     * the thumbnail shown in the card.
     */
    public static final String PARAME_KEY_OBJECTID="objectId";
    public static final String PARAME_KEY_TITLE="title";
    public static final String PARAME_KEY_TYPE="type";
    public static final String PARAME_KEY_LINK ="imageurl";
    public static final String PARAME_KEY_LINK_IMG ="url";
    //endregion

    //region Properties
    private EditText et_description;
    private TextView tv_secret;
    private View v_link;
    private View v_secret_line;

    private AttachmentEditGridView gv_pictures;

    /**
     * Attachments shown in the grid and uploaded after the post is created. The grid's delete
     * callback removes items from it to keep both in step.
     */
    private AttachmentList editPhotos;

    /**
     * The post being built; fields are set across init, the selectors and save.
     */
    private Post post;
    //endregion

    //region Override Functions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_message2);

        init();
    }
    /*
        初始化，获取参数等
     */
    @Override
    public void init() {
        super.init();

        post=new Post();
        // Public is the default visibility; getStateString turns it into the label shown below.
        post.setStatus(Post.STATE_PUBLIC);
        post.setAuthor(getImApplication().getCurrentAccountId());
        tb_bopbar.setTitle("");

        et_description=(EditText)findViewById(R.id.dynamics_content);
        v_secret_line=findViewById(R.id.secret_line);
        tv_secret=(TextView)findViewById(R.id.secret_text);
        tv_secret.setText(getStateString(post.getStatus()));

        //图片
        gv_pictures=(AttachmentEditGridView)findViewById(R.id.dynamics_pictures);
        // Caps the grid at nine pictures; addPictures asks the picker for only the free slots.
        gv_pictures.setMaxCount(9);
        gv_pictures.setEditable(true);
        gv_pictures.setOnActionListener(new AttachmentEditGridView.OnActionListener(){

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
        editPhotos=new AttachmentList();
        v_link=findViewById(R.id.url_layout);

        // Falls back to TYPE_NORMAL when no type extra is given, which takes the default branch
        // below.
        int type=getIntent().getIntExtra(PARAME_KEY_TYPE, Post.TYPE_NORMAL);
        post.setPostType(type);
        post.setObjectId(getIntent().getStringExtra(PARAME_KEY_OBJECTID));

        // TYPE_LINK stores URL, title and thumbnail. The listed object types store only title and
        // thumbnail. Both hide the picture grid and show the card, while any other type hides the
        // card and keeps the grid.
        switch (type){
            case Post.TYPE_LINK:{
                String linkTitle=getIntent().getStringExtra(PARAME_KEY_TITLE);
                String linkUrl=getIntent().getStringExtra(PARAME_KEY_LINK);
                String linkImg=getIntent().getStringExtra(PARAME_KEY_LINK_IMG);

                // Missing extras are stored as empty strings rather than null.
                post.setPostUrlTitle(linkTitle == null ? "" : linkTitle);
                post.setPostUrl(linkUrl == null ? "" : linkUrl);
                post.setPostUrlThumbnail(linkImg == null ? "" : linkImg);

                ImageView iv_icon = (ImageView) findViewById(R.id.urlicon);
                TextView tv_linkTitle = (TextView) findViewById(R.id.urltitle);

                gv_pictures.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(linkImg, iv_icon, ImageLoadUtils.getLinkIconOpt());
                tv_linkTitle.setText(linkTitle);
                break;
            }
            case Post.TYPE_PRODUCT:
            case Post.TYPE_ACTIVITY:
            case Post.TYPE_ORG:
            case Post.TYPE_USER:
            case Post.TYPE_INFORNATION:
            case Post.TYPE_APPMSG:
            {
                String linkTitle = getIntent().getStringExtra(PARAME_KEY_TITLE);
                String linkImg = getIntent().getStringExtra(PARAME_KEY_LINK_IMG);
                post.setPostUrlTitle(linkTitle == null ? "" : linkTitle);
                post.setPostUrlThumbnail(linkImg == null ? "" : linkImg);

                ImageView iv_icon = (ImageView) findViewById(R.id.urlicon);
                TextView tv_linkTitle = (TextView) findViewById(R.id.urltitle);

                gv_pictures.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(linkImg, iv_icon, ImageLoadUtils.getLinkIconOpt());
                tv_linkTitle.setText(linkTitle);
                break;
            }
            default:
                v_link.setVisibility(View.GONE);
                break;
        }


        // Tapping the visibility row opens the single-choice selector.
        v_secret_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSecret();
            }
        });
    }
    /*
    菜单点击调用函数
 */
    @Override
    public void onTopbarBtnClick(int key) {
        // The key is ignored, so any top bar button saves.
        save();
    }
    /*
        activity返回结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_PIC_SELECT) {
                ArrayList<String> fileList = data.getStringArrayListExtra("selectimage");
                if (fileList.size() > 0) {
                    CompressPicsTask task = new CompressPicsTask(fileList);
                    task.execute();
                }
            } else if (RESULT_CODE_TYPE_SELECT == requestCode) {
                // In single-select mode the first returned item is the choice: its key becomes the
                // status and its text becomes the label.
                ArrayList<SelectListItem> selectItems = data.getParcelableArrayListExtra("selectitems");
                if (selectItems != null && selectItems.size() > 0) {
                    SelectListItem item = selectItems.get(0);

                    post.setStatus(item.getKey());
                    tv_secret.setText(item.getText());
                }
            }
        }
    }

    //endregion

    //region private methods
    /*
            检查数据
         */
    private boolean checkData(){
        // Card types pass without input, since the card itself is the content.
        if(post.getPostType()==Post.TYPE_LINK || post.getPostType()==Post.TYPE_PRODUCT || post.getPostType()==Post.TYPE_ACTIVITY || post.getPostType()==Post.TYPE_ORG
                || post.getPostType()==Post.TYPE_USER || post.getPostType()==Post.TYPE_INFORNATION || post.getPostType()==Post.TYPE_APPMSG)
            return true;
        // Other types need text or at least one picture. Empty text with one picture passes, while
        // empty text with no pictures shows a toast and stops.
        if (et_description.getText().toString().isEmpty() && editPhotos.size()==0) {
            showToast(R.string.tips_input_empty);
            return false;
        }
        return true;
    }

    private void selectSecret(){
        Intent intent=new Intent(this,SelectItemActivity.class);
        ArrayList<SelectListItem> items=new ArrayList<SelectListItem>();
        items.add(new SelectListItem(Post.STATE_FRIEND,getString(R.string.post_recret_friend),false));
        items.add(new SelectListItem(Post.STATE_PUBLIC,getString(R.string.post_recret_public),false));
        items.add(new SelectListItem(Post.STATE_OWNER,getString(R.string.post_recret_private),false));
        // The list is indexed by the current status value, so each status value must equal the
        // position of its item as added above.
        items.get(post.getStatus()).setSelected(true);
        intent.putParcelableArrayListExtra("items",items);
        intent.putExtra("selecttype",SelectItemActivity.SINGLE_SELECT);
        startActivityForResult(intent, RESULT_CODE_TYPE_SELECT);
    }
    /*
        获取状态描述
     */
    private String getStateString(int state){
        // Any status outside the three known states yields an empty label.
        String result= "";
        switch (state){
            case Post.STATE_FRIEND:
                result=getString(R.string.post_recret_friend);
                break;
            case Post.STATE_PUBLIC:
                result=getString(R.string.post_recret_public);
                break;
            case Post.STATE_OWNER:
                result=getString(R.string.post_recret_private);
                break;
        }
        return result;
    }
    /*
        保存
     */
    private void save(){
        // The text is copied into the post only after validation passes, just before the
        // background work starts.
        if(!checkData())
            return;
        post.setPostInfo(et_description.getText().toString());
        asyncWork();
    }
    /*
        服务端交互
     */
    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        // The post is created first, and each picture is then uploaded against the new post's key
        // id. A failed upload is returned in place of the creation result.
        PostResult result = PostManager.getInstance().getWebService().addPost( post);
        // A failed creation returns its own result. Otherwise the pictures are uploaded one by one
        // in editPhotos order against the new key id, and the first failed upload stops the loop.
        if (result!=null && result.isSuccess()) {
            Post item = result.getItem();
            AttachmentManager manager = AttachmentManager.getInstance();
            for (Attachment att : editPhotos) {
                // getFileUrl is the file path produced by compression in CompressPicsTask.
                AttachmentResult upload = manager.addToService(item.getKeyId(), new File(att.getFileUrl()));
                if (upload == null || !upload.isSuccess()) {
                    return upload;
                }
            }

        }

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        // On success the caller receives RESULT_OK, and the activity closes.
        if(checkResult(result)){
            setResult(RESULT_OK);
            finish();
        }
    }

    private void addPictures(){
        // Free slots equal the maximum minus the count shown; for example, 9 minus 4 lets the
        // picker take 5, and a full grid opens nothing.
        int count = gv_pictures.getMaxCount() - gv_pictures.getCount();
        if (count > 0) {
            LinkUtils.openSelectPicture(this,count,RESULT_CODE_PIC_SELECT);
        }
    }

    private void finishReturn(){
        Intent intent=getIntent();
        if(intent==null)
            intent=new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
    /*
        获取Post对象
     */
    private Post getEntity(){
        Post post = new Post();
        post.setPostInfo(et_description.getText().toString());
        return post;
    }
    /*
        上传图片
     */
    private void uploadPicture(){
        if(!checkData())
            return;
        ArrayList<String> pictrueList = new ArrayList<String>();
        for(Attachment att : editPhotos){
            pictrueList.add(att.getShowFile());
        }
        asyncWork();
    }
    /*
        发送消息
     */
    private void send(PostPhotoResult item){
        Post post = getEntity();
        post.setPostImages(item.getImg_original());
        post.setPostThumbnails(item.getImg_thumbnail());
        SendTask task = new SendTask();
        task.execute(post);
    }

    //endregion

    //region sub class
    /*
        异步任务（插入动态）
     */
    private class SendTask extends AsyncTask<Post, Void, ResultEx>{
        @Override
        protected void onPostExecute(ResultEx result) {
            super.onPostExecute(result);
            showProgress(false);
            if(checkResult(result)){
                finishReturn();
            }
        }

        @Override
        protected ResultEx doInBackground(Post... params) {
            ResultEx result = new ResultEx();
            Post item = params[0];
            try {
                result = PostManager.getInstance().getWebService().addPost(item);
            } catch (Exception ex){
                ex.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Compresses picked images off the main thread and turns them into attachments, with the
     * progress indicator shown meanwhile.
     */
    private class CompressPicsTask extends AsyncTask<Void, Void, List<Attachment>> {
        private List<String> fileList;
        public CompressPicsTask(List<String> fileList){
            this.fileList = fileList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        @Override
        protected List<Attachment> doInBackground(Void... params) {
            List<Attachment> resList;
            // A null or empty path list yields an empty list, which adds nothing.
            if (fileList != null && fileList.size() > 0) {
                resList = ImageLoadUtils.compressPicsToAttachment(PostMessageActivity.this, fileList);
            } else {
                resList = new ArrayList<>();
            }
            return resList;
        }

        @Override
        protected void onPostExecute(List<Attachment> resList) {
            super.onPostExecute(resList);

            showProgress(false);
            // A null result from compression is reported as out of memory, and editPhotos is left
            // unchanged.
            if (resList == null) {
                showToast(R.string.media_no_memory);
            } else {
                // New attachments are appended after existing ones, and the whole list is passed
                // to the grid again so it redraws.
                editPhotos.addAll(resList);
                gv_pictures.setList(editPhotos);
            }
        }
    }
    //endregion
}
