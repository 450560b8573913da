package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in server (see StandInServer): the friend and follow modes of
 * appservice/userservice.ashx (accounts and friends, attention), which
 * UserService registers, and the followers of CommonService.ashx. A friend request waits for the
 * other account's answer ("invite" with pass or reject); each step is told to the account
 * concerned by a notice through the IM relay: invite to the receiver, invitepass or
 * invitereject to the sender, deletefriend to the friend who was removed. The friendships and
 * follows are the Store's.
 */
class FriendModes {
    /** A friend request; Status 0 open, 1 passed, 2 rejected. */
    private static class FriendRequest {
        String KeyId = Store.newId();
        String SenderId;
        String ToId;
        String AddType;
        int Status;
    }

    private final Store store;
    /** The friend requests, by KeyId (the record id of the notices). */
    private final Map<String, FriendRequest> requests = new LinkedHashMap<>();

    FriendModes(Service service) {
        store = service.store;
        service.mode("myfriends", this::myFriends);
        service.mode("finduser", this::findUser);
        service.mode("searchphone", this::searchPhone);
        service.mode("addfriend", this::addFriend);
        service.mode("invite", this::invite);
        service.mode("deletefriend", this::deleteFriend);
        service.mode("getattention", r -> attentionsOf(r.get("accountId")));
        service.mode("attention", this::attention);
        service.mode("cancelattention", this::cancelAttention);
    }

    /** The friends, each with how it was added. */
    private Object myFriends(Request r) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> friend : store.friendsOf(r.get("accountid")).entrySet()) {
            JsonObject item = Reply.object(store.account(friend.getKey()));
            item.addProperty("AddType", friend.getValue());
            list.add(item);
        }
        return list;
    }

    /**
     * type "accountid": the account of that id; "account": the accounts whose name holds the
     * keyword, or whose login name, mobile or e-mail is the keyword (if they let themselves be
     * found by it: FindNotes). Each with AddStatus for the searcher (1 friend, 2 request sent).
     */
    private Object findUser(Request r) {
        String me = r.get("accountId");
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (Account a : store.accounts.values()) {
            boolean match = "accountid".equalsIgnoreCase(r.get("type")) ? a.KeyId.equals(keyword)
                    : !keyword.isEmpty() && (a.Name.toLowerCase(Locale.ROOT).contains(keyword) || a.setting.FindNotes == 1
                    && (keyword.equalsIgnoreCase(a.Account) || keyword.equalsIgnoreCase(a.Mobile) || keyword.equalsIgnoreCase(a.Email)));
            if (match && !a.KeyId.equals(me)) {
                JsonObject item = Reply.object(a);
                item.addProperty("AddStatus", store.friendsOf(me).containsKey(a.KeyId) ? 1 : openRequest(me, a.KeyId) != null ? 2 : 0);
                found.add(item);
            }
        }
        return Reply.array(page(found, r));
    }

    /** The accounts whose mobile is among the phone numbers and who let themselves be found by it. */
    private Object searchPhone(Request r) {
        Set<String> phones = new HashSet<>(Arrays.asList(r.get("phones").split(",")));
        List<Account> found = new ArrayList<>();
        for (Account a : store.accounts.values()) {
            if (!a.Mobile.isEmpty() && phones.contains(a.Mobile) && a.setting.FindNotes == 1) {
                found.add(a);
            }
        }
        return Reply.array(found);
    }

    private Object addFriend(Request r) {
        Account sender = store.account(r.get("accountid"));
        Account to = store.account(r.get("toid"));
        if (sender == null || to == null || sender == to) {
            return Reply.fail("Unknown account.");
        }
        if (store.friendsOf(sender.KeyId).containsKey(to.KeyId)) {
            return Reply.fail("You are already friends.");
        }
        FriendRequest request = openRequest(sender.KeyId, to.KeyId);
        if (request == null) {
            request = new FriendRequest();
            request.SenderId = sender.KeyId;
            request.ToId = to.KeyId;
            requests.put(request.KeyId, request);
        }
        request.AddType = r.get("addtype");
        store.notice(to.KeyId, sender.KeyId, "invite", Store.friendFields(request.KeyId, sender, r.get("frommessage")));
        return Reply.ok();
    }

    /** The answer to a request (keyid): type pass makes both friends, reject refuses it. */
    private Object invite(Request r) {
        FriendRequest request = requests.get(r.get("keyid"));
        boolean pass = "pass".equalsIgnoreCase(r.get("type"));
        if (request == null || !pass && !"reject".equalsIgnoreCase(r.get("type"))) {
            return Reply.fail("Unknown friend request.");
        }
        if (request.Status != 0) {
            return Reply.fail("This friend request has already been answered.");
        }
        request.Status = pass ? 1 : 2;
        if (pass) {
            store.friendsOf(request.SenderId).put(request.ToId, request.AddType);
            store.friendsOf(request.ToId).put(request.SenderId, request.AddType);
        }
        store.notice(request.SenderId, request.ToId, pass ? "invitepass" : "invitereject",
                Store.friendFields(request.KeyId, store.account(request.ToId), r.get("tomessage")));
        return Reply.ok();
    }

    private Object deleteFriend(Request r) {
        Account me = store.account(r.get("accountid"));
        String friendId = r.get("friendid");
        if (me == null || store.friendsOf(me.KeyId).remove(friendId) == null) {
            return Reply.fail("This account is not your friend.");
        }
        store.friendsOf(friendId).remove(me.KeyId);
        store.notice(friendId, me.KeyId, "deletefriend", Store.friendFields(Store.newId(), me, ""));
        return Reply.ok();
    }

    /** The open request from one account to another, or null. */
    private FriendRequest openRequest(String senderId, String toId) {
        for (FriendRequest request : requests.values()) {
            if (request.Status == 0 && request.SenderId.equals(senderId) && request.ToId.equals(toId)) {
                return request;
            }
        }
        return null;
    }

    private Object attentionsOf(String accountId) {
        List<Attention> list = new ArrayList<>();
        for (Attention a : store.attentions.values()) {
            if (a.UserId.equals(accountId)) {
                list.add(a);
            }
        }
        return Reply.array(list);
    }

    /** Follows an account, organization or product; following it again answers the same follow. */
    private Object attention(Request r) {
        String type = r.get("type");
        if (store.account(r.get("accountId")) == null || !r.has("relationId")
                || !Arrays.asList("User", "Orgian", "Product").contains(type)) {
            return Reply.fail("Unknown account or target.");
        }
        Attention a = find(r.get("accountId"), r.get("relationId"));
        if (a == null) {
            a = new Attention();
            a.KeyId = Store.newId();
            a.UserId = r.get("accountId");
            a.RelationId = r.get("relationId");
            a.Type = type;
            a.RecordDate = Store.now();
            store.attentions.put(a.KeyId, a);
        }
        return Reply.ok(a);
    }

    private Object cancelAttention(Request r) {
        Attention a = find(r.get("accountId"), r.get("relationId"));
        if (a != null) {
            store.attentions.remove(a.KeyId);
        }
        return Reply.ok();
    }

    private Attention find(String userId, String relationId) {
        for (Attention a : store.attentions.values()) {
            if (a.UserId.equals(userId) && a.RelationId.equals(relationId)) {
                return a;
            }
        }
        return null;
    }

    /** CommonService.ashx getattentionuserlist: the accounts that follow relationId, a page of them. */
    static Object followers(Store store, Request r) {
        return Reply.array(page(store.followers(r.get("relationId")), r));
    }

    /** The items from "start" on, at most "size" of them. */
    private static <T> List<T> page(List<T> list, Request r) {
        int start = Math.min(Math.max(r.getInt("start", 0), 0), list.size());
        return list.subList(start, Math.min(list.size(), start + Math.max(r.getInt("size", 10), 0)));
    }
}
