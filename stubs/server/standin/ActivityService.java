package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the stand-in server (see StandInServer): appservice/ActivityService.ashx,
 * the organizations' activities as their members and the public see them. The activities
 * are the Store's (OrganizationControlService saves them); an open one (IsOpen 1) is for anyone,
 * another for the organization's members. Sign-ups, check-ins, the activities' dynamics (posts
 * with pictures, comments and likes), donations and payments are kept here; comments are the
 * Store's (Type 2, on the activity or on a dynamic).
 */
public class ActivityService extends Service {
    /** A dynamic: a post about an activity, as the app's ActivityDynamics JSON (photos, commentList, votesList per reply). */
    static class Dynamic {
        String KeyId;
        String ActivityId;
        String Content = "";
        String Type = "";
        String UserId;
        String link = "";
        String RecordTime = "";
        /** Epoch ms: the feed's cursor. */
        String UTCTime = "";
        String Tag = "";
        long Status;
        String LinkTitle = "";
        String LinkThumbnail = "";
        String Position = "";
    }

    /** A donation or a payment, as the app's Donation and Pay JSON. */
    static class Donation {
        String KeyId = Store.newId();
        String UserId;
        double Pay;
        String RecordTime = Store.now();
        String RecordDate = RecordTime;
        String Remark = "";
        String Type = "";
        String ParentId;
        String Name = "";
        String HeadUrl = "";
        String Target = "";
    }

    private final Map<String, Dynamic> dynamics = new LinkedHashMap<>();
    private final List<Donation> donations = new ArrayList<>();
    private final List<Donation> payments = new ArrayList<>();
    private long lastTime;

    public ActivityService(Store store) {
        super(store);
        mode("getactivitylist", this::orgList);
        mode("getactivity", r -> {
            Activity a = store.activities.get(r.get("activityId"));
            return a == null ? null : a.json(store, r.get("userId"));
        });
        mode("getdiscoveryactivity3", this::home);
        mode("getdiscoveryactivity4", this::search);
        mode("getdiscoveryactivity", r -> list(page(open(""), r), r.get("userId")));
        mode("getmyactivitylist", this::mine);
        mode("signup", this::signUp);
        mode("cancelsignup", this::cancelSignUp);
        mode("setissue", this::setIssue);
        mode("activitysignin", this::signIn);
        mode("getsignupmember", this::members);
        mode("addactivitydynamics", this::addDynamic);
        mode("getactivitydynamicslist2", this::dynamicsBefore);
        mode("getactivitydynamicslist", r -> dynamicsJson(page(dynamics(r.get("activityId"), 0), r)));
        mode("deleteactivitydynamics", this::deleteDynamic);
        mode("getcommentlist", r -> comments(page(CommentModes.comments(store, r.get("parentId")), r)));
        mode("addcomment", this::addComment);
        mode("deletecomment", this::deleteComment);
        mode("activitypay", r -> pay(r, payments));
        mode("adddonation", r -> pay(r, donations));
        mode("getdonationlist", r -> Reply.array(page(newestFirst(donations, r.get("parentId"), null), r)));
        mode("getmypaylist", r -> Reply.array(page(newestFirst(payments, null, r.get("userId")), r)));
        mode("checkactivity", r -> store.activities.containsKey(r.get("keyId")) ? Reply.ok() : Reply.fail("No such activity."));
    }

    /** Whether the account may see and join the activity: an open one, or one of its organization. */
    private boolean mayJoin(Activity a, String accountId) {
        Organization org = store.organization(a.ParentId);
        return a.IsOpen == 1 || org != null && org.member(accountId) != null;
    }

    private JsonArray list(List<Activity> activities, String viewer) {
        JsonArray list = new JsonArray();
        for (Activity a : activities) {
            list.add(a.json(store, viewer));
        }
        return list;
    }

    /** The activities, newest first, that pass the test. */
    private List<Activity> newest(Predicate<Activity> test) {
        List<Activity> list = new ArrayList<>();
        for (Activity a : store.activities.values()) {
            if (test.test(a)) {
                list.add(0, a);
            }
        }
        return list;
    }

    /** An organization's activities that the viewer may see. */
    private Object orgList(Request r) {
        String viewer = r.get("userId");
        return list(page(newest(a -> a.ParentId.equals(r.get("orgId")) && mayJoin(a, viewer)), r), viewer);
    }

    /** The open activities whose name, address or organization holds the text (any case). */
    private List<Activity> open(String text) {
        String lower = text.trim().toLowerCase(Locale.ROOT);
        return newest(a -> {
            Organization org = store.organization(a.ParentId);
            return a.IsOpen == 1 && (a.Name + "\n" + a.Address + "\n" + (org == null ? "" : org.Name)).toLowerCase(Locale.ROOT).contains(lower);
        });
    }

    private Object search(Request r) {
        return list(open(r.get("searchValue")), r.get("userId"));
    }

    /** Discover's activities: those of my organizations and those I signed up for, not ended. */
    private Object home(Request r) {
        String viewer = r.get("userId");
        return list(newest(a -> a.status() != 2 && (a.signUps.containsKey(viewer)
                || store.organization(a.ParentId) != null && store.organization(a.ParentId).member(viewer) != null)), viewer);
    }

    /** The activities I signed up for, the latest sign-up first. */
    private Object mine(Request r) {
        String viewer = r.get("userId");
        List<Activity> list = newest(a -> a.signUps.containsKey(viewer));
        Collections.sort(list, (a, b) -> b.signUps.get(viewer).time.compareTo(a.signUps.get(viewer).time));
        return list(page(list, r), viewer);
    }

    /** The activity the request names (activityId) when the account may join it and it has not ended, else null. */
    private Activity joinable(Request r, String accountId) {
        Activity a = store.activities.get(r.get("activityId"));
        return a != null && store.account(accountId) != null && mayJoin(a, accountId) && a.status() != 2 ? a : null;
    }

    /** The issues chosen, which must be the activity's. */
    private static List<String> issues(Activity a, String issueIds) {
        List<String> chosen = new ArrayList<>();
        for (Activity.Issue issue : a.issues) {
            if (("," + issueIds + ",").contains("," + issue.KeyId + ",")) {
                chosen.add(issue.KeyId);
            }
        }
        return chosen;
    }

    private Object signUp(Request r) {
        Activity a = joinable(r, r.get("userId"));
        if (a == null) {
            return Reply.fail("You can't sign up for this activity.");
        }
        if (a.signUps.containsKey(r.get("userId"))) {
            return Reply.fail("You have signed up already.");
        }
        Activity.SignUp signUp = new Activity.SignUp();
        signUp.userId = r.get("userId");
        signUp.issueIds = issues(a, r.get("issueIds"));
        a.signUps.put(signUp.userId, signUp);
        return Reply.ok();
    }

    private Object cancelSignUp(Request r) {
        Activity a = joinable(r, r.get("userId"));
        if (a == null || a.signUps.remove(r.get("userId")) == null) {
            return Reply.fail("You have not signed up for this activity.");
        }
        return Reply.ok();
    }

    private Object setIssue(Request r) {
        Activity a = store.activities.get(r.get("activityId"));
        Activity.SignUp signUp = a == null ? null : a.signUps.get(r.get("userid"));
        if (signUp == null) {
            return Reply.fail("You have not signed up for this activity.");
        }
        signUp.issueIds = issues(a, r.get("issueIds"));
        return Reply.ok();
    }

    /** A check-in on site, once the activity has started; it signs the account up when it wasn't. */
    private Object signIn(Request r) {
        String accountId = r.get("userId");
        Activity a = joinable(r, accountId);
        if (a == null || a.status() != 1) {
            return Reply.fail("You can check in only while the activity goes on.");
        }
        Activity.SignUp signUp = a.signUps.get(accountId);
        if (signUp == null) {
            signUp = new Activity.SignUp();
            signUp.userId = accountId;
            a.signUps.put(accountId, signUp);
        }
        signUp.signedIn = true;
        return Reply.ok();
    }

    /** Each sign-up as an account with its check-in, once for each issue it chose (or once with none). */
    private Object members(Request r) {
        Activity a = store.activities.get(r.get("activityId"));
        JsonArray list = new JsonArray();
        for (Activity.SignUp signUp : a == null ? new ArrayList<Activity.SignUp>() : a.signUps.values()) {
            List<Activity.Issue> chosen = new ArrayList<>();
            for (Activity.Issue issue : a.issues) {
                if (signUp.issueIds.contains(issue.KeyId)) {
                    chosen.add(issue);
                }
            }
            if (chosen.isEmpty()) {
                chosen.add(null);
            }
            for (Activity.Issue issue : chosen) {
                JsonObject member = Reply.object(store.account(signUp.userId));
                member.addProperty("Type", 0);
                member.addProperty("SignIn", signUp.signedIn ? 1 : 0);
                member.addProperty("IssueKeyId", issue == null ? "" : issue.KeyId);
                member.addProperty("IssueName", issue == null ? "" : issue.Name);
                list.add(member);
            }
        }
        return list;
    }

    private String tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return String.valueOf(lastTime);
    }

    /** A new dynamic by one who may join the activity; its pictures come after, uploaded under its KeyId. */
    private Object addDynamic(Request r) {
        Activity a = store.activities.get(r.get("activityId"));
        if (a == null || store.account(r.get("userId")) == null || !mayJoin(a, r.get("userId"))) {
            return Reply.fail("You can't post in this activity.");
        }
        Dynamic d = new Dynamic();
        d.KeyId = Store.newId();
        d.ActivityId = a.KeyId;
        d.Content = r.get("content");
        d.link = r.get("link");
        d.UserId = r.get("userId");
        d.RecordTime = Store.now();
        d.UTCTime = tick();
        dynamics.put(d.KeyId, d);
        return Reply.ok(dynamicJson(d));
    }

    private JsonObject dynamicJson(Dynamic d) {
        JsonObject o = Reply.object(d);
        o.add("photos", Reply.array(store.attachments(d.KeyId)));
        o.add("commentList", comments(CommentModes.comments(store, d.KeyId)));
        o.add("votesList", Reply.array(store.votes(d.KeyId)));
        return o;
    }

    private JsonArray dynamicsJson(List<Dynamic> list) {
        JsonArray array = new JsonArray();
        for (Dynamic d : list) {
            array.add(dynamicJson(d));
        }
        return array;
    }

    /** An activity's dynamics older than the time (epoch ms; 0 none), newest first. */
    private List<Dynamic> dynamics(String activityId, long before) {
        List<Dynamic> list = new ArrayList<>();
        for (Dynamic d : dynamics.values()) {
            if (d.ActivityId.equals(activityId) && (before <= 0 || Long.parseLong(d.UTCTime) < before)) {
                list.add(0, d);
            }
        }
        return list;
    }

    private Object dynamicsBefore(Request r) {
        List<Dynamic> list = dynamics(r.get("activityId"), r.getLong("time", 0));
        return dynamicsJson(list.subList(0, Math.min(list.size(), r.getInt("size", 10))));
    }

    /** Deletes the dynamic with its pictures and comments. */
    private Object deleteDynamic(Request r) {
        Dynamic d = dynamics.remove(r.get("keyId"));
        if (d == null) {
            return Reply.fail("No such dynamic.");
        }
        for (Comment c : CommentModes.comments(store, d.KeyId)) {
            store.comments.remove(c.KeyId);
        }
        for (Attachment a : store.attachments(d.KeyId)) {
            store.attachments.remove(a.KeyId);
            store.deleteFile(a.path);
            store.deleteFile(a.path150);
        }
        return Reply.ok();
    }

    private JsonArray comments(List<Comment> list) {
        JsonArray array = new JsonArray();
        for (Comment c : list) {
            array.add(CommentModes.json(store, c, false, false));
        }
        return array;
    }

    /** A comment on an activity or on one of its dynamics (Type 2). */
    private Object addComment(Request r) {
        Account user = store.account(r.get("userId"));
        if (user == null || !store.activities.containsKey(r.get("parentId")) && !dynamics.containsKey(r.get("parentId"))) {
            return Reply.fail("Unknown account or activity.");
        }
        if (r.get("content").trim().isEmpty()) {
            return Reply.fail("Write your comment.");
        }
        Comment c = new Comment();
        c.KeyId = Store.newId();
        c.ParentId = r.get("parentId");
        c.Type = 2;
        c.Content = r.get("content");
        c.UserId = user.KeyId;
        c.RecordTime = Store.now();
        c.UTCTime = Long.parseLong(tick());
        store.comments.put(c.KeyId, c);
        return Reply.ok(CommentModes.json(store, c, false, false));
    }

    private Object deleteComment(Request r) {
        Comment c = store.comments.get(r.get("keyId"));
        if (c == null || c.Type != 2) {
            return Reply.fail("No such comment.");
        }
        store.comments.remove(c.KeyId);
        return Reply.ok();
    }

    /** A donation (to an activity that takes them) or a payment, of at least 1. */
    private Object pay(Request r, List<Donation> kept) {
        Activity a = store.activities.get(r.get("parentId"));
        Account user = store.account(r.get("userId"));
        if (a == null || user == null) {
            return Reply.fail("Unknown account or activity.");
        }
        if (kept == donations && a.IsDonation != 1 && a.Type != 1) {
            return Reply.fail("This activity takes no donations.");
        }
        double amount;
        try {
            amount = Double.parseDouble(r.get("pay").trim());
        } catch (NumberFormatException notANumber) {
            amount = 0;
        }
        if (amount < 1) {
            return Reply.fail("Enter an amount of at least 1.");
        }
        Donation d = new Donation();
        d.UserId = user.KeyId;
        d.Pay = amount;
        d.Remark = r.get("remark");
        d.ParentId = a.KeyId;
        d.Name = user.Name;
        d.HeadUrl = user.HeadUrl;
        d.Target = a.Name;
        kept.add(d);
        return Reply.ok();
    }

    /** Those of the activity (parentId) or of the account (userId), newest first. */
    private static List<Donation> newestFirst(List<Donation> kept, String parentId, String userId) {
        List<Donation> list = new ArrayList<>();
        for (Donation d : kept) {
            if (parentId == null ? d.UserId.equals(userId) : d.ParentId.equals(parentId)) {
                list.add(0, d);
            }
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, Request r) {
        return OrganizationModes.page(list, r.getInt("start", 0), r.getInt("size", 10));
    }
}
