/*
 * Builds the discover screen: entry buttons that open other screens, a list of organizations, a
 * list of organization activities, an advertisement view and a two-column hot news grid. Once the
 * host activity is created, it registers two receivers and starts loadData. loadData reads hot
 * news, activities, ads and organizations on an IO thread and passes each list to the main thread,
 * where it is routed by type to the matching adapter or view. Later broadcasts replace those lists
 * or refresh the unread dots on the friend and product buttons. Each change to the organization
 * message counts or to either dot ends in messageCountChange, which reports a combined total to
 * the listener set by the host.
 */
package com.valdevio.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.account.FriendSearchResultActivity;
import com.valdevio.im.activity.organization.OrganizationSearchResultActivity;
import com.valdevio.im.activity.organization.orgActivity.DiscoveryOrgActivityListActivity;
import com.valdevio.im.activity.postMessage.MyFriendPostListActivity;
import com.valdevio.im.activity.product.ProductRecommendActivity;
import com.valdevio.im.activity.social.SocialListActivity;
import com.valdevio.im.activity.social.TiebaDetailActivity;
import com.valdevio.im.activity.social.TiebaMainActivity;
import com.valdevio.im.adapter.HotspotAdapter;
import com.valdevio.im.adapter.OrgActivityAdapter2;
import com.valdevio.im.adapter.OrgMessageListAdapter;
import com.valdevio.im.dataFramework.manager.ADManager;
import com.valdevio.im.dataFramework.manager.AppMsgManager;
import com.valdevio.im.dataFramework.manager.HotNewsManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.MessageTipsManager;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.AD;
import com.valdevio.im.dataFramework.model.HotNews;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dataFramework.model.NewPostMessage;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.valdevio.im.dataFramework.model.list.ADList;
import com.valdevio.im.dataFramework.model.list.HotNewsList;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.dataFramework.model.list.OrgActivityList;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollGridView;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.advertisement.AdvertisementView;
import com.rj.framework.util.ConnectivityChangeReceiver;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The host sets a listener with setOnMessageCountChangeListener to receive unread totals; without
 * one the dots still update but no total is reported.
 */
public class DiscoverFragment3 extends FragmentBase implements View.OnClickListener {

    private View btn_findOrg;
    private View btn_findFriend;
    /**
     * Unread dot on the find-friend button; setupNewPostMessage sets its visibility, and
     * messageCountChange reads it back as one unit of the total.
     */
    private View v_friendPoint;
    private View btn_activity;
    private View btn_share;
    private View btn_teamBuying;
    private View btn_finance;
    private View btn_product;
    /**
     * Unread dot on the product button, shown while product comment tips exist and counted the
     * same way as the friend dot.
     */
    private View v_productPoint;
    private View btn_setting;

    /**
     * setupOrgList switches this title between the user's organizations and recommended ones.
     */
    private TextView tv_orgTitle;

    private InScrollListView lv_org;
    private InScrollListView lv_activity;

    /**
     * Container for the activity list, hidden whenever the last activity list delivered was empty.
     */
    private View v_activityLayout;

    private AdvertisementView av_ad;

    private InScrollGridView gv_hosnews;
    /**
     * Container for the hot news grid, hidden until a non-empty list arrives.
     */
    private View v_hotnew_layout;

    /**
     * Receives the combined unread total; while it is null, messageCountChange does nothing.
     */
    private OnMessageCountChangeListener onMessageCountChangeListener;
    
    /**
     * connChangeReceiver shows this banner when connectivity is lost and hides it when
     * connectivity returns.
     */
    private View v_netWorkTips;

    /**
     * Holds the organizations shown in lv_org; its message count is the base of the total reported
     * by messageCountChange.
     */
    private OrgMessageListAdapter orgAdapter;
    private OrgActivityAdapter2 activityAdapter;
    private HotspotAdapter hotspotAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_fragment3, container, false);
        v_netWorkTips = view.findViewById(R.id.network_tips);
        btn_findOrg = view.findViewById(R.id.discover_btn_org);
        btn_findFriend = view.findViewById(R.id.discover_btn_friend);
        v_friendPoint = view.findViewById(R.id.friend_head_point);
        btn_activity = view.findViewById(R.id.discover_btn_activity);
        btn_share = view.findViewById(R.id.discover_btn_share);
        btn_teamBuying = view.findViewById(R.id.discover_btn_team_buying);
        btn_finance = view.findViewById(R.id.discover_btn_finance);
        btn_product = view.findViewById(R.id.discover_btn_product);
        v_productPoint = view.findViewById(R.id.product_head_point);
        btn_setting = view.findViewById(R.id.discover_btn_setting);

        btn_findOrg.setOnClickListener(this);
        btn_findFriend.setOnClickListener(this);
        btn_activity.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_teamBuying.setOnClickListener(this);
        btn_finance.setOnClickListener(this);
        btn_product.setOnClickListener(this);
        btn_setting.setOnClickListener(this);

        tv_orgTitle = (TextView)view.findViewById(R.id.org_title);
        lv_org = (InScrollListView)view.findViewById(R.id.org_list);
        lv_org.setShowDividing(true);
        lv_activity = (InScrollListView)view.findViewById(R.id.org_activity_list);
        lv_activity.setShowDividing(true);
        v_activityLayout = view.findViewById(R.id.org_activity_layout);
        // Adapters start with empty lists so the views can be attached before any data loads;
        // loadData and the broadcast receiver fill them later.
        orgAdapter = new OrgMessageListAdapter(getActivity(), new ImOrganizationList());
        lv_org.setAdapter(orgAdapter);
        // The activity and hot news sections stay hidden until a non-empty list arrives for them.
        v_activityLayout.setVisibility(View.GONE);
        activityAdapter = new OrgActivityAdapter2(getActivity(), new OrgActivityList());
        lv_activity.setAdapter(activityAdapter);
        // lv_org gets no click listener here; setupOrgList picks one once it knows whether the
        // list holds the user's organizations or recommendations.
        lv_activity.setOnItemClickListener(onActivityClickListener);
        av_ad = (AdvertisementView)view.findViewById(R.id.advertisement);

        v_hotnew_layout = view.findViewById(R.id.hotnew_layout);
        v_hotnew_layout.setVisibility(View.GONE);
        gv_hosnews = (InScrollGridView) view.findViewById(R.id.hotspot_list);
        hotspotAdapter = new HotspotAdapter(getActivity(), new HotNewsList());
        gv_hosnews.setNumColumns(2);
        gv_hosnews.setDrawSpacing(true);
        gv_hosnews.setAdapter(hotspotAdapter);
        gv_hosnews.setOnItemClickListener(onHotnewsClick);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One receiver, orgBroadcast, handles every action below and branches on the action
        // string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valdevio.im.INTENT_MYORG_CHANGE");
        filter.addAction("com.valdevio.im.INTENT_MYORG_MSG_COUNT_CHANGE");
        filter.addAction("com.valdevio.im.INTENT_MYORG_ACTIVITY_CHANGE");
        filter.addAction("com.valdevio.im.INTENT_AD_CHANGE");

        filter.addAction("com.valdevio.im.INTENT_POST_CHANGE");
        filter.addAction("com.valdevio.im.INTENT_POST_CLRET");

        filter.addAction("com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE");

        filter.addAction("com.valdevio.im.INTENT_HOTNEWS_CHANGE");

        BroadcastHelper.registerReceiver(getActivity(), orgBroadcast, filter);
        // The connectivity receiver uses its own filter and is registered directly on the activity
        // rather than through BroadcastHelper.
        getActivity().registerReceiver(connChangeReceiver, connChangeReceiver.FILTER);

        // Receivers are registered before the first load. The two dots are then set from stored
        // state, and each of these calls ends in messageCountChange.
        loadData();
        setupNewPostMessage();
        setupProductMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered through the activity they were registered with in
        // onActivityCreated.
        BroadcastHelper.unregisterReceiver(getActivity(), orgBroadcast);
        getActivity().unregisterReceiver(connChangeReceiver);
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares the clicked view with each stored button; a view that matches none
        // does nothing.
        if (v.equals(btn_findFriend)) { // 找人
            Intent intent = new Intent(getActivity(), FriendSearchResultActivity.class);
            // Friend search opens with loadDefaultDate false, while organization search below
            // passes true.
            intent.putExtra("loadDefaultDate", false);
            startActivity(intent);
        } else  if (v.equals(btn_findOrg)) {
            Intent intent = new Intent(getActivity(), OrganizationSearchResultActivity.class);
            intent.putExtra("loadDefaultDate", true);
            startActivity(intent);
        } else if (v.equals(btn_activity)) { // 活动服务
            Intent intent = new Intent(getActivity(), DiscoveryOrgActivityListActivity.class);
            startActivity(intent);
        } else if (v.equals(btn_share)) { // 点滴分享
            startActivity(new Intent(getActivity(), MyFriendPostListActivity.class));
        } else if (v.equals(btn_teamBuying)) {  // 组团
            // Team buying and finance open the same service product list and differ only in the
            // type constant passed.
            LinkUtils.openServiceProductList(getActivity(), ServiceProduct.TYPE_TEAMBUYING);
        } else if (v.equals(btn_finance)) {     // 融资
            LinkUtils.openServiceProductList(getActivity(), ServiceProduct.TYPE_FINANCE);
        } else if (v.equals(btn_product)) {     // 好产品
            Intent intent = new Intent(getActivity(), ProductRecommendActivity.class);
            startActivity(intent);
        } else if (v.equals(btn_setting)) {     // 讨论区
            startActivity(new Intent(getActivity(), TiebaMainActivity.class));
        }
    }

    /**
     * Used while lv_org shows the user's own organizations; the whole ImOrganization is passed to
     * LinkUtils.openOrg.
     */
    private AdapterViewBase.OnItemClickListener onMyOrgClickListener = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
            ImOrganization org = (ImOrganization)parent.getItemAtPosition(position);
            if (org != null) {
                LinkUtils.openOrg(getActivity(), org);
            }
        }
    };

    /**
     * Used for recommended organizations; unlike onMyOrgClickListener, it passes only the key id.
     */
    private AdapterViewBase.OnItemClickListener onPushOrgClickListener = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View view, int position, long id) {
            ImOrganization org = (ImOrganization)parent.getItemAtPosition(position);
            if (org != null) {
                LinkUtils.openOrg(getActivity(), org.getKeyId());
            }
        }
    };

    private AdapterViewBase.OnItemClickListener onActivityClickListener = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View view, int position,
                                 long id) {
            // Positions that resolve to null are ignored.
            OrgActivity orgActivity = (OrgActivity)parent.getItemAtPosition(position);
            if (orgActivity != null) {
                LinkUtils.openOrgActivity(getActivity(), orgActivity);
            }
        }
    };

    private AdapterViewBase.OnItemClickListener onHotnewsClick = new AdapterViewBase.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterViewBase parent, View v, int positon, long pid){
            // Routes a tapped hot news item by its type string to a screen for its target; types
            // not listed below do nothing.
            HotNews hotnews = (HotNews) parent.getItemAtPosition(positon);
            if (hotnews != null) {
                switch (hotnews.getType()) {
                    case "user":
                        LinkUtils.openAccountCard(getActivity(), hotnews.getTarget());
                        break;
                    case "org":
                        LinkUtils.openOrg(getActivity(),hotnews.getTarget());
                        break;
                    case "product":
                        LinkUtils.openProduct(getActivity(), hotnews.getTarget());
                        break;
                    case "service":
                        LinkUtils.openServiceProduct(getActivity(), hotnews.getTarget());
                        break;
                    case "information":
                        LinkUtils.openInformation(getActivity(), hotnews.getTarget());
                        break;
                    case "appmsg":
                        LinkUtils.openAppMsg(getActivity(), hotnews.getTarget());
                        break;
                    case "activity":
                        LinkUtils.openOrgActivity(getActivity(), hotnews.getTarget());
                        break;
                    case "meeting":
                        LinkUtils.openMeeting(getActivity(), hotnews.getTarget());
                        break;
                    case "group":
                        LinkUtils.openGroupChat(getActivity(), hotnews.getTarget());
                        break;
                    case "helper":
                        // The "helper" and "social" types open screens directly, and both pass the
                        // target under the orgId extra.
                        Intent intent = new Intent(getActivity(), SocialListActivity.class);
                        intent.putExtra("orgId", hotnews.getTarget());
                        startActivity(intent);
                        break;
                    case "social":
                        Intent intent1 = new Intent(getActivity(), TiebaDetailActivity.class);
                        intent1.putExtra("orgId", hotnews.getTarget());
                        startActivity(intent1);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private BroadcastReceiver orgBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch updates only the section its action names.
            if ("com.valdevio.im.INTENT_MYORG_CHANGE".equals(intent.getAction())) {
                // Reloads the organization list off the main thread and replaces whatever is
                // shown.
                loadOrg();
            } else if ("com.valdevio.im.INTENT_MYORG_MSG_COUNT_CHANGE".equals(intent.getAction())) {
                String id = intent.getStringExtra("org_id");
                int count = intent.getIntExtra("org_msg_count", 0);

                // An empty org id means every count must be reloaded. AppMsgManager refreshes the
                // counts on the adapter's own list, and a second posted runnable then redraws and
                // reports the total. With an id, only that organization's count is updated.
                if (TextUtils.isEmpty(id)) {
                    getImApplication().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImOrganizationList list = orgAdapter.getList();
                            AppMsgManager.getInstance().loadMessageCount(list);
                            getImApplication().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    orgAdapter.notifyDataSetChanged();
                                    messageCountChange();
                                }
                            });
                        }
                    });
                } else {
                    orgAdapter.updateCount(id, count);
                }
                // Reported at once in both branches; in the empty-id branch it is reported again
                // after the reload runnable runs.
                messageCountChange();
            } else if ("com.valdevio.im.INTENT_MYORG_ACTIVITY_CHANGE".equals(intent.getAction())) {
                List<OrgActivity> data = (List<OrgActivity>)intent.getSerializableExtra("org_activity_list");
                // A missing extra leaves the list unchanged; an empty list clears it and hides the
                // section.
                if (data != null) {
                    activityAdapter.clear();
                    activityAdapter.addAll(data);

                    if (data.size() == 0) {
                        v_activityLayout.setVisibility(View.GONE);
                    } else {
                        v_activityLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("com.valdevio.im.INTENT_AD_CHANGE".equals(intent.getAction())) {
                List<AD> list = (List<AD>) intent.getSerializableExtra("ad_list");
                if (list != null) {
                    // Removes from the received list, in place, each ad whose show type is not
                    // SHOWTYPE_NORMAL. The i-- revisits the index that the next item shifted into:
                    // removing index 1 of [normal, other, other] leaves [normal, other], and index
                    // 1 is checked again.
                    for(int i = 0; i < list.size(); i++){
                        if(list.get(i).getShowType() != AD.SHOWTYPE_NORMAL){
                            list.remove(i);
                            i--;
                        }
                    }
                    av_ad.setList(list);
                }
            } else if ("com.valdevio.im.INTENT_POST_CHANGE".equals(intent.getAction()) ||
                    "com.valdevio.im.INTENT_POST_CLRET".equals(intent.getAction())) {
                setupNewPostMessage();
            } else if ("com.valdevio.im.INTENT_MESSAGE_TIPS_CHANGE".equals(intent.getAction())) {
                if (intent != null) {
                    // Only product comment tips refresh anything here; other tip types are
                    // ignored.
                    int type = intent.getIntExtra("message_tips_type", -1);
                    if (type == MessageTips.TYPE_PRODUCT_COMMENT) {
                        setupProductMessage();
                    }
                }
            } else if ("com.valdevio.im.INTENT_HOTNEWS_CHANGE".equals(intent.getAction())) {
                // setupHotnews ignores a null list.
                List<HotNews> hotNewse = (List<HotNews>)intent.getSerializableExtra("hotnews_list");
                setupHotnews(hotNewse);
            }
        }
    };

    private ConnectivityChangeReceiver connChangeReceiver = new ConnectivityChangeReceiver() {
        @Override
        protected void onDisconnected() {
            v_netWorkTips.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onConnected() {
            v_netWorkTips.setVisibility(View.GONE);
        }
    };

    private void setupProductMessage() {
        // The dot shows when the product comment tip count is above zero and is hidden otherwise.
        long count = MessageTipsManager.getInstance().getTipsCount(MessageTips.TYPE_PRODUCT_COMMENT);

        if (count > 0) {
            v_productPoint.setVisibility(View.VISIBLE);
        } else {
            v_productPoint.setVisibility(View.GONE);
        }
        messageCountChange();
    }

    private void setupNewPostMessage() {
        // The friend dot shows only when a new post message exists for the current account and is
        // unread; a missing message hides it.
        NewPostMessage message = getImApplication().getSetting().getNewPostMessage(getImApplication().getCurrentAccountId());
        if (message != null) {
            if (!message.isReaded()) {
                v_friendPoint.setVisibility(View.VISIBLE);
            } else {
                v_friendPoint.setVisibility(View.GONE);
            }
        } else {
            v_friendPoint.setVisibility(View.GONE);
        }
        messageCountChange();
    }

    private void messageCountChange() {
        // The total is the org adapter's message count plus one for each visible dot. For example,
        // an adapter count of 3 with the friend dot visible and the product dot hidden reports 4.
        if (onMessageCountChangeListener != null) {
            int count = 0;
            // Before onCreateView has run, orgAdapter is null and contributes nothing.
            if (orgAdapter != null) {
                count = orgAdapter.getMessageCount();
            }

            // Dot visibility doubles as the unread state, so callers must set the dots before
            // calling this.
            if (v_friendPoint.getVisibility() == View.VISIBLE) {
                count++;
            }
            if (v_productPoint.getVisibility() == View.VISIBLE) {
                count++;
            }

            onMessageCountChangeListener.onMessageCountChange(count);
        }
    }

    private void setupHotnews(List<HotNews> data) {
        // A null list leaves the grid as it is. An empty list clears and hides it. Otherwise the
        // section is shown and its list replaced.
        if(data != null){
            if (data.isEmpty()) {
                hotspotAdapter.clear();
                v_hotnew_layout.setVisibility(View.GONE);
            } else {
                v_hotnew_layout.setVisibility(View.VISIBLE);
                hotspotAdapter.clear();
                hotspotAdapter.addAll(data);
            }
        }
    }

    /**
     * Can be set at any time; the next messageCountChange uses it.
     */
    public void setOnMessageCountChangeListener(OnMessageCountChangeListener onMessageCountChangeListener) {
        this.onMessageCountChangeListener = onMessageCountChangeListener;
    }

    private void setupOrgList(ImOrganizationList data) {
        // Data must be non-null. Its tag, set in loadOrg or loadData, picks the title and click
        // listener: "myorg" gets onMyOrgClickListener, and any other tag gets the recommendation
        // listener. Both paths replace the adapter's list and report the new total.
        if ("myorg".equals(data.getTag())) {
            tv_orgTitle.setText(R.string.contact_menu_organization);
            orgAdapter.updateList(data);
            lv_org.setOnItemClickListener(onMyOrgClickListener);
        } else {
            tv_orgTitle.setText(R.string.title_org_recommend);
            orgAdapter.updateList(data);
            lv_org.setOnItemClickListener(onPushOrgClickListener);
        }
        messageCountChange();
    }

    private void loadOrg() {
        // On an IO thread, emits the user's organizations with their message counts loaded when at
        // least one exists. Otherwise it asks the server for recommended organizations with the
        // argument 5. At most one list is emitted, and it is delivered on the main thread to
        // setupOrgList.
        Observable.create(new Observable.OnSubscribe<ImOrganizationList>() {
            @Override
            public void call(Subscriber<? super ImOrganizationList> subscriber) {
                boolean orgloaded = false;
                ImOrganizationList orgList = ImOrganizationManager.getInstance().getMyOrganization();
                if (orgList != null && orgList.size() > 0) {
                    orgList.setTag("myorg");
                    AppMsgManager.getInstance().loadMessageCount(orgList);
                    orgloaded = true;
                    subscriber.onNext(orgList);
                }

                if (!orgloaded) {
                    orgList = ImOrganizationManager.getInstance().getRecommendOrgFromServer(5);
                    if (orgList != null) {
                        orgList.setTag("recommendorg");
                        subscriber.onNext(orgList);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ImOrganizationList>() {
                    @Override
                    public void call(ImOrganizationList lst) {
                        setupOrgList(lst);
                    }
                });
    }

    private void loadData() {
        // Emits up to four lists in a fixed order: hot news, the user's activities, normal ads,
        // then organizations chosen as in loadOrg. Each list is emitted only if non-null, so a
        // source with nothing to return leaves its section untouched.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                HotNewsList hotnewsList = (HotNewsList) HotNewsManager.getInstance().getList();
                if (hotnewsList != null) {
                    subscriber.onNext(hotnewsList);
                }

                OrgActivityList activityList = OrgActivityManager.getInstance().getMyList();
                if (activityList != null) {
                    subscriber.onNext(activityList);
                }

                ADList adList = ADManager.getInstance().getList(AD.SHOWTYPE_NORMAL);
                if (adList != null) {
                    subscriber.onNext(adList);
                }

                boolean orgloaded = false;
                ImOrganizationList orgList = ImOrganizationManager.getInstance().getMyOrganization();
                if (orgList != null && orgList.size() > 0) {
                    orgList.setTag("myorg");
                    AppMsgManager.getInstance().loadMessageCount(orgList);
                    orgloaded = true;
                    subscriber.onNext(orgList);
                }

                if (!orgloaded) {
                    orgList = ImOrganizationManager.getInstance().getRecommendOrgFromServer(5);
                    if (orgList != null) {
                        orgList.setTag("recommendorg");
                        subscriber.onNext(orgList);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object item) {
                        // Items arrive on the main thread and are routed by their concrete type.
                        if (item instanceof HotNewsList) {
                            HotNewsList list = (HotNewsList)item;
                            setupHotnews(list);
                        } else if (item instanceof ImOrganizationList) {
                            ImOrganizationList list = (ImOrganizationList)item;
                            setupOrgList(list);
                        } else if (item instanceof OrgActivityList){
                            OrgActivityList orgActivities = (OrgActivityList)item;
                            {
                                // Same rule as the activity broadcast: the list is replaced, and
                                // the section is hidden when it is empty.
                                activityAdapter.clear();
                                activityAdapter.addAll(orgActivities);

                                if (orgActivities.size() == 0) {
                                    v_activityLayout.setVisibility(View.GONE);
                                } else {
                                    v_activityLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (item instanceof ADList) {
                            // Ads here were requested with SHOWTYPE_NORMAL, so no filtering is
                            // done, unlike the INTENT_AD_CHANGE branch.
                            av_ad.setList((ADList)item);
                        }
                    }
                });
    }

    /**
     * Two-stage load. ACTION_DISK reads the stored activity list, shows it and then starts an
     * ACTION_SERVICE task. Any other action calls updateMyList and returns null, so its
     * onPostExecute leaves the views alone and starts nothing further.
     */
    class ActivityTask extends AsyncTask<Void, Void, OrgActivityList> {
        public static final int ACTION_DISK = 0;
        public static final int ACTION_SERVICE = 1;

        private int action;

        public ActivityTask(int action) {
            this.action = action;
        }

        @Override
        protected OrgActivityList doInBackground(Void... params) {
            OrgActivityList list = null;
            if (action == ACTION_DISK) {
                list = OrgActivityManager.getInstance().getMyList();
            } else {
                // This stage keeps list null, so nothing is shown from here.
                OrgActivityManager.getInstance().updateMyList();
            }
            return list;
        }

        @Override
        protected void onPostExecute(OrgActivityList orgActivities) {
            super.onPostExecute(orgActivities);
            if (orgActivities != null) {
                activityAdapter.clear();
                activityAdapter.addAll(orgActivities);

                if (orgActivities.size() == 0) {
                    v_activityLayout.setVisibility(View.GONE);
                } else {
                    v_activityLayout.setVisibility(View.VISIBLE);
                }
            }

            // Only the disk stage chains, so one disk task leads to exactly one service task.
            if (action == ACTION_DISK) {
                new ActivityTask(ACTION_SERVICE).execute();
            }
        }
    }
    /**
     * Loads normal ads from ADManager when the action is ACTION_DISK; any other action returns
     * null, which onPostExecute ignores.
     */
    class ADTask extends AsyncTask<Void, Void, List<AD>> {
        public static final int ACTION_DISK = 0;

        private int action;

        public ADTask(int action) {
            this.action = action;
        }

        @Override
        protected List<AD> doInBackground(Void... params) {
            List<AD> list = null;
            if (action == ACTION_DISK) {
                list = ADManager.getInstance().getList(AD.SHOWTYPE_NORMAL);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<AD> ads) {
            super.onPostExecute(ads);
            if (ads != null) {
                av_ad.setList(ads);
            }
        }
    }
}
