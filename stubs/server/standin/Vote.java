package standin;

/**
 * Part of the stand-in server (see StandInServer): a like of one account on any likeable target
 * (a post, an activity dynamic, a product), as the app's Votes JSON. One per account and target.
 */
public class Vote {
    public String KeyId;
    /** The target's KeyId, whatever it is. */
    public String PostId;
    public String UserId;
    public String RecordDate = "";
    public String Name = "";

    /** When it was made (epoch ms), for the new-post poll. */
    transient long time;
}
