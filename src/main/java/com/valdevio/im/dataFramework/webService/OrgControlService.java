/*
 * Wraps the organization control endpoints behind one shared instance. Every method starts from
 * the map returned by getBaseParame, sets "mode" to the server operation and adds its own fields,
 * then sends it to the path from Config.getOrgControlPath. Calls that read data (login info,
 * lists, role) go through post with the expected class. Calls that change state go through
 * postResult, either typed or returning a plain ResultEx. Most requests name the acting account as
 * controlUserId and the organization as orgId, but createMeeting and editMeeting send the
 * organization under lowercase orgid.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.OrgControlLoginInfo;
import com.valdevio.im.dataFramework.model.OrgUserRole;
import com.valdevio.im.dataFramework.model.list.MeetingList;
import com.valdevio.im.dataFramework.model.list.OrgDepartmentList;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;
import com.valdevio.im.dataFramework.model.queryResult.ActivityResult;
import com.valdevio.im.dataFramework.model.queryResult.MeetingResult;
import com.valdevio.im.dataFramework.model.queryResult.OrgMemberResult;
import com.valdevio.im.dataFramework.model.queryResult.OrgResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

/**
 * 组织控制中心服务数据调用类
 */
public class OrgControlService extends WebServiceBase {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile OrgControlService instance;

    /**
     * 获取该类唯一实例
     *
     * @return
     */
    public static OrgControlService getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (OrgControlService.class) {
                if (instance == null) {
                    instance = new OrgControlService();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private OrgControlService() {
        // Points the requests of this instance at the organization control path from Config.
        this.setServicePath(Config.getOrgControlPath());
    }

    /**
     * Asks for a check code (mode "getcheckcode") for the given account in the given organization
     * and parses the answer into OrgControlLoginInfo.
     */
    public OrgControlLoginInfo getLoginInfo(String orgid, String accountId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getcheckcode");
        parames.put("orgId", orgid);
        parames.put("controlUserId", accountId);
        OrgControlLoginInfo result = post(parames, OrgControlLoginInfo.class);
        return result;
    }

    /**
     * Pages through join applications. start and size are sent as decimal strings, so start 20 and
     * size 10 go out as "20" and "10"; how they select a page is decided by the server.
     */
    public OrganizationMemberList getOrgApplyList(String orgid, String accountId, int start, int size) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorgapplylist");
        parames.put("orgId", orgid);
        parames.put("controlUserId", accountId);
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));
        OrganizationMemberList result = post(parames, OrganizationMemberList.class);
        return result;
    }

    /**
     * Convenience overload that acts as the signed-in account from getCurrentAccountId and
     * otherwise forwards its arguments unchanged.
     */
    public ResultEx agreeApply(String orgid, String keyId, String job, String departmentId) {
        return agreeApply(orgid, getCurrentAccountId(), keyId, job, departmentId);
    }

    /**
     * Accepts the application identified by keyId and sends the job and department to assign. The
     * outcome comes back as a plain ResultEx.
     */
    public ResultEx agreeApply(String orgid, String accountId, String keyId, String job, String departmentId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "agreeapply");
        parames.put("orgId", orgid);
        parames.put("controlUserId", accountId);
        parames.put("keyId", keyId);
        parames.put("job", job);
        parames.put("departmentId", departmentId);
        ResultEx result = postResult(parames);
        return result;
    }

    /**
     * Rejects the application identified by keyId. Unlike agreeApply, there is no overload that
     * fills in the current account.
     */
    public ResultEx refuseApply(String orgid, String accountId, String keyId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "refuseapply");
        parames.put("orgId", orgid);
        parames.put("controlUserId", accountId);
        parames.put("keyId", keyId);
        ResultEx result = postResult(parames);
        return result;
    }


    /**
     * Creates an organization from the item's name, type, description and head. Type is converted
     * with String.valueOf, and this request carries no orgId.
     */
    public OrgResult createOrg(String accountId, ImOrganization item) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "createorg");
        parames.put("controlUserId", accountId);
        parames.put("Name", item.getName());
        parames.put("Type", String.valueOf(item.getType()));
        parames.put("Description", item.getDescription());
        parames.put("Head", item.getHead());
        OrgResult orgResult = postResult(parames, OrgResult.class);
        return orgResult;
    }

    /**
     * The organization comes from the item's parent id. departmentIds is passed through as one
     * string in whatever format the caller built, and IsOpen is converted with String.valueOf.
     */
    public ActivityResult saveActivity(String accountId, OrgActivity item, String departmentIds) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "saveactivity");
        parames.put("controlUserId", accountId);
        parames.put("orgId", item.getParentId());
        parames.put("KeyId", item.getKeyId());
        parames.put("Name", item.getName());
        parames.put("Description", item.getDescription());
        parames.put("Charge", item.getCharge());
        parames.put("StartDate", item.getStartDate());
        parames.put("EndDate", item.getEndDate());
        parames.put("Icon", item.getIcon());
        parames.put("Picture", item.getPicture());
        parames.put("Address", item.getAddress());
        parames.put("Icon", item.getIcon());
        parames.put("IsOpen", String.valueOf(item.getIsOpen()));
        parames.put("departmentIds", departmentIds);
        ActivityResult activityResult = postResult(parames, ActivityResult.class);
        return activityResult;
    }

    /**
     * Fetches the role the account holds in the organization, parsed into OrgUserRole.
     */
    public OrgUserRole getOrgRole(String accountId, String orgId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getrole");
        parames.put("controlUserId", accountId);
        parames.put("orgId", orgId);
        OrgUserRole orgUserRole = post(parames, OrgUserRole.class);
        return orgUserRole;
    }

    /**
     * Requests mode "getnoticedepartmentlist" and returns the departments as an OrgDepartmentList.
     */
    public OrgDepartmentList getNoticeList(String accountId, String orgId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getnoticedepartmentlist");
        parames.put("controlUserId", accountId);
        parames.put("orgId", orgId);
        OrgDepartmentList departmentList = post(parames, OrgDepartmentList.class);
        return departmentList;
    }

    /**
     * Looks up a single application record by keyId and parses the answer through postResult into
     * OrgMemberResult.
     */
    public OrgMemberResult getApplyRecord(String accountId, String orgId, String keyId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorgapplyrecord");
        parames.put("controlUserId", accountId);
        parames.put("orgId", orgId);
        parames.put("keyId", keyId);
        OrgMemberResult result = postResult(parames, OrgMemberResult.class);
        return result;
    }

    /**
     * Builds the request from the Meeting object alone: its creator becomes controlUserId and its
     * organization goes under the key orgid.
     */
    public MeetingResult createMeeting(Meeting meeting) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "createmeeting");
        parames.put("orgid", meeting.getOrgId());
        parames.put("controlUserId", meeting.getCreater());
        parames.put("title", meeting.getTitle());
        parames.put("address", meeting.getAddress());
        parames.put("meetingTime", meeting.getMeetingTime());
        parames.put("meetingdesc", meeting.getMeetingDesc());
        MeetingResult result = postResult(parames, MeetingResult.class);
        return result;
    }

    /**
     * Sends the same fields as createMeeting plus keyid, which names the meeting to change under
     * mode "modifymeeting".
     */
    public MeetingResult editMeeting(Meeting meeting) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "modifymeeting");
        parames.put("orgid", meeting.getOrgId());
        parames.put("controlUserId", meeting.getCreater());
        parames.put("keyid", meeting.getKeyId());
        parames.put("title", meeting.getTitle());
        parames.put("address", meeting.getAddress());
        parames.put("meetingTime", meeting.getMeetingTime());
        parames.put("meetingdesc", meeting.getMeetingDesc());
        MeetingResult result = postResult(parames, MeetingResult.class);
        return result;
    }

    /**
     * Lists the organization's meetings. This call sends the organization as orgId, not the
     * lowercase key used by create and edit.
     */
    public MeetingList getMeetingList(String accountId, String orgId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getmeetinglist");
        parames.put("orgId", orgId);
        parames.put("controlUserId", accountId);
        MeetingList resultList = post(parames, MeetingList.class);
        return resultList;
    }

    /**
     * Deletes the meeting identified by keyId, which is sent under the lowercase key keyid.
     */
    public ResultEx deleteMeeting(String accountId, String orgId, String keyId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "deletemeeting");
        parames.put("orgId", orgId);
        parames.put("controlUserId", accountId);
        parames.put("keyid", keyId);
        ResultEx result = postResult(parames);
        return result;
    }

    /**
     * Sends a meeting notice. All member ids travel as one string under memberids, so the caller
     * must join them beforehand.
     */
    public ResultEx sendMeetingMsg(String accountId, String orgId, String meetingId, String memberIds) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "sendmeetingmsg");
        parames.put("orgId", orgId);
        parames.put("controlUserId", accountId);
        parames.put("meetingid", meetingId);
        parames.put("memberids", memberIds);
        ResultEx result = postResult(parames);
        return result;
    }

    /**
     * Same shape as sendMeetingMsg, but the member string goes under members and the activity
     * under activityId.
     */
    public ResultEx sendActivityMsg(String accountId, String orgId, String activityId, String memberIds) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "sendactivitymessage");
        parames.put("orgId", orgId);
        parames.put("controlUserId", accountId);
        parames.put("activityId", activityId);
        parames.put("members", memberIds);
        ResultEx result = postResult(parames);
        return result;
    }
}
