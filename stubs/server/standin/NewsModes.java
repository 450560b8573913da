package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in server (see StandInServer): the modes of userservice.ashx that bring the
 * app its reading (server-api.md §2.1), registered by UserService. The app messages that the
 * organizations publish (OrganizationService's saveappmsg), as the account may read them: one
 * organization's (getorganappmsg), or those of every organization the account belongs to or
 * follows (getuserappmsg, which DataService polls); and the latest issue of the system's news
 * (getnewinformation). Each of them is also served as the web page that the app opens.
 */
final class NewsModes {
    private final Store store;

    NewsModes(Service service, Store store) {
        this.store = store;
        service.mode("getorganappmsg", r -> page(messages(store.organization(r.get("organId")), r.get("accountId")), r));
        service.mode("getuserappmsg", r -> page(userMessages(r.get("accountId")), r));
        service.mode("getnewinformation", r -> latestIssue());
        store.pages.put("/template/msg.aspx", r -> {
            for (Organization org : store.organizations.values()) {
                for (Organization.AppMsg msg : org.appMsgs) {
                    if (msg.KeyId.equals(r.get("keyId"))) {
                        return page(msg.Title, msg.Cover, msg.Description, msg.Author, msg.CreateDate, msg.Contents);
                    }
                }
            }
            return null;
        });
        store.pages.put("/template/information.aspx", r -> {
            Information item = store.information.get(r.get("keyId"));
            return item == null ? null : page(item.Title, item.Cover, item.Description, item.Author, item.CreateDate, item.Contents);
        });
    }

    /**
     * The messages of the organization that the account may read, oldest first: a public one
     * (IssueRange 0) anyone, one for the members (1) the members, one for some members (2) those
     * listed in userids.
     */
    private List<Organization.AppMsg> messages(Organization org, String accountId) {
        List<Organization.AppMsg> list = new ArrayList<>();
        for (Organization.AppMsg msg : org == null ? new ArrayList<Organization.AppMsg>() : org.appMsgs) {
            if (msg.IssueRange == 0 || org.member(accountId) != null
                    && (msg.IssueRange == 1 || Arrays.asList(msg.userids.split(",")).contains(accountId))) {
                list.add(msg);
            }
        }
        return list;
    }

    /** Of the organizations the account is a member of or follows. */
    private List<Organization.AppMsg> userMessages(String accountId) {
        List<Organization.AppMsg> list = new ArrayList<>();
        for (Organization org : store.organizations.values()) {
            boolean follows = false;
            for (Attention a : store.attentions.values()) {
                follows |= a.UserId.equals(accountId) && a.RelationId.equals(org.KeyId);
            }
            if (follows || org.member(accountId) != null) {
                list.addAll(messages(org, accountId));
            }
        }
        return list;
    }

    /**
     * A page, oldest first, from the time cursor (UTCTime, "0" none): type "after" the first
     * size messages after it, "before" the last size messages before it; start skips as many
     * from the cursor on.
     */
    private static Object page(List<Organization.AppMsg> list, Request r) {
        list.sort(Comparator.comparingLong(msg -> Long.parseLong(msg.UTCTime)));
        long cursor = r.getLong("datetime", 0);
        boolean after = "after".equalsIgnoreCase(r.get("type"));
        List<Organization.AppMsg> side = new ArrayList<>();
        for (Organization.AppMsg msg : list) {
            long time = Long.parseLong(msg.UTCTime);
            if (after ? time > cursor : cursor <= 0 || time < cursor) {
                side.add(msg);
            }
        }
        if (!after) {
            Collections.reverse(side);
        }
        List<Organization.AppMsg> page = new ArrayList<>(OrganizationModes.page(side, r.getInt("start", 0), r.getInt("size", 10)));
        if (!after) {
            Collections.reverse(page);
        }
        return Reply.array(page);
    }

    /** An article's web page, with the cover and description that the app's web view reads to share it. */
    private static String page(String title, String cover, String description, String author, String date, String contents) {
        return "<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title><meta name=\"cover\" content=\"" + html(cover)
                + "\"><meta name=\"description\" content=\"" + html(description) + "\"></head><body><h1>" + html(title)
                + "</h1><p>" + html(author) + " " + html(date) + "</p><p>" + html(contents) + "</p></body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The system's latest issue (the last put), with its articles under Items. */
    private Object latestIssue() {
        Information latest = null;
        for (Information item : store.information.values()) {
            if (item.ParentID.isEmpty() && item.Type == 0) {
                latest = item;
            }
        }
        if (latest == null) {
            return Reply.fail("No news yet.");
        }
        List<Information> articles = new ArrayList<>();
        for (Information item : store.information.values()) {
            if (item.ParentID.equals(latest.KeyId)) {
                articles.add(item);
            }
        }
        return Reply.ok(Reply.with(Reply.object(latest), "Items", Reply.array(articles)));
    }
}
