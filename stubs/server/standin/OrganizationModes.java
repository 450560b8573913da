package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in server (see StandInServer): the organization modes of userservice.ashx,
 * registered by UserService, and getinformation (the news of an
 * organization or of the system). Organizations are the Store's; a viewer is a member when an
 * Organization.Member is bound to the account. The organization notices go through the IM relay:
 * an application to the admins who handle them (orgApplyJoin), an invitation or a relation check
 * to the account concerned (RelationCheck, see Organization.ask).
 */
class OrganizationModes {
    private final Store store;

    OrganizationModes(Service service, Store store) {
        this.store = store;
        service.mode("getorgan", this::byIds);
        service.mode("getorganbyname", this::search);
        service.mode("getmyorg", r -> mine(store, r.get("accountId")));
        service.mode("getpushorg", this::recommended);
        service.mode("getorgmore", this::more);
        service.mode("getorgunderlist", r -> Reply.array(page(under(r.get("orgId")), r.getInt("start", 0), r.getInt("size", 10))));
        service.mode("getorgfederationList", r -> Reply.array(page(allies(store.organization(r.get("orgId"))),
                r.getInt("start", 0), r.getInt("size", 10))));
        service.mode("getorgsubservice", this::services);
        service.mode("getfederationconfig", r -> federationConfig(store.organization(r.get("orgId")), r.get("userId")));
        service.mode("getorganmember2", r -> directory(r.get("organId"), r.get("departmentId"), null));
        service.mode("searchorgdepartandmember", r -> directory(r.get("organId"), null, r.get("keyword").trim().toLowerCase(Locale.ROOT)));
        service.mode("applyorg", this::apply);
        service.mode("quitorg", this::quit);
        service.mode("addfeedback", this::feedback);
        service.mode("invitefriendsorg", this::invite);
        service.mode("passfriendorginvite", r -> answerInvitation(r, true));
        service.mode("rejectfriendorginvite", r -> answerInvitation(r, false));
        service.mode("checkorgrelation", r -> relation(r.get("KeyId")) != null && relation(r.get("KeyId")).status == 0
                ? Reply.ok() : Reply.fail("This request is no longer valid."));
        service.mode("passorgrelation", this::passRelation);
        service.mode("getinformation", this::information);
    }

    private Object byIds(Request r) {
        List<Organization> list = new ArrayList<>();
        for (String id : r.get("ids").split(",")) {
            Organization org = store.organization(id.trim());
            if (org != null) {
                list.add(org);
            }
        }
        return Reply.array(list);
    }

    /** By name or short name (any case); an empty keyword lists them all. */
    private Object search(Request r) {
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<Organization> found = new ArrayList<>();
        for (Organization org : store.organizations.values()) {
            if (contains(org.Name, keyword) || contains(org.ShortName, keyword)) {
                found.add(org);
            }
        }
        return Reply.array(page(found, r.getInt("start", 0), r.getInt("size", 10)));
    }

    /** The account's organizations, each with its job there (also on the account's card). */
    static JsonArray mine(Store store, String accountId) {
        JsonArray list = new JsonArray();
        for (Organization org : store.organizationsOf(accountId)) {
            JsonObject item = Reply.object(org);
            item.addProperty("Job", org.member(accountId).Job);
            list.add(item);
        }
        return list;
    }

    /** Organizations the account is not a member of, the newest first. */
    private Object recommended(Request r) {
        List<Organization> list = new ArrayList<>();
        for (Organization org : store.organizations.values()) {
            if (org.member(r.get("UserId")) == null) {
                list.add(0, org);
            }
        }
        return Reply.array(page(list, 0, r.getInt("size", 3)));
    }

    /** The home page: the organization, its lists, the viewer's membership and the menu it may use. */
    private Object more(Request r) {
        Organization org = store.organization(r.get("orgId"));
        if (org == null) {
            return null;
        }
        String viewer = r.get("userId");
        List<Organization> under = under(org.KeyId);
        List<Organization> allies = allies(org);
        JsonObject more = new JsonObject();
        more.add("Organization", Reply.json(org));
        more.add("Pictures", Reply.array(store.attachments(org.KeyId)));
        more.add("UnderList", Reply.array(page(under, 0, r.getInt("underlistsize", 5))));
        more.add("HonorList", Reply.array(org.honors));
        more.add("SponsorList", Reply.array(org.sponsors));
        more.add("PositionList", Reply.array(org.positions));
        more.add("CadreList", Reply.array(org.cadres));
        more.add("FederationList", Reply.array(page(allies, 0, r.getInt("federationsize", 3))));
        more.add("FederationConfig", Reply.json(federationConfig(org, viewer)));
        more.addProperty("isMember", org.member(viewer) != null ? 1 : 0);
        List<String> menu = new ArrayList<>();
        Collections.addAll(menu, "details", "appmsg", "members", "activity", "news", "groups");
        if (!under.isEmpty()) {
            menu.add("enterprise");
        }
        if (!allies.isEmpty()) {
            menu.add("orgrelation");
        }
        if (services(org).size() > 0) {
            menu.add("orgservices");
        }
        if (!org.Website.isEmpty()) {
            menu.add("website");
        }
        if (org.rights.containsKey(viewer)) {
            menu.add("admin");
        }
        more.addProperty("menu", String.join(",", menu));
        return more;
    }

    private List<Organization> under(String orgId) {
        List<Organization> list = new ArrayList<>();
        for (Organization org : store.organizations.values()) {
            if (org.ParentId.equals(orgId)) {
                list.add(org);
            }
        }
        return list;
    }

    private List<Organization> allies(Organization org) {
        List<Organization> list = new ArrayList<>();
        for (Organization.Federation f : org == null ? new ArrayList<Organization.Federation>() : org.federations) {
            Organization ally = store.organization(f.OrganizationB);
            if (ally != null) {
                list.add(ally);
            }
        }
        return list;
    }

    /** What the organization grants to the members of an ally the viewer belongs to, or null. */
    private Organization.Federation federationConfig(Organization org, String viewer) {
        for (Organization.Federation f : org == null ? new ArrayList<Organization.Federation>() : org.federations) {
            Organization ally = store.organization(f.OrganizationB);
            if (ally != null && ally.member(viewer) != null) {
                return f;
            }
        }
        return null;
    }

    private Object services(Request r) {
        Organization org = store.organization(r.get("orgId"));
        return org == null ? new JsonArray() : services(org);
    }

    /** The organization's services, then those of the allies it shows (Federation.Service 1). */
    private JsonArray services(Organization org) {
        JsonArray list = new JsonArray();
        List<Organization> shown = new ArrayList<>();
        shown.add(org);
        for (Organization.Federation f : org.federations) {
            Organization ally = store.organization(f.OrganizationB);
            if (ally != null && f.Service == 1) {
                shown.add(ally);
            }
        }
        for (Organization owner : shown) {
            for (Organization.SubService service : owner.services) {
                JsonObject item = Reply.object(service);
                item.addProperty("OrganizationId", owner.KeyId);
                item.addProperty("OrgName", owner.Name);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * DepartmentResult: the departments and members under a department ("" the root), or, with a
     * keyword, those whose name (a member's also mobile, e-mail or job) holds it.
     */
    private Object directory(String orgId, String departmentId, String keyword) {
        Organization org = store.organization(orgId);
        JsonArray departments = new JsonArray();
        JsonArray members = new JsonArray();
        for (Organization.Department d : org == null ? new ArrayList<Organization.Department>() : org.departments) {
            if (keyword == null ? d.ParentId.equals(departmentId) : contains(d.Name, keyword)) {
                d.OrganizationId = org.KeyId;
                d.MemberCount = 0;
                for (Organization.Member m : org.members) {
                    d.MemberCount += m.DepartmentId.equals(d.KeyId) ? 1 : 0;
                }
                departments.add(Reply.json(d));
            }
        }
        for (Organization.Member m : org == null ? new ArrayList<Organization.Member>() : org.members) {
            if (keyword == null ? m.DepartmentId.equals(departmentId)
                    : contains(m.Name, keyword) || contains(m.Mobile, keyword) || contains(m.Email, keyword) || contains(m.Job, keyword)) {
                members.add(Reply.json(m));
            }
        }
        JsonObject result = new JsonObject();
        result.add("departmentList", departments);
        result.add("memberList", members);
        return result;
    }

    /** An application for the admins who handle them (applymanager), each told by orgApplyJoin. */
    private Object apply(Request r) {
        Organization org = store.organization(r.get("OrganizationID"));
        Account a = store.account(r.get("UserId"));
        if (org == null || a == null) {
            return Reply.fail("No such organization.");
        }
        if (org.member(a.KeyId) != null) {
            return Reply.fail("You are already a member of this organization.");
        }
        for (Organization.Member m : org.applications) {
            if (m.UserId.equals(a.KeyId) && "0".equals(m.Status)) {
                return Reply.fail("You have applied already; the organization has not answered yet.");
            }
        }
        Organization.Member m = new Organization.Member();
        m.KeyId = Store.newId();
        m.OrganizationID = org.KeyId;
        m.UserId = a.KeyId;
        m.Name = r.has("Name") ? r.get("Name") : a.Name;
        m.Company = r.get("Company");
        m.CompanyPosition = r.get("Job");
        m.Mobile = r.get("Mobile");
        m.Email = r.get("Email");
        m.Message = r.get("Message");
        m.HeadUrl = a.HeadUrl;
        m.icon = a.head150;
        org.applications.add(m);
        for (String admin : org.rights.keySet()) {
            if (org.hasRight(admin, "applymanager")) {
                store.orgNotice(admin, org, "orgApplyJoin", m.KeyId, m.Name, m.HeadUrl, m.KeyId);
            }
        }
        return Reply.ok();
    }

    private Object quit(Request r) {
        Organization org = store.organization(r.get("orgId"));
        Organization.Member m = org == null ? null : org.member(r.get("userId"));
        if (m == null) {
            return Reply.fail("You are not a member of this organization.");
        }
        if (org.OwnerUser.equals(m.UserId)) {
            return Reply.fail("The owner can't leave the organization.");
        }
        org.members.remove(m);
        org.rights.remove(m.UserId);
        org.MemberCnt = org.members.size();
        return Reply.ok();
    }

    /** Kept as sent (Type 0: to the organization TargetId), for the backend's web console. */
    private Object feedback(Request r) {
        if (store.account(r.get("UserId")) == null || r.get("Contents").trim().isEmpty()) {
            return Reply.fail("Write your feedback.");
        }
        if (r.getInt("Type", 1) == 0 && store.organization(r.get("TargetId")) == null) {
            return Reply.fail("No such organization.");
        }
        JsonObject item = new JsonObject();
        item.addProperty("KeyId", Store.newId());
        for (String field : new String[]{"UserId", "TargetId", "Type", "Contents"}) {
            item.addProperty(field, r.get(field));
        }
        item.addProperty("Title", r.get("Ttile"));
        item.addProperty("RecordTime", Store.now());
        store.feedback.add(item);
        return Reply.ok();
    }

    /** By one who may invite (applyuser): each account not yet a member is asked (Organization.ask). */
    private Object invite(Request r) {
        Organization org = store.organization(r.get("orgid"));
        if (org == null || !org.hasRight(r.get("senderid"), "applyuser")) {
            return Reply.fail("You may not invite people into this organization.");
        }
        for (String id : r.get("userids").split(",")) {
            Account a = store.account(id.trim());
            if (a != null && org.member(a.KeyId) == null && pending(org, a.KeyId) == null) {
                org.ask(store, a, null, a.Account);
            }
        }
        return Reply.ok();
    }

    /** The account's answer to an invitation, or to a relation check on its login name. */
    private Object answerInvitation(Request r, boolean pass) {
        Organization org = store.organization(r.get("orgid"));
        Organization.Relation relation = org == null ? null : pending(org, r.get("userid"));
        if (relation == null || pass && !relation.isMain) {
            return Reply.fail("This invitation is no longer valid.");
        }
        if (pass) {
            accept(org, relation);
        } else {
            relation.status = 2;
        }
        return Reply.ok();
    }

    /** A relation check confirmed by the code sent (sendcode, checkonly) to its contact. */
    private Object passRelation(Request r) {
        Organization.Relation relation = relation(r.get("KeyId"));
        if (relation == null || relation.status != 0) {
            return Reply.fail("This request is no longer valid.");
        }
        String contact = r.get("contact").trim();
        if (!contact.equalsIgnoreCase(relation.contact) || !store.checkCode(contact, r.get("Code"), "checkonly")) {
            return Reply.fail("Wrong verification code.");
        }
        store.useCode(contact);
        accept(store.organization(relation.OrganizationId), relation);
        return Reply.ok();
    }

    private Organization.Relation relation(String keyId) {
        for (Organization org : store.organizations.values()) {
            for (Organization.Relation relation : org.relations) {
                if (relation.KeyId.equals(keyId)) {
                    return relation;
                }
            }
        }
        return null;
    }

    private Organization.Relation pending(Organization org, String accountId) {
        for (Organization.Relation relation : org.relations) {
            if (relation.status == 0 && relation.UserId.equals(accountId)) {
                return relation;
            }
        }
        return null;
    }

    /** The account becomes a member: bound to its directory contact, or a new one. */
    private void accept(Organization org, Organization.Relation relation) {
        Account a = store.account(relation.UserId);
        relation.status = 1;
        for (Organization.Member m : org.members) {
            if (m.KeyId.equals(relation.memberId)) {
                Organization.bind(m, a);
                return;
            }
        }
        org.addMember(a, "", "");
    }

    /** The issues of the system's news (type 0) or of an organization's (type 1), newest first, each with its articles. */
    private Object information(Request r) {
        int type = r.getInt("type", 0);
        List<Information> issues = new ArrayList<>();
        for (Information item : store.information.values()) {
            if (item.ParentID.isEmpty() && item.Type == type && (type == 0 || item.OrganId.equals(r.get("orgId")))) {
                issues.add(0, item);
            }
        }
        JsonArray list = new JsonArray();
        for (Information issue : page(issues, r.getInt("start", 0), r.getInt("size", 10))) {
            List<Information> articles = new ArrayList<>();
            for (Information item : store.information.values()) {
                if (item.ParentID.equals(issue.KeyId)) {
                    articles.add(item);
                }
            }
            list.add(Reply.with(Reply.object(issue), "Items", Reply.array(articles)));
        }
        return list;
    }

    static <T> List<T> page(List<T> list, int start, int size) {
        return list.subList(Math.min(Math.max(start, 0), list.size()), Math.min(Math.max(start, 0) + Math.max(size, 0), list.size()));
    }

    private static boolean contains(String value, String lowerCaseKeyword) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerCaseKeyword);
    }
}
