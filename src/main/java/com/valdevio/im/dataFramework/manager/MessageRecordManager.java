/*
 * Stores message records per account: saving stamps each record with the current account, paged
 * reads return only that account's records newest first, and status changes can be announced with
 * an ordered broadcast.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.MessageRecordDal;
import com.valdevio.im.dataFramework.model.MessageRecord;
import com.valdevio.im.util.BroadcastHelper;

import java.util.List;

public class MessageRecordManager extends ManagerBase<MessageRecord> {

    private static MessageRecordManager instance;

    public static MessageRecordManager getInstance()
    {
        if (instance == null)
        {
            instance = new MessageRecordManager(AppManager.getContext());
        }
        return instance;
    }

    private MessageRecordManager(Context context){
        super(context);
    }

    /**
     * Set in createDal during the base constructor; it has no initializer, which keeps that
     * assignment.
     */
    private MessageRecordDal dal;

    @Override
    protected DalBase<MessageRecord> createDal(Context context) {
        dal = new MessageRecordDal(context);
        return dal;
    }

    @Override
    public List<MessageRecord> getList(int start, int count) {
        return dal.getList("Parent=? order by RecordTime desc",new String[]{getCurrentAccountId()},start,count);
    }

    /**
     * The broadcast is sent only when the stored update reported success and sendBroad is true.
     */
    public boolean updateStatus(String keyId, int status, boolean sendBroad){
        boolean res = dal.updateStatus(keyId, status);
        if (res && sendBroad){
            sendChangeBroadcast(keyId, status);
        }
        return res;
    }

    @Override
    public boolean save(MessageRecord entity) {
        // A null entity is not saved and yields false.
        boolean save = false;
        if (entity != null){
            entity.setParent(getCurrentAccountId());
            save =  super.save(entity);
        }
        return save;
    }

    /**
     * Receivers read the key from KEY_MESSAGERECORD_KEYID and the new status from
     * KEY_MESSAGERECORD_STATE.
     */
    private void sendChangeBroadcast(String keyId, int state){
        Intent intent = new Intent("com.valdevio.im.INTENT_MESSAGERECORD_STATE_CHANGE");
        intent.putExtra("KEY_MESSAGERECORD_KEYID", keyId);
        intent.putExtra("KEY_MESSAGERECORD_STATE", state);
        BroadcastHelper.sendOrdereBroadcast(mContext, intent);
    }

}
