/*
 * Shows one meeting, fetched by the id passed in the intent, with its details and member list.
 * When the caller sends a message record that is still pending, it also offers a bottom bar to
 * agree or ignore. onCreate reads the extras and binds the views, then loadData fetches the
 * meeting into item; setupShow draws it and calls setupMemu to decide whether the bar is shown.
 * Agree and ignore write the record's new status on an io thread, then update the in-memory record
 * so that setupMemu hides the bar. With the edit extra set, a top-bar button opens
 * MeetingEditActivity, and its result triggers a reload and is passed back to this activity's
 * caller.
 */
package com.valdevio.im.activity.organization.orgMeeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.adapter.MemberListAdapter;
import com.valdevio.im.dataFramework.manager.MeetingManager;
import com.valdevio.im.dataFramework.manager.MessageRecordManager;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.model.MessageRecord;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.webService.ImOrganizationWebService;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.adapterView.InScrollListView;
import com.valdevio.im.widget.buttonBar.BottomBar;
import com.valdevio.im.widget.lineWidget.TextLineView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MeetingDetailActivity extends ImActivityWidthTopBase implements AdapterViewBase.OnItemClickListener, BottomBar.OnButtonClickListener {

    /**
     * Intent extra keys: the meeting id string, a boolean that enables the edit button, and a
     * serialized MessageRecord that drives the agree/ignore bar.
     */
    public static final String PARAME_KEYID = "keyId";
    public static final String PARAME_EDIT = "edit";
    public static final String PARAME_MESSAGERECORD = "messageRecord";
    private String meetingId;
    /**
     * Defaults to false; only when it is true does onCreate add the edit button to the top bar.
     */
    private boolean edit = false;
    private MessageRecord messageRecord;

    /**
     * Request code for MeetingEditActivity; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_EDIT = 10000;

    private TextView tv_title;
    private TextView tv_desc;
    private TextLineView tlv_orgName;
    private TextLineView tlv_time;
    private TextLineView tlv_address;
    private View v_memberMore;
    private InScrollListView lv_memeber;
    private View v_memberBlock;
    private BottomBar bottomBar;

    /**
     * Last meeting delivered by loadData or refreshData; it stays null until a load succeeds, and
     * setupShow draws nothing while it is null.
     */
    private Meeting item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_meeting_detail);
        tb_bopbar.setTitle(R.string.title_activity_meeting_detail);
        setTargetName(getString(R.string.meeting));
        meetingId = getIntent().getStringExtra(PARAME_KEYID);
        // A missing record leaves this null, and setupMemu then keeps the bottom bar hidden.
        messageRecord = (MessageRecord) getIntent().getSerializableExtra(PARAME_MESSAGERECORD);
        edit = getIntent().getBooleanExtra(PARAME_EDIT, false);

        tv_title = (TextView) findViewById(R.id.tv_meeting_title);
        tv_desc = (TextView) findViewById(R.id.tv_meeting_desc);
        tlv_orgName = (TextLineView)findViewById(R.id.tlv_meeting_orgname);
        tlv_time = (TextLineView)findViewById(R.id.tlv_meeting_time);
        tlv_address = (TextLineView)findViewById(R.id.tlv_meeting_address);
        v_memberMore = findViewById(R.id.meeting_member_more);
        lv_memeber = (InScrollListView)findViewById(R.id.meeting_member_list);
        v_memberBlock = findViewById(R.id.member_block);
        bottomBar = (BottomBar)findViewById(R.id.bottombar);

        // Opens the full member list, passing the meeting id under the "meetingId" key.
        v_memberMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingDetailActivity.this,MeetingMemberListActivity.class);
                intent.putExtra("meetingId",meetingId);
                startActivity(intent);
            }
        });

        lv_memeber.setOnItemClickListener(this);

        if (edit){
            tb_bopbar.addRightBtn(new TopBarBtnItem(0, getString(R.string.btn_edit)));
        }
        // The first load uses the full-screen loading view, so a failure here can switch to the
        // error view.
        loadData(true);
    }

    /**
     * Redraws every field from item. The member block is hidden when the member list is null or
     * empty. The method ends with setupMemu so the bottom bar matches the current record status.
     */
    private void setupShow(){
        if (item != null){
            tv_title.setText(item.getTitle());
            tv_desc.setText(item.getMeetingDesc());
            tlv_address.setText(item.getAddress());
            tlv_orgName.setText(item.getOrgName());
            tlv_time.setText(DateUtils.getDataStringCutSecond(item.getMeetingTime()));
            if (item.getMembers() != null && item.getMembers().size() > 0){
                MemberListAdapter adapter = new MemberListAdapter(this,R.layout.list_item_default4,item.getMembers());
                lv_memeber.setAdapter(adapter);
                v_memberBlock.setVisibility(View.VISIBLE);
            }else {
                v_memberBlock.setVisibility(View.GONE);
            }
            setupMemu();
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        Intent intent = new Intent(this,MeetingEditActivity.class);
        intent.putExtra(MeetingEditActivity.PARAME_ITEM, item);
        startActivityForResult(intent,REQUEST_CODE_EDIT);
    }

    /**
     * Agree and ignore are offered only while the message record has STATUS_UNDO. Any other
     * status, or no record, hides the bar.
     */
    private void setupMemu(){
        if (messageRecord != null){
            if (messageRecord.getStatus() == MessageRecord.STATUS_UNDO) {
                List<PopMenuItem> buttonList = new ArrayList<>();
                // The keys 0 and 1 given here are the values onButtonClick receives for agree and
                // ignore.
                buttonList.add(new PopMenuItem(this.getString(R.string.btn_meeting_agree), 0, -1));
                buttonList.add(new PopMenuItem(this.getString(R.string.btn_group_ignore), 1, -1));
                bottomBar.setButtonItems(buttonList);
                bottomBar.setOnButtonClickListener(this);
                bottomBar.setVisibility(View.VISIBLE);
            }else {
                bottomBar.setVisibility(View.GONE);
            }
        }else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onButtonClick(int key) {
        // Key 0 means agree and any other key means ignore. The bar only appears when
        // messageRecord is non-null, so it can be dereferenced here.
        if (key == 0){
            agreeObservable(meetingId,messageRecord.getKeyId());
        }else {
            ignorObservable(meetingId,messageRecord.getKeyId());
        }
    }

    /**
     * The agree call and the local status write run on an io thread. The local record becomes
     * STATUS_DONE only when the server reports success.
     */
    public void agreeObservable(final String meetingId, final String messageRecordId){
        showProgress(true);
        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                // The server is told that the current account agrees. The local record is marked
                // done only if a non-null, successful result comes back, so a failed call leaves
                // it pending.
                ResultEx resultEx = ImOrganizationWebService.getInstance().agreeMeeting(meetingId,getImApplication().getCurrentAccountId());
                if (resultEx != null && resultEx.isSuccess()){
                    MessageRecordManager.getInstance().updateStatus(messageRecordId,MessageRecord.STATUS_DONE,true);
                }
                subscriber.onNext(resultEx);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {
                        showProgress(false);
                        // On success, the in-memory record is set to done so that setupMemu hides
                        // the bar. The meeting is then reloaded so the view reflects the server
                        // after agreeing.
                        if (checkResult(resultEx)){
                            showToast(R.string.tips_meeting_agree);
                            messageRecord.setStatus(MessageRecord.STATUS_DONE);
                            setupMemu();
                            refreshData();
                        }
                    }
                });
    }


    /**
     * Ignoring never contacts the server: it only marks the local record as STATUS_IGNORE. The
     * result is flagged successful only when that update reports true.
     */
    public void ignorObservable(final String meetingId, final String messageRecordId){
        showProgress(true);
        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                // A fresh ResultEx counts as a failure unless the local status update returns
                // true.
                ResultEx resultEx = new ResultEx();
                if (MessageRecordManager.getInstance().updateStatus(messageRecordId,MessageRecord.STATUS_IGNORE,true)){
                    resultEx.setSuccess(true);
                }
                subscriber.onNext(resultEx);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultEx>() {
                    @Override
                    public void call(ResultEx resultEx) {
                        showProgress(false);
                        // On success the record becomes STATUS_IGNORE and the bar hides. No reload
                        // follows, because nothing was sent to the server.
                        if (checkResult(resultEx)){
                            showToast(R.string.tips_meeting_ignore);
                            messageRecord.setStatus(MessageRecord.STATUS_IGNORE);
                            setupMemu();
                        }
                    }
                });
    }

    /**
     * A silent reload: no loading view or progress is shown, any non-null meeting replaces item,
     * and a null result leaves the current display unchanged.
     */
    private void refreshData(){
        MeetingManager.getInstance().getAndUpdateMeeting(meetingId).subscribe(new Action1<Meeting>() {
            @Override
            public void call(Meeting meeting) {
                if(meeting != null){
                    item = meeting;
                    setupShow();
                }
            }
        });
    }

    /**
     * With showLoadingView true, the full-screen loading view is used and a failed load shows the
     * error view. With false, a progress indicator is used and a failed load keeps the content
     * already on screen.
     */
    private void loadData(final boolean showLoadingView){
        if (showLoadingView){
            showLoadingView(true);
        }else {
            showProgress(true);
        }
        MeetingManager.getInstance().getAndUpdateMeeting(meetingId).subscribe(new Action1<Meeting>() {
            @Override
            public void call(Meeting meeting) {
                if (!showLoadingView){
                    showProgress(false);
                }
                // A meeting counts as loaded only if it is non-null and has a non-empty keyId;
                // anything else is treated as a failure.
                if(meeting != null && !TextUtils.isEmpty(meeting.getKeyId())){
                    if(showLoadingView){
                        showLoadingView(false);
                    }
                    item = meeting;
                    setupShow();
                }else {
                    if (showLoadingView){
                        showErrorView(true);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterViewBase parent, View v, int positon, long pid) {
        // The adapter's item at the tapped position is cast to a member, and a null item is
        // ignored.
        OrganizationMember member = (OrganizationMember) parent.getItemAtPosition(positon);
        if (member != null){
            LinkUtils.openAccountCard(this,member.getUserId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_EDIT:
                // The meeting is reloaded only when the editor reports RESULT_OK. Every result
                // code and its data are still forwarded to this activity's caller, so that caller
                // can refresh too.
                if (resultCode == RESULT_OK){
                    loadData(false);
                }
                setResult(resultCode,data);
                break;
        }
    }
}
