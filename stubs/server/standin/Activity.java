package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in server (see StandInServer): an organization's activity, kept by
 * OrganizationControlService (saveactivity, sendactivitymessage) and ActivityService (the rest).
 * The public fields are the app's OrgActivity JSON; Status (from the dates), OrgName, the viewer's
 * Signuped and IsSignIned, Photos (the attachments whose parent it is), issueList and commentList
 * are added per reply. The issues to sign up for are written in the backend's web console, which
 * the stand-in doesn't have: they are kept here as they are put.
 */
public class Activity {
    public String KeyId;
    public String Name = "";
    public String Description = "";
    public String Charge = "";
    /** yyyy-MM-dd HH:mm:ss */
    public String StartDate = "";
    public String EndDate = "";
    public String Icon = "";
    /** 0 an ordinary activity, 1 a charity. */
    public int Type;
    /** The organization's KeyId. */
    public String ParentId = "";
    public String RecordTime = "";
    public String Picture = "";
    public String Address = "";
    /** 1: it takes donations. */
    public int IsDonation;
    /** 1: anyone may sign up, else the organization's members. */
    public int IsOpen;
    public String UTCTime = "";

    public final transient List<Issue> issues = new ArrayList<>();
    /** By account. */
    public final transient Map<String, SignUp> signUps = new LinkedHashMap<>();
    /** The accounts told of it (sendactivitymessage). */
    public final transient Set<String> notified = new LinkedHashSet<>();

    /** As the viewer (an account id) sees it: with its status, organization, pictures, issues and comments. */
    public JsonObject json(Store store, String viewer) {
        JsonObject o = Reply.object(this);
        Organization org = store.organization(ParentId);
        SignUp signUp = signUps.get(viewer);
        o.addProperty("Status", status());
        o.addProperty("OrgName", org == null ? "" : org.Name);
        o.addProperty("Signuped", signUp != null);
        o.addProperty("IsSignIned", signUp != null && signUp.signedIn);
        o.add("Photos", Reply.array(store.attachments(KeyId)));
        o.add("issueList", Reply.array(issues));
        JsonArray comments = new JsonArray();
        for (Comment c : CommentModes.comments(store, KeyId)) {
            comments.add(CommentModes.json(store, c, false, false));
        }
        o.add("commentList", comments);
        return o;
    }

    /** 0 not started, 1 started, 2 ended, by the dates. */
    public int status() {
        long now = System.currentTimeMillis();
        return now < time(StartDate) ? 0 : now <= time(EndDate) ? 1 : 2;
    }

    /** A date as the app sends it (with or without seconds) as yyyy-MM-dd HH:mm:ss, "" when it is none. */
    public static String fullDate(String date) {
        String trimmed = date.trim();
        return trimmed.length() == 16 ? trimmed + ":00" : trimmed;
    }

    private static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException noDate) {
            return Long.MAX_VALUE;
        }
    }

    /** The app's OrgActivityIssue JSON: a topic to sign up for. */
    public static class Issue {
        public String KeyId = Store.newId();
        public String Name = "";
        public String ParentId = "";
        public String Remark = "";
        public int Sort;
        public int Status;
    }

    /** An account's sign-up: the issues chosen (KeyIds) and whether it checked in. */
    public static class SignUp {
        public String userId;
        public List<String> issueIds = new ArrayList<>();
        public boolean signedIn;
        public String time = Store.now();
    }
}
