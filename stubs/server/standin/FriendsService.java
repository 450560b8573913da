package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): appservice/FriendsService.ashx, the friends'
 * posts. A post is seen by its author, by the author's friends unless it is
 * for the author only (Status 2), and by anyone when public (Status 1); the feed holds the posts of
 * the viewer and the viewer's friends. Pictures are the attachments uploaded under the post's
 * KeyId (ImageUpload.ashx), likes are the store's votes.
 */
public class FriendsService extends Service {
    /** A post as the app's Post JSON; the author's name and head, reviews, likes and pictures are added per reply. */
    static class Post {
        public int PostType;
        public String KeyId;
        public String PostInfo = "";
        public String PostImages = "";
        public String PostThumbnails = "";
        public String PostUrl = "";
        public String PostUrlTitle = "";
        public String PostUrlThumbnail = "";
        public String Position = "";
        public double Longitude;
        public double Latitude;
        public int Status;
        public String Author = "";
        public String AddDate = "";
        public String ObjectId = "";
        public long UTCTime;
    }

    /** A reply to a post (or to one of its replies: ToUserId), as the app's Review JSON without the names. */
    static class Review {
        public String KeyId;
        public String Contents = "";
        public String PostId = "";
        public String ToUserId = "";
        public String UserId = "";
        public long Status;
        public String RecordDate = "";

        transient long time;
    }

    /** Newest first. */
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Review> reviews = new LinkedHashMap<>();
    private long lastTime;

    public FriendsService(Store store) {
        super(store);
        mode("addpost", this::addPost);
        mode("getfriendpostex", r -> list(r.get("userId"), r.get("userId"), true, r));
        mode("getuserpost", r -> list(r.get("userId"), r.get("currentUserId"), false, r));
        mode("getnewpostcall", this::newPostCall);
        mode("deletepstex", this::deletePost);
        mode("addreplay", this::addReview);
        mode("deletereplay", r -> reviews.remove(r.get("id")) == null ? Reply.fail("No such reply.") : Reply.ok());
        mode("addvote", this::addVote);
        mode("deletevote", r -> store.votes.remove(r.get("id")) == null ? Reply.fail("No such like.") : Reply.ok());
    }

    /** Epoch ms, later than any given before: the posts' cursor. */
    private long tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private Object addPost(Request r) {
        Account author = store.account(r.get("Author"));
        if (author == null) {
            return Reply.fail("Unknown account.");
        }
        Post p = new Post();
        p.KeyId = Store.newId();
        p.PostType = r.getInt("PostType", 0);
        p.PostInfo = r.get("PostInfo");
        p.PostImages = r.get("PostImages");
        p.PostThumbnails = r.get("PostThumbnails");
        p.PostUrl = r.get("PostUrl");
        p.PostUrlTitle = r.get("PostUrlTitle");
        p.PostUrlThumbnail = r.get("PostUrlThumbnail");
        p.ObjectId = r.get("ObjectId");
        p.Position = r.get("Position");
        p.Longitude = Double.parseDouble(r.has("Longitude") ? r.get("Longitude") : "0");
        p.Latitude = Double.parseDouble(r.has("Latitude") ? r.get("Latitude") : "0");
        p.Status = r.getInt("Status", 0);
        p.Author = author.KeyId;
        p.AddDate = Store.now();
        p.UTCTime = tick();
        Map<String, Post> newestFirst = new LinkedHashMap<>();
        newestFirst.put(p.KeyId, p);
        newestFirst.putAll(posts);
        posts.clear();
        posts.putAll(newestFirst);
        return Reply.ok(json(p));
    }

    private boolean canSee(String viewer, Post p) {
        return viewer.equals(p.Author) || p.Status == 1 || p.Status == 0 && store.friendsOf(viewer).containsKey(p.Author);
    }

    /** The feed (the viewer's and the friends' posts) or one author's posts, older than the time cursor. */
    private Object list(String owner, String viewer, boolean feed, Request r) {
        long time = r.getLong("time", 0);
        int size = r.getInt("size", 10);
        JsonArray list = new JsonArray();
        for (Post p : posts.values()) {
            boolean mine = feed ? owner.equals(p.Author) || store.friendsOf(owner).containsKey(p.Author) : owner.equals(p.Author);
            if (list.size() < size && mine && canSee(viewer, p) && (time <= 0 || p.UTCTime < time)) {
                list.add(json(p));
            }
        }
        return list;
    }

    /** The newest activity for the account after the time: a friend's post (1), a reply (2) or a like (3) on its posts. */
    private Object newPostCall(Request r) {
        String me = r.get("UserId");
        long time = r.getLong("time", 0);
        long newest = time;
        String keyId = "";
        String actor = "";
        int type = 0;
        for (Post p : posts.values()) {
            if (p.UTCTime > newest && !p.Author.equals(me) && store.friendsOf(me).containsKey(p.Author) && canSee(me, p)) {
                newest = p.UTCTime;
                keyId = p.KeyId;
                actor = p.Author;
                type = 1;
            }
        }
        for (Review v : reviews.values()) {
            Post p = posts.get(v.PostId);
            if (v.time > newest && !v.UserId.equals(me) && p != null && (p.Author.equals(me) || v.ToUserId.equals(me))) {
                newest = v.time;
                keyId = v.KeyId;
                actor = v.UserId;
                type = 2;
            }
        }
        for (Vote v : store.votes.values()) {
            Post p = posts.get(v.PostId);
            if (v.time > newest && !v.UserId.equals(me) && p != null && p.Author.equals(me)) {
                newest = v.time;
                keyId = v.KeyId;
                actor = v.UserId;
                type = 3;
            }
        }
        Account a = store.account(actor);
        JsonObject item = new JsonObject();
        item.addProperty("KeyId", keyId);
        item.addProperty("Name", a == null ? "" : a.Name);
        item.addProperty("Icon", a == null ? "" : a.HeadUrl);
        item.addProperty("SmallIcon", a == null ? "" : a.head150);
        item.addProperty("Time", newest);
        item.addProperty("Type", type);
        return item;
    }

    /** The post with its replies, likes and pictures. */
    private Object deletePost(Request r) {
        Post p = posts.remove(r.get("keyId"));
        if (p == null) {
            return Reply.fail("No such post.");
        }
        reviews.values().removeIf(v -> v.PostId.equals(p.KeyId));
        store.votes.values().removeIf(v -> v.PostId.equals(p.KeyId));
        for (Iterator<Attachment> it = store.attachments.values().iterator(); it.hasNext(); ) {
            Attachment a = it.next();
            if (a.ParentId.equals(p.KeyId)) {
                store.deleteFile(a.path);
                store.deleteFile(a.path150);
                it.remove();
            }
        }
        return Reply.ok();
    }

    private Object addReview(Request r) {
        Post p = posts.get(r.get("PostId"));
        if (p == null) {
            return Reply.fail("This post was deleted.");
        }
        if (store.account(r.get("UserId")) == null || r.get("Contents").trim().isEmpty()) {
            return Reply.fail("Enter the reply.");
        }
        Review v = new Review();
        v.KeyId = Store.newId();
        v.Contents = r.get("Contents");
        v.PostId = p.KeyId;
        v.UserId = r.get("UserId");
        v.ToUserId = r.get("ToUserId");
        v.RecordDate = Store.now();
        v.time = tick();
        reviews.put(v.KeyId, v);
        return Reply.ok(json(v));
    }

    /** A like of any target, once per account. */
    private Object addVote(Request r) {
        Account a = store.account(r.get("UserId"));
        if (a == null || r.get("PostId").isEmpty()) {
            return Reply.fail("Unknown account.");
        }
        for (Vote v : store.votes(r.get("PostId"))) {
            if (v.UserId.equals(a.KeyId)) {
                return Reply.fail("You already like this.");
            }
        }
        Vote v = new Vote();
        v.KeyId = Store.newId();
        v.PostId = r.get("PostId");
        v.UserId = a.KeyId;
        v.Name = a.Name;
        v.RecordDate = Store.now();
        v.time = tick();
        store.votes.put(v.KeyId, v);
        return Reply.ok(v);
    }

    private JsonObject json(Review v) {
        JsonObject o = Reply.object(v);
        Account user = store.account(v.UserId);
        Account to = store.account(v.ToUserId);
        o.addProperty("UserName", user == null ? "" : user.Name);
        o.addProperty("UserHead", user == null ? "" : user.head150);
        o.addProperty("ToUserName", to == null ? "" : to.Name);
        o.addProperty("ToUserHead", to == null ? "" : to.head150);
        return o;
    }

    private JsonObject json(Post p) {
        JsonObject o = Reply.object(p);
        Account author = store.account(p.Author);
        o.addProperty("UserName", author == null ? "" : author.Name);
        o.addProperty("UserHead", author == null ? "" : author.HeadUrl);
        o.addProperty("SmallIcon", author == null ? "" : author.head150);
        List<JsonObject> list = new ArrayList<>();
        for (Review v : reviews.values()) {
            if (v.PostId.equals(p.KeyId)) {
                list.add(json(v));
            }
        }
        o.add("ReviewList", Reply.array(list));
        o.add("VotesList", Reply.array(store.votes(p.KeyId)));
        o.add("PictureList", Reply.array(store.attachments(p.KeyId)));
        return o;
    }
}
