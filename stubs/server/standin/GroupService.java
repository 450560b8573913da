package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): appservice/GroupService.ashx, the chat groups.
 * The groups and their members are the Store's; the applications and
 * invitations are kept here, under the record ids that the notices carry and
 * that adminconfirm, adminreject, agreeinvitation and rejectinvitation are sent back. Changes of
 * membership reach the members as IM group notices (Store.groupNotice), the records as the app's
 * notices (Store.notice).
 */
public class GroupService extends Service {
    /** An application to join (apply), or an invitation by an admin (admininvite) or a member (invite). */
    private static class GroupRequest {
        String KeyId;
        String kind;
        String groupId;
        String senderId;
        /** Who joins when it passes: the applicant or the invitee. */
        String userId;
        boolean adminApproved;
        boolean userAgreed;
        /** 0 open, 1 passed, 2 rejected. */
        int status;
    }

    private final Map<String, GroupRequest> requests = new LinkedHashMap<>();

    public GroupService(Store store) {
        super(store);
        mode("creategroup", this::create);
        mode("getgroups", this::myGroups);
        mode("getgroup", r -> store.groups.get(r.get("keyId")));
        mode("getgroupmembers", this::members);
        mode("modifygroup", this::modify);
        mode("deletegroup", this::delete);
        mode("exitgroup", this::exit);
        mode("kickoff", this::kickoff);
        mode("applygroup", this::apply);
        mode("admininvite", r -> invite(r, true));
        mode("invitemyfriends", r -> invite(r, false));
        mode("adminconfirm", r -> answer(r, true, true));
        mode("adminreject", r -> answer(r, true, false));
        mode("agreeinvitation", r -> answer(r, false, true));
        mode("rejectinvitation", r -> answer(r, false, false));
        mode("setadmin", r -> setRole(r, "Admin"));
        mode("canneladmin", r -> setRole(r, "Member"));
        mode("forbidspeak", this::forbidSpeak);
        mode("search", this::search);
    }

    /** category 0, 1, 2 (up to 100, 300, 500 members) is the group's Type. */
    private Object create(Request r) {
        Account owner = store.account(r.get("accountId"));
        if (owner == null) {
            return Reply.fail("Unknown account.");
        }
        if (r.get("name").trim().isEmpty()) {
            return Reply.fail("Enter the group name.");
        }
        Group group = new Group(Store.newId());
        group.Name = r.get("name");
        group.Declared = r.get("declared");
        group.Type = r.getInt("category", 0);
        group.Owner = owner.KeyId;
        group.ModifyDate = Store.now();
        store.groups.put(group.KeyId, group);
        join(group, owner.KeyId, "Owner");
        return Reply.ok(viewed(group, owner.KeyId));
    }

    private Object myGroups(Request r) {
        JsonArray list = new JsonArray();
        for (Group group : store.groups.values()) {
            if (group.member(r.get("accountId")) != null) {
                list.add(viewed(group, r.get("accountId")));
            }
        }
        return list;
    }

    private Object members(Request r) {
        JsonArray list = new JsonArray();
        Group group = store.groups.get(r.get("groupId"));
        for (Group.Member member : group == null ? new ArrayList<Group.Member>() : group.members) {
            list.add(Reply.with(Reply.object(member), "User", store.account(member.UserId)));
        }
        return list;
    }

    private Object modify(Request r) {
        Group group = store.groups.get(r.get("groupId"));
        Object refused = refuseUnlessAdmin(group, r.get("accountId"));
        if (refused != null) {
            return refused;
        }
        if (r.get("name").trim().isEmpty()) {
            return Reply.fail("Enter the group name.");
        }
        group.Name = r.get("name");
        group.Declared = r.get("declared");
        group.Description = r.get("description");
        group.ModifyDate = Store.now();
        return Reply.ok();
    }

    /** Only the owner dismisses a group; the other members hear of it. */
    private Object delete(Request r) {
        Group group = store.groups.get(r.get("groupId"));
        if (group == null) {
            return Reply.fail("This group no longer exists.");
        }
        if (!group.Owner.equals(r.get("accountId"))) {
            return Reply.fail("Only the owner can dismiss the group.");
        }
        store.groups.remove(group.KeyId);
        noticeMembers(group, "DISMISS", group.Owner, group.Owner);
        return Reply.ok();
    }

    private Object exit(Request r) {
        Group group = store.groups.get(r.get("groupId"));
        String accountId = r.get("accountId");
        if (group == null || group.member(accountId) == null) {
            return Reply.fail("You are not a member of this group.");
        }
        if (group.Owner.equals(accountId)) {
            return Reply.fail("The owner can't leave the group; dismiss it instead.");
        }
        leave(group, accountId, "QUIT");
        return Reply.ok();
    }

    /** The owner or an admin removes a member (not the owner). */
    private Object kickoff(Request r) {
        Group group = store.groups.get(r.get("groupId"));
        Object refused = refuseUnlessAdmin(group, r.get("sender"));
        if (refused != null) {
            return refused;
        }
        String userId = r.get("receiver");
        if (group.member(userId) == null) {
            return Reply.fail("Not a member of this group.");
        }
        if (group.Owner.equals(userId)) {
            return Reply.fail("The owner can't be removed.");
        }
        leave(group, userId, "REMOVE_MEMBER");
        return Reply.ok(viewed(group, r.get("sender")));
    }

    /** The admins get the application; msg is its id. */
    private Object apply(Request r) {
        Group group = store.groups.get(r.get("groupId"));
        Account applicant = store.account(r.get("accountId"));
        if (group == null || applicant == null) {
            return Reply.fail("This group no longer exists.");
        }
        if (group.member(applicant.KeyId) != null) {
            return Reply.fail("You are already a member of this group.");
        }
        GroupRequest request = request("apply", group, applicant.KeyId, applicant.KeyId);
        for (Group.Member admin : admins(group)) {
            store.notice(admin.UserId, applicant.KeyId, "applygroup",
                    Store.groupFields(request.KeyId, applicant, group, r.get("message")));
        }
        return ok(request.KeyId);
    }

    /**
     * userId: the account ids, comma-joined. An admin's invitation goes to the invitee
     * (groupinvite); a member's goes to the admins first (invitemyfriends).
     */
    private Object invite(Request r, boolean byAdmin) {
        Group group = store.groups.get(r.get("groupId"));
        Account sender = store.account(r.get("accountId"));
        if (group == null || sender == null || group.member(sender.KeyId) == null) {
            return Reply.fail("You are not a member of this group.");
        }
        if (byAdmin && !isAdmin(group, sender.KeyId)) {
            return Reply.fail("Only the owner or an admin can do this.");
        }
        List<String> invited = new ArrayList<>();
        for (String userId : r.get("userId").split(",")) {
            if (store.account(userId.trim()) != null && group.member(userId.trim()) == null) {
                invited.add(userId.trim());
            }
        }
        if (invited.isEmpty()) {
            return Reply.fail("Choose friends who are not in the group yet.");
        }
        for (String userId : invited) {
            GroupRequest request = request(byAdmin ? "admininvite" : "invite", group, sender.KeyId, userId);
            request.adminApproved = byAdmin;
            String[] fields = Store.groupFields(request.KeyId, sender, group, r.get("message"));
            if (byAdmin) {
                store.notice(userId, sender.KeyId, "groupinvite", fields);
            } else {
                for (Group.Member admin : admins(group)) {
                    store.notice(admin.UserId, sender.KeyId, "invitemyfriends", fields);
                }
            }
        }
        return Reply.ok();
    }

    /**
     * An admin (byAdmin) or the invitee answers a request (inviteId). An application and a
     * member's invitation pass with an admin's yes (that invitee is not asked); an admin's
     * invitation passes with the invitee's yes. A no ends it and tells the sender.
     */
    private Object answer(Request r, boolean byAdmin, boolean yes) {
        GroupRequest request = requests.get(r.get("inviteId"));
        String accountId = r.get("accountId");
        Group group = request == null ? null : store.groups.get(request.groupId);
        if (group == null || request.status != 0) {
            return Reply.fail("This request has already been answered or is no longer valid.");
        }
        if (byAdmin ? !isAdmin(group, accountId) : !request.userId.equals(accountId)) {
            return Reply.fail("This request is not yours to answer.");
        }
        Account answering = store.account(accountId);
        String[] fields = Store.groupFields(request.KeyId, answering, group, r.get("message"));
        if (!yes) {
            request.status = 2;
            store.notice(request.senderId, accountId, byAdmin ? "groupreject" : "rejectinvite", fields);
            return Reply.ok();
        }
        if (byAdmin) {
            request.adminApproved = true;
        } else {
            request.userAgreed = true;
        }
        if (!request.adminApproved || "admininvite".equals(request.kind) && !request.userAgreed) {
            return Reply.ok();
        }
        request.status = 1;
        if (group.member(request.userId) != null) {
            return Reply.ok();
        }
        join(group, request.userId, "Member");
        if ("apply".equals(request.kind)) {
            store.notice(request.userId, accountId, "groupconfirm", fields);
            noticeMembers(group, "REPLY_JOIN", request.userId, null);
        } else if ("admininvite".equals(request.kind)) {
            store.notice(request.senderId, accountId, "agreeinvitation", fields);
            noticeMembers(group, "REPLY_INVITE", request.userId, null);
        } else {
            store.groupNotice(request.userId, "INVITE", group, request.userId);
            noticeMembers(group, "JOIN", request.userId, request.userId);
        }
        return Reply.ok();
    }

    private Object setRole(Request r, String role) {
        Group group = store.groups.get(r.get("groupId"));
        if (group == null || !group.Owner.equals(r.get("accountId"))) {
            return Reply.fail("Only the owner can do this.");
        }
        Group.Member member = group.member(r.get("userId"));
        if (member == null || group.Owner.equals(member.UserId)) {
            return Reply.fail("Not a member of this group.");
        }
        member.Role = role;
        return Reply.ok();
    }

    /**
     * confirm 1 mutes the member, 0 lets them speak again (the relay refuses a muted member's
     * messages); the members see it as a line in the chat.
     */
    private Object forbidSpeak(Request r) {
        Group group = store.groups.get(r.get("groupId"));
        Group.Member member = group == null ? null : group.member(r.get("memberId"));
        if (member == null) {
            return Reply.fail("Not a member of this group.");
        }
        member.noTalking = r.getInt("confirm", 0) == 1;
        Account account = store.account(member.UserId);
        JsonObject event = new JsonObject();
        event.addProperty("kind", "message");
        event.addProperty("from", member.UserId);
        event.addProperty("to", group.KeyId);
        event.addProperty("sessionId", group.KeyId);
        event.addProperty("type", "TXT");
        event.addProperty("text", "");
        event.addProperty("userData", "chatmessage|:notalking^" + member.UserId + "^" + account.Name + "^"
                + (member.noTalking ? "1" : "0") + "^" + account.HeadUrl);
        event.addProperty("msgTime", System.currentTimeMillis());
        for (Group.Member each : group.members) {
            JsonObject copy = event.deepCopy();
            copy.addProperty("msgId", Store.newId());
            store.queue(each.UserId, copy);
        }
        return Reply.ok();
    }

    /** Groups whose name holds the keyword (any case), from start, at most size. */
    private Object search(Request r) {
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        int skip = r.getInt("start", 0);
        for (Group group : store.groups.values()) {
            if (list.size() >= r.getInt("size", 20)) {
                break;
            }
            if (group.Name.toLowerCase(Locale.ROOT).contains(keyword) && skip-- <= 0) {
                list.add(Reply.json(group));
            }
        }
        return list;
    }

    // ---- helpers

    /** The group as one account sees it: with its role (MemberRole), none when not a member. */
    private static JsonObject viewed(Group group, String accountId) {
        Group.Member member = group.member(accountId);
        JsonObject item = Reply.object(group);
        if (member != null) {
            item.addProperty("MemberRole", member.Role);
        }
        return item;
    }

    private static boolean isAdmin(Group group, String accountId) {
        Group.Member member = group.member(accountId);
        return member != null && ("Owner".equals(member.Role) || "Admin".equals(member.Role));
    }

    private static Object refuseUnlessAdmin(Group group, String accountId) {
        if (group == null) {
            return Reply.fail("This group no longer exists.");
        }
        return isAdmin(group, accountId) ? null : Reply.fail("Only the owner or an admin can do this.");
    }

    private static List<Group.Member> admins(Group group) {
        List<Group.Member> admins = new ArrayList<>();
        for (Group.Member member : group.members) {
            if (isAdmin(group, member.UserId)) {
                admins.add(member);
            }
        }
        return admins;
    }

    private GroupRequest request(String kind, Group group, String senderId, String userId) {
        GroupRequest request = new GroupRequest();
        request.KeyId = Store.newId();
        request.kind = kind;
        request.groupId = group.KeyId;
        request.senderId = senderId;
        request.userId = userId;
        requests.put(request.KeyId, request);
        return request;
    }

    private static void join(Group group, String accountId, String role) {
        Group.Member member = new Group.Member();
        member.KeyId = Store.newId();
        member.GroupId = group.KeyId;
        member.UserId = accountId;
        member.Role = role;
        group.members.add(member);
    }

    /** Removes the member; the others and the member hear of it (QUIT or REMOVE_MEMBER). */
    private void leave(Group group, String accountId, String noticeType) {
        group.members.remove(group.member(accountId));
        store.groupNotice(accountId, noticeType, group, accountId);
        noticeMembers(group, noticeType, accountId, null);
    }

    /** The notice about a member to every member of the group, except one (or none). */
    private void noticeMembers(Group group, String noticeType, String memberId, String except) {
        for (Group.Member member : group.members) {
            if (!member.UserId.equals(except)) {
                store.groupNotice(member.UserId, noticeType, group, memberId);
            }
        }
    }

    private static Object ok(String msg) {
        JsonObject reply = Reply.ok();
        reply.addProperty("msg", msg);
        return reply;
    }
}
