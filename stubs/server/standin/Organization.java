package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): an organization, shared by the organization
 * modes of userservice.ashx (OrganizationModes), OrganizationService and OrganizationControlService.
 * The public fields are the app's ImOrganization JSON (Job, the viewer's job in it, is added per
 * reply). What the organization's web console keeps (departments, directory contacts, honours,
 * sponsors, cadres, services, alliances, sub-organizations by ParentId, pictures as attachments
 * of its KeyId) is held here too, each list entry as the app's JSON of that class.
 */
public class Organization {
    /** Every right of the admin console (OrgUserRole.Rights); the creator holds them all. */
    public static final String ALL_RIGHTS = "messagemanager,activitymanager,appmsgmanager,applymanager,loginweb,applyuser";

    public String KeyId;
    public String ParentId = "";
    public String Name = "";
    public String Description = "";
    public int Type;
    public String Area = "";
    public String Head = "";
    public String Head150 = "";
    public String Head360 = "";
    public int MemberCnt;
    public String Address = "";
    public String ShortName = "";
    public String CreateTime = "";
    public int IsTrue;
    public String Website = "";
    public String AreaCode = "";
    public int Status;
    public String Industry = "";
    /** The customer-service account and telephone. */
    public String Waiter = "";
    public String WaiterTel = "";
    public int HadConstitution;
    public String OwnerUser = "";
    public String OwnerAccount = "";

    /** Members bound to an account, and directory contacts (UserId ""). */
    public final transient List<Member> members = new ArrayList<>();
    /** Join applications (applyorg): Status "0" waiting, "1" agreed, "2" refused. */
    public final transient List<Member> applications = new ArrayList<>();
    /** Invitations and relation checks, answered by the account concerned. */
    public final transient List<Relation> relations = new ArrayList<>();
    /** The admin-console rights (comma list) by account. */
    public final transient Map<String, String> rights = new LinkedHashMap<>();
    public final transient List<Department> departments = new ArrayList<>();
    public final transient List<Honor> honors = new ArrayList<>();
    public final transient List<Sponsor> sponsors = new ArrayList<>();
    public final transient List<Position> positions = new ArrayList<>();
    public final transient List<Cadre> cadres = new ArrayList<>();
    public final transient List<SubService> services = new ArrayList<>();
    /** The alliances: OrganizationA is this one, with the flags it grants to OrganizationB's members. */
    public final transient List<Federation> federations = new ArrayList<>();
    public final transient List<AppMsg> appMsgs = new ArrayList<>();

    Organization(String keyId) {
        KeyId = keyId;
    }

    /** The member bound to that account, or null. */
    public Member member(String accountId) {
        for (Member m : members) {
            if (!accountId.isEmpty() && accountId.equals(m.UserId)) {
                return m;
            }
        }
        return null;
    }

    /** A new member bound to the account (or a contact when it is null), counted in MemberCnt. */
    public Member addMember(Account account, String job, String departmentId) {
        Member m = new Member();
        m.KeyId = Store.newId();
        m.OrganizationID = KeyId;
        m.Job = job;
        m.DepartmentId = departmentId;
        m.Status = "1";
        if (account != null) {
            bind(m, account);
        }
        members.add(m);
        MemberCnt = members.size();
        return m;
    }

    /** Binds a member (a directory contact, say) to an account: it takes the account's name and head. */
    public static void bind(Member m, Account account) {
        m.UserId = account.KeyId;
        m.Name = account.Name;
        m.HeadUrl = account.HeadUrl;
        m.icon = account.head150;
        m.Mobile = m.Mobile.isEmpty() ? account.Mobile : m.Mobile;
        m.Email = m.Email.isEmpty() ? account.Email : m.Email;
    }

    /**
     * Asks the account to join (an invitation: member null) or to confirm that it is a directory
     * contact (a relation check), by the notice RelationCheck|:KeyId^FromId^FromName^FromIcon^
     * Contact^IsMobile^IsMain from the organization. The contact is the account's mobile or e-mail;
     * when it is the account's login name (IsMain 1) the app accepts with passfriendorginvite,
     * else it first checks a code sent to the contact (passorgrelation).
     */
    public Relation ask(Store store, Account account, Member member, String contact) {
        Relation relation = new Relation();
        relation.KeyId = Store.newId();
        relation.OrganizationId = KeyId;
        relation.UserId = account.KeyId;
        relation.memberId = member == null ? "" : member.KeyId;
        relation.contact = contact;
        relation.isMobile = contact.equalsIgnoreCase(account.Mobile);
        relation.isMain = contact.equalsIgnoreCase(account.Account);
        relations.add(relation);
        store.notice(account.KeyId, KeyId, "RelationCheck", relation.KeyId, KeyId, Name, Head150,
                contact, relation.isMobile ? "1" : "0", relation.isMain ? "1" : "0");
        return relation;
    }

    /**
     * What the web console does when it adds a contact to the directory: an account whose mobile
     * or e-mail is that contact is asked to confirm the relation (ask).
     */
    public Member addContact(Store store, String name, String contact, String departmentId, String job) {
        synchronized (store) {
            Member m = addMember(null, job, departmentId);
            m.Name = name;
            Account account = store.findLogin(contact);
            if (contact.contains("@")) {
                m.Email = contact;
            } else {
                m.Mobile = contact;
            }
            if (account != null && member(account.KeyId) == null) {
                ask(store, account, m, contact);
            }
            return m;
        }
    }

    public boolean hasRight(String accountId, String right) {
        String held = rights.get(accountId);
        return held != null && ("," + held + ",").contains("," + right + ",");
    }

    /** The app's OrganizationMember JSON: a membership, a directory contact or an application. */
    public static class Member {
        public String KeyId;
        public String Name = "";
        public String Job = "";
        public String Company = "";
        public String icon = "";
        public String Mobile = "";
        public String Email = "";
        public String OrganizationID = "";
        public String UserId = "";
        public String Status = "0";
        public String DepartmentId = "";
        public String HeadUrl = "";
        public String Message = "";
        public int Sort;
        public String Role = "";
        public String CompanyPosition = "";
    }

    /** An invitation (invitefriendsorg) or a relation check of a directory contact (memberId). */
    public static class Relation {
        public String KeyId;
        public String OrganizationId;
        public String UserId;
        /** The directory contact to bind, or "" for an invitation (a new member). */
        public String memberId = "";
        public String contact = "";
        public boolean isMobile;
        /** The contact is the account's login name, so no code is asked. */
        public boolean isMain;
        /** 0 waiting, 1 accepted, 2 declined. */
        public int status;
    }

    /** The app's OrgDepartment JSON (MemberCount is counted per reply). */
    public static class Department {
        public String KeyId = Store.newId();
        public String Name = "";
        public String ParentId = "";
        public String OrganizationId = "";
        public String Sort = "";
        public String Remark = "";
        public String Icon = "";
        public int MemberCount;
    }

    public static class Honor {
        public String KeyId = Store.newId();
        public String Title = "";
        public String OrganizationId = "";
        public String Contents = "";
        public String ImageUrl = "";
        public int Sort;
    }

    public static class Sponsor {
        public String KeyId = Store.newId();
        public String OrganizationId = "";
        public int Sort;
        public String ImageUrl = "";
        public String Name = "";
        public String WebSite = "";
    }

    /** A cadre position; Layer groups positions into rows. */
    public static class Position {
        public int Layer;
        public String KeyId = Store.newId();
        public String Name = "";
        public int Sort;
        public String Remark = "";
        public String OrganizationId = "";
    }

    /** A cadre; Position is the KeyId of its Position. */
    public static class Cadre {
        public String KeyId = Store.newId();
        public String Position = "";
        public String Picture = "";
        public String Name = "";
        public String Description = "";
        public String Link = "";
        public String Title = "";
        public String OrganizationId = "";
        public String PositionName = "";
        public int Sort;
        public String Icon = "";
        public String UserId = "";
    }

    /** A service: TargetType 0 a person (account), 1 an organization, 2 a service product. */
    public static class SubService {
        public String KeyId = Store.newId();
        public String OrganizationId = "";
        public String TargetId = "";
        public int TargetType;
        public int Sort;
        public String Type = "";
        public String Name = "";
        public String Icon = "";
        public String TypeName = "";
        public String OrgName = "";
        public String WaiterTel = "";
    }

    /** The app's Federation JSON; the flags are 1 (on) or 0. */
    public static class Federation {
        public String OrganizationA = "";
        public String OrganizationB = "";
        public int Interaction;
        public int Service;
        public int Contact;
        public int Sort;
        public int State = 1;
    }

    /** The app's AppMsg JSON: an article the organization publishes. */
    public static class AppMsg {
        public String KeyId;
        public String Title = "";
        public String Cover = "";
        public String Author = "";
        public String Description = "";
        public String Contents = "";
        public String CreateDate = "";
        public String Type = "Single";
        public String ParentID = "";
        public long Sort;
        public String OrganId = "";
        public String UTCTime = "";
        /** 0 everyone, 1 the members, 2 the members listed in userids. */
        public int IssueRange;
        public String userids = "";
    }
}
