/*
 * Shows a paged list of Social posts that one user made in one social group, with a UserLineView
 * header for that user. Both ids come from intent extras. loadData(start) fetches a page of
 * pageSize rows from SocialManager's web service and wraps it in a ResultEx. onRefreshData
 * replaces the list with that page and onLoadData appends it. Tapping a post opens
 * SocialDetailActivity.
 */
package com.valdevio.im.activity.social;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valdevio.im.activity.RefreshListActivityBase;
import com.valdevio.im.adapter.tieba.TiebaItemAdapter;
import com.valdevio.im.dataFramework.manager.SocialManager;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.list.SocialList;
import com.valdevio.im.widget.lineWidget.UserLineView;
import com.rj.framework.structs.ResultEx;

public class UserSocialDetailActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener{

    public static final String PARAME_USERID = "userId";
    public static final String PARAME_SOCIALID = "socialId";

    private String userId;
    private String socialId;

    private TiebaItemAdapter adapter;
    private SocialList list;

    @Override
    public void init() {
        // Both ids are set before super.init() so they are already in place for anything that call
        // leads to.
        userId = getIntent().getStringExtra(PARAME_USERID);
        socialId = getIntent().getStringExtra(PARAME_SOCIALID);
        super.init();
    }

    @Override
    protected void setupShow() {
        UserLineView userLineView = new UserLineView(this);
        lv_list.addHeaderView(userLineView);
        // The header loads its own account data from userId; the list rows do not depend on it.
        userLineView.loadAccount(userId);
        // With a header in the list, adapter positions are offset, so onItemClick reads the item
        // through getItemAtPosition and skips rows that have no item.
        lv_list.setOnItemClickListener(this);
    }


    @Override
    protected BaseAdapter createAdapter() {
        list = new SocialList();
        adapter = new TiebaItemAdapter(this,list);
        return adapter;
    }

    @Override
    protected ResultEx loadData(int start) {
        // A new ResultEx is returned unsuccessful when the web service gives null; otherwise it is
        // marked successful and the page rides in its tag.
        ResultEx result =new ResultEx();
        SocialList socialList = SocialManager.getInstance(this).getWebService().getmytopicinsocial(socialId,userId,start,pageSize);
        if(socialList!=null){
            result.setSuccess(true);
            result.setTag(socialList);
        }
        return result;
    }

    @Override
    protected void onRefreshData(ResultEx resultEx) {
        if(resultEx!=null&&resultEx.isSuccess()){
            // Refresh replaces everything: the old rows are cleared before the first page is
            // added.
            list.clear();
            SocialList newList = (SocialList)resultEx.getTag();
            if(newList!=null){
                list.addAll(newList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onLoadData(ResultEx resultEx) {
        if(resultEx!=null&&resultEx.isSuccess()){
            SocialList newList = (SocialList)resultEx.getTag();
            if(newList!=null){
                // Paging only appends; rows already shown are kept.
                list.addAll(newList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Social item = (Social)adapterView.getItemAtPosition(i);
        if(item!=null){
            Intent intent = new Intent(this,SocialDetailActivity.class);
            // The post is passed by its keyId under the lowercase key "keyid".
            intent.putExtra("keyid",item.getKeyId());
            startActivity(intent);
        }
    }
}
