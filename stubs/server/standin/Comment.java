package standin;

/**
 * Part of the stand-in server (see StandInServer): a comment of CommonService.ashx on a target
 * (a product, an organization's service, an activity), or a reply to another comment of it
 * (TargetId), as the app's Comment JSON. Its pictures are the attachments whose parent it is.
 */
public class Comment {
    public String KeyId;
    /** The target's KeyId. */
    public String ParentId;
    /** 0 post, 1 organization service, 2 organization activity, 3 product. */
    public int Type;
    public String Content = "";
    /** The comment this one answers ("" for a comment on the target itself). */
    public String TargetId = "";
    public String RecordTime = "";
    public String UserId;
    public long UTCTime;
}
