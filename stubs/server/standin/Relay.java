package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): the IM cloud as the IM SDK stand-in reaches it,
 * under /relay/. Messages go to the queues of the accounts (a group's
 * message to every other member), and each account takes its queue by long poll. A send is
 * refused with the error codes the app knows: 170001 for an unknown sender or recipient, 580010
 * when the sender is not a member of the group, 560072 when the sender is muted in it.
 * An account is logged in on one device at a time: each login gets a new session id, and a poll
 * that names an older session of the account (another device logged in since) is answered with a
 * failure instead of events, which the SDK reports as being kicked off. A logout ends the poll its
 * session left waiting, with no events taken: they stay queued for the next login.
 */
class Relay {
    private final Store store;
    /** The session id of each account's current login. */
    private final Map<String, String> sessions = new HashMap<>();

    Relay(Store store) {
        this.store = store;
    }

    Object answer(Request r) throws InterruptedException {
        String what = r.path.substring("/relay/".length()).toLowerCase(Locale.ROOT);
        synchronized (store) {
            switch (what) {
                case "login":
                    return login(r.get("account"));
                case "logout":
                    if (r.get("session").equals(sessions.get(r.get("account")))) {
                        sessions.remove(r.get("account"));
                        // The session's poll, which may still wait, ends with nothing taken.
                        store.notifyAll();
                    }
                    return ok();
                case "file":
                    return file(r);
                case "send":
                    return send(r);
                case "poll":
                    JsonArray events = store.poll(r.get("account"), r.getLong("wait", 0), () -> !loggedInElsewhere(r));
                    if (events == null && !sessions.containsKey(r.get("account"))) {
                        return new JsonArray();
                    }
                    return events != null ? events : fail(0, "This account has logged in on another device.");
                case "groupmembers":
                    return groupMembers(r.get("groupId"));
                case "personinfo":
                    return personInfo(r);
                default:
                    return fail(0, "Unknown relay call: " + r.path);
            }
        }
    }

    /** A new session of the account, which ends the one before (and wakes its poll). */
    private JsonObject login(String account) {
        if (store.account(account) == null) {
            return fail(0, "Not an account of this server: " + account);
        }
        String session = Store.newId();
        sessions.put(account, session);
        store.notifyAll();
        JsonObject reply = ok();
        reply.addProperty("session", session);
        return reply;
    }

    /** Whether the account is logged in. */
    boolean online(String account) {
        return sessions.containsKey(account);
    }

    /** Whether the poll names a session of its account that a later login or a logout has ended. */
    private boolean loggedInElsewhere(Request r) {
        return r.has("session") && !r.get("session").equals(sessions.get(r.get("account")));
    }

    private JsonObject file(Request r) {
        String name = r.get("name");
        int dot = name.lastIndexOf('.');
        JsonObject reply = ok();
        reply.addProperty("url", store.putFile("upload/im/" + Store.newId() + (dot < 0 ? "" : name.substring(dot)), r.body));
        return reply;
    }

    private JsonObject send(Request r) {
        String from = r.get("from");
        String to = r.get("to");
        if (store.account(from) == null) {
            return fail(170001, "Unknown sender: " + from);
        }
        Group group = store.groups.get(to);
        if (group != null) {
            Group.Member sender = group.member(from);
            if (sender == null) {
                return fail(580010, "Not a member of the group");
            }
            if (sender.noTalking) {
                return fail(560072, "Muted in the group");
            }
            for (Group.Member member : group.members) {
                if (!member.UserId.equals(from)) {
                    store.queue(member.UserId, message(r, to));
                }
            }
        } else if (store.account(to) != null) {
            store.queue(to, message(r, from));
        } else {
            return fail(170001, "Unknown recipient: " + to);
        }
        return ok();
    }

    /** A message event as the recipient gets it, with a new id. */
    private static JsonObject message(Request r, String sessionId) {
        JsonObject event = new JsonObject();
        event.addProperty("kind", "message");
        event.addProperty("msgId", Store.newId());
        event.addProperty("from", r.get("from"));
        event.addProperty("to", r.get("to"));
        event.addProperty("sessionId", sessionId);
        for (String field : new String[]{"type", "text", "userData", "remoteUrl", "fileName", "fileExt"}) {
            event.addProperty(field, r.get(field));
        }
        event.addProperty("duration", r.getInt("duration", 0));
        event.addProperty("msgTime", r.getLong("msgTime", System.currentTimeMillis()));
        return event;
    }

    private JsonArray groupMembers(String groupId) {
        JsonArray members = new JsonArray();
        Group group = store.groups.get(groupId);
        for (Group.Member member : group == null ? new ArrayList<Group.Member>() : group.members) {
            Account account = store.account(member.UserId);
            JsonObject item = new JsonObject();
            item.addProperty("voipAccount", member.UserId);
            item.addProperty("nickName", account == null ? "" : account.nickName());
            item.addProperty("ban", member.noTalking);
            members.add(item);
        }
        return members;
    }

    private JsonObject personInfo(Request r) {
        Account account = store.account(r.get("account"));
        if (account == null) {
            return fail(170001, "Not an account of this server: " + r.get("account"));
        }
        account.imNickName = r.get("nickName");
        account.imInfoVersion++;
        JsonObject reply = ok();
        reply.addProperty("version", account.imInfoVersion);
        return reply;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    private static JsonObject fail(int errorCode, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        if (errorCode != 0) {
            reply.addProperty("errorCode", errorCode);
        }
        reply.addProperty("msg", msg);
        return reply;
    }
}
