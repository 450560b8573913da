package standin;

/**
 * Part of the stand-in server (see StandInServer): an uploaded picture kept under its parent
 * (post, comment, product, activity dynamic, organization or account), as the app's Attachment
 * JSON. Every entity with photos is filled from the attachments whose ParentId is its KeyId.
 */
public class Attachment {
    public String KeyId;
    public String FileUrl = "";
    public String file150 = "";
    public String FileName = "";
    public String ParentId = "";
    public String RecoreDate = "";
    public int Width;
    public int Height;

    /** The stored files' paths, so deleting the attachment deletes them. */
    transient String path;
    transient String path150;
}
