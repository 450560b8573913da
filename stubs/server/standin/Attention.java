package standin;

/**
 * Part of the stand-in server (see StandInServer): a follow, as the app's Attention JSON. UserId
 * follows RelationId, an account, organization or product (Type User, Orgian or Product).
 */
public class Attention {
    public String KeyId;
    public String RelationId;
    public String UserId;
    public String Type;
    public String RecordDate;
}
