package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server (see StandInServer): the comment modes of
 * appservice/CommonService.ashx, which CommonService registers. A comment is
 * on a target (ParentId: a product, an organization's service, an activity) or answers a comment
 * of it (TargetId); a list shows the comments on the target, newest first, each with its answers
 * (SubList, oldest first) and its pictures (the attachments whose parent it is). A comment on a
 * product by someone else is told to the product's owner by the ProductComment notice.
 * The comments are the Store's.
 */
class CommentModes {
    private final Store store;
    private long lastTime;

    CommentModes(Service service) {
        store = service.store;
        service.mode("getcommentlist", this::list);
        service.mode("addcomment", this::add);
        service.mode("deletecomment", this::delete);
    }

    /** The comments on parentId older than utctime (0: the newest), size of them at most. */
    private Object list(Request r) {
        long before = r.getLong("utctime", 0);
        int size = r.getInt("size", 20);
        JsonArray list = new JsonArray();
        for (Comment c : comments(store, r.get("parentId"))) {
            if (list.size() < size && (before <= 0 || c.UTCTime < before)) {
                list.add(json(store, c, r.getInt("loadsublist", 1) == 1, r.getInt("loadphoto", 1) == 1));
            }
        }
        return list;
    }

    /** The comments on a target (not the answers), newest first. */
    static List<Comment> comments(Store store, String parentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : store.comments.values()) {
            if (c.ParentId.equals(parentId) && c.TargetId.isEmpty()) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** A comment as the app reads it: with its author's name and heads, answers and pictures. */
    static JsonObject json(Store store, Comment c, boolean withAnswers, boolean withPhotos) {
        JsonObject o = Reply.object(c);
        Account user = store.account(c.UserId);
        o.addProperty("UserName", user == null ? "" : user.Name);
        o.addProperty("UserIcon", user == null ? "" : user.HeadUrl);
        o.addProperty("UserSmallIcon", user == null ? "" : user.head150);
        JsonArray answers = new JsonArray();
        for (Comment answer : store.comments.values()) {
            if (withAnswers && answer.TargetId.equals(c.KeyId)) {
                answers.add(json(store, answer, false, withPhotos));
            }
        }
        o.add("SubList", answers);
        o.add("Photos", withPhotos ? Reply.array(store.attachments(c.KeyId)) : new JsonArray());
        return o;
    }

    private Object add(Request r) {
        Account user = store.account(r.get("userId"));
        if (user == null || r.get("parentId").isEmpty()) {
            return Reply.fail("Unknown account or target.");
        }
        Comment answered = store.comments.get(r.get("targetId"));
        Comment c = new Comment();
        c.KeyId = Store.newId();
        c.ParentId = r.get("parentId");
        c.Type = r.getInt("type", 0);
        c.Content = r.get("content");
        // An answer to an answer belongs to the comment that one answers.
        c.TargetId = answered == null ? "" : answered.TargetId.isEmpty() ? answered.KeyId : answered.TargetId;
        c.UserId = user.KeyId;
        c.RecordTime = Store.now();
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        c.UTCTime = lastTime;
        store.comments.put(c.KeyId, c);
        JsonObject product = store.products.get(c.ParentId);
        if (c.Type == 3 && product != null && !product.get("UserId").getAsString().equals(user.KeyId)) {
            store.notice(product.get("UserId").getAsString(), user.KeyId, "SystemMessage", "ProductComment", c.ParentId);
        }
        return Reply.ok(json(store, c, false, false));
    }

    /** Deletes the comment with its answers, and their pictures. */
    private Object delete(Request r) {
        Comment c = store.comments.get(r.get("keyId"));
        if (c == null) {
            return Reply.fail("No such comment.");
        }
        for (Comment gone : new ArrayList<>(store.comments.values())) {
            if (gone == c || gone.TargetId.equals(c.KeyId)) {
                store.comments.remove(gone.KeyId);
                for (Attachment a : store.attachments(gone.KeyId)) {
                    store.attachments.remove(a.KeyId);
                    store.deleteFile(a.path);
                    store.deleteFile(a.path150);
                }
            }
        }
        return Reply.ok();
    }
}
