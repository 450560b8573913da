package com.valdevio.im.dataFramework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.AppMsgDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.list.AppMsgList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.AppMsgService;
import com.valdevio.im.util.BroadcastHelper;

import java.util.Collections;
import java.util.List;

public class AppMsgManager extends ManagerBase<AppMsg> {
    private static AppMsgManager instance;

    public static AppMsgManager getInstance(){
        if(instance==null){
            instance = new AppMsgManager(AppManager.getContext());
        }
        return instance;
    }

    private AppMsgManager(Context context) {
        super(context);
        servicePath = Config.getAppServicePath();
        // Each instance holds its own AppMsgService rather than a shared instance.
        webService = new AppMsgService();

    }

    //region webService
    private AppMsgService webService;
    public AppMsgService getWebService(){
        return  webService;
    }
    //endregion

    //region dal
    private AppMsgDal dal;
    /**
     * The field keeps the concrete AppMsgDal so calls like loadMessageCount are available. It has
     * no initializer, so a value assigned while the base constructor runs is not reset afterwards.
     */
    @Override
    protected DalBase<AppMsg> createDal(Context context) {
        dal = new AppMsgDal(context);
        return dal;
    }
    //endregion

    public AppMsgList GetNewList(String orgId,String accountId,String fromUTCTime){
        // Selects top-level messages (Sort = 0) newer than fromUTCTime, oldest first.
        String where = "AccountId = ? and UTCTime > ? and OrganId = ? and Sort = 0 order by UTCTime";
        String[] params = new String[] { accountId,fromUTCTime,orgId };
        List<AppMsg> list = dal.getList(where,params);
        AppMsgList result = new AppMsgList();
        if(list!=null){
            for (AppMsg msg : list) {
                // "Multi" messages get their children (sort > 0) attached before being returned.
                if(msg.getType().equals("Multi")){
                    msg.getSubList().append(getSubNews(msg.getKeyId(),accountId));
                }
                result.add(msg);
            }
        }
        return result;
    }
    /**
     * Returns children of parentId, ordered by sort and then UTCTime. Never returns null; the list
     * is empty when there are no children.
     */
    public AppMsgList getSubNews(String parentId,String accountId){
        String where = "AccountId = ? and ParentID = ? and sort > 0 order by sort,UTCTime";
        List<AppMsg> list = dal.getList(where,new String[] { accountId,parentId });
        AppMsgList subList;
        if(list!=null){
            subList = new AppMsgList();
            if (list != null) {
                for (AppMsg msg : list) {
                    subList.add(msg);
                }
            }
        }else {
            subList = new AppMsgList();
        }
        return subList;

    }


    /**
     * Pages newest-first, so offset 0 holds the most recent messages. Each page is then reversed
     * to read oldest to newest. For example, offset 0 and size 20 give the latest 20 messages in
     * ascending time.
     */
    public AppMsgList getOldList(String orgId,String accountId,int  offset,int size){
        String where = "AccountId = ? and OrganId = ? and Sort = 0 order by UTCTime desc";
        String[] params = new String[] { accountId,orgId };
        List<AppMsg> list = dal.getList(where,params,offset,size);
        AppMsgList result = new AppMsgList();
        if(list!=null){
            for (AppMsg msg : list) {
                if(msg.getType().equals("Multi")){
                    msg.getSubList().append(getSubNews(msg.getKeyId(),accountId));
                }
                result.add(msg);
            }
        }
        Collections.reverse(result);
        return result;
    }

    public void deleteEntity(String keyId,String accountid){
        String where = "Accountid = ? and KeyId = ?";
        String[] params = new String[] { accountid,keyId };
        dal.delete(where, params);
    }

    @Override
    public void add(AppMsg entity){
        // Deleting by key and account first makes add act as a replace, so a re-received message
        // is not stored twice.
        deleteEntity(entity.getKeyId(),entity.getAccountId());
        super.add(entity);
    }

    /**
     * 插入一组数据，默认将参数readed设置未false
     */
    @Override
    public void saveList(List<AppMsg> list){
        // By default, incoming messages are stored as unread.
        saveList(list,false);
    }

    /**
     * 插入一组数据.
     * @param readed 记录是否已经读取过
     */
    public void saveList(List<AppMsg> list,boolean readed){
        if (list!=null){
            String accountId = getCurrentAccountId();
            for (AppMsg msg:
                 list) {
                // Every message is assigned to the current account, whatever AccountId it arrived
                // with.
                msg.setAccountId(accountId);
                msg.setReaded(readed?1:0);
            }
        }
        // A null list still reaches dal.saveList, and the broadcast is still sent.
        dal.saveList(list);
        // The extras name no organisation here: an empty org id and a count of 0.
        sendMessageCountChangeBroadcast("",0);
    }

    public void loadMessageCount(List<ImOrganization> list){
        dal.loadMessageCount(list,getCurrentAccountId());
    }
    public AppMsg getFirstEntity(String accountId,String orgId){
        AppMsg result = null;
        String where = "OrganId = ? and AccountId = ? order by UTCTime";
        // Offset 0 and size 1 take only the earliest message. Returns null when the organisation
        // has none.
        List<AppMsg> list = dal.getList(where, new String[] { orgId,accountId }, 0, 1);
        if(list!=null && list.size()>0){
            result = list.get(0);
        }
        return result;
    }
    public AppMsg getLastEntity(String accountId,String orgId){
        AppMsg result = null;
        String where = "OrganId = ? and AccountId = ? order by UTCTime desc";
        List<AppMsg> list = dal.getList(where, new String[] { orgId,accountId }, 0, 1);
        if(list!=null && list.size()>0){
            result = list.get(0);
        }
        return result;
    }

    /**
     * Looks across all organisations of the account.
     */
    public AppMsg getLastEntity(String accountId){
        AppMsg result = null;
        String where = "AccountId = ? order by UTCTime desc";
        List<AppMsg> list = dal.getList(where, new String[] {accountId }, 0, 1);
        if(list!=null && list.size()>0){
            result = list.get(0);
        }
        return result;
    }

    public long getNewMessageCount(String orgId){
        // Counts only unread top-level messages of the current account. Children of "Multi"
        // messages are not counted.
        return dal.count("AccountId=? and OrganId=? and Readed= 0  and Sort = 0 ",new String[]{getCurrentAccountId(),orgId});
    }

    /**
     * 设置某个组织所有消息的已读状态
     */
    public void setReadeed(String orgId){
        ContentValues values = new ContentValues();
        values.put("Readed",1);
        // Marks every message of the organisation as read, whatever its AccountId. Then it
        // broadcasts a count of 0 for that organisation.
        dal.update(values,"OrganId=?",new String[]{orgId});
        sendMessageCountChangeBroadcast(orgId, 0);
    }

    private void sendMessageCountChangeBroadcast(String orgId,int messageCount){
        Intent intent = new Intent("com.valdevio.im.INTENT_MYORG_MSG_COUNT_CHANGE");
        intent.putExtra("org_id",orgId);
        intent.putExtra("org_msg_count",messageCount);
        BroadcastHelper.sendBroadcast(mContext,intent);
    }
}
