/*
 * Fragment version of the newest-information list: once the host activity is created it builds the
 * adapter and starts a background fetch, and each pull from the top starts another. The fetch asks
 * the web service for the newest entry, flattens it with its sub-items into one list stored as the
 * result's tag, and the main-thread step replaces the adapter contents with that list. Taps open
 * an entry through LinkUtils, or open InformationListActivity when the row's item is null.
 */
package com.valdevio.im.activity.appInformation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdevio.im.R;
import com.valdevio.im.activity.FragmentBase;
import com.valdevio.im.adapter.InformationAdapter;
import com.valdevio.im.dataFramework.manager.InformationManager;
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.dataFramework.model.list.InformationList;
import com.valdevio.im.dataFramework.model.queryResult.InformationResult;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.rj.framework.structs.ResultEx;

public class NewInformationFragment extends FragmentBase implements  AdapterView.OnItemClickListener{

    private PullToRefreshListView prl_list;
    private InformationAdapter adapter;
    /**
     * True until the first fetch begins; it lets onPreExecute show the refresh indicator only for
     * the automatic first load.
     */
    private boolean fristLoad=true;
    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public NewInformationFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_information,container,false);
        prl_list = (PullToRefreshListView)view.findViewById(R.id.information_list);
        prl_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        prl_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                asyncWork();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new InformationAdapter(getActivity(), new InformationList());
        adapter.setShowMore(true);
        prl_list.setAdapter(adapter);
        prl_list.setOnItemClickListener(this);
        // The first fetch starts only after the adapter is attached, so onPostExecute always has
        // an adapter to fill.
        asyncWork();

    }

    @Override
    protected void onPreExecute(int action) {
        // A pull gesture shows the indicator by itself; only the load started from
        // onActivityCreated needs it shown in code.
        if(fristLoad){
            prl_list.showRefreshing();
            fristLoad = false;
        }
    }


    @Override
    protected ResultEx doInBackground(int action, Object... params) {
         // On success the flattened list replaces the result's tag; on failure the result is
         // returned unchanged and onPostExecute leaves the adapter alone.
         InformationResult result = InformationManager.getInstance().getWebService().getNewInformationFromServer(0L, 0L);
        if(result!=null&&result.isSuccess()){
            InformationList list = new InformationList();
            list.add(result.getItem());
            list.addAll(result.getItem().getItems());
            result.setTag(list);
        }
        return result;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        if(result!=null&&result.isSuccess()) {
            InformationList list = (InformationList) result.getTag();
            adapter.clear();
            adapter.addAll(list);
        }
        // Called on every outcome, including a null or failed result, so the refresh indicator
        // always stops.
        prl_list.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // No orgId extra is put on this intent, so InformationListActivity reads a null
        // organisation id.
        if (item == null) {
            Intent intent = new Intent(getActivity(), InformationListActivity.class);
            startActivity(intent);
        } else {
            Information information = (Information) item;
            LinkUtils.openInformation(getActivity(), information);
        }
    }
}
