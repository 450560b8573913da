package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server (see StandInServer): appservice/OrganizationControlService.ashx,
 * an organization's admin console. Every mode names the acting account
 * (controlUserId), and a mode on an organization needs one of the rights it holds there
 * (admin; the creator holds them all). An application that was handled already is refused with
 * errorCode 20000, which the app knows. The activities and meetings it saves are the Store's; the
 * members it tells of them get an activity or meeting notice through the IM relay.
 */
public class OrganizationControlService extends Service {
    public OrganizationControlService(Store store) {
        super(store);
        mode("createorg", this::create);
        mode("getorgapplyrecord", r -> application(r, null));
        mode("agreeapply", r -> application(r, "1"));
        mode("refuseapply", r -> application(r, "2"));
        mode("getrole", this::role);
        mode("getcheckcode", this::loginCode);
        mode("getorgapplylist", this::applications);
        mode("saveactivity", this::saveActivity);
        mode("getnoticedepartmentlist", r -> admin(r, "activitymanager") == null ? null : Reply.array(admin(r, "activitymanager").departments));
        mode("sendactivitymessage", this::activityMessage);
        mode("createmeeting", r -> saveMeeting(r, true));
        mode("modifymeeting", r -> saveMeeting(r, false));
        mode("sendmeetingmsg", this::meetingMessage);
        mode("getmeetinglist", this::meetings);
        mode("deletemeeting", r -> meeting(r) == null || store.meetings.remove(meeting(r).KeyId) == null
                ? Reply.fail("No such meeting.") : Reply.ok());
    }

    /** The organization of orgId when controlUserId holds that right there, else null. */
    protected Organization admin(Request r, String right) {
        Organization org = store.organization(r.get("orgId"));
        return org != null && org.hasRight(r.get("controlUserId"), right) ? org : null;
    }

    /** The creator becomes its owner; Head is the picture uploadimage handed out. */
    private Object create(Request r) {
        Account owner = store.account(r.get("controlUserId"));
        if (owner == null) {
            return Reply.fail("Unknown account.");
        }
        if (r.get("Name").trim().isEmpty()) {
            return Reply.fail("Enter the organization's name.");
        }
        Organization org = store.newOrganization(owner, r.get("Name").trim());
        org.Type = r.getInt("Type", 0);
        org.Description = r.get("Description");
        org.Head = r.get("Head");
        org.Head150 = org.Head;
        org.Head360 = org.Head;
        for (Attachment a : store.attachments.values()) {
            if (a.FileUrl.equals(org.Head)) {
                org.Head150 = a.file150;
            }
        }
        return Reply.ok(org);
    }

    /**
     * An application (keyId) that is waiting: shown (status null), agreed ("1": the applicant
     * becomes a member with the job and department given) or refused ("2"); the applicant is told
     * (orgApplyPass, orgApplyReject).
     */
    private Object application(Request r, String status) {
        Organization org = admin(r, "applymanager");
        if (org == null) {
            return Reply.fail("You may not handle this organization's applications.");
        }
        Organization.Member application = null;
        for (Organization.Member m : org.applications) {
            if (m.KeyId.equals(r.get("keyId"))) {
                application = m;
            }
        }
        if (application == null || !"0".equals(application.Status) || org.member(application.UserId) != null) {
            return Reply.fail(20000, "This application has been handled already.");
        }
        if (status == null) {
            return Reply.ok(application);
        }
        application.Status = status;
        if ("1".equals(status)) {
            Organization.Member m = org.addMember(store.account(application.UserId), r.get("job"), r.get("departmentId"));
            m.Company = application.Company;
            m.CompanyPosition = application.CompanyPosition;
            m.Mobile = application.Mobile.isEmpty() ? m.Mobile : application.Mobile;
            m.Email = application.Email.isEmpty() ? m.Email : application.Email;
        }
        store.orgNotice(application.UserId, org, "1".equals(status) ? "orgApplyPass" : "orgApplyReject",
                application.KeyId, org.Name, org.Head150, "");
        return Reply.ok();
    }

    /** The account's role in the organization (OrgUserRole), or null when it holds no right there. */
    private Object role(Request r) {
        Organization org = store.organization(r.get("orgId"));
        String rights = org == null ? null : org.rights.get(r.get("controlUserId"));
        if (rights == null) {
            return null;
        }
        boolean owner = org.OwnerUser.equals(r.get("controlUserId"));
        JsonObject role = new JsonObject();
        role.addProperty("RoleId", owner ? "owner" : "admin");
        role.addProperty("RoleName", owner ? "Owner" : "Admin");
        role.addProperty("Rights", rights);
        return role;
    }

    /**
     * A new code for the organization's web console, for the account (OrgControlLoginInfo). It is
     * kept, and printed, as the verification codes are: under organization id/account id.
     */
    private Object loginCode(Request r) {
        Organization org = admin(r, "loginweb");
        if (org == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("CheckCode", store.sendCode(org.KeyId + "/" + r.get("controlUserId"), "loginweb"));
        info.addProperty("LoginUrl", Store.BASE + "OrgControl/Login.aspx");
        return info;
    }

    /** The applications still waiting, oldest first. */
    private Object applications(Request r) {
        Organization org = admin(r, "applymanager");
        if (org == null) {
            return null;
        }
        List<Organization.Member> waiting = new ArrayList<>();
        for (Organization.Member m : org.applications) {
            if ("0".equals(m.Status) && org.member(m.UserId) == null) {
                waiting.add(m);
            }
        }
        return Reply.array(OrganizationModes.page(waiting, r.getInt("start", 0), r.getInt("size", 10)));
    }

    /** Upserts the organization's activity by KeyId ("" a new one). */
    private Object saveActivity(Request r) {
        Organization org = admin(r, "activitymanager");
        if (org == null) {
            return Reply.fail("You may not manage this organization's activities.");
        }
        if (r.get("Name").trim().isEmpty()) {
            return Reply.fail("Enter the activity's name.");
        }
        Activity a = store.activities.get(r.get("KeyId"));
        if (a == null || !a.ParentId.equals(org.KeyId)) {
            a = new Activity();
            a.KeyId = r.has("KeyId") && !store.activities.containsKey(r.get("KeyId")) ? r.get("KeyId") : Store.newId();
            a.ParentId = org.KeyId;
            a.RecordTime = Store.now();
            a.UTCTime = String.valueOf(System.currentTimeMillis());
            store.activities.put(a.KeyId, a);
        }
        a.Name = r.get("Name").trim();
        a.Description = r.get("Description");
        a.Charge = r.get("Charge");
        a.StartDate = Activity.fullDate(r.get("StartDate"));
        a.EndDate = Activity.fullDate(r.get("EndDate"));
        a.Icon = r.get("Icon");
        a.Picture = r.get("Picture");
        a.Address = r.get("Address");
        a.IsOpen = r.getInt("IsOpen", 0);
        return Reply.ok(a.json(store, r.get("controlUserId")));
    }

    /** Tells the members (comma-joined OrganizationMember KeyIds) bound to an account of the activity. */
    private Object activityMessage(Request r) {
        Organization org = admin(r, "activitymanager");
        Activity a = store.activities.get(r.get("activityId"));
        if (org == null || a == null || !a.ParentId.equals(org.KeyId)) {
            return Reply.fail("You may not manage this activity.");
        }
        for (String accountId : accounts(org, r.get("members"))) {
            a.notified.add(accountId);
            systemNotice(accountId, org, "Activity", a.KeyId, a.Name);
        }
        return Reply.ok();
    }

    /** The accounts of the members named (comma-joined OrganizationMember KeyIds); contacts with none are left out. */
    private static List<String> accounts(Organization org, String memberIds) {
        List<String> list = new ArrayList<>();
        for (Organization.Member m : org.members) {
            if (!m.UserId.isEmpty() && ("," + memberIds + ",").contains("," + m.KeyId + ",")) {
                list.add(m.UserId);
            }
        }
        return list;
    }

    /**
     * An activity or meeting notice (SystemMessage of type Activity or Meeting) from the
     * organization: type^targetId^targetName^senderId^senderName, as DefaultMessageItem reads it.
     */
    private void systemNotice(String to, Organization org, String type, String targetId, String targetName) {
        store.notice(to, org.KeyId, "SystemMessage", type, targetId, targetName, org.KeyId, org.Name);
    }

    /** The organization's meeting that keyid names, when controlUserId may manage its meetings, else null. */
    private Meeting meeting(Request r) {
        Organization org = admin(r, "messagemanager");
        Meeting m = store.meetings.get(r.get("keyid"));
        return org != null && m != null && m.OrgId.equals(org.KeyId) ? m : null;
    }

    /** createmeeting (its creator is controlUserId) or modifymeeting (keyid). */
    private Object saveMeeting(Request r, boolean create) {
        Organization org = admin(r, "messagemanager");
        Meeting m = create ? new Meeting() : meeting(r);
        if (org == null || m == null) {
            return Reply.fail("You may not manage this organization's meetings.");
        }
        if (r.get("title").trim().isEmpty() || r.get("meetingTime").trim().isEmpty()) {
            return Reply.fail("Enter the meeting's title and time.");
        }
        if (create) {
            m.KeyId = Store.newId();
            m.OrgId = org.KeyId;
            m.Creater = r.get("controlUserId");
            m.AddTime = Store.now();
            store.meetings.put(m.KeyId, m);
        }
        m.Title = r.get("title").trim();
        m.MeetingTime = Activity.fullDate(r.get("meetingTime"));
        m.Address = r.get("address");
        m.MeetingDesc = r.get("meetingdesc");
        return Reply.ok(m.json(store));
    }

    /** Invites the members (comma-joined OrganizationMember KeyIds) bound to an account, each told by a notice. */
    private Object meetingMessage(Request r) {
        Organization org = admin(r, "messagemanager");
        Meeting m = store.meetings.get(r.get("meetingid"));
        if (org == null || m == null || !m.OrgId.equals(org.KeyId)) {
            return Reply.fail("You may not manage this meeting.");
        }
        List<String> invited = accounts(org, r.get("memberids"));
        if (invited.isEmpty()) {
            return Reply.fail("Choose the members to invite.");
        }
        for (String accountId : invited) {
            m.invited.add(accountId);
            systemNotice(accountId, org, "Meeting", m.KeyId, m.Title);
        }
        return Reply.ok();
    }

    /** The organization's meetings, the newest first. */
    private Object meetings(Request r) {
        Organization org = admin(r, "messagemanager");
        if (org == null) {
            return null;
        }
        List<JsonObject> list = new ArrayList<>();
        for (Meeting m : store.meetings.values()) {
            if (m.OrgId.equals(org.KeyId)) {
                list.add(0, m.json(store));
            }
        }
        return Reply.array(list);
    }
}
