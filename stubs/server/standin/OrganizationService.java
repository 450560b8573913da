package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server (see StandInServer): appservice/OrganizationService.ashx.
 * An organization's app messages (the articles it publishes, AppMsgModes), its chat
 * groups (the Store's groups whose OrganId is it), its whole directory, and the organization
 * types of the seed file.
 */
public class OrganizationService extends Service {
    public OrganizationService(Store store) {
        super(store);
        AppMsgModes.registerPublishing(this);
        mode("getgrouplist", this::groups);
        mode("getorgtype", r -> store.table("OrgType"));
        mode("getalldepartmentandmember", this::directory);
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
