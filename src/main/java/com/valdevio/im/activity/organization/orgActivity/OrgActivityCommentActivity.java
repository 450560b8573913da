/*
 * Lists the comments of one parent item, named by the "parentID" intent extra, in a
 * pull-to-refresh list loaded in pages of 10. The user can post through the emoticon keyboard bar
 * and delete their own comments. The start field is shared by all loads: pulling down or posting
 * resets it to 0 and replaces the list with the first page, while pulling up sets it to the
 * current row count and appends the next page. A successful delete or any finished post sets
 * RESULT_OK, so the caller can tell that the comments changed.
 */
package com.valdevio.im.activity.organization.orgActivity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.OrgActivityCommentAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dataFramework.model.queryResult.CommentResult;
import com.valdevio.im.dialog.DialogEx;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.lantavel.XhsEmoticonsKeyBoardBar;
import com.lantavel.utils.EmoticonUtil2;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

public class OrgActivityCommentActivity extends ImActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    private OrgActivityCommentAdapter adapter;
    private XhsEmoticonsKeyBoardBar keyBoardBar;
    private PullToRefreshListView listview;
    private OrgActivityManager manager;

    /**
     * Every load, post and delete is scoped to this id.
     */
    private String parentID;
    /**
     * Offset of the next page request. Each task reads it inside doInBackground, so it must be set
     * before the task runs. For example, with 20 rows shown, pulling up requests offset 20 and
     * size 10.
     */
    private int start = 0;

    /**
     * Makes only the very first load show the refreshing indicator without a user pull.
     */
    private boolean isfrist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_activity_comment);
        init();
    }

    @Override
    public void init() {
        super.init();
        parentID = getIntent().getStringExtra("parentID");
        manager = OrgActivityManager.getInstance();
        keyBoardBar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        keyBoardBar.setOnKeyBoardBarViewListener(keyBoardBarViewListener);
        keyBoardBar.setBuilder(EmoticonUtil2.getBuilder(this));

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        listview.getRefreshableView().setDividerHeight(0);
        // BOTH turns on pull-down (reload from the top) and pull-up (load more).
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 0;
                new loadNewWorkTask(false).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = adapter.getCount();
                new loadMoreWorkTask().execute();
            }
        });

        // Touching the list hides the keyboard bar's auto view. Returning false lets the list
        // still handle the scroll or tap.
        listview.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyBoardBar.hideAutoView();
                return false;
            }
        });

        adapter = new OrgActivityCommentAdapter(this, new CommentList());
        adapter.setCurrentUser(getImApplication().getCurrentAccountId());
        adapter.setOnDeleteListener(onDelete);
        listview.setAdapter(adapter);
        new loadNewWorkTask(false).execute();
    }

    private void loadnew() {
        if (listview != null) {
            listview.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The delete menu is offered only when the comment's user id matches the current account.
        // The long press is always consumed, even when there is no item at that position.
        final Comment item = (Comment) adapterView.getItemAtPosition(i);
        if (item == null) {
            return true;
        }

        if (item.getUserId().equals(getImApplication().getCurrentAccountId())) {

            List<KeyValueItem> menuItems = new ArrayList<>();
            menuItems.add(new KeyValueItem("delete", getString(R.string.menu_delete_message)));

            new DialogEx.SelectBuilder(this).setTitle(getString(R.string.dialog_title_tips)).setItems(menuItems, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The menu has a single entry, so any selection starts the delete.
                    new OrgActivityCommentActivity.DeleteTask(item).execute();
                }
            }).create().show();
        }
        return true;
    }

    class DeleteTask extends AsyncTask<Void, Void, ResultEx> {

        private Comment item;

        public DeleteTask(Comment item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Void... params) {
            // The comment is deleted on the server by its key id.
            return manager.getWebService().deleteCommentToServer(item.getKeyId());
        }

        @Override
        protected void onPostExecute(ResultEx result) {
            super.onPostExecute(result);
            showProgress(false);
            // On success, only that row is removed from the adapter; the list is not reloaded.
            if (checkResult(result)) {
                adapter.remove(item);
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Appends the page at offset start to the current rows.
     */
    public class loadMoreWorkTask extends AsyncTask<Void, Void, CommentList> {

        @Override
        protected void onPostExecute(CommentList o) {
            // A null page leaves the rows unchanged, but the pull indicator is still dismissed.
            if (o != null) {
                adapter.addAll(o);
            }
            listview.onRefreshComplete();
        }

        @Override
        protected CommentList doInBackground(Void... params) {

            return OrgActivityManager.getInstance().getWebService().getCommentFromService(parentID,start, 10);
        }
    }

    /**
     * Posts params[0] as a new comment under parentID.
     */
    public class AddWorkTask extends AsyncTask<String, Void, CommentResult> {

        @Override
        protected void onPostExecute(CommentResult o) {
            // This runs whatever the CommentResult is: it resets the offset, reloads the first
            // page, clears the input and marks the result as changed.
            start = 0;
            new OrgActivityCommentActivity.loadNewWorkTask(false).execute();
            keyBoardBar.clearEditText();
            setResult(RESULT_OK);
        }

        @Override
        protected CommentResult doInBackground(String... params) {
            String msg = params[0];
            return OrgActivityManager.getInstance().getWebService().addCommentToService(parentID,msg.toString());
        }
    }

    /**
     * Replaces all rows with the page at offset start. Every caller sets start to 0 first.
     */
    public class loadNewWorkTask extends AsyncTask<Void, Void, CommentList> {
        boolean toBottom = false;
        public loadNewWorkTask(boolean toBottom) {
            this.toBottom = toBottom;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isfrist) {
                isfrist = false;
                listview.showRefreshing();
            }
        }

        @Override
        protected void onPostExecute(CommentList o) {
            // The adapter is cleared before the null check, so a failed load leaves the list
            // empty. The view then scrolls back to the top.
            adapter.clear();
            if (o != null) {
                adapter.addAll(o);
            }
            listview.getRefreshableView().setSelection(0);

            listview.onRefreshComplete();
        }

        @Override
        protected CommentList doInBackground(Void... params) {
            return OrgActivityManager.getInstance().getWebService().getCommentFromService(parentID,start, 10);
        }
    }

    private XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener keyBoardBarViewListener = new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
        @Override
        public void OnKeyBoardStateChange(int state, int height) {

        }

        @Override
        public void OnSendBtnClick(String msg) {
            // Null or empty text sends nothing.
            if (!TextUtils.isEmpty(msg))
            new AddWorkTask().execute(msg);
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

    /**
     * The adapter's delete action shows the same single-entry confirmation menu as the long press.
     * The account check is not repeated here, and a null comment is ignored.
     */
    private OrgActivityCommentAdapter.OnDeleteListener onDelete = new OrgActivityCommentAdapter.OnDeleteListener() {
        @Override
        public void onDelete(final Comment item) {
            if (item == null) {
                return;
            }
            List<KeyValueItem> menuItems = new ArrayList<KeyValueItem>();
            menuItems.add(new KeyValueItem("delete", getString(R.string.menu_delete_message)));

            new DialogEx.SelectBuilder(OrgActivityCommentActivity.this).setTitle(getString(R.string.dialog_title_tips)).setItems(menuItems, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    new DeleteTask(item).execute();
                }
            }).create().show();
        }
    };
}
