package standin;

/**
 * Part of the stand-in server (see StandInServer): an account of the app's backend, which is also
 * its IM identity (KeyId = VoipAccount). The public fields are the ImAccount JSON the app reads;
 * the transient ones stay on the server.
 */
public class Account {
    public String KeyId;
    public String Account = "";
    public String RecordTime = "";
    public long Level;
    public long Status;
    public String HeadUrl = "";
    public String head150 = "";
    public String head360 = "";
    public String SubAccountSid = "";
    public String SubToken = "";
    public String DateCreated = "";
    public String VoipAccount;
    public String VoipPwd = "";
    public String Name = "";
    public String Country = "";
    public String BackgroundImage = "";
    public String EnterpriseName = "";
    public String Signature = "";
    public int Sex;
    public String Mobile = "";
    public String Email = "";
    public String Industry = "";
    public int IsTrue;
    public String Profession = "";
    public String Office = "";
    public int SetName;

    transient String password = "";
    /** Given by a login with an SMS code; a later password login accepts it too. */
    transient String token = "";
    transient AccountSetting setting = new AccountSetting();
    /** How many head images were uploaded, so a new one gets a new URL (?v=n). */
    transient int headVersion;
    /** The nick name the IM SDK sets (relay "personinfo"), and how many times it was set. */
    transient String imNickName = "";
    transient int imInfoVersion;

    Account(String keyId) {
        KeyId = keyId;
        VoipAccount = keyId;
        setting.KeyId = keyId;
    }

    public boolean checkPassword(String given) {
        return !given.isEmpty() && (given.equals(password) || given.equals(token));
    }

    public AccountSetting getSetting() {
        return setting;
    }

    /** The name that other IM users see. */
    public String nickName() {
        return imNickName.isEmpty() ? Name : imNickName;
    }
}
