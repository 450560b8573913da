package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Part of the stand-in server (see StandInServer): what the services share, all in memory. The
 * accounts, the chat groups, the attachments, the verification codes, the files served back, the
 * IM relay's queues, and the reference data read from the seed file. Every request is answered
 * while holding this object's lock, so handlers need no locking of their own.
 */
public class Store {
    /** The app's own base address; every URL handed out starts with it. */
    public static final String BASE = "http://im.vendor.example/";

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Attachment> attachments = new LinkedHashMap<>();

    private final JsonObject seed;
    private final Map<String, byte[]> files = new HashMap<>();
    /** By lower-case address: {code, purpose}. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    private final Random random = new Random();

    Store(JsonObject seed, Map<String, byte[]> seedFiles) {
        this.seed = seed;
        for (Map.Entry<String, byte[]> file : seedFiles.entrySet()) {
            files.put("seed/" + file.getKey(), file.getValue());
        }
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    /** A display date as the app writes them: yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- accounts

    public Account account(String keyId) {
        return accounts.get(keyId);
    }

    /** The account whose login name, mobile or e-mail (any case) is that name, or null. */
    public Account findLogin(String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (name.equalsIgnoreCase(a.Account) || name.equalsIgnoreCase(a.Mobile) || name.equalsIgnoreCase(a.Email)) {
                return a;
            }
        }
        return null;
    }

    /** A new account with a new id (also its IM id) and new IM credentials. */
    public Account newAccount() {
        Account a = new Account(newId());
        a.VoipPwd = newId();
        a.SubAccountSid = newId();
        a.SubToken = newId();
        a.RecordTime = now();
        a.DateCreated = a.RecordTime;
        accounts.put(a.KeyId, a);
        return a;
    }

    /** Keeps a new head image as &lt;KeyId&gt;.jpg, 150_&lt;KeyId&gt;.jpg and 360_&lt;KeyId&gt;.jpg, under new URLs. */
    public void setHead(Account a, byte[] jpeg) {
        String version = "?v=" + (++a.headVersion);
        a.HeadUrl = putFile("upload/head/" + a.KeyId + ".jpg", jpeg) + version;
        a.head150 = putFile("upload/head/150_" + a.KeyId + ".jpg", jpeg) + version;
        a.head360 = putFile("upload/head/360_" + a.KeyId + ".jpg", jpeg) + version;
    }

    // ---- verification codes (they stand in for SMS and mail: the console shows them)

    /** Makes a new code for the address (replacing an older one) and prints it. */
    public String sendCode(String address, String purpose) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(address.toLowerCase(Locale.ROOT), new String[]{code, purpose});
        System.out.println("stand-in server: verification code " + code + " for " + address + " (" + purpose + ")");
        return code;
    }

    /** Whether the code is the one last sent to the address, for one of the purposes (any when none is named). */
    public boolean checkCode(String address, String code, String... purposes) {
        String[] sent = codes.get(address.toLowerCase(Locale.ROOT));
        if (sent == null || !sent[0].equals(code.trim())) {
            return false;
        }
        for (String purpose : purposes) {
            if (purpose.equals(sent[1])) {
                return true;
            }
        }
        return purposes.length == 0;
    }

    /** The action that needed the code is done: it can't be used again. */
    public void useCode(String address) {
        codes.remove(address.toLowerCase(Locale.ROOT));
    }

    /** The last code sent to the address and not yet used, or null. */
    public String lastCode(String address) {
        String[] sent = codes.get(address.toLowerCase(Locale.ROOT));
        return sent == null ? null : sent[0];
    }

    // ---- files served back with GET

    /** Keeps the file under the path (e.g. "upload/head/x.jpg") and gives its URL. */
    public String putFile(String path, byte[] data) {
        files.put(path, data);
        return BASE + path;
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    public void deleteFile(String path) {
        files.remove(path);
    }

    /** The attachments of a parent (post, product, account, ...), oldest first. */
    public List<Attachment> attachments(String parentId) {
        List<Attachment> list = new ArrayList<>();
        for (Attachment a : attachments.values()) {
            if (a.ParentId.equals(parentId)) {
                list.add(a);
            }
        }
        return list;
    }

    // ---- reference data from the seed file

    /** A copy of a seed table (a JSON array), e.g. "Industry"; empty when the seed has none. */
    public JsonArray table(String name) {
        JsonElement table = seed.get(name);
        return table == null ? new JsonArray() : table.getAsJsonArray().deepCopy();
    }

    /** A copy of a seed object, e.g. "AppVersion"; null when the seed has none. */
    public JsonObject object(String name) {
        JsonElement object = seed.get(name);
        return object == null ? null : object.getAsJsonObject().deepCopy();
    }

    // ---- the IM relay's queues

    /** Puts an event in the account's queue and wakes its long poll. */
    public void queue(String accountId, JsonObject event) {
        List<JsonObject> queue = queues.get(accountId);
        if (queue == null) {
            queue = new ArrayList<>();
            queues.put(accountId, queue);
        }
        queue.add(event);
        notifyAll();
    }

    /**
     * Takes the account's queued events, waiting up to waitMs for the first one while the poller
     * still holds its login (null once it doesn't). The caller holds the lock.
     */
    JsonArray poll(String accountId, long waitMs, BooleanSupplier held) throws InterruptedException {
        long until = System.currentTimeMillis() + waitMs;
        List<JsonObject> queue;
        while (held.getAsBoolean() && ((queue = queues.get(accountId)) == null || queue.isEmpty())) {
            long left = until - System.currentTimeMillis();
            if (left <= 0) {
                return new JsonArray();
            }
            wait(left);
        }
        if (!held.getAsBoolean()) {
            return null;
        }
        queue = queues.remove(accountId);
        JsonArray events = new JsonArray();
        for (JsonObject event : queue) {
            events.add(event);
        }
        return events;
    }

    /**
     * A notice of the backend for one account: an IM text message from the
     * sender the app expects (its id is also the session id), whose userData is
     * "action|:field1^field2^...". The fields start with the id of the record (friend request,
     * group application, ...) that the later modes are sent back; friendFields and groupFields
     * give them in the order the app reads them.
     */
    public void notice(String to, String from, String action, String... fields) {
        JsonObject event = new JsonObject();
        event.addProperty("kind", "message");
        event.addProperty("msgId", newId());
        event.addProperty("from", from);
        event.addProperty("to", to);
        event.addProperty("sessionId", from);
        event.addProperty("type", "TXT");
        event.addProperty("text", "");
        event.addProperty("userData", action + "|:" + String.join("^", fields));
        event.addProperty("msgTime", System.currentTimeMillis());
        queue(to, event);
    }

    /** keyid^senderid^sendername^senderhead^message (invite, invitepass, invitereject, deletefriend). */
    public static String[] friendFields(String recordId, Account sender, String message) {
        return new String[]{recordId, sender.KeyId, sender.Name, sender.HeadUrl, message};
    }

    /** keyId^sendId^senderName^senderHead^groupId^groupName^groupHead^message (the group actions). */
    public static String[] groupFields(String recordId, Account sender, Group group, String message) {
        return new String[]{recordId, sender.KeyId, sender.Name, sender.HeadUrl, group.KeyId, group.Name, group.Head, message};
    }

    /**
     * An IM group notice (INVITE, JOIN, QUIT, REMOVE_MEMBER, DISMISS, REPLY_INVITE, REPLY_JOIN)
     * about a member, for one account.
     */
    public void groupNotice(String to, String noticeType, Group group, String memberId) {
        Account member = account(memberId);
        JsonObject event = new JsonObject();
        event.addProperty("kind", "groupNotice");
        event.addProperty("noticeType", noticeType);
        event.addProperty("msgId", newId());
        event.addProperty("groupId", group.KeyId);
        event.addProperty("groupName", group.Name);
        event.addProperty("member", memberId);
        event.addProperty("nickName", member == null ? "" : member.nickName());
        event.addProperty("dateCreated", System.currentTimeMillis());
        queue(to, event);
    }

    /** Replaces a seed object, as the server's operators do (e.g. "AppVersion" when a new version is out). */
    public void setObject(String name, JsonObject value) {
        seed.add(name, value);
    }
    // ---- friends and follows (FriendModes changes them; other areas read them)

    /** Each account's friends, both ways: friend id to how they were added (the AddType). */
    public final Map<String, Map<String, String>> friends = new HashMap<>();
    /** The follows, by KeyId. */
    public final Map<String, Attention> attentions = new LinkedHashMap<>();

    /** The friends of an account (changed in place). */
    public Map<String, String> friendsOf(String accountId) {
        return friends.computeIfAbsent(accountId, id -> new LinkedHashMap<>());
    }

    public boolean areFriends(String a, String b) {
        return friendsOf(a).containsKey(b);
    }

    /** Makes the two accounts friends of each other. */
    public void befriend(String a, String b) {
        friendsOf(a).put(b, "");
        friendsOf(b).put(a, "");
    }

    /** The accounts that follow an account, organization or product, latest first. */
    public List<Account> followers(String relationId) {
        List<Account> list = new ArrayList<>();
        for (Attention a : attentions.values()) {
            if (a.RelationId.equals(relationId) && account(a.UserId) != null) {
                list.add(0, account(a.UserId));
            }
        }
        return list;
    }

    // ---- products (VCardProduct rows, by KeyId), kept by VcardService and read by the other services

    public final Map<String, JsonObject> products = new LinkedHashMap<>();

    // ---- likes (FriendsService changes them; a post's, an activity dynamic's or a product's)

    /** The likes of every target, by vote id. */
    public final Map<String, Vote> votes = new LinkedHashMap<>();

    /** The likes of a target, oldest first. */
    public List<Vote> votes(String targetId) {
        List<Vote> list = new ArrayList<>();
        for (Vote v : votes.values()) {
            if (v.PostId.equals(targetId)) {
                list.add(v);
            }
        }
        return list;
    }

    /** Copies of the events queued for the account and not yet taken by its poll. */
    public synchronized List<JsonObject> queued(String accountId) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject event : queues.getOrDefault(accountId, new ArrayList<JsonObject>())) {
            copies.add(event.deepCopy());
        }
        return copies;
    }

    // ---- comments (CommentModes keeps them; the targets' details show them)

    /** The comments of CommonService.ashx on every target, oldest first, by KeyId. */
    public final Map<String, Comment> comments = new LinkedHashMap<>();

    // ---- service products (from the seed's "ServiceProduct" table; the organizations publish them)

    /** By KeyId; "Activities" lists the activities ({ActivityId, OrgName}) a sign-up may be for. */
    public final Map<String, JsonObject> serviceProducts = new LinkedHashMap<>();
    // ---- organizations (the organization modes of userservice.ashx, OrganizationService, OrganizationControlService)

    public final Map<String, Organization> organizations = new LinkedHashMap<>();

    public Organization organization(String keyId) {
        return organizations.get(keyId);
    }

    /** A new organization owned by the account, its first member, holding every admin right. */
    public Organization newOrganization(Account owner, String name) {
        Organization org = new Organization(newId());
        org.Name = name;
        org.CreateTime = now();
        org.OwnerUser = owner.KeyId;
        org.OwnerAccount = owner.Account;
        org.addMember(owner, "", "").Role = "Owner";
        org.rights.put(owner.KeyId, Organization.ALL_RIGHTS);
        organizations.put(org.KeyId, org);
        return org;
    }

    /** The organizations the account is a member of. */
    public List<Organization> organizationsOf(String accountId) {
        List<Organization> list = new ArrayList<>();
        for (Organization org : organizations.values()) {
            if (org.member(accountId) != null) {
                list.add(org);
            }
        }
        return list;
    }

    /**
     * An organization notice (orgApplyJoin, orgApplyPass, orgApplyReject, orgAutoJoin) from the
     * organization: keyid^senderid^username^senderhead^message, the sender being the organization
     * (OrgUserDataItem; the app opens the organization and answers an application by the sender
     * id, and takes the application's id from the message).
     */
    public void orgNotice(String to, Organization org, String action, String recordId, String userName, String head, String message) {
        notice(to, org.KeyId, action, recordId, org.KeyId, userName, head, message);
    }

    /** The news (getinformation), by KeyId. */
    public final Map<String, Information> information = new LinkedHashMap<>();

    /** The feedback the app sends (addfeedback), as the app's Feedback: KeyId, UserId, TargetId, Type, Title, Contents. */
    public final List<JsonObject> feedback = new ArrayList<>();

    // ---- organizations' activities and meetings (OrganizationControlService keeps them; ActivityService, MeetingModes read them)

    /** By KeyId. */
    public final Map<String, Activity> activities = new LinkedHashMap<>();
    /** By KeyId. */
    public final Map<String, Meeting> meetings = new LinkedHashMap<>();

    // ---- web pages made from what is stored (GET; the app opens them in a web view)

    /** By lower-case path (e.g. "/template/msg.aspx"): the page's HTML for the request, null when there is none. */
    public final Map<String, Service.Mode> pages = new HashMap<>();
}
