/*
 * Singleton client for shared lookups and actions: comments, votes, feedback settings, ads, and
 * reference lists such as cities, industries, professions, product types and zones. It also
 * handles version checks, hot news and verification codes. getInstance creates the one instance
 * lazily with double-checked locking, and the instance's default target is the common path. Every
 * method starts from getBaseParame, sets a mode and posts. Several methods pass an explicit path
 * from Config (friend, vcard or app service) to reach another endpoint for that one call, without
 * changing the default.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.AppVersion;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.DataVersion;
import com.valdevio.im.dataFramework.model.FeedbackSetting;
import com.valdevio.im.dataFramework.model.Votes;
import com.valdevio.im.dataFramework.model.list.ADList;
import com.valdevio.im.dataFramework.model.list.CityList;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dataFramework.model.list.CountryList;
import com.valdevio.im.dataFramework.model.list.HotNewsList;
import com.valdevio.im.dataFramework.model.list.ImAccountList;
import com.valdevio.im.dataFramework.model.list.IndustryList;
import com.valdevio.im.dataFramework.model.list.ProductTypeList;
import com.valdevio.im.dataFramework.model.list.ProfessionLabelList;
import com.valdevio.im.dataFramework.model.list.ProfessionList;
import com.valdevio.im.dataFramework.model.queryResult.CommentResult;
import com.valdevio.im.dataFramework.model.queryResult.VotesResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

public class CommonService extends WebServiceBase {
    /**
     * volatile is required so the unlocked read in getInstance never sees a partially constructed
     * instance.
     */
    private static volatile CommonService instance;

    public static CommonService getInstance()
    {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // racing threads from each creating an instance.
        if(instance==null)
        {
            synchronized (CommonService.class)
            {
                if(instance==null)
                    instance=new CommonService();
            }
        }

        return instance;
    }

    private CommonService()
    {
        setServicePath(Config.getCommonPath());
    }

    public CommentList getComment(String parentId,long utctime,int size,boolean loadSubList, boolean loadPhoto)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode","getcommentlist");
        parames.put("parentId", parentId);
        parames.put("utctime", String.valueOf(utctime));
        parames.put("size", String.valueOf(size));
        // The booleans are encoded as "1"/"0". For example, loadSubList true and loadPhoto false
        // send loadsublist=1 and loadphoto=0. utctime is sent as the decimal text of the long.
        parames.put("loadsublist",loadSubList?"1":"0");
        parames.put("loadphoto",loadPhoto?"1":"0");
        CommentList result = post(parames, CommentList.class);
        return result;
    }

    public CommentResult addComment(Comment item)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode","addcomment");
        parames.put("parentId", item.getParentId());
        parames.put("targetId", item.getTargetId());
        parames.put("userId", item.getUserId());
        parames.put("content", item.getContent());
        // Only type is converted to text; the ids and the content are sent exactly as read from
        // the Comment.
        parames.put("type",String.valueOf(item.getType()));
        CommentResult result = postResult(parames,CommentResult.class);
        return result;
    }

    public ResultEx deleteComment(String keyId)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode","deletecomment");
        parames.put("keyId",keyId);
        ResultEx result = postResult(parames,ResultEx.class);
        return result;
    }

    public ImAccountList getAttentionUserList(String relationId,int start,int size)
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getattentionuserlist");
        parames.put("relationId",relationId);
        parames.put("start",String.valueOf(start));
        parames.put("size",String.valueOf(size));

        return  post(parames, ImAccountList.class);
    }

    public VotesResult addVote(Votes entity)
    {
        // Votes go to the friend path rather than this service's common path.
        String url= Config.getFriendPath();
        Map<String, String> map = getBaseParame();
        map.put("mode","addvote");
        map.put("PostId",entity.getPostId());
        map.put("UserId", entity.getUserId());

        VotesResult resultEx = postResult(url, map, null, VotesResult.class);
        return resultEx;
    }

    /**
     * The two deleteVote overloads reach different endpoints. This one deletes by vote id at the
     * friend path with mode deletevote. The two-argument form removes a product vote at the vcard
     * path, keyed by user id and product id.
     */
    public ResultEx deleteVote(String keyId)
    {
        String url= Config.getFriendPath();
        Map<String, String> map = getBaseParame();
        map.put("mode","deletevote");
        map.put("id",keyId);

        ResultEx resultEx = postResult(url, map, null, ResultEx.class);
        return resultEx;
    }

    public ResultEx deleteVote(String accountId,String targetId)
    {
        String url= Config.getVCardPath();
        Map<String, String> map = getBaseParame();
        map.put("mode","deleteproductvote");
        map.put("userid",accountId);
        map.put("productid",targetId);

        ResultEx resultEx = postResult(url, map, null, ResultEx.class);
        return resultEx;
    }

    /**
     * Only the base parameters and the mode are sent. The reply is parsed straight into
     * FeedbackSetting through post rather than postResult.
     */
    public FeedbackSetting getFeedbackSetting()
    {
        Map<String, String> map = getBaseParame();
        map.put("mode","getfeedbacksetting");

        FeedbackSetting resultEx = post(map, FeedbackSetting.class);
        return resultEx;
    }


    /**
     * This getter and the reference-list getters that follow (cities, industries, profession
     * labels, professions, product types) share one shape. Each sends the base parameters plus a
     * mode to the common path and parses the reply into the named list type.
     */
    public ADList getAdList(){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getadlist");
        ADList adList = post(parames, ADList.class);
        return adList;
    }

    public CityList getCityFromService()
    {
        CityList cityList = new CityList();
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getcity");
        // The returned value is whatever post produces. The CityList created above is replaced by
        // it.
        cityList = post(parames, CityList.class);
        return cityList;
    }

    public IndustryList getIndustryFromService()
    {
        IndustryList industryList;
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getindustry");

        industryList = post(parames, IndustryList.class);
        return industryList;
    }

    public ProfessionLabelList getProfessionLabelListFromService()
    {
        ProfessionLabelList professionLabelList;
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getprofessionlabel");

        professionLabelList = post(parames, ProfessionLabelList.class);
        return  professionLabelList;
    }

    public ProfessionList getProfessionListFromService()
    {
        ProfessionList professionList;
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getprofession");

        professionList = post(parames, ProfessionList.class);
        return professionList;
    }

    public ProductTypeList getProductListFromService()
    {
        ProductTypeList productTypeList;
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getallproducttype");
        productTypeList = post(parames, ProductTypeList.class);

        return productTypeList;
    }

    public AppVersion checkVersion(int version)
    {
        String url = Config.getCommonPath();
        AppVersion v;
        Map<String, String> parames = getBaseParame();

        parames.put("mode", "checkversion2");
        // The client version is sent as text under mode checkversion2, and the reply is parsed as
        // AppVersion from the default common path.
        parames.put("version", String.valueOf(version));

        v = post(parames, AppVersion.class);
        return v;
    }

    /**
     * Sends nothing beyond the base set and the mode.
     */
    public DataVersion getDataVersion() {
        DataVersion v;

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getdataversion");
        v = post(parames, DataVersion.class);
        return v;
    }

    public HotNewsList getHotnews()
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode","gethotnews");

        HotNewsList hotNewsList = post(parames, HotNewsList.class);
        return hotNewsList;
    }

    public ResultEx sendCode(String account,String codetype,String type)
    {
        // Delegates to the four-argument form with zone set to an empty string, so the zone key is
        // always present in the request.
        return sendCode(account,"",codetype,type);
    }

    public ResultEx sendCode(String account,String zone,String codetype,String type)
    {
        ResultEx r = new ResultEx();
        // Code sending and checking go to the app service path, overriding this service's
        // common-path default for the call.
        String url = Config.getAppServicePath();
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "sendcode");
        parames.put("account", account);
        parames.put("zone", zone);
        parames.put("codetype", codetype);
        parames.put("type", type);

        r=postResult(url, parames, null, ResultEx.class);
        return r;
    }

    /**
     * Sends only account, codetype and the code to verify, with no zone or type, and returns a
     * plain ResultEx.
     */
    public ResultEx checkCode(String account,String codetype,String code)
    {
        ResultEx r = new ResultEx();
        String url = Config.getAppServicePath();
        Map<String, String> parames = getBaseParame();
        parames.put("mode","checkcode");
        parames.put("account", account);
        parames.put("codetype",codetype);
        parames.put("code",code);
        r=postResult(url, parames, null, ResultEx.class);
        return  r;
    }

    public CountryList getZone()
    {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getzone");
        // The zone list arrives as a CountryList from the default common path.
        CountryList zoneList = post(parames, CountryList.class);
        return zoneList;
    }
}
