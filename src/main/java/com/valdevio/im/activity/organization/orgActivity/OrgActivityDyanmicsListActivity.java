/*
 * Shows the dynamics posted for one organization activity in a pull-to-refresh list, and lets the
 * user add comments and delete entries. Pulling down fetches the newest page and replaces the
 * list. Pulling up fetches the next page, using the last loaded item's UTC time as the cursor. A
 * comment click in the adapter stores the target dynamics id and row view, then opens the emoticon
 * keyboard bar; its send button starts CommnetTask, which appends the server's comment to that
 * stored view. Delete asks for confirmation, then DeleteTask removes the entry, and a successful
 * return from the compose screen triggers a refresh.
 */
package com.valdevio.im.activity.organization.orgActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.adapter.ActivityDynamisAdapter;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.ActivityDynamics;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.ActivityDynamicsList;
import com.valdevio.im.dataFramework.model.queryResult.CommentResult;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.lantavel.XhsEmoticonsKeyBoardBar;
import com.lantavel.utils.EmoticonUtil2;
import com.rj.framework.structs.ResultEx;

/**
 * 组织活动动态列表
 */
public class OrgActivityDyanmicsListActivity extends ImActivityBase {

    /**
     * Intent extra carrying the serialized OrgActivity. init uses it without a null check, so
     * every caller must supply it.
     */
    public static final String PARAME_KEY_ACTIVITY = "activity";

    private PullToRefreshListView ptr_list;
    private ListView lv_list;
    private ActivityDynamisAdapter adapter;
    private XhsEmoticonsKeyBoardBar keyBoardBar;
    /**
     * Number of entries asked for in each request, for both refresh and load-more.
     */
    private int pageSize = 10;
    private OrgActivity activity;

    /**
     * Action codes passed to asyncWork, which doInBackground and onPostExecute branch on.
     * ACTION_LOAD serves both the first load and pull-up paging.
     */
    public static final int ACTION_LOAD = 0;
    public static final int ACTION_REFRESH = 1;

    /**
     * Request code for the compose screen, matched in onActivityResult.
     */
    public static final int REQUERY_KEY_NEW = 10000;
    /**
     * Pixel gap kept above the commented row when the list scrolls to it in onCommentClick.
     */
    private int itemTopOffset = 0;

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

        activity = (OrgActivity) getIntent().getSerializableExtra(PARAME_KEY_ACTIVITY);

        keyBoardBar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        keyBoardBar.setOnKeyBoardBarViewListener(this.keyBoardBarViewListener);
        keyBoardBar.setBuilder(EmoticonUtil2.getBuilder(this));

        ptr_list = (PullToRefreshListView) findViewById(R.id.dynamics_list);
        // BOTH enables the pull-down (refresh) and pull-up (load more) gestures that the listener
        // below handles.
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

        // The camera button shows only when status is not STATUS_UNSTART. onTopbarBtnClick ignores
        // the key, so any top-bar button opens the compose screen.
        if(activity.getStatus()!=OrgActivity.STATUS_UNSTART){
            TopBarBtnItem item =  new TopBarBtnItem(1, R.drawable.camera_t);
            tb_bopbar.addRightBtn(item);
        }

        lv_list = ptr_list.getRefreshableView();
        // The adapter starts empty, so the first ACTION_LOAD finds no last item and sends an empty
        // time cursor.
        adapter = new ActivityDynamisAdapter(this, new ActivityDynamicsList());
        adapter.setOnDynamisActionListener(onDynamisActionListener);
        lv_list.setAdapter(adapter);

        tb_bopbar.setTitle(activity.getName());

        //加载列表
        asyncWork(ACTION_LOAD);
    }

    @Override
    public void onTopbarBtnClick(int key) {
        Intent intent = new Intent(this, OrgAcitvityDynamicsActivity.class);
        // Only the key id goes to the compose screen, under the extra name "activityId".
        intent.putExtra("activityId", activity.getKeyId());
        startActivityForResult(intent, REQUERY_KEY_NEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK refreshes. A cancelled compose screen leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUERY_KEY_NEW:
                    //如果是新增返回，则刷新列表
                    asyncWork(ACTION_REFRESH);
                    break;
            }
        }
    }

    @Override
    protected void onPreExecute(int action) {
        // Only the first request shows the refreshing indicator from code; later requests come
        // from the user's pull gestures.
        if (isfirst) {
            isfirst = false;
            ptr_list.showRefreshing();
        }
    }

    private boolean isfirst = true;

    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx result = new ResultEx();
        // An empty time means no cursor. ACTION_REFRESH always sends it, so a refresh asks for the
        // newest page.
        String time = "";
        if (action == ACTION_LOAD) {
            // For load-more, the cursor is the UTC time of the adapter's last item. For example,
            // with 10 entries shown, the 10th entry's time is sent with pageSize 10 to get the
            // following page.
            ActivityDynamics lastItem = adapter.getLastItem();
            if(lastItem!=null) {
                time = lastItem.getUTCTime();
            }
        }

        ActivityDynamicsList list = OrgActivityManager.getInstance().getWebService().getDynamicsFromService(activity.getKeyId(), time, pageSize);
        // A null list leaves success false, so onPostExecute changes nothing but still ends the
        // refresh indicator.
        if (list != null) {
            result.setSuccess(true);
            result.setTag(list);
        }

        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);

        if (result != null && result.isSuccess()) {
            // On a refresh, the adapter is cleared only after a successful fetch, so a failed
            // refresh keeps the old entries on screen.
            if (action == ACTION_REFRESH) {
                adapter.clear();
                // Jumps back to the top, because the refreshed content replaces everything below.
                lv_list.setSelection(0);
            }
            ActivityDynamicsList list = (ActivityDynamicsList) result.getTag();
            adapter.addAll(list);
        }

        // Called whether or not the fetch succeeded, so the pull indicator never stays stuck.
        ptr_list.onRefreshComplete();
    }

    /**
     * State shared between onCommentClick and CommnetTask. It is written when a comment button is
     * tapped and read when the send completes, so the latest tap decides where a comment goes.
     */
    private View commentView;
    private String dyanmicsId;

    private ActivityDynamisAdapter.OnDynamisActionListener onDynamisActionListener = new ActivityDynamisAdapter.OnDynamisActionListener() {
        @Override
        public void onCommentClick(int position, String dynamisId, View view) {
            OrgActivityDyanmicsListActivity.this.dyanmicsId = dynamisId;
            OrgActivityDyanmicsListActivity.this.commentView = view;
            // Scrolls the ListView to the adapter position shifted by 2, itemTopOffset pixels from
            // the top, so the commented entry stays visible above the keyboard bar.
            lv_list.setSelectionFromTop(position + 2, itemTopOffset);
            keyBoardBar.show();
        }

        @Override
        public void onDelete(final ActivityDynamics item) {
            // The delete request starts only if the user confirms the dialog.
            showConfirm(getString(R.string.tips_delete_activity_dyanmics_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new DeleteTask().execute(item);
                }
            });
        }
    };

    /**
     * Deletes one dynamics entry on the server while a progress indicator shows. The entry object
     * travels in the result tag so onPostExecute can remove that exact item from the adapter.
     */
    class DeleteTask extends AsyncTask<ActivityDynamics, Void, ResultEx> {
        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(ActivityDynamics... params) {
            ActivityDynamics item = params[0];
            ResultEx result = OrgActivityManager.getInstance().getWebService().DeleteActivityDyanmicsToService(item.getKeyId());
            // The tag is set only on success; onPostExecute reads it only when checkResult passes.
            if (result != null && result.isSuccess()) {
                result.setTag(item);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx resultEx) {
            showProgress(false);

            if (checkResult(resultEx)) {
                ActivityDynamics item = (ActivityDynamics) resultEx.getTag();
                adapter.removeItem(item);
            }
        }
    }

    /**
     * Posts the comment text to the dynamics entry stored in dyanmicsId. When checkResult passes,
     * it hides the keyboard bar and adds the returned comment to the row view stored in
     * commentView.
     */
    class CommnetTask extends AsyncTask<String, Void, CommentResult> {
        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected CommentResult doInBackground(String... params) {
            String text = params[0];

            CommentResult result = OrgActivityManager.getInstance().getWebService().addCommentToService(dyanmicsId, text);
            return result;
        }

        @Override
        protected void onPostExecute(CommentResult resultEx) {
            showProgress(false);
            if (checkResult(resultEx)) {
                keyBoardBar.hide();
                Comment item = resultEx.getItem();
                // The returned comment may be null. When present, its user name is filled from the
                // current account rather than taken from the reply.
                if (item != null) {
                    item.setUserName(getImApplication().getCurrentAccount().getName());
                }
                adapter.addComment(item, commentView);
            }
        }
    }

    /**
     * Only the send button is handled; the other keyboard-bar callbacks are left empty.
     */
    private XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener keyBoardBarViewListener = new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
        @Override
        public void OnKeyBoardStateChange(int state, int height) {

        }

        @Override
        public void OnSendBtnClick(String msg) {
            // Null or empty text sends no request.
            if (!TextUtils.isEmpty(msg)) {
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
}
