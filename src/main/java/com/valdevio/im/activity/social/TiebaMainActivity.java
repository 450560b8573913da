/*
 * Shows two lists of Tieba items, the user's own and the system list, both filled from one
 * MyTiebaResult that SocialManager's observable delivers. Pull-to-refresh, a RESULT_OK return from
 * a child screen, and a successful follow or unfollow all end in loadData, which refills both
 * lists in place. Tapping an item opens either SocialListActivity or TiebaDetailActivity, chosen
 * by comparing its keyId and orgId. The follow toggle on the system list first updates the item
 * and the user's list locally so the change shows at once, then reloads from the server.
 */
package com.valdevio.im.activity.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.adapter.tieba.IntentTiebaAdapter;
import com.valdevio.im.adapter.tieba.MyTiebaAdapter;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.Tieba;
import com.valdevio.im.dataFramework.model.list.TiebaList;
import com.valdevio.im.dataFramework.model.queryResult.MyTiebaResult;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.rj.framework.structs.ResultEx;

import rx.functions.Action1;

public class TiebaMainActivity extends ImActivityWidthTopBase implements SwipeRefreshLayout.OnRefreshListener
        ,AdapterViewBase.OnItemClickListener,IntentTiebaAdapter.OnActionListener {

    /**
     * Both child screens are started with this one code, so a RESULT_OK from either triggers a
     * reload in onActivityResult.
     */
    private static final int REQUEST_CODE_WATCH =1000;

    private SwipeRefreshLayout ly_refresh;

    private InScrollListView lv_myList;
    private InScrollListView lv_intentList;

    /**
     * The activity owns these lists and hands them to the adapters, so they are changed in place
     * and followed by notifyDataSetChanged rather than replaced with new objects.
     */
    private TiebaList myList;
    private TiebaList intentListl;
    private MyTiebaAdapter myTiebaAdapter;
    private IntentTiebaAdapter intentTiebaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tieba_main);

        ly_refresh = (SwipeRefreshLayout) findViewById(R.id.ly_refresh);
        lv_myList = (InScrollListView) findViewById(R.id.lv_tieba_my);
        lv_intentList = (InScrollListView)findViewById(R.id.lv_tieba_intent);

        myList = new TiebaList();
        myTiebaAdapter = new MyTiebaAdapter(this,myList);
        lv_myList.setAdapter(myTiebaAdapter);
        lv_myList.setShowDividing(true);
        lv_myList.setOnItemClickListener(this);

        intentListl = new TiebaList();
        intentTiebaAdapter = new IntentTiebaAdapter(this,intentListl);
        intentTiebaAdapter.setOnActionListener(this);
        lv_intentList.setAdapter(intentTiebaAdapter);
        lv_intentList.setShowDividing(true);
        lv_intentList.setOnItemClickListener(this);

        ly_refresh.setOnRefreshListener(this);

        // Deferred to the view's message queue, so the first load and its spinner start after
        // onCreate has returned.
        ly_refresh.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    private void loadData(){
        // The spinner is turned off at the top of the callback, before the null check, so it stops
        // even when the result is null.
        ly_refresh.setRefreshing(true);
        SocialManager.getInstance(this).getMyTiebaObservable().subscribe(new Action1<MyTiebaResult>() {
            @Override
            public void call(MyTiebaResult myTiebaResult) {
                ly_refresh.setRefreshing(false);
                // A null result leaves both lists showing their previous contents.
                if(myTiebaResult!=null) {
                    myList.clear();;
                    myList.addAll(myTiebaResult.getMyList());
                    myTiebaAdapter.notifyDataSetChanged();
                    intentListl.clear();
                    intentListl.addAll(myTiebaResult.getSystemList());
                    intentTiebaAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onItemClick(AdapterViewBase parent, View v, int positon, long pid) {
        // Both lists share this listener, so the item is read from whichever parent was clicked
        // rather than from a fixed list.
        Tieba item = (Tieba)parent.getItemAtPosition(positon);
        if(item!=null){
            // When keyId equals orgId the item opens SocialListActivity with its orgId. Otherwise
            // its keyId is sent under the same "orgId" extra to TiebaDetailActivity.
            if(item.getKeyId().equals(item.getOrgId())){
                Intent intent = new Intent(this,SocialListActivity.class);
                intent.putExtra("orgId", item.getOrgId());
                startActivityForResult(intent,REQUEST_CODE_WATCH);
            }else {
                Intent intent = new Intent(this, TiebaDetailActivity.class);
                intent.putExtra("orgId", item.getKeyId());
                startActivityForResult(intent, REQUEST_CODE_WATCH);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return leaves the lists as they are; only RESULT_OK reloads.
        if(requestCode==REQUEST_CODE_WATCH&&resultCode== Activity.RESULT_OK){
            loadData();
        }
    }



    @Override
    public void onAttention(int position) {
        // Only the system-list adapter reports this action, so position indexes that adapter.
        final Tieba item = intentTiebaAdapter.getItem(position);
        if(item!=null){
            // canCancelAttention is tested first, so if both flags are nonzero the tap unfollows.
            if(item.getRight().getCanCancelAttention() != 0){
                showProgress(true);
                SocialManager.getInstance(this).cancelAttentionObservable(item.getKeyId()).subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {
                        showProgress(false);
                        if(checkResult(resultEx)){
                            // Clamped at zero, e.g. a count of 0 gives -1, which becomes 0.
                            int attcount = item.getAttentionCount() - 1;
                            if(attcount<0){
                                attcount = 0;
                            }
                            item.setAttentionCount(attcount);

                            // The flags are swapped so that the next tap on this item follows it
                            // again.
                            item.getRight().setCanCancelAttention(0);
                            item.getRight().setCanAttention(1);

                            // The entry is found by keyId because the user's list may hold a
                            // different object for the same item.
                            Tieba removeItem = null;
                            for(Tieba myitem : myList){
                                if(myitem.getKeyId().equals(item.getKeyId())){
                                    removeItem = myitem;
                                    break;
                                }
                            }
                            myTiebaAdapter.remove(removeItem);
                            // The local edits show immediately; loadData then refetches both lists
                            // to replace them with server data.
                            intentTiebaAdapter.notifyDataSetChanged();
                            loadData();
                        }
                    }
                });

            }else if(item.getRight().getCanAttention()!=0){
                showProgress(true);
                SocialManager.getInstance(this).attentionObservable(item.getKeyId()).subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {
                        showProgress(false);
                        if(checkResult(resultEx)){
                            // These mirror the unfollow branch: count up by one, flags swapped,
                            // and the same object added to the user's list until the reload
                            // replaces it.
                            item.setAttentionCount(item.getAttentionCount() + 1);
                            item.getRight().setCanCancelAttention(1);
                            item.getRight().setCanAttention(0);

                            myTiebaAdapter.add(item);
                            intentTiebaAdapter.notifyDataSetChanged();
                            loadData();
                        }
                    }
                });
            }
        }
    }
}
