/*
 * Stores organization records for the current account through an OrgzationRecordDal. Each
 * successful save, status update or delete is announced with a broadcast. Every write method has
 * an overload taking sendBroadcast, so callers can make several changes quietly and notify once;
 * the one-argument forms always broadcast on success.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.OrgzationRecordDal;
import com.valdevio.im.dataFramework.model.OrgzationRecord;
import com.valdevio.im.dataFramework.model.list.OrgzationRecordList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.ImOrganizationWebService;
import com.valdevio.im.util.BroadcastHelper;

public class OrgzationRecordManager extends ManagerBase<OrgzationRecord> {
    private static OrgzationRecordManager instance;

    public static OrgzationRecordManager getInstance() {
        if (instance == null)
            instance = new OrgzationRecordManager(AppManager.getContext());
        return instance;

    }

    private OrgzationRecordManager(Context context) {
        super(context);
        this.servicePath = Config.getAppServicePath();
    }

    @Override
    protected DalBase<OrgzationRecord> createDal(Context context) {
        return new OrgzationRecordDal(context);
    }

    public ImOrganizationWebService getWebService() {
        return ImOrganizationWebService.getInstance();
    }

    public OrgzationRecordList getMyList() {
        // The ordering clause rides inside the where string, so rows whose Parent is the current
        // account come back newest RecordTime first.
        return (OrgzationRecordList) dal.getList("Parent=? order by RecordTime desc",
                new String[]{getCurrentAccountId()});
    }

    @Override
    public boolean save(OrgzationRecord entity) {
        return save(entity, true);
    }

    public boolean save(OrgzationRecord entity, boolean sendBroadcast) {
        // Stamping Parent before delegating ties the record to the current account, which is the
        // column getMyList filters on.
        entity.setParent(getCurrentAccountId());
        boolean result = super.save(entity);
        if (sendBroadcast && result)
            sendChangeBroadcast();
        return result;
    }

    /**
     * 更新消息状态
     *
     * @param keyid
     * @param status 状态值
     */
    public void updateStatus(String keyid, int status) {
        updateStatus(keyid, status, true);
    }

    public void updateStatus(String keyid, int status, boolean sendBroadcast) {
        ContentValues values = new ContentValues();
        values.put("Status", status);
        // Only the Status column of rows whose KeyId matches is changed; the broadcast needs both
        // a true update result and the flag.
        boolean res = dal.update(values, "KeyId=?", new String[]{keyid});
        if (res && sendBroadcast)
            sendChangeBroadcast();
    }

    /**
     * 消息变化
     */
    private void sendChangeBroadcast() {
        Intent intent = new Intent("com.valdevio.im.INTENT_ORGZATIONRECORD_CHANGE");
        BroadcastHelper.sendOrdereBroadcast(mContext, intent);
    }

    public boolean deleteItem(String keyId) {
        return deleteItem(keyId, true);
    }

    public boolean deleteItem(String keyId, boolean sendBroadcast) {
        // Deletes by key id alone, without checking Parent, and broadcasts only when the delete
        // reports success and the flag is set.
        boolean res = dal.delete(keyId);
        if (res && sendBroadcast)
            sendChangeBroadcast();

        return res;
    }

}
