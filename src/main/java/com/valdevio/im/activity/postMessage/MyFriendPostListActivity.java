/*
 * Shows a paged feed of friends' posts with pull-to-refresh at both ends, and lets the user
 * comment, delete a post, change the feed background or open the post composer. Loading runs
 * through the base class's asyncWork. doInBackground takes a time cursor from the adapter's last
 * post, but only for ACTION_LOAD, then fetches pageSize posts. onPostExecute then either replaces
 * the list (refresh) or appends to it. Commenting takes two steps: onCommentClick stores the
 * target post, the reply-to user and the row view in fields, and the keyboard bar's send button
 * then starts CommnetTask, which reads them. The stored new-post notice is marked read when the
 * screen opens and on each post-change broadcast.
 */
package com.valdevio.im.activity.postMessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.FriendMessageAdapter2;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.PostManager;
import com.valdevio.im.dataFramework.model.NewPostMessage;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.Review;
import com.valdevio.im.dataFramework.model.list.PostList;
import com.valdevio.im.dataFramework.model.queryResult.BackgroundResult;
import com.valdevio.im.dataFramework.model.queryResult.ReviewResult;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.lantavel.XhsEmoticonsKeyBoardBar;
import com.lantavel.utils.EmoticonUtil2;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.ArrayList;

public class MyFriendPostListActivity extends ImActivityBase {

    /**
     * Action codes passed to asyncWork. LOAD appends a page fetched from the last shown post's
     * time. REFRESH fetches from time 0 and replaces the list.
     */
    public static final int ACTION_LOAD = 0;
    public static final int ACTION_REFRESH = 1;

    /**
     * Request code for the background picture picker opened by changeBackground and matched in
     * onActivityResult.
     */
    private static final int RESULT_CODE_BG_SELECT = 1002;

    /**
     * Request code for the composer; a RESULT_OK return triggers a refresh.
     */
    public static final int REQUERY_KEY_NEW = 10000;

    protected PullToRefreshListView ptr_list;
    protected ListView lv_list;

    protected FriendMessageAdapter2 adapter;

    /**
     * Number of posts requested per server call in doInBackground.
     */
    protected int pageSize = 5;
    private XhsEmoticonsKeyBoardBar keyBoardBar;
    /**
     * Pixel offset read from a dimension in init; the commented row is scrolled to sit this far
     * below the list top.
     */
    private int itemTopOffset = 0;

    /**
     * Comment target set by onCommentClick and read by CommnetTask when it runs, so a later
     * comment click replaces it.
     */
    private String postId;
    private String toUser;
    private String toUserName;

    private View commentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_acivity_dyanmics_list);

        init();
    }


    @Override
    public void init() {
        super.init();
        itemTopOffset = getResources().getDimensionPixelOffset(R.dimen.post_message_margintop);
        keyBoardBar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        keyBoardBar.setOnKeyBoardBarViewListener(keyBoardBarViewListener);
        keyBoardBar.setBuilder(EmoticonUtil2.getBuilder(this));

        ptr_list = (PullToRefreshListView) findViewById(R.id.dynamics_list);
        // BOTH enables both gestures: pulling down refreshes and pulling up loads the next page.
        ptr_list.setMode(PullToRefreshBase.Mode.BOTH);
        ptr_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                asyncWork(ACTION_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                asyncWork(ACTION_LOAD);
            }
        });
        lv_list = ptr_list.getRefreshableView();

        // Must come after lv_list is assigned, because setupList sets the adapter on it and starts
        // the first load.
        setupList();

        IntentFilter postfilter = new IntentFilter();
        postfilter.addAction("com.valdevio.im.INTENT_POST_CHANGE");
        // Priority only affects ordering when the broadcast is sent as an ordered broadcast.
        postfilter.setPriority(5);
        BroadcastHelper.registerReceiver(this, postBroadcast, postfilter);
    }



    /**
     * Adds the camera button, installs an empty adapter, starts the first page load and clears the
     * new-post notice.
     */
    protected void setupList() {
        TopBarBtnItem item = new TopBarBtnItem(1, R.drawable.camera_t);
        tb_bopbar.addRightBtn(item);

        adapter = new FriendMessageAdapter2(this, new PostList());
        adapter.setOnPostActionListener(onPostActionListener);

        lv_list.setAdapter(adapter);

        tb_bopbar.setTitle(R.string.title_activity_my_friend);
        // The adapter is empty at this point, so doInBackground keeps time at 0 and the first page
        // is appended to an empty list.
        asyncWork(ACTION_LOAD);
        clearNewPostMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init so the receiver does not outlive the activity.
        BroadcastHelper.unregisterReceiver(this, postBroadcast);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        // The key is ignored, so any top bar button opens the composer.
        Intent intent = new Intent(this, PostMessageActivity.class);
        startActivityForResult(intent, REQUERY_KEY_NEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUERY_KEY_NEW) {
                asyncWork(ACTION_REFRESH);
            } else if (requestCode == RESULT_CODE_BG_SELECT) {
                // Only the first selected image is uploaded as the new background.
                if (data != null) {
                    ArrayList<String> fileList = data.getStringArrayListExtra("selectimage");
                    if (fileList != null && fileList.size() > 0) {
                        String path = fileList.get(0);
                        new UploadBGTask().execute(path);
                    }
                }
            }
        }
    }

    @Override
    protected void onPreExecute(int action) {
    }

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        // A time of 0 is used for a refresh and for a load on an empty list. Otherwise the last
        // shown post's UTC time becomes the cursor; for example, a last post with time 1500 sends
        // 1500 as the cursor.
        long time = 0;
        if (action == ACTION_LOAD) {
            Post last = adapter.getLastItem();
            if (last != null) {
                time = last.getUTCTime();
            }

        }
        PostList itemList = PostManager.getInstance().getWebService().getPostListFromServer(time, false, pageSize);
        // A null list leaves the result unsuccessful, so onPostExecute keeps the current items.
        if (itemList != null) {
            result.setSuccess(true);
            result.setTag(itemList);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if (result != null && result.isSuccess()) {
            if (action == ACTION_REFRESH) {
                // Clearing happens only after a successful refresh, so a failed refresh keeps the
                // old list on screen.
                adapter.clear();
                lv_list.setSelection(0);
            }
            PostList postList = (PostList) result.getTag();
            adapter.addAll(postList);
        }
        // Runs whether or not the call succeeded, so the pull indicator always stops.
        ptr_list.onRefreshComplete();
    }

    private XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener keyBoardBarViewListener = new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
        @Override
        public void OnKeyBoardStateChange(int state, int height) {

        }

        @Override
        public void OnSendBtnClick(String msg) {
            // Blank messages are ignored and no request is sent.
            if(!TextUtils.isEmpty(msg)){
                new CommnetTask().execute(msg);
            }
        }

        @Override
        public void OnVideoBtnClick() {

        }

        @Override
        public void OnMultimediaBtnClick() {

        }

        @Override
        public void OnVoiceTextBtnClick() {

        }

        @Override
        public void OnClose() {

        }

        @Override
        public void OnShow() {

        }
    };

    private BroadcastReceiver postBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valdevio.im.INTENT_POST_CHANGE".equals(intent.getAction())) {
                // Marks the stored notice for the current account as read, so changes that arrive
                // while this screen is open do not leave it unread.
                NewPostMessage message = getImApplication().getSetting().getNewPostMessage(getImApplication().getCurrentAccountId());

                if (message != null) {
                    message.setReaded(true);
                    getImApplication().getSetting().setNewPostMessage(getImApplication().getCurrentAccountId(), message);
                }
            }
        }
    };

    /**
     * Marks the notice read and sends the clear broadcast, but only when a notice is stored; with
     * none, nothing is sent.
     */
    private void clearNewPostMessage() {
        NewPostMessage message = getImApplication().getSetting().getNewPostMessage(getImApplication().getCurrentAccountId());

        if (message != null) {
            message.setReaded(true);
            getImApplication().getSetting().setNewPostMessage(getImApplication().getCurrentAccountId(), message);

            //发广播清除通知
            Intent intent = new Intent("com.valdevio.im.INTENT_POST_CLRET");

            BroadcastHelper.sendOrdereBroadcast(this, intent);
        }
    }

    protected FriendMessageAdapter2.OnPostActionListener onPostActionListener=new FriendMessageAdapter2.OnPostActionListener() {

        @Override
        public void onCommentClick(int position, String postId, String touser, String toUserName, View view) {
            MyFriendPostListActivity.this.postId=postId;
            MyFriendPostListActivity.this.toUser=touser;
            MyFriendPostListActivity.this.toUserName=toUserName;
            MyFriendPostListActivity.this.commentView=view;
            // Scrolls the tapped row near the top before the keyboard bar opens, keeping it in
            // view above the input.
            lv_list.setSelectionFromTop(position+2,itemTopOffset);
            keyBoardBar.show();
        }


        @Override
        public void deletePost(final Post post) {
            // The delete request starts only after the user confirms.
            showConfirm(getString(R.string.tips_delete_post_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new DeletetTask().execute(post);
                }
            });

        }

        @Override
        public void changeBackground() {
            // Requests a single picture; the result comes back through onActivityResult under
            // RESULT_CODE_BG_SELECT.
            LinkUtils.openSelectPicture(MyFriendPostListActivity.this,1,RESULT_CODE_BG_SELECT);
        }


    };

    class DeletetTask extends AsyncTask<Post,Void,ResultEx> {

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Post... params) {
            Post post = params[0];
            ResultEx result = PostManager.getInstance().getWebService().deletePostToServer(post.getKeyId() );
            if(result != null && result.isSuccess()){
                // The post is attached to the result so onPostExecute knows which row to remove.
                result.setTag(post);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            showProgress(false);
            // checkResult from the base class decides success; only then is the row removed.
            if(checkResult(result)){
                Post post = (Post) result.getTag();
                adapter.removeItem(post);
            }
        }
    }

    class CommnetTask extends AsyncTask<String,Void,ResultEx>{

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(String... params) {
            String text = params[0];
            Review item=new Review();
            // The review is filled from the fields stored by onCommentClick and from the current
            // account's id, name and head image.
            item.setPostId(postId);
            item.setUserId(getImApplication().getCurrentAccountId());
            item.setContents(text);
            item.setToUserId(toUser);
            item.setToUserName(toUserName);
            item.setUserName(getImApplication().getCurrentAccount().getName());
            item.setUserHead(getImApplication().getCurrentAccount().getHeadUrl());
            ReviewResult result = PostManager.getInstance().getWebService().addReplay(item);
            if(result!=null && result.isSuccess()){
                Review review = result.getItem();
                // The reply-to name is set again on the server's returned review before it reaches
                // the adapter.
                review.setToUserName(toUserName);
                result.setTag(review);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            showProgress(false);
            if(checkResult(resultEx)){
                keyBoardBar.hide();
                Review review = (Review) resultEx.getTag();
                // The stored row view lets the adapter add the comment to the row that was tapped.
                adapter.addComment(review,commentView);
            }
        }
    }

    class UploadBGTask extends AsyncTask<String,Void,ResultEx>{

        @Override
        protected void onPreExecute() {
            showProgress(true);

        }

        @Override
        protected ResultEx doInBackground(String... params) {
            String filePath = params[0];
            // Compresses the picture within UserBackgroundSize on both sides. An empty path is
            // reported through the media_no_memory message instead of uploading.
            String local_img = ImageLoadUtils.compressPic(MyFriendPostListActivity.this, filePath, ImageLoadUtils.UserBackgroundSize, ImageLoadUtils.UserBackgroundSize);
            if(TextUtils.isEmpty(local_img)){
                ResultEx result=new ResultEx();
                result.setMsg(getString(R.string.media_no_memory));
                return result;
            } else {
                File file = new File(local_img);
                BackgroundResult result = ImAccountManager.getInstance().uploadBackgroundToService(file);
                return result;
            }
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            showProgress(false);
            if(checkResult(resultEx)){
                BackgroundResult brresult=(BackgroundResult)resultEx;
                // The new image is stored on the current account and in the adapter, so both
                // reflect the upload.
                getImApplication().getCurrentAccount().setBackgroundImage(brresult.getBackgroundImage());
                adapter.setAccountBackground(brresult.getBackgroundImage());
                showToast("上传成功");
            }
        }
    }

}
