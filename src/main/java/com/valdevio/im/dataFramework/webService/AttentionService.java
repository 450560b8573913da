/*
 * Wraps follow-related requests: listing an account's follows, adding and cancelling a follow, and
 * listing the users attached to a relation id. Each method builds a map from getBaseParame with
 * its own mode and posts it. Each constructed object uses the app service path as its default
 * target.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.list.AttentionList;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.dataFramework.model.queryResult.AttentionResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

public class AttentionService extends WebServiceBase {
    public AttentionService()
    {
        setServicePath(Config.getAppServicePath());
    }

    public AttentionList getMyList(String accountId)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getattention");
        parames.put("accountId", accountId);
        // Posted to the constructor's app service path and parsed as AttentionList.
        AttentionList result = post(parames, AttentionList.class);
        return result;
    }

    /**
     * type is passed through unchanged. Adding returns an AttentionResult, while cancelling
     * returns a plain ResultEx.
     */
    public AttentionResult addAttention(String accountId,String relationId,String type)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "attention");
        parames.put("relationId",relationId);
        parames.put("accountId",accountId);
        parames.put("type",type);

        AttentionResult result = postResult(parames,AttentionResult.class);
        return result;
    }

    public ResultEx cancelAttention(String accountId,String relationId)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "cancelattention");
        parames.put("relationId",relationId);
        parames.put("accountId",accountId);

        ResultEx result = postResult(parames,ResultEx.class);
        return result;
    }

    public ImAccountList getAttentionUserList(String relationId,int start,int size)
    {
        Map<String, String> parames = getBaseParame();
        // This call overrides the default with the common path. CommonService.getAttentionUserList
        // sends the same mode and keys to its own default, which is also the common path.
        String url = Config.getCommonPath();
        parames.put("mode", "getattentionuserlist");
        parames.put("relationId",relationId);
        parames.put("start",String.valueOf(start));
        parames.put("size",String.valueOf(size));

        ImAccountList result = post(url,parames, ImAccountList.class);
        return result;
    }
}
