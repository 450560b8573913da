/*
 * Shows the comments attached to one parent (identified by the intent's parentId and type) in a
 * pull-to-refresh list, and lets the user reply through an emoticon keyboard bar or add a picture
 * comment in a second screen. Loading goes through CommentManager in pages of pagesize: a full
 * reload clears the adapter, while paging appends after the oldest loaded item's time. Reply state
 * (commentParaneId, commentView) is filled when a comment's reply action is tapped, and
 * sendComment reads it. Every change (send, delete, picture comment) sets changeed, which
 * onBefaultQuit reads to decide whether to hand the first few comments back to the caller.
 */
package com.valdevio.im.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.CommentAdapter2;
import com.valdevio.im.dataFramework.manager.CommentManager;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dataFramework.model.queryResult.CommentResult;
import com.valdevio.im.widget.chat.InputChattingFooter;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.lantavel.XhsEmoticonsKeyBoardBar;
import com.lantavel.utils.EmoticonUtil2;

import rx.functions.Action1;

public class CommentListActivity extends ImActivityBase  {

    /**
     * Request code for PictureCommentActivity; onActivityResult only reacts to results carrying
     * this code.
     */
    private static final int RESULT_CODE_COMENT=1000;

    private PullToRefreshListView listview;
    private CommentAdapter2 adapter;
    /**
     * Page size passed to every CommentManager query, for both reloads and appends.
     */
    private int pagesize=20;
    private XhsEmoticonsKeyBoardBar keyBoardBar;
    /**
     * Owner of the comments; used both as the query key and as the parent of each new comment.
     */
    private String parentID;
    private int type;
    /**
     * View of the comment whose reply action was last tapped; sendComment passes it to the adapter
     * so the new reply is placed against it.
     */
    private View commentView;
    /**
     * True once the list has been changed in this screen; onBefaultQuit sets a result only when it
     * is true.
     */
    private boolean changeed=false;
    public  static  final  String PARAME_PARENTID = "parentId";
    public  static  final  String PARAME_TYPE = "type";
    public static final  String RESULT_ITEMS = "items";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        init();
    }

    @Override
    public void init() {
        super.init();
        // Right-hand top bar button with id 0; tapping it reaches onTopbarBtnClick, which opens
        // the picture comment screen.
        tb_bopbar.addRightBtn(new TopBarBtnItem(0, R.drawable.icon_menu_edit3));
        keyBoardBar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        keyBoardBar.setOnKeyBoardBarViewListener(keyBoardBarViewListener);
        keyBoardBar.setBuilder(EmoticonUtil2.getBuilder(this));
        parentID = getIntent().getStringExtra(PARAME_PARENTID);
        // Without a type extra, comments are treated as Comment.TYPE_PRODUCT.
        type = getIntent().getIntExtra(PARAME_TYPE, Comment.TYPE_PRODUCT);
        listview = (PullToRefreshListView) findViewById(R.id.list);
        // BOTH enables pull-down and pull-up; each direction is routed to a different loader
        // below.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down appends the next page after the oldest loaded comment rather than
                // reloading.
                loadMore();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up throws away the loaded comments and fetches the first page again.
                refreshList();
            }
        });
        listview.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the keyboard bar's emoticon panel; returning false
                // leaves the event to the list so scrolling still works.
                keyBoardBar.hideAutoView();
                return false;
            }
        });
        adapter = new CommentAdapter2(this, new CommentList(), getImApplication().getCurrentAccountId());
        adapter.setOnCommentDeleteListener(new CommentAdapter2.OnCommentDeleteListener() {
            @Override
            public void delete(Comment item) {
                changeed = true;
                // When the adapter holds fewer than 5 comments after a delete, the first page is
                // reloaded to refill the screen; e.g. 6 loaded, delete one, 5 remain and nothing
                // is fetched.
                if (adapter.getList().size() < 5) {
                    refreshList();
                }
            }
        });
        adapter.setOnCommentAddListener(new CommentAdapter2.OnCommentAddListener() {
            @Override
            public void onCommentClick(int position, String commentId, String userId, String name, View view) {
                // Remembers which comment is being answered so sendComment can use its id as the
                // target and its view as the anchor.
                commentView = view;
                commentParaneId = commentId;
                keyBoardBar.show();
            }
        });
        listview.setAdapter(adapter);
        refreshList();
    }

    @Override
    protected boolean onBefaultQuit() {
        // A result is set only if something changed. With 6 or more items, only indices 0–4 are
        // copied into the returned list; 1 to 5 items go back whole. An empty list returns
        // RESULT_OK with no extra.
        if(changeed){
            CommentList items= adapter.getList();
            if (items != null && items.size() > 0) {
                if(items.size()>5){
                    CommentList newList=new CommentList();
                    newList.addAll(items.subList(0,5));
                    items=newList;
                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra(RESULT_ITEMS, items);
                setResult(Activity.RESULT_OK, resultIntent);
            }else{
                setResult(Activity.RESULT_OK);
            }
        }
        return super.onBefaultQuit();
    }

    @Override
    public void onTopbarBtnClick(int id) {
        // The picture comment screen gets the same parentId and type, so the comment it creates
        // belongs to this list.
        Intent intent=new Intent(this,PictureCommentActivity.class);
        intent.putExtra("parentId",parentID);
        intent.putExtra("type", type);
        startActivityForResult(intent,RESULT_CODE_COMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is used; a cancelled picture comment leaves
        // the list untouched.
        if(requestCode==RESULT_CODE_COMENT&&resultCode== Activity.RESULT_OK&&data!=null){
            Comment comment=(Comment)data.getSerializableExtra("item");
            if(comment!=null){
                changeed=true;
                // The result is marked OK at once, so the caller sees a change even if the screen
                // is left by a path that skips onBefaultQuit.
                setResult(Activity.RESULT_OK);
                // New picture comments go to the top of the list, position 0.
                adapter.add(0, comment);
            }
        }
    }

    /**
     * Id of the comment being answered; null until a reply action has been tapped, and kept after
     * a send until another reply action is tapped.
     */
    private String commentParaneId;
    private XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener keyBoardBarViewListener = new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
        @Override
        public void OnKeyBoardStateChange(int state, int height) {

        }

        @Override
        public void OnSendBtnClick(String msg) {
            // Empty input is ignored, so tapping send on a blank field does nothing.
            if(!TextUtils.isEmpty(msg)){
                sendComment(msg);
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
        public void OnShow()
        {

        }
    };

    private InputChattingFooter.OnChattingFooterLinstener onSendLinstener=new InputChattingFooter.OnChattingFooterLinstener() {

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void release() {

        }

        @Override
        public void OnSendTextMessageRequest(CharSequence text) {
            if(text!=null&&text.length()>0){
                sendComment(text.toString());
            }
        }

        @Override
        public void OnInEditMode() {

        }

        @Override
        public void OnUpdateTextOutBoxRequest(CharSequence string) {
        }

        @Override
        public void OnSendCustomEmojiRequest(int group, String name) {

        }

        @Override
        public void OnEmojiDelRequest() {

        }
    };




    /**
     * Builds the new comment from the screen's parent and type, the answered comment id and the
     * current account, then posts it through CommentManager; a progress indicator covers the
     * request.
     */
    private void sendComment(String comment){
        Comment commentItem=new Comment();
        commentItem.setParentId(parentID);
        commentItem.setTargetId(commentParaneId);
        commentItem.setUserId(getImApplication().getCurrentAccountId());
        commentItem.setType(type);
        commentItem.setContent(comment);
        showProgress(true);
        CommentManager.getInstance().addCommentObservable(commentItem,null).subscribe(new Action1<CommentResult>() {
            @Override
            public void call(CommentResult commentResult) {
                showProgress(false);
                // On failure only the progress is hidden, so the typed text stays in the keyboard
                // bar for another try.
                if(checkResult(commentResult)){
                    keyBoardBar.clearEditText();
                    keyBoardBar.hide();
                    Comment newComment=commentResult.getItem();
                    // The server's returned comment, not the locally built one, is what gets
                    // shown.
                    adapter.addComment(newComment, commentView);
                    setResult(Activity.RESULT_OK);
                    changeed=true;
                }
            }
        });
    }

    private void refreshList(){
        // Time 0 asks for the first page.
        long utctime=0;
        CommentManager.getInstance().getCommentObservable(parentID, utctime, pagesize, true, true).subscribe(new Action1<CommentList>() {
            @Override
            public void call(CommentList commentResult) {
                // Clearing before adding replaces the list instead of stacking a second copy of
                // the first page.
                adapter.clear();
                adapter.addAll(commentResult);
                // Stops the refresh spinner started by the pull gesture.
                listview.onRefreshComplete();
            }
        });
    }

    private void loadMore(){
        long utctime=0;
        // The oldest loaded comment's UTC time is the paging cursor; with an empty adapter it
        // stays 0, so the first page is fetched and appended.
        Comment item= adapter.getLastItem();
        if(item!=null){
            utctime= item.getUTCTime();
        }
        CommentManager.getInstance().getCommentObservable(parentID, utctime, pagesize, true, true).subscribe(new Action1<CommentList>() {
            @Override
            public void call(CommentList commentResult) {
                // Appends without clearing, so earlier pages stay in place.
                adapter.addAll(commentResult);
                listview.onRefreshComplete();
            }
        });
    }


}
