package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in server (see StandInServer): an organization's meeting, kept by
 * OrganizationControlService (its admins create, change, delete it and invite members) and read
 * by the meeting modes of userservice.ashx (MeetingModes: the invited confirm they attend). The
 * public fields are the app's Meeting JSON; OrgName and Members (the members who confirmed) are
 * added per reply.
 */
public class Meeting {
    public String KeyId;
    public String Title = "";
    /** yyyy-MM-dd HH:mm:ss */
    public String MeetingTime = "";
    public String Address = "";
    public String MeetingDesc = "";
    public int Status;
    public String AddTime = "";
    public String OrgId = "";
    /** The admin who created it. */
    public String Creater = "";

    /** The accounts invited (sendmeetingmsg). */
    public final transient Set<String> invited = new LinkedHashSet<>();
    /** The accounts that confirmed they attend (applymeeting), in that order. */
    public final transient Set<String> attendees = new LinkedHashSet<>();

    /** The organization's members who confirmed, as the app's OrganizationMember JSON. */
    public List<Organization.Member> members(Store store) {
        List<Organization.Member> list = new ArrayList<>();
        Organization org = store.organization(OrgId);
        for (String accountId : attendees) {
            Organization.Member m = org == null ? null : org.member(accountId);
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    public JsonObject json(Store store) {
        JsonObject o = Reply.object(this);
        Organization org = store.organization(OrgId);
        o.addProperty("OrgName", org == null ? "" : org.Name);
        o.add("Members", Reply.array(members(store)));
        return o;
    }
}
