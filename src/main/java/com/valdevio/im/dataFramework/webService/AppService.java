/*
 * Singleton client that loads and saves the current user's settings and fetches information items
 * from the app service path. getInstance lazily creates the single instance using double-checked
 * locking. Every request map starts from getBaseParame, is tagged with a mode, and is sent through
 * the inherited post or postResult helpers.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.SettingItem;
import com.valdevio.im.dataFramework.model.list.InformationList;
import com.valdevio.im.dataFramework.model.list.SettingItemList;
import com.valdevio.im.dataFramework.model.queryResult.InformationResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

public class AppService extends WebServiceBase{
    /**
     * volatile is required so the unlocked read in getInstance never sees a partially constructed
     * instance.
     */
    private static volatile AppService instance;

    public static AppService getInstance()
    {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from building two instances.
        if(instance==null)
        {
            synchronized (AppService.class)
            {
                if(instance==null)
                    instance=new AppService();
            }
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private AppService()
    {
        setServicePath(Config.getAppServicePath());
    }

    public SettingItemList loadSettingFromService()
    {
        Map<String, String> map = getBaseParame();
        map.put("mode","loadsetting");
        map.put("accountId",getCurrentAccountId());

        return post(map,SettingItemList.class);
    }

    public ResultEx saveSettingToService(SettingItem item)
    {
        Map<String, String> parame =getBaseParame();
        parame.put("mode", "savesetting");
        parame.put("targetId",item.getTargerId());
        parame.put("parentId",item.getParentId());
        parame.put("settingType",String.valueOf(item.getSettingType()));
        // The setting value is sent unchanged, while settingType is converted to text.
        parame.put("setting",item.getSetting());

        return postResult(parame);
    }

    public InformationResult getNewInformationFromServer(long lastTime,long modifyTime)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getnewinformation");
        parames.put("userId",getCurrentAccountId());
        // Both timestamps are sent as the decimal text of the long values.
        parames.put("lastTime",String.valueOf(lastTime));
        parames.put("modifyTime",String.valueOf(modifyTime));
        InformationResult result= postResult(parames,InformationResult.class);
        return  result;

    }

    public InformationList getInformationListFromServer(String keyId,int start,int size)
    {
        InformationList information;
        // type is 1 only when keyId is non-null and non-empty. For example, keyId "k" sends type
        // "1", and a null keyId sends "0". keyId is put as orgId in either case.
        int type=0;
        if(keyId!=null && !keyId.isEmpty())
            type =1;

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getinformation");
        parames.put("userId",getCurrentAccountId());
        parames.put("type",String.valueOf(type));
        parames.put("orgId",keyId);
        parames.put("start",String.valueOf(start));
        parames.put("size",String.valueOf(size));

        information = post(parames,InformationList.class);

        return  information;
    }


}
