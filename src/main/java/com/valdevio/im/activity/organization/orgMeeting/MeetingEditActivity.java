/*
 * Form for creating a new meeting or editing an existing one, followed by sending a meeting
 * message to chosen organization members. Without a meeting extra it builds a blank Meeting for
 * the given org, created by the current account; all edits collect in a clone, newItem. The finish
 * button runs save, which validates the fields, then creates or edits the meeting on an io thread
 * and records the returned item as a RESULT_OK result. A new meeting goes straight to member
 * selection after saving; an existing one reaches it from the top-bar button. The selected member
 * ids are joined and sent, and the screen then finishes.
 */
package com.valdevio.im.activity.organization.orgMeeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.activity.organization.OrgDepartmentMemberSelectActivity;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.model.OrganizationMember;
import com.valdevio.im.dataFramework.model.queryResult.MeetingResult;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.dialog.DateTimePickerFragment;
import com.valdevio.im.util.DateUtils;
import com.valdevio.im.widget.lineWidget.InputLineView;
import com.valdevio.im.widget.lineWidget.SelectLineView;
import com.valdevio.im.widget.topBar.TopBarBtnItem;
import com.rj.framework.structs.ResultEx;

import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MeetingEditActivity extends ImActivityWidthTopBase implements View.OnClickListener {

    /**
     * PARAME_ITEM carries the meeting in both directions: it is read in onCreate and written back
     * in the result intent after a save.
     */
    public static final String PARAME_ITEM = "item";
    public static final String PARAME_ORGID = "orgId";

    /**
     * Request code for the member picker; onActivityResult matches on it.
     */
    private static final int RESULT_CODE_MEMBER_SELECT = 10002;

    /**
     * oldItem is the incoming meeting or a blank one. newItem is its clone, which collects the
     * form values and is later replaced by the item the server returns. isNew chooses between
     * create and edit and decides what happens after saving.
     */
    private Meeting oldItem = null;
    private Meeting newItem = null;
    private boolean isNew = false;
    private InputLineView ilv_name;
    private SelectLineView ilv_time;
    private InputLineView ilv_address;
    private TextView tv_desc;
    private View btn_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_meeting_edit);
        tb_bopbar.setTitle(R.string.title_activity_meeting_create);

        oldItem = (Meeting) getIntent().getSerializableExtra(PARAME_ITEM);
        if (oldItem == null){
            isNew = true;
            oldItem = new Meeting();
            // An empty keyId marks a meeting that has not yet been saved on the server.
            oldItem.setKeyId("");
            String orgId = getIntent().getStringExtra(PARAME_ORGID);
            oldItem.setOrgId(orgId);
            oldItem.setCreater(getImApplication().getCurrentAccountId());
        }
        // The form works on a clone, so changes to newItem leave oldItem untouched.
        newItem = oldItem.clone();

        ilv_name = (InputLineView)findViewById(R.id.ilv_meeting_name);
        ilv_time = (SelectLineView)findViewById(R.id.ilv_meeting_time);
        ilv_address = (InputLineView)findViewById(R.id.ilv_meeting_address);
        tv_desc = (TextView)findViewById(R.id.tv_meeting_desc);
        btn_finish = findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);

        ilv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerFragment dateTimePicker = new DateTimePickerFragment();
                // The picker opens on whatever the time field shows now, and the chosen string is
                // written back into the field; save stores that string as the meeting time.
                dateTimePicker.setSelectValue(ilv_time.getText());
                dateTimePicker.setOnSelectListener(new DateTimePickerFragment.OnSelectListener() {
                    @Override
                    public void onSelect(Date date, String dateString) {
                        ilv_time.setText(dateString);
                    }
                });
                dateTimePicker.show(getFragmentManager(),"dateTimePicker");
            }
        });

        ilv_name.setText(newItem.getTitle());
        ilv_address.setText(newItem.getAddress());
        ilv_time.setText(DateUtils.getDataStringCutSecond(newItem.getMeetingTime()));
        tv_desc.setText(newItem.getMeetingDesc());

        // Only an already saved meeting gets the send-message button; a new meeting reaches member
        // selection only after its first successful save.
        if (!isNew){
            tb_bopbar.addRightBtn(new TopBarBtnItem(0, getString(R.string.btn_send_message)));
        }
    }

    @Override
    public void onTopbarBtnClick(int key) {
        selectMember();
    }

    /**
     * Checks name, time, address and description in that order, each after trimming. The first
     * blank one shows its own toast and stops the check, so only one message appears at a time.
     */
    private boolean checkDate(){
        if (TextUtils.isEmpty(ilv_name.getText().trim())){
            showToast(R.string.tips_meeting_name_empty);
            return false;
        }

        if (TextUtils.isEmpty(ilv_time.getText().trim())){
            showToast(R.string.tips_meeting_time_empty);
            return false;
        }

        if (TextUtils.isEmpty(ilv_address.getText().trim())){
            showToast(R.string.tips_meeting_address_empty);
            return false;
        }

        if (TextUtils.isEmpty(tv_desc.getText().toString().trim())){
            showToast(R.string.tips_meeting_desc_empty);
            return false;
        }
        return true;
    }

    private void save(){
        if (!checkDate()){
            return;
        }
        showProgress(true);
        newItem.setTitle(ilv_name.getText().trim());
        // The time is stored untrimmed, exactly as the picker wrote it.
        newItem.setMeetingTime(ilv_time.getText());
        newItem.setAddress(ilv_address.getText().trim());
        newItem.setMeetingDesc(tv_desc.getText().toString().trim());

        Observable.create(new Observable.OnSubscribe<MeetingResult>() {
            @Override
            public void call(Subscriber<? super MeetingResult> subscriber) {
                MeetingResult meetingResult;
                // isNew selects the create call for a blank meeting and the edit call for an
                // existing one.
                if (isNew){
                    meetingResult = OrgControlService.getInstance().createMeeting(newItem);
                }else {
                    meetingResult = OrgControlService.getInstance().editMeeting(newItem);
                }
                subscriber.onNext(meetingResult);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MeetingResult>() {
                    @Override
                    public void call(MeetingResult resultEx) {
                        showProgress(false);
                        if (checkResult(resultEx)){
                            // The server's returned item replaces newItem; sendMessage later reads
                            // the orgId and keyId from it. RESULT_OK is set right away, so the
                            // caller reloads even if the user leaves during member selection.
                            newItem = resultEx.getItem();
                            Intent intent = new Intent();
                            intent.putExtra(PARAME_ITEM,newItem);
                            setResult(RESULT_OK,intent);

                            if (isNew){
                                selectMember();
                            }else {
                                showToast(R.string.tips_save_success);
                            }
                        }
                    }
                });
    }

    /**
     * accountIds is a comma-joined list of member keyIds. The screen finishes after the send call
     * whether or not the send succeeded.
     */
    private void sendMessage(final String accountIds){
        showProgress(true);
        Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx resultEx = OrgControlService.getInstance().sendMeetingMsg(
                        getImApplication().getCurrentAccountId(),newItem.getOrgId(),newItem.getKeyId(),accountIds
                );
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
                        if (checkResultErrorToast(resultEx,true)){
                            showToast(R.string.send_succeed);
                        }
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        save();
    }

    private void selectMember(){
        Intent intent = new Intent(this, OrgDepartmentMemberSelectActivity.class);
        intent.putExtra("orgId",newItem.getOrgId());
        startActivityForResult(intent, RESULT_CODE_MEMBER_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case RESULT_CODE_MEMBER_SELECT:
                if(resultCode == RESULT_OK && data != null){
                    List<OrganizationMember> members = (List<OrganizationMember>) data.getSerializableExtra("selectlist");
                    if (members != null){
                        StringBuilder ids = new StringBuilder();
                        StringBuffer names = new StringBuffer();
                        // Each keyId is followed by a comma, and the trailing comma is then
                        // removed; for example, members with keyIds "a" and "b" give "a,b".
                        for (OrganizationMember member : members){
                            ids.append(member.getKeyId()).append(",");
                            names.append(member.getName()).append(",");
                        }
                        if (ids.length() > 0){
                            ids.deleteCharAt(ids.length() - 1);
                        }
                        if (names.length() > 0){
                            names.deleteCharAt(names.length() - 1);
                        }
                        String memberIds = ids.toString();

                        // If nobody was picked, a new meeting finishes with the save toast, while
                        // an existing meeting keeps the form open.
                        if (TextUtils.isEmpty(memberIds)){
                            if (isNew){
                                showToast(R.string.tips_save_success);
                                finish();
                            }
                        }else {
                            sendMessage(memberIds);
                        }
                    }
                }else {
                    // A cancelled or empty picker result shows the save toast and closes the form
                    // for both new and existing meetings.
                    showToast(R.string.tips_save_success);
                    finish();
                }
                break;
        }
    }
}
