package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server (see StandInServer): a chat group, shared by GroupService and the
 * IM relay (which delivers group messages to its members and reports their mute state). The
 * public fields are the app's ImGroup JSON; MemberRole is the viewer's and is added per reply.
 */
public class Group {
    public String KeyId;
    public String Name = "";
    public String Description = "";
    public String Owner = "";
    public String ModifyDate = "";
    public int Type;
    public String Declared = "";
    public String OrganId = "";
    public int Categroy;
    public String Head = "";
    public String Head150 = "";
    public String Head360 = "";

    transient List<Member> members = new ArrayList<>();

    Group(String keyId) {
        KeyId = keyId;
    }

    /** A membership: the app's GroupMember JSON (User is added per reply). */
    public static class Member {
        public String KeyId;
        public String GroupId;
        public String UserId;
        /** Owner, Admin or Member. */
        public String Role;
        public boolean noTalking;
    }

    public List<Member> getMembers() {
        return members;
    }

    /** The membership of that account, or null. */
    public Member member(String accountId) {
        for (Member m : members) {
            if (m.UserId.equals(accountId)) {
                return m;
            }
        }
        return null;
    }
}
