/*
 * Stores friend-request records per logged-in account: saves are stamped with the current account
 * as parent, status changes update rows by KeyId, and both announce the change through a broadcast
 * so views can reload getMyList.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.AddFriendRecordDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.AddFriendRecord;
import com.valdevio.im.dataFramework.model.list.AddFriendRecordList;
import com.valdevio.im.util.BroadcastHelper;

public class AddFriendRecordManager extends ManagerBase<AddFriendRecord> {
    private static AddFriendRecordManager instance;
    public static AddFriendRecordManager getInstance(){
        if(instance == null){
            instance = new AddFriendRecordManager(AppManager.getContext());
        }
        return instance;
    }
    private AddFriendRecordManager(Context context) {
        super(context);
    }


    @Override
    protected DalBase<AddFriendRecord> createDal(Context context) {
        return new AddFriendRecordDal(context);
    }
    public AddFriendRecordList getMyList(){
        // The ordering clause is carried inside the selection string, so the current account's
        // records come back with the newest RecordTime first.
        return (AddFriendRecordList) dal.getList("Parent=? order by RecordTime desc", new String[]{getCurrentAccountId()});
    }

    @Override
    public boolean save(AddFriendRecord entity) {
        // Overwrites any parent the caller set, so the record always belongs to the current
        // account.
        entity.setParent(getCurrentAccountId() );
        boolean result = super.save(entity);
        if(result){
            sendChangeBroadcast();
        }
        return result;
    }
    public void updateStatus(String keyid, int status){
        ContentValues values = new ContentValues();
        values.put("Status",status);
        dal.update(values, "KeyId=?",new String[]{keyid});
        // The broadcast goes out whether or not any row matched keyid.
        sendChangeBroadcast();
    }
    private void sendChangeBroadcast(){
        Intent intent = new Intent("com.valdevio.im.INTENT_ADDFRIENDRECORD_CHANGE");
        BroadcastHelper.sendOrdereBroadcast(mContext, intent);
    }
}
