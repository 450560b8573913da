package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in server (see StandInServer): appservice/OrganizationService.ashx
 * (server-api.md §2.2). An organization's app messages (the articles it publishes), its chat
 * groups (the Store's groups whose OrganId is it), its whole directory, and the organization
 * types of the seed file.
 */
public class OrganizationService extends Service {
    public OrganizationService(Store store) {
        super(store);
        mode("getappmsglist", this::appMsgs);
        mode("saveappmsg", this::saveAppMsg);
        mode("getgrouplist", this::groups);
        mode("getorgtype", r -> store.table("OrgType"));
        mode("getalldepartmentandmember", this::directory);
    }

    /** The newest first. */
    private Object appMsgs(Request r) {
        Organization org = store.organization(r.get("orgId"));
        List<Organization.AppMsg> list = new ArrayList<>(org == null ? new ArrayList<Organization.AppMsg>() : org.appMsgs);
        Collections.reverse(list);
        return Reply.array(OrganizationModes.page(list, r.getInt("start", 0), r.getInt("size", 10)));
    }

    /** Upserts the message by its keyId and publishes it (Sort 0: it shows as a chat session). */
    private Object saveAppMsg(Request r) {
        Organization org = store.organization(r.get("orgId"));
        if (org == null) {
            return Reply.fail("No such organization.");
        }
        if (r.get("title").trim().isEmpty()) {
            return Reply.fail("Enter the title.");
        }
        Organization.AppMsg msg = null;
        for (Organization.AppMsg old : org.appMsgs) {
            if (old.KeyId.equals(r.get("keyId"))) {
                msg = old;
            }
        }
        if (msg == null) {
            msg = new Organization.AppMsg();
            msg.KeyId = r.has("keyId") ? r.get("keyId") : Store.newId();
            org.appMsgs.add(msg);
        }
        msg.Title = r.get("title");
        msg.Contents = r.get("content");
        msg.Cover = r.get("cover");
        msg.IssueRange = r.getInt("issueRange", 0);
        msg.userids = r.get("userids");
        msg.OrganId = org.KeyId;
        msg.Author = org.Name;
        msg.CreateDate = Store.now();
        msg.UTCTime = String.valueOf(System.currentTimeMillis());
        return Reply.ok(msg);
    }

    private Object groups(Request r) {
        List<Group> list = new ArrayList<>();
        for (Group group : store.groups.values()) {
            if (group.OrganId.equals(r.get("orgId"))) {
                list.add(group);
            }
        }
        return Reply.array(list);
    }

    /** DepartmentMemberResult; binded 1 leaves out the contacts not bound to an account. */
    private Object directory(Request r) {
        Organization org = store.organization(r.get("orgId"));
        JsonObject result = new JsonObject();
        JsonArray members = new JsonArray();
        for (Organization.Member m : org == null ? new ArrayList<Organization.Member>() : org.members) {
            if (r.getInt("binded", 0) != 1 || !m.UserId.isEmpty()) {
                members.add(Reply.json(m));
            }
        }
        result.add("DepartmentList", Reply.array(org == null ? new ArrayList<Organization.Department>() : org.departments));
        result.add("MemberList", members);
        return result;
    }
}
