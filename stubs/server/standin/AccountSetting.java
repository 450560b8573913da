package standin;

/**
 * Part of the stand-in server (see StandInServer): an account's settings as the app's
 * AccountSetting JSON (int flags 1/0; the Show*, CanJoin and MemberTalk flags are "a,b,c", 1/0 for
 * friends, for the members of the account's organizations and for strangers).
 * A new account starts with everything on and nothing private.
 */
public class AccountSetting {
    public String KeyId;
    public int PlayVoice = 1;
    public int PlayShock = 1;
    public int FindNotes = 1;
    public int IsPrivate = 0;
    public int IsNotify = 1;
    public String CanJoin = "1,1,1";
    public String ShowPersionInfo = "1,1,1";
    public String ShowMobile = "1,1,1";
    public String ShowEmail = "1,1,1";
    public String ShowOrg = "1,1,1";
    public String ShowCompany = "1,1,1";
    public String ShowBusiness = "1,1,1";
    public String ShowDemand = "1,1,1";
    public String ShowProduct = "1,1,1";
    public String ShowWork = "1,1,1";
    public String ShowEducation = "1,1,1";
    public String ShowPhilanthropy = "1,1,1";
    public String MemberTalk = "1,1,1";
    public int AllowShowMyInfo = 1;
}
