package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server (see StandInServer): the news of userservice.ashx,
 * registered by UserService: the latest issue of the system's news (getnewinformation).
 * The articles, the news' and the organizations' app messages (AppMsgModes), are also served as
 * the web pages that the app opens (Template/Information.aspx, Template/Msg.aspx).
 */
final class NewsModes {
    private final Store store;

    NewsModes(Service service, Store store) {
        this.store = store;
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
