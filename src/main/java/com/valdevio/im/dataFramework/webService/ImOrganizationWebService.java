/*
 * Builds one request per organization action and hands it to the post helpers inherited from
 * WebServiceBase. Each method starts from the map returned by getBaseParame, sets a mode key
 * naming the server action, adds its own arguments as strings, then returns either a model parsed
 * by post or the ResultEx from postResult. One instance is shared through getInstance, and its
 * service path is set from Config when that instance is built. Three lookups instead pass the
 * Config.getOrgPath address to the three-argument post. Numbers are sent as decimal text and flags
 * as "1" or "0", so every parameter reaches the server as a string.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.DepartmentMemberResult;
import com.valdevio.im.dataFramework.model.Federation;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.model.list.ImGroupList;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.dataFramework.model.list.OrgSubServiceList;
import com.valdevio.im.dataFramework.model.list.OrgTypeList;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;
import com.valdevio.im.dataFramework.model.queryResult.DepartmentResult;
import com.valdevio.im.dataFramework.model.queryResult.OrganizationMore;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.exception.NetWorkException;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

public class ImOrganizationWebService extends WebServiceBase {
    /**
     * Volatile so that a thread which sees a non-null reference in the unlocked check of
     * getInstance also sees a fully constructed object; without it, double-checked locking can
     * publish a half-built instance.
     */
    private static volatile ImOrganizationWebService instance;

    public static ImOrganizationWebService getInstance() {
        // The outer check avoids taking the lock once the instance exists; the inner check, made
        // under the class lock, stops two threads that both saw null from each building an
        // instance.
        if (instance == null) {
            synchronized (ImOrganizationWebService.class) {
                if (instance == null) {
                    instance = new ImOrganizationWebService();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance, and every caller shares the service path
     * set here from Config.getAppServicePath.
     */
    private ImOrganizationWebService() {
        this.setServicePath(Config.getAppServicePath());
    }

    public ImOrganizationList getOrgListFromService(String orgids) {
        ImOrganizationList result = new ImOrganizationList();

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorgan");
        // orgids is sent unchanged under the key ids, so any joining of several ids has to be done
        // by the caller.
        parames.put("ids", orgids);

        // The empty list created above is replaced here, so the caller receives exactly what post
        // returns.
        result = post(parames, ImOrganizationList.class);
        return result;
    }

    public ImOrganization getOrgFromService(String orgid) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorgan");
        parames.put("ids", orgid);

        ImOrganizationList result = post(parames, ImOrganizationList.class);
        // Sends the same getorgan request as getOrgListFromService but for one id. It returns the
        // first element, or null when the reply is null or an empty list, so callers must check
        // for null.
        if (result != null && !result.isEmpty()) return result.get(0);
        return null;
    }

    /**
     * Sends the same getorgan request as getOrgFromService but returns the whole parsed list,
     * without picking an element or checking for null.
     */
    public ImOrganizationList getOrgFromServiceShortTime(String orgid) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorgan");
        parames.put("ids", orgid);

        return post(parames, ImOrganizationList.class);
    }

    /**
     * The only method in this class that declares NetWorkException, so callers must catch or
     * rethrow it.
     */
    public ImOrganizationList searchFromService(String keyword, int start, int size) throws NetWorkException {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorganbyname");
        parames.put("keyword", keyword);

        parames.put("start", String.valueOf(start));
        // start and size go out as text; for example, start 20 and size 10 become "20" and "10".
        parames.put("size", String.valueOf(size));

        return post(parames, ImOrganizationList.class);
    }

    public ImOrganizationList getMyOrganizationFromService(String accountId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getmyorg");
        parames.put("accountId", accountId);

        return post(parames, ImOrganizationList.class);
    }

    public ResultEx applyOrganizationToService(String name, String company,String email, String mobile, String message, String job, String orgId, String accountId) {
        Map<String, String> parames = getBaseParame();
        // The eight arguments go under capitalized keys such as Name and OrganizationID, and the
        // account id is sent as UserId. The answer comes back as a ResultEx rather than a parsed
        // model.
        parames.put("mode", "applyorg");
        parames.put("Name", name);
        parames.put("Company", company);
        parames.put("Email", email);
        parames.put("Mobile", mobile);
        parames.put("Message", message);
        parames.put("Job", job);
        parames.put("OrganizationID", orgId);
        parames.put("UserId", accountId);

        return postResult(parames);
    }

    public DepartmentResult getDepartmentMemberFromService(String orgId, String departmentId) {
        Map<String, String> parames = getBaseParame();
        // Uses mode getorganmember2 with organId and departmentId and parses the reply as
        // DepartmentResult, the same type that searchDepartmentMemberFromService returns.
        parames.put("mode", "getorganmember2");
        parames.put("organId", orgId);
        parames.put("departmentId", departmentId);

        DepartmentResult result = post(parames, DepartmentResult.class);
        return result;
    }

    public DepartmentResult searchDepartmentMemberFromService(String orgId, String keyword) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "searchorgdepartandmember");
        parames.put("organId", orgId);
        // The keyword is sent unchanged, together with the organization id, under the action
        // searchorgdepartandmember.
        parames.put("keyword", keyword);

        DepartmentResult result = post(parames, DepartmentResult.class);
        return result;
    }

    public ResultEx feedbackToService(String targetId, int type, String title, String content, String accountId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "addfeedback");
        parames.put("UserId", accountId);
        parames.put("TargetId",targetId);
        // type is sent as decimal text, and the title goes under the key Ttile, spelled exactly as
        // it is sent.
        parames.put("Type",String.valueOf(type));
        parames.put("Ttile",title);
        parames.put("Contents", content);

        return postResult(parames);
    }

    public ImOrganizationList getRecommendOrgFromServer(String accountId, int size) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getpushorg");
        parames.put("UserId", accountId);
        // size is sent as text with the account id under UserId for the getpushorg action.
        parames.put("size", String.valueOf(size));

        return post(parames, ImOrganizationList.class);
    }

    public OrganizationMore getOrgMore(String accountId,String orgId,int underListSize,int federationsize){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorgmore");
        parames.put("orgId",orgId);
        parames.put("userId", accountId);
        parames.put("underlistsize", String.valueOf(underListSize));
        // Both sizes go out as text under underlistsize and federationsize in a single getorgmore
        // request, and the reply is parsed as OrganizationMore. getOrgUnderList and
        // getOrgFederationList send start and size instead of a single size.
        parames.put("federationsize", String.valueOf(federationsize));

        return post(parames, OrganizationMore.class);
    }

    public ImOrganizationList getOrgUnderList(String orgId,int start,int size){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorgunderlist");
        parames.put("orgId",orgId);
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));
        return post(parames, ImOrganizationList.class);
    }

    public ImOrganizationList getOrgFederationList(String orgId,int start,int size){
        Map<String, String> parames = getBaseParame();
        // The mode value getorgfederationList has mixed case and is sent exactly as written.
        parames.put("mode", "getorgfederationList");
        parames.put("orgId",orgId);
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));
        return post(parames, ImOrganizationList.class);
    }

    public OrgSubServiceList getSubServiceListFromServer(String orgId){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorgsubservice");
        parames.put("orgId",orgId);
        return post(parames, OrgSubServiceList.class);
    }

    public Federation getFederationConfigFromServer(String orgId,String accountId){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getfederationconfig");
        parames.put("orgId",orgId);
        parames.put("userId",accountId);
        // After parsing, the requested orgId is copied into organizationB so the returned
        // Federation carries the id it was fetched for. A null reply skips this step and is
        // returned as null.
        Federation federation = post(parames, Federation.class);
        if(federation!=null){
            federation.setOrganizationB(orgId);
        }
        return federation;
    }

    public ResultEx quit(String orgId,String accountId){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "quitorg");
        parames.put("orgId",orgId);
        parames.put("userId",accountId);
        // Both ids are required by the quitorg action. The reply is the ResultEx from postResult.
        return postResult(parames);
    }

    public ImGroupList getGroupList(String orgId){
        // Sent to the address from Config.getOrgPath through the three-argument post, not to the
        // path set in the constructor.
        String url = Config.getOrgPath();
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getgrouplist");
        parames.put("orgId",orgId);
        return post(url, parames, ImGroupList.class);
    }

    public ResultEx checkReocrdStatusToServer(String keyId){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "checkorgrelation");
        // The record id goes under KeyId, with a capital K, for the checkorgrelation action.
        parames.put("KeyId", keyId);
        return postResult(parames);
    }

    public ResultEx setOrgrelationToServer(String keyId,boolean isPass){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "setorgrelation");
        parames.put("KeyId", keyId);
        // isPass is encoded as "1" for true and "0" for false.
        parames.put("IsPass",isPass?"1":"0");
        return postResult(parames);
    }

    public ResultEx passOrgrelationToServer(String keyId,String contact,String code){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "passorgrelation");
        parames.put("KeyId", keyId);
        // The keys mix case: KeyId and Code are capitalized, while contact is lowercase.
        parames.put("contact",contact);
        parames.put("Code",code);
        return postResult(parames);
    }

    public OrganizationMemberList getOrgMemberListFromService(String orgid){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorganmember");
        // The organization id goes under organId for the getorganmember action, and the reply is
        // parsed as OrganizationMemberList.
        parames.put("organId", orgid);

        OrganizationMemberList result = post(parames, OrganizationMemberList.class);
        return result;
    }

    public OrgTypeList getOrgTypeList() {

        // Like getGroupList, this request goes to the Config.getOrgPath address and takes no
        // argument beyond the mode.
        String url = Config.getOrgPath();
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorgtype");

        return post(url, parames, OrgTypeList.class);
    }

    // 邀请好友加入单位成为员工
    public ResultEx invitationToOrg(String orgId, String accountId, String invitationIds) {

        String url = Config.getOrgPath();
        Map<String, String> parames = getBaseParame();
        // The keys orgid, senderid and userids are lowercase here, and invitationIds is passed
        // through as one string.
        parames.put("mode", "invitefriendsorg");
        parames.put("orgid", orgId);
        parames.put("senderid", accountId);
        parames.put("userids", invitationIds);

        return postResult(parames);
    }

    // 乙方同意加入单位
    public ResultEx agreeOrgInviation(String orgId, String accountId) {
        Map<String, String> parames = getBaseParame();
        // Identical to rejectOrgInviation except for the mode value, so the server tells
        // acceptance from refusal only by mode.
        parames.put("mode", "passfriendorginvite");
        parames.put("orgid", orgId);
        parames.put("userid", accountId);

        return postResult(parames);
    }

    // 乙方不同意加入单位
    public ResultEx rejectOrgInviation(String orgId, String accountId) {
        Map<String, String> parames = getBaseParame();
        // Same orgid and userid keys as the accept call, with mode rejectfriendorginvite.
        parames.put("mode", "rejectfriendorginvite");
        parames.put("orgid", orgId);
        parames.put("userid", accountId);

        return postResult(parames);
    }

    //根据KeyId 获取会议
    public Meeting getMeeting(String keyId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getmeeting");
        // The key here is lowercase keyId, unlike the KeyId used by the organization-relation
        // calls above.
        parames.put("keyId", keyId);

        return post(parames, Meeting.class);
    }

    // 同意会议邀请
    public ResultEx agreeMeeting(String meetingId, String accountId) {
        Map<String, String> parames = getBaseParame();
        // Accepting uses mode applymeeting, with capitalized MeetingId and UserId keys.
        parames.put("mode", "applymeeting");
        parames.put("MeetingId", meetingId);
        parames.put("UserId", accountId);

        return postResult(parames);
    }

    //获得单位下部门成员列表
    public DepartmentMemberResult getDepartmentAndMember(String orgId, boolean binded) {

        // Posted to the Config.getOrgPath address, like the other org-path lookups.
        String url = Config.getOrgPath();
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getalldepartmentandmember");
        parames.put("orgId", orgId);
        // binded is sent as "1" for true and "0" for false.
        parames.put("binded", binded?"1" : "0");

        return post(url, parames, DepartmentMemberResult.class);
    }

    //获得会议参会人员
    public OrganizationMemberList getMeetingMemberList(String meetingId,int start,int size){
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getmeetingmemberlist");
        parames.put("meetingId", meetingId);
        parames.put("start",String.valueOf(start));
        // Pages the attendee list with start and size sent as text, and parses the reply as
        // OrganizationMemberList.
        parames.put("size", String.valueOf(size));

        return post(parames, OrganizationMemberList.class);
    }

}
