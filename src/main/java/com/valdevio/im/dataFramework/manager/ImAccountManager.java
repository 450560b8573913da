/*
 * Resolves user accounts from three layers: an in-memory cache of up to 100 entries, the local
 * database, and the account web service. Anything fetched from the server is saved locally and
 * cached. It also keeps the friend list: server results are saved as accounts and mirrored into
 * MyFriends rows. Friend requests, removals and profile edits go to the web service, and some of
 * them then update sessions, request records and chat history. Lookups come in blocking, callback
 * and RxJava forms, and the Rx forms work on the io scheduler and deliver on the Android main
 * thread.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.ImAccountDal;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.AddFriendRecord;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.MyFriends;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.dataFramework.model.list.MyFriendsList;
import com.valdevio.im.dataFramework.model.queryResult.AccountResult;
import com.valdevio.im.dataFramework.model.queryResult.BackgroundResult;
import com.valdevio.im.dataFramework.model.queryResult.SettingResult;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.util.DataCacheManager;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.onLoadAccountListener;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImAccountManager extends ManagerBase<ImAccount> {

    //根据账号
    public static String ACCOUNT_SEARCHTYPE_ACCOUNT="account";

    //根据帐号 ID
    public static String ACCOUNT_SEARCHTYPE_ACCOUNTID="accountid";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ImAccountManager instance;

    private int cacheMaxCount=100;
    private String servicePath = Config.getAppServicePath();
    private ImAccountDal dal;
    /**
     * Shared account cache. Entries are added under the key id in save and under the voip value in
     * the voip lookups, so one account can sit under two keys when the two differ.
     */
    private DataCacheManager<String,ImAccount> cache = new DataCacheManager<>(cacheMaxCount);
    private ImAccountWebService webService = new ImAccountWebService();
    /**
     * Background loader bound to the same cache and the app's executor. A miss is loaded through
     * getItemFromDistAndServer, and buildEmputItem supplies null rather than an empty account.
     */
    private DataLoaderManger dataLoaderManger = new DataLoaderManger(getImApplication().getExecutorService(),cache) {
        @Override
        protected Object loadData(String key) {
            return getItemFromDistAndServer(key);
        }

        @Override
        protected Object buildEmputItem(String key) {
            return null;
        }
    };

    private ImAccountManager(Context context) {
        super(context);
    }

    /**
     * The first unsynchronized check keeps later calls cheap; the second check inside the lock
     * stops two threads from both creating an instance.
     */
    public static ImAccountManager getInstance() {
        if (instance == null) {
            synchronized (ImAccountManager.class){
                if (instance == null) {
                    instance = new ImAccountManager(AppManager.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new manager with a fresh cache;
     * references already handed out keep their old state.
     */
    public static void release(){
        if(instance!=null) {
            synchronized (ImAccountManager.class) {
                instance=null;
            }
        }
    }

    public DataLoaderManger getDataLoaderManger(){
        return dataLoaderManger;
    }

    public ImAccountWebService getWebService(){
        return webService;
    }

    @Override
    protected DalBase<ImAccount> createDal(Context context) {
        // Keeps the typed DAL so getMyList can read its fields list and query the friends view.
        dal = new ImAccountDal(context);
        return dal;
    }

    public ImAccountList getMyList() {
        // Reads the current account's friends from the View_Friends view, selecting the DAL's
        // columns plus the setting column.
        return (ImAccountList) dal.getList("View_Friends", dal.fields+",setting "," parentId =?", new String[]{getCurrentAccountId()}, 0, 0);
    }


    public ImAccount getByVoip(String voip){
        String where = " VoipAccount = ? ";
        return dal.get(where,new String[]{voip});
    }


    /**
     * Saves every account, then rebuilds the current account's MyFriends rows from the list,
     * skipping null entries, and hands them to MyFriendsManager.updateList.
     */
    public void updateMyFriends(List<ImAccount> list){
        saveList(list);
        MyFriendsList flist = new MyFriendsList();
        String currentAccount = getCurrentAccountId();
        for (ImAccount item:list){
            if(item!=null) {
                flist.add(new MyFriends(currentAccount, item.getKeyId(), item.getAddType()));
            }
        }
        MyFriendsManager.getInstance().updateList(flist);
    }

    @Override
    public boolean save(ImAccount entity) {
        return save(entity,true);
    }

    /**
     * A null entity returns false without touching anything. On success the entity is cached under
     * its key id. With sendbroad set, it also sends the contact change broadcast and, when the
     * entity is the signed-in account, pushes it to the application object.
     */
    public boolean save(ImAccount entity,boolean sendbroad) {
        boolean res = false;
        if(entity==null){
            return false;
        }
        res = super.save(entity);
        if(res) {
            cache.add(entity.getKeyId(),entity);
            if (sendbroad) {
                sendContactChangeBroadcast();
                if (getCurrentAccountId().equals(entity.getKeyId())) {
                    getImApplication().updateAccount(entity);
                }
            }
        }
        return res;
    }

    /**
     * Looks in the local database by key id first, then on the server. A server result is saved,
     * and so cached and broadcast; a null server result is rejected by save and returned as null.
     */
    public ImAccount getItemFromDistAndServer(String keyId){
        ImAccount item = get(keyId);
        if(item==null) {
            item = getWebService().getUserFromService(keyId);
            save(item);
        }
        return item;
    }


    public void init(){

    }


    public void clearCache(){
        cache.clear();
    }

    /**
     * Returns null without changes when the server yields no list; otherwise the friend rows are
     * replaced and a contact change broadcast is sent.
     */
    public ImAccountList updateContactList() {
        ImAccountList list = getFriendsFromService();
        if (list != null) {
            updateMyFriends(list);
            sendContactChangeBroadcast();
        }
        return list;
    }

    /**
     * Removes the friendship row only; this method does not delete the account record or its cache
     * entry.
     */
    public void deleteContact(String accountId){
        MyFriendsManager.getInstance().deleteByAccountId(accountId,getCurrentAccountId());
        sendContactChangeBroadcast();
    }

    //判断是否是好友
    public boolean checkFriend(String voip){
        return MyFriendsManager.getInstance().checkFriend(voip);
    }

    private void sendContactChangeBroadcast(){
        Intent intent = new Intent("com.valdevio.im.INTENT_CONTACT_CHANGE");
        BroadcastHelper.sendOrdereBroadcast(mContext, intent);
    }


    private ImAccount getAccountFromCache(String voip){
        ImAccount item = cache.get(voip);
        return item;
    }

    /**
     * Lookup chain used on cache misses: the database by voip, then the server. Found accounts are
     * cached under the voip value. When both miss, an uncached placeholder from getEmputAccount is
     * returned, so the next call asks the server again.
     */
    private ImAccount getAccountFromDiskAndService(String voip){
        ImAccount item = getByVoip(voip);
        if(item!=null){
            cache.add(voip,item);
        }else{
            item = getWebService().getUserFromService(voip);
            if(item!=null){
                save(item);
                cache.add(voip,item);
            }else{
                item = getEmputAccount(voip);
            }
        }
        return item;
    }

    /**
     * Goes straight to the server, skipping cache and database; a null result is returned as null,
     * not as a placeholder.
     */
    private ImAccount getAccountFromService(String voip){
        ImAccount item = getWebService().getUserFromService(voip);
        if(item!=null){
            save(item);
            cache.add(voip,item);
        }
        return item;
    }

    /**
     * Same chain as getAccountFromDiskAndService, but the server is asked through
     * getUserFromServiceShortTime.
     */
    private ImAccount getAccountFromDiskAndServiceShortTime(String voip){
        ImAccount item = getByVoip(voip);
        if(item!=null){
            cache.add(voip, item);
        }else{
            item = getWebService().getUserFromServiceShortTime(voip);
            if(item!=null){
                save(item);
                cache.add(voip,item);
            }else{
                item = getEmputAccount(voip);
            }
        }
        return item;
    }

    /**
     * Never uses the network: it checks the cache, then the database, then falls back to a bare
     * new ImAccount(voip). That fallback is not flagged empty, unlike getEmputAccount, and the
     * method never returns null.
     */
    public ImAccount getAccountFromDist(final String voip){
        ImAccount item = getAccountFromCache(voip);
        if(item==null){
            item = getByVoip(voip);
        }
        if(item==null){
            item= new ImAccount(voip);
        }
        return item;
    }

    /**
     * Blocking lookup that never returns null. A cache miss can lead to a server request, and a
     * full miss yields the empty placeholder.
     */
    public ImAccount getAccount(String voip){
        ImAccount item = getAccountFromCache(voip);
        if(item==null){
            item = getAccountFromDiskAndService(voip);
        }
        return item;
    }

    public ImAccount getAccountShortTime(String voip){
        ImAccount item = getAccountFromCache(voip);
        if(item==null){
            item = getAccountFromDiskAndServiceShortTime(voip);
        }
        return item;
    }

    /**
     * Non-blocking. A cache hit is returned directly and the callback is not called. On a miss,
     * the disk-and-server lookup starts on a worker thread and a placeholder flagged empty is
     * returned at once. The callback, if given, later receives the loaded account on the UI
     * thread.
     */
    public ImAccount getAccountFromCache(final String voip,final onLoadAccountListener callback){
        ImAccount item = getAccountFromCache(voip);
        if(item==null){
            getImApplication().runOnNoUiThread(new Runnable() {
                @Override
                public void run() {
                    final ImAccount item = getAccountFromDiskAndService(voip);
                    if(callback!=null){
                        getImApplication().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoad(item);
                            }
                        });
                    }

                }
            });
            item = new ImAccount(voip);
            item.setEmpty(true);
        }
        return item;
    }

    /**
     * Runs getAccount on a worker thread. onLoad is called on that worker thread, not the UI
     * thread, and it is called for cache hits too.
     */
    public void getAccount(final String voip,final onLoadAccountListener callback){
        getImApplication().runOnNoUiThread(new Runnable() {
            @Override
            public void run() {
                final ImAccount item = getAccount(voip);
                if(callback!=null){
                    callback.onLoad(item);
                }
            }
        });
    }

    /**
     * Placeholder whose key id and voip are both the looked-up value, with the empty flag on.
     */
    public ImAccount getEmputAccount(final String voip){
        ImAccount item = new ImAccount();
        item.setKeyId(voip);
        item.setVoipAccount(voip);
        item.setEmpty(true);
        return item;
    }

    /**
     * Server first. Local cleanup runs only on success: the friend row, then the session and chat
     * messages keyed by the friend id. A failed or null result is returned with local data
     * unchanged.
     */
    public ResultEx deleteFriend(String friendid){
        ResultEx result;
        result = getWebService().deleteFriendFromService(getCurrentAccountId(),friendid);
        if(result!=null && result.isSuccess()){
            deleteContact(friendid);
            //删除session
            ImSessionManager.getInstance().deleteSession(friendid);
            //删除聊天记录
            ImChatMessageManager.getInstance().deleteBySessionId(friendid);
        }
        return result;
    }

    /**
     * Sends reject for the request keyid. On success it updates accountId's session with the
     * reject tip, clears its count, and marks the request record rejected.
     */
    public ResultEx rejectAddFriend(String accountId, String keyid, String msg){
        ResultEx result;
        result = getWebService().inviteFromService(keyid, "reject", msg);
        if(result!=null && result.isSuccess()){
            String message = mContext.getString(R.string.tips_addfriend_reject);
            ImSessionManager.getInstance().updateSession(accountId,message, 2, ImSessionManager.ADDCOUNT_TYPE_CLEAR, false);
            AddFriendRecordManager.getInstance().updateStatus(keyid, AddFriendRecord.STATUS_REJECT);
        }
        return result;
    }

    public ResultEx addFriend(ImAccount account, String addType){
        String msg = mContext.getString(R.string.tips_friend_add_default_msg, account.getShowName());
        return addFriend(account.getKeyId(), msg, addType);
    }

    public ResultEx addFriend(String accountId, String msg, String addType){
        ResultEx result;
        result = getWebService().addFriendFromService(getCurrentAccountId(),accountId,msg,addType);
        if(result!=null && result.isSuccess()){
            String message = mContext.getString(R.string.tips_addfriend_send);
            ImSessionManager.getInstance().updateSession(accountId,message, ImSession.TYPE_SEND_ADDFRIEND, ImSessionManager.ADDCOUNT_TYPE_CLEAR, false);
        }
        return result;
    }

    /**
     * On success the contact list is pulled from the server first, so the new friend is stored
     * before the session and the request record are updated.
     */
    public ResultEx passAddFriend(String accountId, String keyid, String msg){
        ResultEx result;
        result = getWebService().inviteFromService(keyid,"pass",msg);
        if (result != null && result.isSuccess()) {
            updateContactList();
            String message = mContext.getString(R.string.tips_addfriend_pass);
            ImSessionManager.getInstance().updateSession(accountId, message, 0, ImSessionManager.ADDCOUNT_TYPE_CLEAR, false);
            AddFriendRecordManager.getInstance().updateStatus(keyid, AddFriendRecord.STATUS_PASS);
        }
        return result;
    }

    /**
     * Handled locally with no server call: it marks the request ignored, updates the session, and
     * always reports success.
     */
    public ResultEx ignoreAddFriend(String accountId, String keyId){
        ResultEx result = new ResultEx();
        AddFriendRecordManager.getInstance().updateStatus(keyId,AddFriendRecord.STATUS_IGNORE);
        String message = mContext.getString(R.string.tips_addfriend_ignore);
        ImSessionManager.getInstance().updateSession(accountId, message, 0, ImSessionManager.ADDCOUNT_TYPE_CLEAR, false);
        result.setSuccess(true);
        return result;
    }


    /**
     * The picture is first compressed to the head image size. If that step gives an empty path,
     * the result carries the no-memory message and no upload happens; otherwise the compressed
     * file is uploaded for the current account.
     */
    public ResultEx uploadHead(String filePath) {
        ResultEx result;
        final String newPath = ImageLoadUtils.compressPic(mContext, filePath, ImageLoadUtils.HeadImageSize, ImageLoadUtils.HeadImageSize);
        if (TextUtils.isEmpty(newPath)) {
            result = new ResultEx();
            result.setMsg(mContext.getString(R.string.media_no_memory));
        } else {
            result = getWebService().uploadHeadToService(getCurrentAccountId(), new File(newPath));
        }
        return result;
    }

    /**
     * Emits the local friend list if there is one. When updateFromService is set, it then emits
     * the result of updateContactList, which can be null. Subscribers may get zero, one or two
     * lists before completion.
     */
    public Observable<ImAccountList> getMyFriendObservable(final boolean updateFromService){
        return Observable.create(new Observable.OnSubscribe<ImAccountList>() {
            @Override
            public void call(Subscriber<? super ImAccountList> subscriber) {
                ImAccountList list = getMyList();
                if(list!=null){
                    subscriber.onNext(list);
                }
                if(updateFromService) {
                    list = updateContactList();
                    subscriber.onNext(list);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the locally known account first, which is never null because getAccountFromDist falls
     * back to a bare account. When updateFromService is set, it then emits the server copy. If the
     * server has no record, a null is emitted and then a bare ImAccount(accountId), so up to three
     * items arrive.
     */
    public Observable<ImAccount> getAccountObservable(final String accountId,final boolean updateFromService){
        return Observable.create(new Observable.OnSubscribe<ImAccount>() {
            @Override
            public void call(Subscriber<? super ImAccount> subscriber) {
                ImAccount item = getAccountFromDist(accountId);
                if(item!=null){
                    subscriber.onNext(item);
                    if (updateFromService) {
                        item = getAccountFromService(accountId);
                        subscriber.onNext(item);
                    }
                }else{
                    item = getAccountFromService((accountId));
                    subscriber.onNext(item);
                }
                if(item==null) {
                    //未找到该用户
                    item = new ImAccount(accountId);
                    subscriber.onNext(item);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the server about the given account string and emits its ResultEx once; no local data
     * changes.
     */
    public Observable<ResultEx> checkAccountObservable(final String account){
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx resultEx;
                resultEx = getWebService().checkAccount(account);
                subscriber.onNext(resultEx);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This and the wrappers below pass the current account id to the matching web service call and
     * return its result without touching local storage.
     */
    public ImAccountList getFriendsFromService(){
        return getWebService().getFriendsFromService(getCurrentAccountId());
    }

    public BackgroundResult uploadBackgroundToService(File file){
        return getWebService().uploadBackgroundToService(file,getCurrentAccountId());
    }

    public ResultEx changeSignatureToService(String signature){
        return getWebService().changeSignatureToService(signature,getCurrentAccountId());
    }

    public AccountResult changeEmailToService(String email,String pwd,String code){
        return getWebService().changeEmailToService(email,pwd,code,getCurrentAccountId());
    }

    public AccountResult changeMobileToService(String mobile,String pwd,String code){
        return getWebService().changeMobileToService(mobile, pwd, code, getCurrentAccountId());
    }

    public ImAccount getCurrentAccountFromService(){
        return getWebService().getCurrentAccountFromService(getCurrentAccountId());
    }

    public SettingResult saveSettingToService(AccountSetting setting){
        return getWebService().saveSettingToService(setting,getCurrentAccountId());
    }

    public ResultEx setNameStateToServer(boolean state){
        return getWebService().setNameStateToServer(state,getCurrentAccountId());
    }
}
