/*
 * Builds request parameter maps for fetching and saving app messages and sends them through the
 * inherited post helpers. Each map starts from getBaseParame and is told apart by its "mode"
 * entry. The before/after wrappers only fix the type value and delegate to the org query or the
 * account query. Those two queries differ in mode and in which account id they send. The list and
 * save calls pass the org path from Config instead of relying on the service path set in the
 * constructor.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.list.AppMsgList;
import com.valdevio.im.dataFramework.model.queryResult.AppMsgResult;
import com.valdevio.im.dataFramework.util.Config;

import java.util.Map;

public class AppMsgService extends WebServiceBase{
    /**
     * Sent verbatim as the "type" request parameter by the before wrappers, with TYPE_AFTER used
     * by the after wrappers.
     */
    public static final String TYPE_BEFORE = "before";
    public static final String TYPE_AFTER = "after";
    public AppMsgService()
    {
        // Each new instance gets the app service path as the default target for the two-argument
        // post and postResult calls.
        setServicePath(Config.getAppServicePath());
    }

    /**
     * 获取app消息列表
     * @param orgId
     * @param time
     * @param start
     * @param size
     * @return
     */
    public AppMsgList getOrgMsgBeforeFromService(String orgId,String time,int start,int size)
    {
        // Example: ("o1", t, 0, 20) posts mode getorganappmsg with start "0", size "20" and type
        // "before".
        return getOrgMsgFromService(orgId,time,start,size,TYPE_BEFORE);
    }

    /**
     * 获取app消息列表
     * @param orgId
     * @param time
     * @param start
     * @param size
     * @return
     */
    public AppMsgList getOrgMsgAfterFromService(String orgId,String time,int start,int size)
    {
        return getOrgMsgFromService(orgId,time,start,size,TYPE_AFTER);
    }

    /**
     * 获取app消息列表
     * @param orgId
     * @param time
     * @param start
     * @param size
     * @return
     */
    public AppMsgList getOrgMsgFromService(String orgId,String time,int start,int size,String type)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorganappmsg");
        parames.put("organId", orgId);
        // The account id comes from the base class rather than from an argument, so the org query
        // is tied to the current account as well as to organId.
        parames.put("accountId", getCurrentAccountId());
        parames.put("datetime", time);
        parames.put("start",String.valueOf(start));
        parames.put("size",String.valueOf(size));
        parames.put("type",type);

        return post(parames, AppMsgList.class);
    }

    /**
     * The first argument is sent as accountId.
     */
    public AppMsgList getAccountMsgBeforeFromService(String accountId,String time,int start,int size)
    {
        return getAccountMsgFromService(accountId,time,start,size,TYPE_BEFORE);
    }

    public AppMsgList getAccountMsgAfterFromService(String accountId,String time,int start,int size)
    {
        return getAccountMsgFromService(accountId,time,start,size,TYPE_AFTER);
    }

    /**
     * 获取app消息列表
     * @param accountid
     * @param time
     * @param start
     * @param size
     * @return
     */
    public AppMsgList getAccountMsgFromService(String accountid,String time,int start,int size,String type)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getuserappmsg");
        // Unlike the org query, the account id here is the caller's argument, not
        // getCurrentAccountId().
        parames.put("accountId", accountid);
        parames.put("datetime", time);
        parames.put("start",String.valueOf(start));
        parames.put("size",String.valueOf(size));
        parames.put("type",type);

        return post(parames, AppMsgList.class);
    }



    public AppMsgList getAppmsglist(String orgId,int startindex,int size)
    {
        // The org path is passed explicitly, overriding the constructor's path for this call only.
        // The organisation key here is "orgId", not "organId" as in the org message query.
        String url= Config.getOrgPath();
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getappmsglist");
        parames.put("orgId", orgId);
        parames.put("start", String.valueOf(startindex));
        parames.put("size", String.valueOf(size));
        AppMsgList result=post(url,parames,AppMsgList.class);
        return result;
    }

    public AppMsgResult saveAppmsg(AppMsg item)
    {
        String url= Config.getOrgPath();
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "saveappmsg");
        parames.put("keyId", item.getKeyId());
        parames.put("content", item.getContents());
        parames.put("title", item.getTitle());
        parames.put("cover", item.getCover());
        parames.put("orgId", item.getOrganId());
        // issueRange is turned into text with String.valueOf before sending.
        parames.put("issueRange", String.valueOf(item.getIssueRange()));
        parames.put("userids", item.getUserids());
        // Goes through postResult with an explicit url and a null third argument, and the reply is
        // parsed as AppMsgResult.
        AppMsgResult result=postResult(url,parames,null,AppMsgResult.class);
        return result;
    }
}
