/*
 * Stores and queries chat messages in the local database, scoping every record to the logged-in
 * account. Each read, count and delete filters on the session id and on a parent column equal to
 * the current account's key id. The add and save overrides stamp that same key id into the message
 * first. Work goes through the IMChatMessageDal created in createDal, and one method wraps a
 * read-flag update in an Rx Observable.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.ImApplication;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.IMChatMessageDal;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.list.IMChatMessageList;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImChatMessageManager extends ManagerBase<IMChatMessage> {

    private ImApplication imApplication;

    /**
     * Builds the shared instance on the first call from AppManager's context; later calls return
     * that same object.
     */
    public static ImChatMessageManager getInstance()
    {
        if(instance==null)
        {
            instance=new ImChatMessageManager(AppManager.getContext());
        }
        return instance;
    }
    private static ImChatMessageManager instance;

    public ImChatMessageManager(Context context) {
        super(context);
        // Kept so each query can read the current account's key id at call time, not once at
        // construction.
        imApplication=(ImApplication)context.getApplicationContext();
    }

    @Override
    protected DalBase<IMChatMessage> createDal(Context context) {
        // Keeps the DAL in a field of its concrete type, so this class can call the
        // message-specific methods that DalBase lacks.
        dal=new IMChatMessageDal(context);
        return dal;
    }

    private IMChatMessageDal dal;

    /**
     * 通过sessionid查询MessageList
     * @param sessionId
     * @return
     */
    public IMChatMessageList getListBySessionId(String sessionId){
        // Rows come back newest first, and only those whose parent is the current account are
        // returned.
        return (IMChatMessageList) dal.getList(
                "sessionId = ?  and parent = ?  order by messageDate desc ",
                new String[]{sessionId,imApplication.getCurrentAccount().getKeyId()});
    }

    /**
     * 通过sessionId 搜索聊天记录
     * @param sessionId
     * @return
     */
    public IMChatMessageList getListBySerachvalue(String sessionId,String searchvalue){
        // The search text is wrapped in percent signs for a substring match: searching "hi" binds
        // "%hi%", which also matches "this".
        return (IMChatMessageList) dal.getList(
                "sessionId = ?  and parent = ? and messageContent like ?  order by messageDate desc ",
                new String[]{sessionId,imApplication.getCurrentAccount().getKeyId(),"%"+searchvalue+"%"});
    }

    public void updateIMMessageSendStatusByMessageId(String messageId,int state){
        dal.updataSendStatus(messageId,state);
    }
    /**
     * 清除所有置顶消息
     * @param sessionId 根据SessionId 清除置顶消息
     * */
    public void clearTopMessageAll(String sessionId){
        // Clears top messages for a whole session and the current account, unlike the
        // single-message overload below.
        dal.clearTopMessage(sessionId,getCurrentAccountId());
    }

    /**
     * 清除主键为messageId的 置顶
     * @param messageId
     */
    public  void clearTopMessage(String messageId){
        dal.clearTopMessage(messageId);
    }

    public  boolean updateRead(String messageId,boolean isRead){
        return  dal.updateRead(messageId,isRead);

    }

    public Observable<Boolean> updateReadObservable(final String messageId, final boolean isRead){
        // Nothing runs until subscription; the database update then runs on the io scheduler, and
        // the subscriber gets one boolean on the Android main thread before completion.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean res = updateRead(messageId,isRead);
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 更新为sendstate
     * */
    public void updateState(String messageId,int state){ dal.updataSendStatus(messageId,state); }
    /**
     * 查询早于这个时间的聊天记录
     * @param time
     * @return
     */
    public IMChatMessageList getMessageBefore(Long time,String sessionid,int count){
        // Loads at most count messages older than time for this session and account, for paging
        // back through history.
        return dal.getMessageBefore(time,count,imApplication.getCurrentAccount().getKeyId(),sessionid);
    }

    public IMChatMessageList getTopMessageBefore(Long time,String sessionid,int count){
        return dal.getTopMessageBefore(time,count,imApplication.getCurrentAccount().getKeyId(),sessionid);
    }

    public IMChatMessage getTopMessage(String sessionid){
        // Matches only unread top-type messages, newest first, so the most recent pinned message
        // that has not been read is the one looked up.
        return  dal.get(
                "sessionId = ? and parent = ? and messageType = ? and isRead=0 order by messageDate desc ",
                new String[]{sessionid,getCurrentAccountId(), String.valueOf(IMChatMessage.TYPE_MSG_TOP_MESSAGE)}
        );
    }

    public IMChatMessageList getUnreadTopMessage(String sessionid){
        IMChatMessageList imChatMessageList=(IMChatMessageList)  dal.getList(
                "sessionId = ? and parent = ? and messageType = ? and isRead=0 order by messageDate desc ",
                new String[]{sessionid,getCurrentAccountId(), String.valueOf(IMChatMessage.TYPE_MSG_TOP_MESSAGE)}
        );

        return imChatMessageList;
    }

    public long getUnreadTopMessageCount(String sessionid){
        // Uses the same filter as getUnreadTopMessage, so the count matches the size of that list.
        return dal.count(
                "sessionId = ? and parent = ? and messageType = ? and isRead=0 order by messageDate desc ",
                new String[]{sessionid,getCurrentAccountId(), String.valueOf(IMChatMessage.TYPE_MSG_TOP_MESSAGE)}
        );
    }
    /**
     * 查询晚于这个时间的聊天记录
     * @param time
     * @return
     */
    public IMChatMessageList getMessageAfter(Long time,String sessionid,int count){
        // Loads at most count messages newer than time, the forward counterpart of
        // getMessageBefore.
        return dal.getMessageAfter(time,count,imApplication.getCurrentAccount().getKeyId(),sessionid);
    }

    public IMChatMessageList getTopMessageAfter(Long time,String sessionid,int count){
        return dal.getTopMessageAfter(time,count,imApplication.getCurrentAccount().getKeyId(),sessionid);
    }


    @Override
    public void add(IMChatMessage model) {
        // Setting parent before storing keeps the row visible to the account-scoped queries above.
        model.setParent(imApplication.getCurrentAccount().getKeyId());
        super.add(model);
    }

    @Override
    public boolean save(IMChatMessage entity) {
        entity.setParent(imApplication.getCurrentAccount().getKeyId());
        return super.save(entity);
    }
    @Override
    public void saveList(List<IMChatMessage> modelList) {
        for(IMChatMessage item:modelList) {
            // Every item is stamped with the current account before the batch is stored, so no row
            // is left without an owner.
            item.setParent(imApplication.getCurrentAccount().getKeyId());
        }
        super.saveList(modelList);
    }

    /**
     * 删除该会话的本地聊天记录
     * @param sessionId
     */
    public void deleteBySessionId(String sessionId){
        // Removes only the current account's messages for this session, leaving rows owned by
        // other accounts untouched.
        dal.delete("sessionId = ?  and parent = ? ",
                new String[]{sessionId,imApplication.getCurrentAccount().getKeyId()});
    }



}
