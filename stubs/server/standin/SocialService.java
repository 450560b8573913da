/*
 * Keeps forums, followers, posts and attachments in maps held by this instance, and the
 * constructor passes a handler for each mode name to mode. Writing modes go through save, which
 * checks the account, the parent topic or floor and the topic's state. It then creates a post, or
 * overwrites the text and flags of the one with the same keyid, and for floors and replies sends
 * notices through the store. Reading modes build each post's JSON for one viewer in json, which
 * with subs adds a floor's replies and derives the Right flags from authorship and whether the
 * topic is finished. Deleting a topic or floor also removes the posts under it and their stored
 * files.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in server (see StandInServer): appservice/socialservice.ashx, the discussion
 * forums. The forums (Tieba) are the seed file's; accounts follow them, and
 * write topics in them. A topic (IsMain 1, FromTopic = its KeyId) has continuations its author
 * appends (IsMainContinue 1) and floors that anyone writes under it (FromTopic = the topic); a floor
 * has replies (ToId = the floor, ToUserId = the user answered). Pictures, voices and files hang on
 * any of them by ParentId. Who may do what is told to the viewer in Right. A floor or reply by
 * someone else is noticed to the topic's author, and a reply to the one answered (SystemMessage
 * MainTopic).
 */
public class SocialService extends Service {
    private static final int TOPIC = 0;
    private static final int CONTINUATION = 1;
    private static final int FLOOR = 2;
    private static final int REPLY = 3;

    /** A topic, continuation, floor or reply, as the app's Social JSON without what is added per viewer. */
    static class Social {
        public String KeyId;
        public String FromTopic = "";
        public String UserId = "";
        public String ToId = "";
        public String ToUserId = "";
        public long CreateTime;
        public long UpdateTime;
        public String Contents = "";
        public int HasPhoto;
        public int HasFile;
        public int HasVoice;
        public int IsMain;
        public int IsMainContinue;
        public int IsTop;
        /** 0 normal, 1 hidden, 2 finished. */
        public int State;
        public String SocialId = "";
        public long TopicType;
        /** A floor's number in its topic, from 1 as they are added. */
        public int Sort;

        transient int kind;
        /** A topic's floors added so far. */
        transient int floors;
    }

    /** A picture, voice (Width = seconds) or file of a Social. */
    static class SocialAttachment {
        public String KeyId;
        public String FileUrl = "";
        public String File150 = "";
        public String FileName = "";
        public String ParentId = "";
        public long Utctime;
        public int Width;
        public int Height;
        public int IsPhoto;

        /** "uploadphoto", "uploadvoice" or "uploadfile". */
        transient String kind;
        transient String path;
        transient String path150;
    }

    /** The forums from the seed, by KeyId. */
    private final Map<String, JsonObject> forums = new LinkedHashMap<>();
    /** Each forum's followers. */
    private final Map<String, Set<String>> followers = new LinkedHashMap<>();
    /** Oldest first. */
    private final Map<String, Social> socials = new LinkedHashMap<>();
    private final Map<String, SocialAttachment> attachments = new LinkedHashMap<>();

    public SocialService(Store store) {
        super(store);
        for (JsonElement forum : store.table("Tieba")) {
            forums.put(forum.getAsJsonObject().get("KeyId").getAsString(), forum.getAsJsonObject());
            followers.put(forum.getAsJsonObject().get("KeyId").getAsString(), new HashSet<>());
        }
        mode("getmysocial", this::myForums);
        mode("getsocial", r -> forums.containsKey(r.get("keyId")) ? forum(r.get("keyId"), r.get("accountId")) : null);
        mode("attention", r -> follow(r, true));
        mode("cancelattention", r -> follow(r, false));
        mode("newtopic", r -> save(r, TOPIC, r.get("fromTopic")));
        mode("newcontinue", r -> save(r, CONTINUATION, r.get("fromtopic")));
        mode("newfloor", r -> save(r, FLOOR, r.get("fromTopic")));
        mode("replyfloor", r -> save(r, REPLY, r.get("fromTopic")));
        mode("replyuser", r -> save(r, REPLY, r.get("fromTopic")));
        mode("savecontents", this::saveContents);
        mode("getorgtopic", r -> page(topics(r.get("orgid"), null), r, r.get("accountId")));
        mode("getmytopicinsocial", r -> page(topics(r.get("socialId"), r.get("accountId")), r, r.get("accountId")));
        mode("gettopic", this::topic);
        mode("getfloor", r -> page(children(r.get("topicid"), FLOOR), r, r.get("accountId")));
        mode("getfloorsub", r -> page(children(r.get("floorid"), REPLY), r, r.get("accountId")));
        mode("deletetopic", r -> delete(socials.get(r.get("keyId"))) ? Reply.ok() : Reply.fail("No such topic or reply."));
        mode("finishtopic", r -> setState(r.get("keyid"), 2));
        mode("shiledtopic", r -> setState(r.get("keyId"), 1));
        mode("uploadphoto", this::upload);
        mode("uploadvoice", this::upload);
        mode("uploadfile", this::upload);
        mode("deletefile", this::deleteFiles);
    }

    // ---- forums

    private Object myForums(Request r) {
        String me = r.get("accountId");
        JsonArray mine = new JsonArray();
        JsonArray recommended = new JsonArray();
        for (String id : forums.keySet()) {
            if (followers.get(id).contains(me)) {
                mine.add(forum(id, me));
            }
            JsonElement recommend = forums.get(id).get("IsRecommend");
            if (recommend != null && recommend.getAsInt() == 1) {
                recommended.add(forum(id, me));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("MyList", mine);
        reply.add("SystemList", recommended);
        return reply;
    }

    /** The forum with its counts and the viewer's rights. */
    private JsonObject forum(String id, String viewer) {
        JsonObject forum = forums.get(id).deepCopy();
        boolean following = followers.get(id).contains(viewer);
        forum.addProperty("AttentionCount", followers.get(id).size());
        forum.addProperty("TopicCount", topics(id, null).size());
        JsonObject right = new JsonObject();
        right.addProperty("KeyId", id + "/" + viewer);
        right.addProperty("ParentId", viewer);
        right.addProperty("TiebaId", id);
        right.addProperty("CanBuild", store.account(viewer) != null ? 1 : 0);
        right.addProperty("CanReply", store.account(viewer) != null ? 1 : 0);
        right.addProperty("CanAttention", following ? 0 : 1);
        right.addProperty("CanCancelAttention", following ? 1 : 0);
        forum.add("Right", right);
        return forum;
    }

    private Object follow(Request r, boolean follow) {
        Set<String> of = followers.get(r.get("socialId"));
        if (of == null || store.account(r.get("accountId")) == null) {
            return Reply.fail("No such forum.");
        }
        if (follow ? !of.add(r.get("accountId")) : !of.remove(r.get("accountId"))) {
            return Reply.fail(follow ? "You already follow this forum." : "You don't follow this forum.");
        }
        return Reply.ok();
    }

    // ---- topics, continuations, floors, replies

    /** Creates (or, for a KeyId it holds, updates the text of) a Social of that kind under the topic. */
    private Object save(Request r, int kind, String topicId) {
        Account user = store.account(r.get("userId"));
        if (user == null) {
            return Reply.fail("Unknown account.");
        }
        Social topic = kind == TOPIC ? null : socials.get(topicId);
        Social floor = kind == REPLY ? socials.get(r.get("toId")) : null;
        if (kind == TOPIC && !forums.containsKey(r.get("SocialId"))) {
            return Reply.fail("No such forum.");
        }
        if (kind != TOPIC && (topic == null || topic.kind != TOPIC) || kind == REPLY && (floor == null || floor.kind != FLOOR)) {
            return Reply.fail("This topic was deleted.");
        }
        if (kind == CONTINUATION && !topic.UserId.equals(user.KeyId)) {
            return Reply.fail("Only the author adds to a topic.");
        }
        if ((kind == FLOOR || kind == REPLY) && topic.State == 2) {
            return Reply.fail("This topic is finished.");
        }
        Social s = socials.get(r.get("keyid"));
        if (s == null) {
            s = new Social();
            s.KeyId = r.get("keyid").isEmpty() ? Store.newId() : r.get("keyid");
            s.kind = kind;
            s.UserId = user.KeyId;
            s.CreateTime = System.currentTimeMillis();
            s.FromTopic = kind == TOPIC ? s.KeyId : topic.KeyId;
            s.SocialId = kind == TOPIC ? r.get("SocialId") : topic.SocialId;
            s.IsMain = kind == TOPIC ? 1 : 0;
            s.IsMainContinue = kind == CONTINUATION ? 1 : 0;
            s.ToId = kind == REPLY ? floor.KeyId : kind == FLOOR ? topic.KeyId : r.get("toId");
            s.ToUserId = kind == REPLY ? r.get("toUserId") : "";
            s.TopicType = r.getLong("TopicType", 0);
            s.Sort = kind == FLOOR ? ++topic.floors : 0;
            socials.put(s.KeyId, s);
        }
        s.Contents = r.get("contents");
        s.HasPhoto = r.getInt("hasPhoto", 0);
        s.HasFile = r.getInt("hasFile", 0);
        s.HasVoice = r.getInt("hasVoice", 0);
        s.UpdateTime = System.currentTimeMillis();
        if (topic != null) {
            topic.UpdateTime = s.UpdateTime;
        }
        if (kind == FLOOR || kind == REPLY) {
            notice(topic.UserId, s, topic);
            String answered = s.ToUserId.isEmpty() && floor != null ? floor.UserId : s.ToUserId;
            if (!answered.equals(topic.UserId)) {
                notice(answered, s, topic);
            }
        }
        return Reply.ok(json(s, user.KeyId, true));
    }

    /** SystemMessage MainTopic: owner, topic (the tips' target), sender, reply, forum (the tips' parent). */
    private void notice(String to, Social s, Social topic) {
        if (!to.isEmpty() && !to.equals(s.UserId) && store.account(to) != null) {
            store.notice(to, s.UserId, "SystemMessage", "MainTopic", topic.UserId, topic.KeyId, s.UserId, s.KeyId, topic.SocialId);
        }
    }

    private Object saveContents(Request r) {
        Social s = socials.get(r.get("keyid"));
        if (s == null) {
            return Reply.fail("This topic was deleted.");
        }
        s.Contents = r.get("contents");
        s.HasPhoto = r.getInt("hasPhoto", s.HasPhoto);
        s.HasFile = r.getInt("hasFile", s.HasFile);
        s.HasVoice = r.getInt("hasVoice", s.HasVoice);
        s.UpdateTime = System.currentTimeMillis();
        return Reply.ok();
    }

    private Object setState(String keyId, int state) {
        Social s = socials.get(keyId);
        if (s == null || s.kind != TOPIC) {
            return Reply.fail("No such topic.");
        }
        s.State = state;
        return Reply.ok();
    }

    /** The Social with its children and attachments. */
    private boolean delete(Social s) {
        if (s == null) {
            return false;
        }
        socials.remove(s.KeyId);
        for (Social child : new ArrayList<>(socials.values())) {
            if (s.kind == TOPIC && child.FromTopic.equals(s.KeyId) || s.kind == FLOOR && child.kind == REPLY && child.ToId.equals(s.KeyId)) {
                delete(child);
            }
        }
        for (SocialAttachment a : files(s.KeyId, null)) {
            deleteFile(a);
        }
        return true;
    }

    /** A forum's topics not hidden (top ones first, then the latest active), or only one author's. */
    private List<Social> topics(String forumId, String author) {
        List<Social> list = new ArrayList<>();
        for (Social s : socials.values()) {
            if (s.kind == TOPIC && s.SocialId.equals(forumId) && s.State != 1 && (author == null || s.UserId.equals(author))) {
                list.add(s);
            }
        }
        list.sort((a, b) -> a.IsTop != b.IsTop ? b.IsTop - a.IsTop : Long.compare(b.UpdateTime, a.UpdateTime));
        return list;
    }

    /** A topic's continuations or floors, or a floor's replies, oldest first. */
    private List<Social> children(String parentId, int kind) {
        List<Social> list = new ArrayList<>();
        for (Social s : socials.values()) {
            if (s.kind == kind && (kind == REPLY ? s.ToId : s.FromTopic).equals(parentId)) {
                list.add(s);
            }
        }
        return list;
    }

    private JsonArray page(List<Social> list, Request r, String viewer) {
        int start = Math.max(0, r.getInt("start", 0));
        int size = r.getInt("size", 10);
        JsonArray page = new JsonArray();
        for (int i = start; i < list.size() && page.size() < size; i++) {
            page.add(json(list.get(i), viewer, true));
        }
        return page;
    }

    private Object topic(Request r) {
        Social topic = socials.get(r.get("topicId"));
        if (topic == null || topic.kind != TOPIC) {
            return null;
        }
        JsonObject o = json(topic, r.get("accountId"), false);
        JsonArray continuations = new JsonArray();
        for (Social s : children(topic.KeyId, CONTINUATION)) {
            continuations.add(json(s, r.get("accountId"), false));
        }
        o.add("ContinueList", continuations);
        o.add("SubList", page(children(topic.KeyId, FLOOR), r, r.get("accountId")));
        return o;
    }

    /** The Social as the viewer sees it: names, attachments, rights and (with subs) its floors' or replies' count and list. */
    private JsonObject json(Social s, String viewer, boolean subs) {
        JsonObject o = Reply.object(s);
        Account user = store.account(s.UserId);
        Account to = store.account(s.ToUserId);
        o.addProperty("UserName", user == null ? "" : user.Name);
        o.addProperty("UserHead", user == null ? "" : user.head150);
        o.addProperty("ToUserName", to == null ? "" : to.Name);
        o.add("Photos", Reply.array(files(s.KeyId, "uploadphoto")));
        o.add("VoiceList", Reply.array(files(s.KeyId, "uploadvoice")));
        o.add("Files", Reply.array(files(s.KeyId, "uploadfile")));
        List<Social> sub = s.kind == TOPIC ? children(s.KeyId, FLOOR) : s.kind == FLOOR ? children(s.KeyId, REPLY) : new ArrayList<>();
        o.addProperty("SubCount", sub.size());
        if (subs && s.kind == FLOOR) {
            JsonArray replies = new JsonArray();
            for (Social reply : sub) {
                replies.add(json(reply, viewer, false));
            }
            o.add("SubList", replies);
        }
        Social topic = s.kind == TOPIC ? s : socials.get(s.FromTopic);
        boolean mine = s.UserId.equals(viewer);
        boolean topicMine = topic != null && topic.UserId.equals(viewer);
        boolean open = topic != null && topic.State != 2;
        JsonObject right = new JsonObject();
        right.addProperty("KeyId", s.KeyId + "/" + viewer);
        right.addProperty("ParentId", viewer);
        right.addProperty("TiebaId", s.SocialId);
        right.addProperty("CanReply", open && store.account(viewer) != null ? 1 : 0);
        right.addProperty("CanDelete", mine || topicMine ? 1 : 0);
        right.addProperty("CanModify", mine && open ? 1 : 0);
        right.addProperty("CanClose", s.kind == TOPIC && mine && open ? 1 : 0);
        o.add("Right", right);
        return o;
    }

    // ---- attachments

    /** The attachments of a Social of one kind (all with null), oldest first. */
    private List<SocialAttachment> files(String parentId, String kind) {
        List<SocialAttachment> list = new ArrayList<>();
        for (SocialAttachment a : attachments.values()) {
            if (a.ParentId.equals(parentId) && (kind == null || kind.equals(a.kind))) {
                list.add(a);
            }
        }
        return list;
    }

    private Object upload(Request r) {
        Request.Upload file = r.file("file");
        if (file == null || r.get("topicid").isEmpty()) {
            return Reply.fail("No file.");
        }
        SocialAttachment a = new SocialAttachment();
        a.KeyId = Store.newId();
        a.kind = r.mode().toLowerCase(Locale.ROOT);
        a.ParentId = r.get("topicid");
        a.FileName = file.fileName;
        a.Utctime = System.currentTimeMillis();
        String extension = file.extension().isEmpty() ? "uploadvoice".equals(a.kind) ? "amr" : "jpg" : file.extension();
        a.path = "upload/social/" + a.KeyId + "." + extension;
        a.FileUrl = store.putFile(a.path, file.data);
        if ("uploadphoto".equals(a.kind)) {
            a.IsPhoto = 1;
            a.path150 = "upload/social/150_" + a.KeyId + "." + extension;
            a.File150 = store.putFile(a.path150, file.data);
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.data));
                if (image != null) {
                    a.Width = image.getWidth();
                    a.Height = image.getHeight();
                }
            } catch (IOException notAPicture) {
                // kept without a size
            }
        } else if ("uploadvoice".equals(a.kind)) {
            a.Width = r.getInt("width", 0);
        }
        attachments.put(a.KeyId, a);
        return Reply.ok(a);
    }

    /** One id or a comma-joined list. */
    private Object deleteFiles(Request r) {
        boolean any = false;
        for (String id : r.get("keyid").split(",")) {
            SocialAttachment a = attachments.get(id.trim());
            if (a != null) {
                deleteFile(a);
                any = true;
            }
        }
        return any ? Reply.ok() : Reply.fail("No such file.");
    }

    private void deleteFile(SocialAttachment a) {
        attachments.remove(a.KeyId);
        store.deleteFile(a.path);
        if (a.path150 != null) {
            store.deleteFile(a.path150);
        }
    }
}
