package standin;

/**
 * Part of the stand-in server (see StandInServer): appservice/OrganizationControlService.ashx
 * (server-api.md §2.9), an organization's admin console. Every mode names the acting account
 * (controlUserId), and a mode on an organization needs one of the rights it holds there
 * (admin; the creator holds them all). An application that was handled already is refused with
 * errorCode 20000, which the app knows.
 */
public class OrganizationControlService extends Service {
    public OrganizationControlService(Store store) {
        super(store);
        mode("createorg", this::create);
        mode("getorgapplyrecord", r -> application(r, null));
        mode("agreeapply", r -> application(r, "1"));
        mode("refuseapply", r -> application(r, "2"));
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
}
