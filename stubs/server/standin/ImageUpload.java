/*
 * Maps each mode name to a handler that reads the request's file and ids, writes the bytes through
 * the Store and answers with a Reply. Attachments go into the Store's attachments map, and
 * deletefile removes an attachment from that map along with both of its stored files.
 */
package standin;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Part of the stand-in server (see StandInServer): appservice/ImageUpload.ashx.
 * Heads and backgrounds of accounts, and the attachments of any parent; every file is
 * served back at the URL handed out, a picture's small version (150_) with the same bytes.
 */
public class ImageUpload extends Service {
    public ImageUpload(Store store) {
        super(store);
        mode("head", this::head);
        mode("backgroundimage", this::background);
        mode("uploadfile", r -> upload(r, r.getInt("maxcount", 0)));
        mode("uploadimage", r -> upload(r, 0));
        mode("deletefile", this::delete);
        mode("getfile", r -> Reply.array(store.attachments(r.get("parentId"))));
    }

    private Object head(Request r) {
        Account a = store.account(r.get("accountid"));
        if (a == null || r.file("file") == null) {
            return Reply.fail("No account or no picture.");
        }
        store.setHead(a, r.file("file").data);
        return Reply.ok();
    }

    private Object background(Request r) {
        Account a = store.account(r.get("accountid"));
        Request.Upload file = r.file("file");
        if (a == null || file == null) {
            return Reply.fail("No account or no picture.");
        }
        a.BackgroundImage = store.putFile("upload/background/" + Store.newId() + "." + extension(file), file.data);
        return Reply.with(Reply.ok(), "backgroundImage", a.BackgroundImage);
    }

    /** A new attachment of the parent KeyId (none for a free-standing image); maxcount 0 = no limit. */
    private Object upload(Request r, int maxcount) {
        Request.Upload file = r.file("file");
        if (file == null) {
            return Reply.fail("No picture.");
        }
        String parentId = r.get("KeyId");
        if (maxcount > 0 && store.attachments(parentId).size() >= maxcount) {
            return Reply.fail("No more than " + maxcount + " pictures.");
        }
        Attachment a = new Attachment();
        a.KeyId = Store.newId();
        a.ParentId = parentId;
        a.FileName = file.fileName;
        a.RecoreDate = Store.now();
        a.path = "upload/file/" + a.KeyId + "." + extension(file);
        a.path150 = "upload/file/150_" + a.KeyId + "." + extension(file);
        a.FileUrl = store.putFile(a.path, file.data);
        a.file150 = store.putFile(a.path150, file.data);
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.data));
            if (image != null) {
                a.Width = image.getWidth();
                a.Height = image.getHeight();
            }
        } catch (IOException notAPicture) {
            // kept without a size
        }
        store.attachments.put(a.KeyId, a);
        return Reply.ok(a);
    }

    private Object delete(Request r) {
        Attachment a = store.attachments.remove(r.get("KeyId"));
        if (a == null) {
            return Reply.fail("No such picture.");
        }
        store.deleteFile(a.path);
        store.deleteFile(a.path150);
        return Reply.ok();
    }

    private static String extension(Request.Upload file) {
        return file.extension().isEmpty() ? "jpg" : file.extension();
    }
}
