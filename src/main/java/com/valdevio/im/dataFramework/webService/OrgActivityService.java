/*
 * Exposes the activity server's actions, such as listing, sign-up, dynamics, comments, payments
 * and donations, as one method each. Each method fills the base parameter map with a mode and its
 * arguments and posts it to the path from Config.getOrgActivityPath. Most calls add the caller's
 * identity from getCurrentAccountId; signIn is the only one that takes the account id as an
 * argument. Replies are parsed either by post into list or model classes, or by postResult into
 * ResultEx or a typed result.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.ActivityDynamics;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.ActivityDynamicsList;
import com.valdevio.im.dataFramework.model.list.CommentList;
import com.valdevio.im.dataFramework.model.list.DonationList;
import com.valdevio.im.dataFramework.model.list.OrgActivityList;
import com.valdevio.im.dataFramework.model.list.OrgActivityMemberList;
import com.valdevio.im.dataFramework.model.list.PayList;
import com.valdevio.im.dataFramework.model.queryResult.CommentResult;
import com.valdevio.im.dataFramework.model.queryResult.DynamicsResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

public class OrgActivityService extends WebServiceBase {

    /**
     * Public, so each instance sets its own service path from Config.getOrgActivityPath when it is
     * built.
     */
    public OrgActivityService() {
        setServicePath(Config.getOrgActivityPath());
    }

    // 根据单位Id获取单位活动
    public OrgActivityList getOrgActivityListFromService(String orgId, int start, int size) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getactivitylist");
        parames.put("orgId", orgId);
        // The current account is sent along with orgId, and start and size go out as decimal text.
        parames.put("userId", getCurrentAccountId());
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));

        return post(parames, OrgActivityList.class);
    }

    // 根据活动 Id获取单位活动
    public OrgActivity getOrgActivityFromService(String activityId) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getactivity");
        parames.put("activityId", activityId);
        parames.put("userId", getCurrentAccountId());

        return post(parames, OrgActivity.class);
    }

    // 报名
    public ResultEx signUpToService(String activityId, String issueIds) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "signup");
        parames.put("activityId", activityId);
        parames.put("userId", getCurrentAccountId());
        // issueIds is passed through as one string, so any joining of several ids is up to the
        // caller.
        parames.put("issueIds", issueIds);

        return postResult(parames);
    }

    // 取消报名
    public ResultEx cancelSignUpToService(String activityId) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "cancelsignup");
        parames.put("activityId", activityId);
        parames.put("userId", getCurrentAccountId());

        return postResult(parames);
    }

    // 设置活动问题
    public ResultEx setIssueToService(String activityId, String issueIds) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "setissue");
        parames.put("activityId", activityId);
        // This request sends the account under the lowercase key userid, not the userId used by
        // the neighbouring calls.
        parames.put("userid", getCurrentAccountId());
        parames.put("issueIds", issueIds);

        return postResult(parames);
    }

    // 获得成员列表
    public OrgActivityMemberList getMemberFromService(String activityId) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getsignupmember");
        // No account id is sent, so the member list depends only on activityId.
        parames.put("activityId", activityId);

        return post(parames, OrgActivityMemberList.class);
    }

    //查询发现界面的活动列表
    public OrgActivityList getDiscoveryOrgActivityListFromService(int start, int size) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getdiscoveryactivity");
        parames.put("userId", getCurrentAccountId());
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));

        return post(parames, OrgActivityList.class);
    }

    public OrgActivityList getDiscoveryOrgActivityListFromService(String searchValue){

        Map<String, String> parames = getBaseParame();
        // This overload filters by searchValue with mode getdiscoveryactivity4 and sends no paging
        // values, unlike the start and size overload above.
        parames.put("mode", "getdiscoveryactivity4");
        parames.put("userId", getCurrentAccountId());
        parames.put("searchValue", searchValue);

        return post(parames,OrgActivityList.class);
    }

    // 获得首页活动内容
    public OrgActivityList getHomeOrgActivityListFromService() {
        Map<String, String> parames = getBaseParame();
        // Takes no paging arguments and sends only the account id with mode getdiscoveryactivity3.
        parames.put("mode", "getdiscoveryactivity3");
        parames.put("userId", getCurrentAccountId());

        return post(parames, OrgActivityList.class);
    }

    // 查询我的活动列表
    public OrgActivityList getMyOrgActivityListFromService(int start, int size) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getmyactivitylist");
        parames.put("userId", getCurrentAccountId());
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));

        return post(parames, OrgActivityList.class);
    }

    // 活动动态添加
    public DynamicsResult addDynamicsToService(ActivityDynamics item) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "addactivitydynamics");
        // Reads activityId, content and link from item, so a null item throws a
        // NullPointerException here. The reply is parsed by post as DynamicsResult.
        parames.put("activityId", item.getActivityId());
        parames.put("content", item.getContent());
        parames.put("link", item.getLink());
        parames.put("userId", getCurrentAccountId());

        return post(parames, DynamicsResult.class);
    }

    // 查询活动动态
    public ActivityDynamicsList getDynamicsFromService(String activityId, int start, int size) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getactivitydynamicslist");
        parames.put("activityId", activityId);
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));

        return post(parames, ActivityDynamicsList.class);
    }

    // 查询活动动态
    public ActivityDynamicsList getDynamicsFromService(String activityId, String time, int size) {

        Map<String, String> parames = getBaseParame();
        // This overload pages by a time value instead of start, using mode
        // getactivitydynamicslist2. time is sent unchanged, so its format is whatever the caller
        // supplies.
        parames.put("mode", "getactivitydynamicslist2");
        parames.put("activityId", activityId);
        parames.put("time", time);
        parames.put("size", String.valueOf(size));

        return post(parames, ActivityDynamicsList.class);
    }

    // 活动支付
    public ResultEx activityPayToService(String activityId, double pay, String remark) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "activitypay");
        // The activity id goes under parentId.
        parames.put("parentId", activityId);
        parames.put("userId", getCurrentAccountId());
        // pay is rendered by String.valueOf(double), so 12.5 is sent as "12.5" and 10 as "10.0".
        parames.put("pay", String.valueOf(pay));
        parames.put("remark", remark);

        return postResult(parames);
    }

    // 新增活动打赏
    public ResultEx addDonationToService(String activityId, double pay, String remark) {

        Map<String, String> parames = getBaseParame();
        // Sends the same parentId, userId, pay and remark keys as activityPayToService and differs
        // only in mode adddonation.
        parames.put("mode", "adddonation");
        parames.put("parentId", activityId);
        parames.put("userId", getCurrentAccountId());
        parames.put("pay", String.valueOf(pay));
        parames.put("remark", remark);

        return postResult(parames);
    }

    // 获取服务打赏列表
    public DonationList getDonationListFromService(String activityId, int start, int size) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getdonationlist");
        // Donations are looked up by parentId and paged with start and size.
        parames.put("parentId", activityId);
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));

        return post(parames, DonationList.class);
    }

    // 我的活动支付列表
    public PayList getMyPayListFromService(int start, int size) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getmypaylist");
        parames.put("userId", getCurrentAccountId());
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));

        return post(parames, PayList.class);
    }

    //删除评论
    public ResultEx deleteCommentToServer(String commentId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "deletecomment");
        // The comment id is sent under keyId, and no account id is added.
        parames.put("keyId", commentId);

        return postResult(parames);
    }

    //活动签到
    public ResultEx signIn(String activityId, String accoundId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "activitysignin");
        // The account id comes from the argument here rather than from getCurrentAccountId.
        parames.put("userId", accoundId);
        parames.put("activityId", activityId);

        return postResult(parames);
    }

    //获得活动动态评论
    public CommentList getCommentFromService(String parentId, int start, int size) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getcommentlist");
        // parentId names the item whose comments are listed, paged by start and size.
        parames.put("parentId", parentId);
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));

        return post(parames, CommentList.class);
    }

    //为活动动态添加评论
    public CommentResult addCommentToService(String parentId, String content) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "addcomment");
        parames.put("parentId", parentId);
        parames.put("content", content);
        parames.put("userId", getCurrentAccountId());

        // The typed postResult overload parses the reply as CommentResult.
        return postResult(parames, CommentResult.class);
    }

    //删除活动动态
    public ResultEx DeleteActivityDyanmicsToService(String keyId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "deleteactivitydynamics");
        // Deletion sends only the keyId, with no account id.
        parames.put("keyId", keyId);

        return postResult(parames);
    }

    //活动审核
    public ResultEx checkActivity(String keyId){

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "checkactivity");
        // Only the keyId is sent for the checkactivity action, and the reply is a ResultEx.
        parames.put("keyId", keyId);

        return postResult(parames);
    }

}
