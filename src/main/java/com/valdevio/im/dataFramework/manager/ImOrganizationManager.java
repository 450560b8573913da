/*
 * Manages organization records for the current account. Reads go through the local database and a
 * keyed memory cache, and fall back to ImOrganizationWebService when neither holds an id; server
 * results are written back to disk. Membership is mirrored into MyOrganizationManager as rows of
 * organization id and job under a parent account id, and membership changes send a "my org change"
 * broadcast. Server actions such as quitting, applying or fetching details pass the current
 * account id along, and quit also clears local membership, attention and session data on success.
 * The Rx wrappers run those calls on the IO scheduler and deliver results on the Android main
 * thread.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.IDatabaseAction;
import com.valdevio.im.dataFramework.dal.ImOrganizationDal;
import com.valdevio.im.dataFramework.model.Federation;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.MyOrganization;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.dataFramework.model.list.MyOrganizationList;
import com.valdevio.im.dataFramework.model.list.OrgTypeList;
import com.valdevio.im.dataFramework.model.queryResult.OrganizationMore;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.util.DataCacheManager;
import com.valdevio.im.dataFramework.webService.ImOrganizationWebService;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.rj.framework.structs.ResultEx;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/***
 * Im会话组管理器：群的读取与维护；缓存管理；相关业务处理
 *
 */
public class ImOrganizationManager extends ManagerBase<ImOrganization> {
    /**
     * Lazily created singleton built with the application context from AppManager; see
     * getInstance.
     */
    private static ImOrganizationManager instance;
    /**
     * Must stay declared above cache, because field initializers run in textual order and the
     * cache reads this value when it is constructed; changing it afterwards does not resize the
     * existing cache.
     */
    private int cacheMaxCount = 50;
    /**
     * Service路径
     */
    private String servicePath = Config.getAppServicePath();


    /*********************  loading control  *********************/
    private DataCacheManager<String, ImOrganization> cache = new DataCacheManager<String, ImOrganization>(cacheMaxCount);

    /**
     * The loader is given the application executor and this same cache. Its loadData hook resolves
     * a key from disk first and then from the server, and buildEmputItem supplies a placeholder.
     */
    private DataLoaderManger dataLoaderManger = new DataLoaderManger(getImApplication().getExecutorService(), cache) {
        @Override
        protected Object loadData(String key) {
            return getItemFromDistAndServer(key);
        }

        @Override
        protected Object buildEmputItem(String key) {
            // The placeholder carries only the key; unlike getOrganization, this path does not set
            // the empty-item flag.
            return new ImOrganization(key);
        }
    };


    /**
     * 获得 DataLoaderManger
     */
    public DataLoaderManger getDataLoaderManger() {
        return this.dataLoaderManger;
    }


    public static ImOrganizationManager getInstance() {
        if (instance == null) {
            instance = new ImOrganizationManager(AppManager.getContext());
        }
        return instance;
    }

    private ImOrganizationManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<ImOrganization> createDal(Context context) {
        return new ImOrganizationDal(context);
    }

    public ImOrganizationWebService getWebService() {
        return ImOrganizationWebService.getInstance();
    }


    /********************* IM群数据读写相关 ***********************************/

    /**
     * 更新账户的群组列表
     */
    public void updateList(String parentId, List<ImOrganization> list) {
        // A null list is ignored entirely, so neither the membership rows nor the memory cache
        // change.
        if (list != null) {
            // Organization rows are saved before the membership rows are built from the same list,
            // keeping only each item's key id and job.
            saveList(list);

            MyOrganizationList myOrganizationList = new MyOrganizationList();
            for (ImOrganization item : list) {
                MyOrganization s = new MyOrganization(item.getKeyId(), item.getJob());
                myOrganizationList.add(s);
            }

            // The rows go to MyOrganizationManager under parentId, and the cache is cleared
            // afterwards so getOrganizationFromDisk rereads updated records from the database.
            MyOrganizationManager.getInstance().updateList(parentId, myOrganizationList);
            cache.clear();
        }
    }


    /**
     * 保存我的群列表
     */
    public void saveMyOrganization(ImOrganizationList list) {
        // Stores the list as the current account's membership through updateList; a null list does
        // nothing.
        updateList(getCurrentAccountId(), list);
    }


    /**
     * 从我的群组列表中删除
     */
    public void deleteMyOrg(String orgId) {
        // This method leaves the organization record and the memory cache untouched. The broadcast
        // lets listeners pick up the changed membership count.
        MyOrganizationManager.getInstance().deleteByOrgId(orgId);
        sendMyOrgChangeBroadcast();
    }


    /**
     * 获取用户保存的群组列表
     */
    public ImOrganizationList getAccountOrganization(String accountId) {
        // The View_MyOrganization view is filtered on ParentId bound to the given account, so
        // unlike getMyOrganization this can read another account's stored list.
        ImOrganizationList list = (ImOrganizationList) dal.getList("View_MyOrganization", dal.getFields(), "ParentId=?", new String[]{accountId}, -1, -1);
        return list;
    }

    /**
     * 获取本地缓存的群列表
     */
    public ImOrganizationList getMyOrganization() {
        // Same query as getAccountOrganization, with the current account id bound to ParentId.
        ImOrganizationList list = (ImOrganizationList) dal.getList("View_MyOrganization", dal.getFields(), "ParentId=?", new String[]{getCurrentAccountId()}, -1, -1);
        return list;
    }


    /********************* IM群IO操作相关 ***********************************/


    /**
     * 读取群的行业字符描述
     */
    public void loadIndustryString(ImOrganizationList imOrganizationList) {
        // The empty map is handed to IndustryManager and its return value replaces it. An item
        // whose industry code has no entry gets a null industry string, because HashMap.get
        // returns null.
        HashMap<String, String> values = new HashMap<>();
        values = IndustryManager.getInstance().loadValues(values);

        for (ImOrganization item : imOrganizationList) {
            item.setIndustryString(values.get(item.getIndustry()));
        }
    }


    /**
     * 读取群的区域字符描述（当前未实现）
     */
    public void loadAreaString(ImOrganizationList imOrganizationList) {
    }


    /**
     * 更新账户的群组列表
     */
    public IDatabaseAction getUpdateUpdateMyOrganizationAction(final String parentId, final List<ImOrganization> list) {
        // Returns an action instead of writing immediately, so the caller supplies the writable
        // database and both writes below use that one handle.
        return new IDatabaseAction() {
            @Override
            public ResultEx action(SQLiteDatabase dbWirte) {
                ResultEx result = new ResultEx();

                dal.saveList(dbWirte, list);

                MyOrganizationList myOrganizationList = new MyOrganizationList();
                for (ImOrganization item : list) {
                    MyOrganization s = new MyOrganization(item.getKeyId(), item.getJob());
                    // Unlike updateList, the parent id is set on each membership row here before
                    // the rows are passed on.
                    s.setParentId(parentId);
                    myOrganizationList.add(s);
                }

                // The ParentId condition binds the same parentId that was stamped on each row
                // above.
                MyOrganizationManager.getInstance().getDal().deleteAndAddList(dbWirte, myOrganizationList, "ParentId=?", new String[]{parentId});

                // Success is set unconditionally. An exception thrown by either DAL call is not
                // caught here and propagates out of action to the caller.
                result.setSuccess(true);
                return result;
            }
        };

    }


    /**
     * 从本地或服务器获取群的信息
     *
     * @param keyId 群账号
     */
    public ImOrganization getItemFromDistAndServer(String keyId) {
        // Lookup through the base manager first; only a miss queries the service, whose result is
        // then saved. This path does not read or fill the memory cache.
        ImOrganization organization = get(keyId);
        if (organization == null) {
            organization = getWebService().getOrgFromService(keyId);
            save(organization);
        }
        return organization;
    }


    /**
     * 检查当前账号是否是输入群成员
     *
     * @param orgId 群id
     * @return 返回当前账号是否是输入群成员
     */
    public boolean checkMyOrganization(String orgId) {
        return MyOrganizationManager.getInstance().checkMyOrganization(orgId);
    }


    /**
     * 获取群信息,
     * 优先到硬盘中读取
     *
     * @param id 群id
     * @return 返回指定id的群信息
     */
    public ImOrganization getOrganizationFromDisk(String id) {
        // Memory cache first, then the local database, and a database hit is cached under its own
        // key id; the server is never contacted. For an id stored only on disk, the first call
        // reads the database and the next is served from the cache.
        ImOrganization item = cache.get(id);
        if (item == null) {
            item = get(id);
            if (item != null) {
                cache.add(item.getKeyId(), item);
            }
        }
        return item;
    }

    /**
     * 获取群信息,
     * 优先到硬盘中读取，然后从服务读取，会保存到硬盘中。
     *
     * @param id 群id
     * @return 返回指定id的群信息
     */
    public ImOrganization getOrganization(String id) {
        // Falls back to the full service fetch only when both the cache and the disk miss.
        ImOrganization item = getOrganizationFromDisk(id);
        if (item == null) {
            item = getWebService().getOrgFromService(id);
            if (item != null) {
                // A server result is cached under the requested id and added to disk.
                cache.add(id, item);
                add(item);
            }
            // When the server also returns nothing, the result is a new organization with only the
            // id and the empty-item flag set, so this method never returns null.
            if (item == null) {
                item = new ImOrganization(id);
                item.setEmptyItem(true);
            }
        }

        return item;
    }

    /**
     * 获得群数据，
     * 内存缓存中合返回缓存，获得网络获取浅层数据，用于显示
     *
     * @param orgId 群账号
     */
    public ImOrganization getOrganizationShortTime(String orgId) {

        // Same disk-then-server order as getOrganization, but it uses the short-time service call,
        // which returns a list.
        ImOrganization organization = getOrganizationFromDisk(orgId);
        if (organization == null) {

            ImOrganizationList list = getWebService().getOrgFromServiceShortTime(orgId);
            // Only the first element of the list is used, and it is cached under the requested
            // orgId rather than under the item's own key.
            if (list != null && list.size() > 0) {
                organization = list.get(0);
                cache.add(orgId, organization);
                add(organization);
            }
            // A null or empty service list yields the flagged placeholder, so callers such as the
            // session manager never receive null.
            if (organization == null) {
                organization = new ImOrganization(orgId);
                organization.setEmptyItem(true);
            }

        }

        return organization;
    }


    /********************* IM群Service操作相关 ***********************************/


    /**
     * 更新我的群列表
     */
    public ImOrganizationList updateMyOrganization() {
        // The cache is cleared before saving, and updateList clears it again after writing.
        ImOrganizationList list = getWebService().getMyOrganizationFromService(getCurrentAccountId());
        if (list != null) {
            cache.clear();
            saveMyOrganization(list);
        }
        // The broadcast is sent even when the fetch returned null, and that null is returned to
        // the caller unchanged.
        sendMyOrgChangeBroadcast();
        return list;
    }


    /********************* IM广播相关 ***********************************/

    /**
     * 发送我的群组变化广播，群组数量变化
     */
    private void sendMyOrgChangeBroadcast() {
        // Carries no extras; receivers must reread the membership themselves.
        Intent intent = new Intent("com.valdevio.im.INTENT_MYORG_CHANGE");
        BroadcastHelper.sendOrdereBroadcast(mContext, intent);
    }


    /**
     * 发送我的群消息数量变化消息
     */
    private void sendMyOrgMessageCountChangeBroadcast(String id, int msgCount) {
        // Sends the organization id and message count as the org_id and org_msg_count extras.
        Intent intent = new Intent("com.valdevio.im.INTENT_MYORG_MSG_COUNT_CHANGE");
        intent.putExtra("org_id", id);
        intent.putExtra("org_msg_count", msgCount);
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    /**********************  Rx 操作 **************/


    /**
     * Action获取所有群组分类
     */
     public rx.Observable<OrgTypeList> getOrgTypeListObservable() {
        // Nothing runs until subscription, and each subscription makes a fresh service call on the
        // IO scheduler. The list is emitted on the main thread, followed by completion.
        return rx.Observable.create(new rx.Observable.OnSubscribe<OrgTypeList>() {

            @Override
            public void call(Subscriber<? super OrgTypeList> subscriber) {

                OrgTypeList result =getWebService().getOrgTypeList();

                subscriber.onNext(result);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Action退出群
     *
     * @param orgId 群id
     */
     public rx.Observable<ResultEx> quitObservable(final String orgId) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<ResultEx>() {

            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {

                // quit, including its local cleanup, runs on the IO thread.
                ResultEx result =quit(orgId);

                subscriber.onNext(result);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /******************* Service **********************/


     /**
     * Action申请加入群
     *
     * @param name         名称
     * @param company      公司
     * @param email        邮件地址
     * @param mobile       手机号码
     * @param message      留言
     * @param job          职位
     * @param orgId        群id
     */
    public ResultEx applyOrganizationToService( String name, String company, String email, String mobile, String message,String job, String orgId) {
        // The current account id is appended after the caller's arguments as the last parameter.
        return getWebService().applyOrganizationToService(name, company, email, mobile, message,job, orgId,getCurrentAccountId());

    }


    public ResultEx feedbackToService(String groupId, int type, String title, String content) {
        return getWebService().feedbackToService(groupId, type, title, content, getCurrentAccountId());
    }


    /**
     * 获得推荐群组列表
     *
     * @param showCount 显示条数
     * @return 返回群组列表
     */
    public ImOrganizationList getRecommendOrgFromServer(int showCount) {
        return getWebService().getRecommendOrgFromServer(this.getCurrentAccountId(), showCount);
    }

    /**
     * 获得群组详细信息
     *
     * @param orgId          群id
     * @param underListSize  下级群数量
     * @param federationsize 关联的群数量
     * @return 返回群组详细信息的对象
     */
    public OrganizationMore getOrgMore(String orgId, int underListSize, int federationsize) {
        // The current account id is passed first, ahead of orgId and the two size limits.
        return getWebService().getOrgMore( getCurrentAccountId(), orgId, underListSize, federationsize);
    }

    /**
     * 获取群的Federation配置
     *
     * @param orgId 群id
     * @return 返回联系配置
     */
    public Federation getFederationConfigFromServer(String orgId) {
        return getWebService().getFederationConfigFromServer(orgId, this.getCurrentAccountId());
    }


    /**
     * 退出群
     */
    public ResultEx quit(String organizationId) {
        ResultEx result = getWebService().quit(organizationId, getCurrentAccountId());
        // Local cleanup runs only when the server reports success.
        // Membership, attention records and the chat session keyed by the organization id are all
        // removed.
        if (result != null && result.isSuccess()) {
            this.deleteMyOrg(organizationId);
            AttentionManager.getInstance().deleteByRelationId(organizationId);
            ImSessionManager.getInstance().deleteByAccountId(organizationId);
        }
        // A null result from the service is returned to the caller as is, and no local cleanup
        // runs.
        return result;
    }


    /**
     * Organization 数据加载完成后的回调
     */
    public interface OnOrganizationListener {
        void onOrganizationLoad(ImOrganization organization);
    }
}
