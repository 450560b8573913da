package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in server (see StandInServer): the app messages, the articles that an
 * organization publishes (Organization.appMsgs). Their admins publish them through
 * OrganizationService.ashx (registerPublishing), accounts read them through
 * userservice.ashx (registerReading). IssueRange 0 is for everyone (an account's own feed
 * takes those of the organizations it belongs to or follows), 1 for the members, 2 for the
 * accounts listed in userids.
 */
final class AppMsgModes {
    private AppMsgModes() {
    }

    /** getappmsglist (the newest first) and saveappmsg. */
    static void registerPublishing(Service service) {
        Store store = service.store;
        service.mode("getappmsglist", r -> {
            Organization org = store.organization(r.get("orgId"));
            List<Organization.AppMsg> list = new ArrayList<>(org == null ? new ArrayList<Organization.AppMsg>() : org.appMsgs);
            Collections.reverse(list);
            return Reply.array(OrganizationModes.page(list, r.getInt("start", 0), r.getInt("size", 10)));
        });
        service.mode("saveappmsg", r -> save(store, r));
    }

    /**
     * Upserts the message by its keyId and publishes it (Sort 0: it shows as a chat session). One
     * with neither cover nor title is a text message (Type Text); a cover needs a title.
     */
    private static Object save(Store store, Request r) {
        Organization org = store.organization(r.get("orgId"));
        if (org == null) {
            return Reply.fail("No such organization.");
        }
        if (r.get("content").trim().isEmpty() || r.has("cover") && r.get("title").trim().isEmpty()) {
            return Reply.fail("Enter the title and the content.");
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
        msg.Type = msg.Cover.isEmpty() && msg.Title.trim().isEmpty() ? "Text" : "Single";
        msg.IssueRange = r.getInt("issueRange", 0);
        msg.userids = r.get("userids");
        msg.OrganId = org.KeyId;
        msg.Author = org.Name;
        msg.CreateDate = Store.now();
        msg.UTCTime = String.valueOf(System.currentTimeMillis());
        return Reply.ok(msg);
    }

    /** getorganappmsg and getuserappmsg. */
    static void registerReading(Service service) {
        Store store = service.store;
        service.mode("getorganappmsg", r -> {
            Organization org = store.organization(r.get("organId"));
            return Reply.array(page(visible(store, org == null ? new ArrayList<Organization>() : Collections.singletonList(org),
                    r.get("accountId"), false), r));
        });
        service.mode("getuserappmsg", r -> Reply.array(page(visible(store, store.organizations.values(), r.get("accountId"), true), r)));
    }

    private static List<Organization.AppMsg> visible(Store store, Iterable<Organization> orgs, String accountId, boolean ownFeed) {
        List<Organization.AppMsg> list = new ArrayList<>();
        for (Organization org : orgs) {
            boolean member = org.member(accountId) != null;
            boolean follows = false;
            for (Attention a : store.attentions.values()) {
                follows |= a.UserId.equals(accountId) && a.RelationId.equals(org.KeyId);
            }
            for (Organization.AppMsg msg : org.appMsgs) {
                if (msg.IssueRange == 0 && (!ownFeed || member || follows) || msg.IssueRange == 1 && member
                        || msg.IssueRange == 2 && ("," + msg.userids + ",").contains("," + accountId + ",")) {
                    list.add(msg);
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(Long.parseLong(a.UTCTime), Long.parseLong(b.UTCTime)));
        return list;
    }

    /**
     * Those after the time (type after: the first of them) or before it (type before: the last of
     * them), oldest first as the app shows them, the time being the UTCTime of the newest or the
     * oldest one the app has ("0" or "" none); start and size of them, counted from the time.
     */
    private static List<Organization.AppMsg> page(List<Organization.AppMsg> oldestFirst, Request r) {
        long time = r.getLong("datetime", 0);
        boolean after = "after".equalsIgnoreCase(r.get("type"));
        List<Organization.AppMsg> list = new ArrayList<>();
        for (Organization.AppMsg msg : oldestFirst) {
            long utc = Long.parseLong(msg.UTCTime);
            if (time <= 0 || (after ? utc > time : utc < time)) {
                list.add(msg);
            }
        }
        if (!after) {
            Collections.reverse(list);
        }
        List<Organization.AppMsg> page = new ArrayList<>(OrganizationModes.page(list, r.getInt("start", 0), r.getInt("size", 10)));
        if (!after) {
            Collections.reverse(page);
        }
        return page;
    }
}
