/*
 * These Robolectric tests drive the app's screens the way a user would and check the results in
 * the views, in the started intents and in the server's store. Each test logs in through
 * loggedIn(), moves through tabs and menus, and fills in whatever the emulated device cannot do
 * itself: gallery rows, camera photos, camera frames, microphone output, downloads and web page
 * loads. The helpers at the bottom build these inputs, and browse, share, scan and speak chain
 * several steps that more than one test needs. State crosses screens only through the server
 * rule's store, the application object and app singletons such as ImageLoader, MediaRecordUtil and
 * ImageAdapter. Gallery rows must exist before a picker opens, because the picker's cell counts
 * depend on them.
 */
package com.valdevio.im.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valdevio.im.AppDriver;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.audio.RecorderActivity;
import com.valdevio.im.activity.account.AccountCardMoreActivity;
import com.valdevio.im.activity.account.FriendSearchResultActivity;
import com.valdevio.im.activity.group.GroupHandleActivity;
import com.valdevio.im.activity.organization.OrgMainDetailActivity;
import com.valdevio.im.activity.organization.OrganizationSearchResultActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityDetailActivity;
import com.valdevio.im.activity.common.photo.ui.ImageAdapter;
import com.valdevio.im.activity.group.GroupSelectActivity;
import com.valdevio.im.activity.personal.PersonSettingActivity;
import com.valdevio.im.activity.product.ProductDetailActivity;
import com.valdevio.im.activity.product.ProductSearchResult;
import com.valdevio.im.activity.personal.PersonalSettingActivity;
import com.valdevio.im.activity.social.SocialAddActivity;
import com.valdevio.im.activity.social.TiebaDetailActivity;
import com.valdevio.im.activity.social.TiebaMainActivity;
import com.valdevio.im.activity.vcard.PersonnalShowActivity;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.PostManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.SocialAttachment;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.webService.ImGroupService;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.dataFramework.webService.SocialService;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.activity.postMessage.PostMessageActivity;
import com.valdevio.im.util.AppConfig;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.util.audio.MediaRecordUtil;
import com.valdevio.im.widget.tieba.TiebaToolBarView;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.widget.wavefar.camera.CropImageEx;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Account;
import standin.Group;
import standin.Store;

/** The common jobs, driven through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    /**
     * The login for the account that loggedIn() registers. Tests that need a second person
     * register "13800000021" so the two logins never clash.
     */
    private static final String MOBILE = "13800000020";
    /**
     * Both registered accounts share this password, so loggedIn() and the extra registrations stay
     * consistent.
     */
    private static final String PASSWORD = "secret";

    /**
     * JUnit builds a new instance of the test class, and so a new rule, for each test method.
     * Every helper reads the server through server.get().
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * The cast holds because the application under test is an ImApplication. Tests need it for
     * getCurrentAccountId().
     */
    private static ImApplication app() {
        return (ImApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Registration must come before login, because login uses the account just created. The
     * returned main screen belongs to Ann, so app().getCurrentAccountId() is Ann's id from here
     * on.
     */
    private MainActivity loggedIn() {
        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        return AppDriver.logIn(MOBILE, PASSWORD);
    }

    /** Taps the row of the Me tab's menu that shows that text, and returns the screen it starts. */
    private static <T extends Activity> T meMenu(MainActivity main, int text) {
        // The Me tab has to be selected and the main looper drained before its menu rows exist for
        // the text search in the next step.
        main.findViewById(R.id.tab_item_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is found by its displayed text, resolved from the resource id, so the same
        // helper serves any row label.
        AppDriver.tap(main.getWindow().getDecorView(), app().getString(text));
        // The tap only records an intent. nextStarted reads that intent back and start builds the
        // screen from it; the caller chooses the screen type through T.
        return AppDriver.start(AppDriver.nextStarted(main));
    }

    /** A new post's pictures: two from one folder of the gallery, then one taken with the camera. */
    @Test
    public void pickPicturesFromAFolderAndTakeOneWithTheCamera() throws Exception {
        // Three gallery rows across two folders: two in DCIM/Camera and one in
        // Pictures/Screenshots. The counts asserted below come from these rows.
        photo("DCIM/Camera", "beach.jpg", Color.BLUE);
        photo("DCIM/Camera", "hills.jpg", Color.GREEN);
        photo("Pictures/Screenshots", "screen.png", Color.GRAY);
        // newPost opens the form through Discover, the feed and its top bar button.
        PostMessageActivity post = newPost(loggedIn());
        AttachmentEditGridView pictures = (AttachmentEditGridView) post.findViewById(R.id.dynamics_pictures);

        // Position 0 of the empty attachment grid opens the picture picker.
        AppDriver.tapPosition(pictures, 0);
        Intent pick = AppDriver.nextStarted(post);
        PictureSelectActivity gallery = AppDriver.start(pick);
        GridView grid = (GridView) gallery.findViewById(R.id.id_gridView);
        // The adapter starts out null and fills later, so the test waits. 4 cells = the camera
        // cell at position 0 plus the three gallery pictures.
        AppDriver.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // The bottom bar opens the folder popup, which is read back as the shadow application's
        // latest popup window.
        gallery.findViewById(R.id.id_bottom_ly).performClick();
        ListView folders = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
        // The popup holds three entries. Only the Camera row's count is checked below, and it must
        // be "2", matching the two pictures put in that folder.
        assertEquals(3, folders.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView builds each row afresh, so rows can be read even if
            // the list was never laid out.
            View folder = folders.getAdapter().getView(i, null, folders);
            if (AppDriver.shows(folder.findViewById(R.id.id_dir_item_name), "Camera")) {
                assertEquals("2", ((TextView) folder.findViewById(R.id.id_dir_item_count)).getText().toString());
            }
        }
        // Choosing Camera narrows the grid to 3 cells: the camera cell plus that folder's two
        // pictures.
        pick(folders, "Camera");
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.id_choose_dir)).getText().toString());
        assertEquals(3, grid.getAdapter().getCount());
        // Positions 1 and 2 are the two Camera pictures; position 0 is reserved for the camera.
        tapPicture(grid, 1);
        tapPicture(grid, 2);
        AppDriver.tap(gallery.getWindow().getDecorView(), app().getString(R.string.btn_ok));
        // Going back delivers the picker's result to the post form, which then fills its
        // attachment grid.
        AppDriver.back(post, gallery);
        AppDriver.waitUntil(() -> pictures.getCount() == 2);

        // Position 2 is the cell after the two chosen pictures, and it opens the picker again to
        // add more.
        AppDriver.tapPosition(pictures, 2);
        pick = AppDriver.nextStarted(post);
        gallery = AppDriver.start(pick);
        GridView again = (GridView) gallery.findViewById(R.id.id_gridView);
        // The new picker instance starts on all pictures again, so it shows 4 cells rather than
        // the Camera folder's 3.
        AppDriver.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 4);
        // Cell 0 is the camera, and tapping it must start an ACTION_IMAGE_CAPTURE intent.
        tapPicture(again, 0);
        Intent shoot = AppDriver.nextStarted(gallery);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // The camera writes its photo where the app asked and reports success.
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No real camera runs here, so the test writes a red JPEG itself at the path the app put
        // in EXTRA_OUTPUT. writePicture creates the missing parent folders.
        writePicture(new File(output.getPath()), Color.RED);
        // The result carries null data, so the picker must find the photo through the output file
        // it chose, not through the returned intent.
        shadowOf(gallery).receiveResult(shoot, Activity.RESULT_OK, null);
        AppDriver.back(post, gallery);
        // 3 attachments = the two picked pictures plus the camera photo.
        AppDriver.waitUntil(() -> pictures.getCount() == 3);
    }

    /** Me, the avatar, Set: a picture of the gallery, its right half framed for the head; the server keeps that square. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropAPictureForTheAvatar() throws Exception {
        // A 400 by 200 picture: red on the left half, blue on the right half from x 200 to 400.
        Bitmap halves = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        new Canvas(halves).drawRect(200, 0, 400, 200, paint(Color.BLUE));
        // The picture is stored as a lossy JPEG, so its colours drift slightly; nearest() rounds
        // them back when checking.
        photo("DCIM/Camera", "halves.jpg", halves);
        MainActivity main = loggedIn();
        main.findViewById(R.id.tab_item_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The avatar tap opens a dialog. Its item 1 leads to the picture picker, as the next lines
        // expect.
        main.findViewById(R.id.person_imageview).performClick();
        AppDriver.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 1);
        Intent pick = AppDriver.nextStarted(main);
        PictureSelectActivity gallery = AppDriver.start(pick);
        GridView grid = (GridView) gallery.findViewById(R.id.id_gridView);
        // 2 cells = the camera cell plus halves.jpg.
        AppDriver.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Position 1 is halves.jpg; position 0 would open the camera.
        tapPicture(grid, 1);
        AppDriver.tap(gallery.getWindow().getDecorView(), app().getString(R.string.btn_ok));
        AppDriver.back(main, gallery);

        // After the picker returns, the main screen starts the crop screen with the chosen
        // picture.
        Intent cut = AppDriver.nextStarted(main);
        CropImageEx crop = AppDriver.start(cut);
        // The first child of the crop container is the view that takes the drag.
        View frame = ((ViewGroup) crop.findViewById(R.id.crop_image_container)).getChildAt(0);
        // The drag runs from the centre to the right edge at the same height, which moves the
        // frame right by half the view's width toward the blue half. On a 400-wide view that is x
        // 200 to 400.
        drag(frame, frame.getWidth() / 2f, frame.getHeight() / 2f, frame.getWidth(), frame.getHeight() / 2f);
        AppDriver.tap(crop.getWindow().getDecorView(), app().getString(R.string.btn_save));
        AppDriver.back(main, crop);

        // me is the store's live Account object, so the wait below sees HeadUrl change once the
        // upload reaches the server.
        Account me = server.get().getStore().account(app().getCurrentAccountId());
        AppDriver.waitUntil(() -> !me.HeadUrl.isEmpty());
        // The server stores the head under upload/head/<KeyId>.jpg. The file is read twice: once
        // for the bytes and once for their length.
        Bitmap head = BitmapFactory.decodeByteArray(server.get().getStore().file("upload/head/" + me.KeyId + ".jpg"), 0,
                server.get().getStore().file("upload/head/" + me.KeyId + ".jpg").length);
        // The upload's width equals ImageLoadUtils.HeadImageSize, whatever size the crop frame had
        // on screen.
        assertEquals(ImageLoadUtils.HeadImageSize, head.getWidth());
        // Samples at 10% and 90% of the width, at mid height; with a width of 100 these are x 10
        // and x 90. Both being blue shows the crop lies inside the right half.
        assertEquals(Color.BLUE, nearest(head.getPixel(head.getWidth() / 10, head.getHeight() / 2)));
        assertEquals(Color.BLUE, nearest(head.getPixel(head.getWidth() * 9 / 10, head.getHeight() / 2)));
    }

    /** A tapped picture of the post shows full screen; a swipe shows the next; a long press saves it. */
    @Test
    public void previewPicturesSwipeAndSave() throws Exception {
        photo("DCIM/Camera", "beach.jpg", Color.BLUE);
        photo("DCIM/Camera", "hills.jpg", Color.GREEN);
        PostMessageActivity post = newPost(loggedIn());
        AttachmentEditGridView pictures = (AttachmentEditGridView) post.findViewById(R.id.dynamics_pictures);
        AppDriver.tapPosition(pictures, 0);
        Intent pick = AppDriver.nextStarted(post);
        PictureSelectActivity gallery = AppDriver.start(pick);
        GridView grid = (GridView) gallery.findViewById(R.id.id_gridView);
        // 3 cells = the camera cell plus the two pictures.
        AppDriver.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        tapPicture(grid, 1);
        tapPicture(grid, 2);
        AppDriver.tap(gallery.getWindow().getDecorView(), app().getString(R.string.btn_ok));
        AppDriver.back(post, gallery);
        AppDriver.waitUntil(() -> pictures.getCount() == 2);

        // Once the grid holds pictures, position 0 opens the full-screen preview instead of the
        // picker.
        AppDriver.tapPosition(pictures, 0);
        PreviewActivity preview = AppDriver.start(AppDriver.nextStarted(post));
        TextView count = (TextView) preview.findViewById(R.id.picture_count);
        // The counter reads "current/total", so "1/2" is the first of two pictures.
        assertEquals("1/2", count.getText().toString());
        ViewPager pager = (ViewPager) preview.findViewById(R.id.vpViewPager);
        // swipeLeft drags from 90% to 10% of the pager's width, which should move the pager to the
        // next page.
        swipeLeft(pager);
        assertEquals("2/2", count.getText().toString());
        View shown = null;
        // The pager keeps neighbouring pages as children. The shown page is the child whose left
        // edge equals currentItem times the width; for example, item 1 of a 480-wide pager sits at
        // left 480.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                shown = pager.getChildAt(i).findViewById(R.id.picture_preview_photo);
            }
        }
        // shown is reassigned inside the loop, so it is not effectively final and a lambda cannot
        // use it. This copy is what the wait captures.
        View photo = shown;
        // The picture loads asynchronously, so the long press waits until the ImageView has a
        // drawable.
        AppDriver.waitUntil(() -> ((ImageView) photo).getDrawable() != null);
        // Down and up share one start time. Idling the looper for a second between them lets the
        // long-press timeout fire before the up arrives at start + 1000.
        long start = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        // The long press opens a dialog, and its item 0 saves the picture.
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        AppDriver.pick(menu, 0);
        String folder = FileUtils.getInstance().getPictureDirectory();
        // The toast names the folder that getPictureDirectory() returns.
        assertEquals(app().getString(R.string.tips_pic_save, folder), ShadowToast.getTextOfLatestToast());
        // A single file in the folder means the save wrote exactly one file.
        File[] saved = new File(folder).listFiles();
        assertEquals(1, saved.length);
        // The saved file must equal, byte for byte, the image loader's disk-cache copy of the
        // second attachment's show file, that is, the picture swiped to.
        File second = ImageLoader.getInstance().getDiskCache().get(pictures.getList().get(1).getShowFile());
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    /** Drags a finger across the view, from one point to another. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Every event's time is measured from this uptime, and the down event sits at offset 0.
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Eight moves, 10 ms apart, each at i/8 of the way. From x 360 to 40, move 1 lands at 320
        // and move 8 lands at 40.
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 8, fromY + (toY - fromY) * i / 8, 0));
        }
        // The up event comes at +90 ms, 10 ms after the last move at +80, and exactly at the end
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 90, MotionEvent.ACTION_UP, toX, toY, 0));
        // Idling for a second lets posted work and settling animations run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The pure colour (red, green or blue) a JPEG pixel stands for. */
    private static int nearest(int pixel) {
        // Only the three channels count; alpha is ignored.
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // The strictly largest channel wins, with ties falling through toward the later choices: r
        // equal to g with b lower gives green, and all three equal gives blue. For example, (30,
        // 40, 200) gives blue.
        return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
    }

    /**
     * A Paint of that colour with every other setting left at its default, used to fill the right
     * half of the avatar picture.
     */
    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** Drags a finger from the right of the pager to its left. */
    private static void swipeLeft(View pager) {
        // The drag stays at mid height and crosses 80% of the width; a 480-wide pager is dragged
        // from x 432 to 48.
        drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, pager.getWidth() * 0.1f, pager.getHeight() / 2f);
    }

    /** Me, the QR code button: the code shows my card's address, which the server's scanners open. */
    @Test
    public void showMyQrCode() throws Exception {
        MainActivity main = loggedIn();
        main.findViewById(R.id.tab_item_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The barcode button on the Me tab opens the code screen.
        QRCodeActivity code = AppDriver.tapAndStart(main, R.id.barcode);
        // The image view must hold a BitmapDrawable, otherwise the cast throws before the decode.
        String text = decode(((BitmapDrawable) ((ImageView) code.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap());
        // The decoded text is the base address plus cloud.aspx, with mode=user and the current
        // account's id.
        assertEquals(Store.BASE + "cloud.aspx?mode=user&id=" + app().getCurrentAccountId(), text);
    }

    /** The text of the QR code in the picture. */
    private static String decode(Bitmap picture) throws Exception {
        // One ARGB int per pixel, read row by row with a stride equal to the width.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // RGBLuminanceSource converts the pixels to luminance and HybridBinarizer turns them into
        // black and white. The PURE_BARCODE hint tells the reader the picture holds only an
        // unrotated code. If no code is found, ZXing throws and the test fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Main menu, Scan: the camera's frame holds a code of a card, an organization, a group or an activity's sign-in; the app opens it. */
    @Test
    public void scanQrCodesAndLandOnWhatTheyName() throws Exception {
        // Bob is registered before Ann logs in, so his card already exists on the server when it
        // is scanned.
        AppDriver.register(server.get(), "13800000021", "Bob", PASSWORD);
        String bob = server.get().getStore().findLogin("13800000021").KeyId;
        MainActivity main = loggedIn();
        // The camera permission is granted before any scan, because every scan opens the scanner
        // screen.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The code string comes from QRcodeManager with the user type. The intent the scanner
        // starts carries Bob's id in "voip".
        Intent card = scan(main, QRcodeManager.buildCodeString(bob, QRcodeManager.TYPE_USER));
        assertEquals(bob, card.getStringExtra("voip"));
        PersonnalShowActivity shown = AppDriver.start(card);
        // startsWith allows text after the name. The wait covers the card loading from the server.
        AppDriver.waitUntil(() -> ((TextView) shown.findViewById(R.id.card_name)).getText().toString().startsWith("Bob"));

        // For the organization, group and activity codes only the intents are checked and no
        // screen is started, so the ids "org-1", "group-1" and "activity-1" need not exist on the
        // server.
        Intent org = scan(main, QRcodeManager.buildCodeString("org-1", QRcodeManager.TYPE_ORG));
        assertEquals(OrgMainDetailActivity.class.getName(), org.getComponent().getClassName());
        assertEquals("org-1", org.getStringExtra("id"));
        Intent group = scan(main, QRcodeManager.buildCodeString("group-1", QRcodeManager.TYPE_GROUP));
        assertEquals(GroupHandleActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("group-1", group.getStringExtra("voip"));
        Intent signIn = scan(main, QRcodeManager.buildCodeString("activity-1", QRcodeManager.TYPE_ACTIVITY_SIGNUP));
        assertEquals(OrgActivityDetailActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("activity-1", signIn.getStringExtra("activityId"));
        // Only the sign-up code type sets the "signin" flag; the default false would fail the
        // check.
        assertTrue(signIn.getBooleanExtra("signin", false));
    }

    /** Main menu, Scan; the camera's next preview frame shows that code. Returns the screen the scanner opens. */
    private static Intent scan(MainActivity main, String code) throws Exception {
        // Picks the Scan item from the main screen's top menu, which opens the scanner.
        AppDriver.pickTopMenu(main, app().getString(R.string.menu_main_scan));
        QRScanActivity scanner = AppDriver.open(main, QRScanActivity.class);
        // A camera with a fixed 320 by 240 preview size goes into onPreviewFrame alongside the
        // frame.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        // onPreviewFrame is called directly with a frame showing the code, as the camera's preview
        // callback would call it.
        scanner.onPreviewFrame(AppDriver.cameraFrame(code), camera);
        Intent landed = AppDriver.nextStarted(scanner);
        // After a successful scan the scanner finishes itself; this holds for every code passed
        // in.
        assertTrue(scanner.isFinishing());
        // The camera is released before returning, because scan runs several times in one test and
        // each call opens the camera again.
        camera.release();
        return landed;
    }

    /** The main screen's search: typed text offers people, organizations and products; each finds its own by name. */
    @Test
    public void searchPeopleOrganizationsAndProducts() {
        // The names hold "Stone" with a capital letter while the typed text is lowercase, and the
        // results expect them found anyway.
        AppDriver.register(server.get(), "13800000021", "Bob Stone", PASSWORD);
        MainActivity main = loggedIn();
        VCardProduct bowl = new VCardProduct();
        bowl.setName("Stone bowl");
        // The product and the organization are saved straight through the web services. Their
        // success is asserted so that a failed save is not later mistaken for a search miss.
        assertTrue(VCardManager.getInstance().getWebService().saveProductToService(bowl).isSuccess());
        ImOrganization masons = new ImOrganization();
        masons.setName("Stone Masons");
        masons.setType(1);
        assertTrue(OrgControlService.getInstance().createOrg(app().getCurrentAccountId(), masons).isSuccess());
        SearchActivity search = AppDriver.tapAndStart(main, R.id.btn_search);
        ListView kinds = (ListView) search.findViewById(R.id.list_searchtype);
        // Before anything is typed, the kinds list is empty.
        assertEquals(0, kinds.getAdapter().getCount());
        AppDriver.type(search, R.id.topbar_input, "stone");
        // Typing "stone" offers 3 kinds: people, organizations and products.
        assertEquals(3, kinds.getAdapter().getCount());

        Intent card = found(search, R.string.title_search_friend, FriendSearchResultActivity.class, "Bob Stone");
        assertEquals(PersonnalShowActivity.class.getName(), card.getComponent().getClassName());
        // The card intent carries a serialized ImAccount whose KeyId must be Bob's.
        assertEquals(server.get().getStore().findLogin("13800000021").KeyId, ((ImAccount) card.getSerializableExtra("account")).getKeyId());
        Intent org = found(search, R.string.title_search_org, OrganizationSearchResultActivity.class, "Stone Masons");
        assertEquals(OrgMainDetailActivity.class.getName(), org.getComponent().getClassName());
        assertEquals("Stone Masons", ((ImOrganization) org.getSerializableExtra("item")).getName());
        Intent product = found(search, R.string.title_search_product, ProductSearchResult.class, "Stone bowl");
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("Stone bowl", ((VCardProduct) product.getSerializableExtra("item")).getName());
    }

    /** Taps the search's row of that kind, then the result that shows that name; returns the screen it opens. */
    private static Intent found(SearchActivity search, int kind, Class<? extends SearchResultActivity> results, String name) {
        // The row label is the kind's title joined to "stone", so this helper only works for the
        // query "stone".
        AppDriver.pick((ListView) search.findViewById(R.id.list_searchtype), app().getString(kind) + "stone");
        // The result screen's type is chosen by the caller, so one helper serves all three kinds.
        SearchResultActivity list = AppDriver.open(search, results);
        // The results list uses android.R.id.list, not an app id.
        pick((ListView) list.findViewById(android.R.id.list), name);
        // Only the intent is returned; no detail screen is built.
        return AppDriver.nextStarted(list);
    }

    /** Discover, the ad: the page it links to, its in-app and its plain links, and its address copied to share. */
    @Test
    public void openAWebPageItsLinksAndShareIt() throws Exception {
        MainActivity main = loggedIn();
        main.findViewById(R.id.tab_item_find).performClick();
        View ads = main.findViewById(R.id.advertisement);
        // findViewWithTag compares with equals, so the autoboxed Integer 0 matches the banner's
        // first page.
        AppDriver.waitUntil(() -> ads.findViewWithTag(0) != null);
        // The banner's placeholder, until the background sync brings the server's ads.
        View placeholder = ads.findViewWithTag(0);
        // Starting the data service sets off the sync, and the wait ends once the page tagged 0 is
        // a different view object from the placeholder.
        AppDriver.startDataService(main);
        AppDriver.waitUntil(() -> ads.findViewWithTag(0) != placeholder);
        ads.findViewWithTag(0).performClick();
        WebActivity web = AppDriver.start(AppDriver.nextStarted(main));
        // browse does the web view's job: it fetches the page, reports its title and passes the
        // metas on.
        String page = browse(web);
        // The title bar takes its text from the page's <title>, which browse reported.
        assertEquals("About Valdevio IM", ((TextView) web.findViewById(R.id.topbar_title)).getText().toString());

        // Copy writes the page address, with share=1 appended, to the clipboard and shows a toast.
        share(web, R.string.btn_share_copy);
        String copied = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertEquals(Store.BASE + "AppPage/about.aspx?share=1", copied);
        assertEquals(app().getString(R.string.tips_share_copy_succeed), ShadowToast.getTextOfLatestToast());
        // Fetching the copied address must return the same page the web view loaded.
        assertEquals(page, get(copied));

        WebView view = (WebView) web.findViewById(R.id.webView);
        // The links are read from the raw HTML, where & appears as &amp;.
        Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(links.find());
        // The first link is decoded from &amp; and offered to the app's WebViewClient. Returning
        // true means the app handles it, here by opening the forum screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, links.group(1).replace("&amp;", "&")));
        TiebaDetailActivity forum = AppDriver.open(web, TiebaDetailActivity.class);
        AppDriver.waitUntil(() -> AppDriver.shows(forum.findViewById(R.id.maintop), "Travel"));
        // The matcher resumes after the first link, so this is the second href in the page.
        assertTrue(links.find());
        // The second link also returns true, but it is loaded into the same web view; the last
        // loaded URL proves that.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, links.group(1)));
        assertEquals(links.group(1), shadowOf(view).getLastLoadedUrl());
        // browse must run again so the title bar picks up the newly loaded page's title.
        browse(web);
        assertEquals("User agreement", ((TextView) web.findViewById(R.id.topbar_title)).getText().toString());
    }

    /** Settings, About, Share: to WeChat (once it is on the device), its moments, a friend's chat and my feed. */
    @Test
    public void shareAPageToWeChatAChatAndTheFeed() throws Exception {
        AppDriver.register(server.get(), "13800000021", "Bob", PASSWORD);
        String bob = server.get().getStore().findLogin("13800000021").KeyId;
        MainActivity main = loggedIn();
        // Both friendship directions are written while holding the store's lock, so any reader
        // that takes the same lock sees both entries or neither.
        synchronized (server.get().getStore()) {
            server.get().getStore().friendsOf(bob).put(app().getCurrentAccountId(), "FriendSearch");
            server.get().getStore().friendsOf(app().getCurrentAccountId()).put(bob, "FriendSearch");
        }
        AppDriver.startDataService(main);
        // The app learns about the friendship only through the sync, so the test waits for the
        // local account manager.
        AppDriver.waitUntil(() -> ImAccountManager.getInstance().checkFriend(bob));
        // In Settings, the chat_setting_block_item row opens the About page in a WebActivity.
        WebActivity about = AppDriver.tapAndStart(meMenu(main, R.string.title_setting), R.id.chat_setting_block_item);
        browse(about);
        // The expected share link includes the app's language string and share=1.
        String link = Store.BASE + "AppPage/about.aspx?language=" + app().getString(R.string.language) + "&share=1";

        share(about, R.string.btn_share_weixin);
        // Until a package that takes the share exists on the device, sharing only shows the error
        // toast.
        assertEquals(app().getString(R.string.tips_share_error), ShadowToast.getTextOfLatestToast());
        IntentFilter sharing = new IntentFilter(Intent.ACTION_SEND);
        sharing.addCategory(Intent.CATEGORY_DEFAULT);
        sharing.addDataType("text/plain");
        // Registers an activity in the ShareAction.WECHAT package whose filter takes ACTION_SEND
        // of text/plain, so the package manager can resolve the share intent.
        ComponentName weChat = new ComponentName(ShareAction.WECHAT, ShareAction.WECHAT + ".ui.tools.ShareImgUI");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(weChat, sharing);
        for (int target : new int[]{R.string.btn_share_weixin, R.string.btn_share_weixin_friends}) {
            share(about, target);
            Intent sent = AppDriver.nextStarted(about);
            assertEquals(ShareAction.WECHAT, sent.getPackage());
            // The platform extra names WEIXIN for the first target and WEIXIN_CIRCLE for the
            // second.
            assertEquals((target == R.string.btn_share_weixin ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE).name(), sent.getStringExtra(ShareAction.EXTRA_PLATFORM));
            assertEquals("About Valdevio IM", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            // The shared text must end with a newline followed by the link.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
            assertEquals(app().getString(R.string.tips_share_succeed), ShadowToast.getTextOfLatestToast());
        }
        // The share link must serve the same page as the plain address.
        assertEquals(get(link), get(Store.BASE + "AppPage/about.aspx"));

        share(about, R.string.btn_share_app_chat);
        TargetSelectActivity friends = AppDriver.open(about, TargetSelectActivity.class);
        // pick waits until Bob appears, because the friends list fills after the screen opens.
        pick((ListView) friends.findViewById(R.id.list), "Bob");
        AppDriver.back(about, friends);
        // Idling lets the send finish and show its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.send_succeed), ShadowToast.getTextOfLatestToast());
        String received = relayEvents(bob);
        assertTrue(received, received.contains(Config.getAbountPath(app()).replace("&", "\\u0026")));

        share(about, R.string.btn_share_app_friends);
        PostMessageActivity post = AppDriver.open(about, PostMessageActivity.class);
        assertEquals("About Valdevio IM", ((TextView) post.findViewById(R.id.urltitle)).getText().toString());
        // Top bar button 0 sends the post; the form finishes when the send is done.
        AppDriver.tapTopbarButton(post, 0);
        AppDriver.waitUntil(post::isFinishing);
        // The first of up to ten posts read from the server must be the shared page, with its
        // title and its address.
        Post shared = PostManager.getInstance().getWebService().getPostListFromServer(0, false, 10).get(0);
        assertEquals("About Valdevio IM", shared.getPostUrlTitle());
        assertEquals(Config.getAbountPath(app()), shared.getPostUrl());
    }

    /** Settings, Check version: the server has a newer one; the device downloads it from the server and the installer is offered it. */
    @Test
    public void checkForAnUpdateDownloadItAndOfferToInstallIt() throws Exception {
        PersonSettingActivity settings = meMenu(loggedIn(), R.string.title_setting);
        // The store's AppVersion object is raised to version "2.0" with code 2 and written back
        // after the settings screen opens but before the check.
        JsonObject latest = server.get().getStore().object("AppVersion");
        latest.addProperty("Version", "2.0");
        latest.addProperty("VersionCode", 2);
        server.get().getStore().setObject("AppVersion", latest);
        // An installer screen that takes ACTION_VIEW of APK files is registered, so the offered
        // intent can resolve.
        IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW);
        installer.addCategory(Intent.CATEGORY_DEFAULT);
        installer.addDataType("application/vnd.android.package-archive");
        ComponentName installerScreen = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(installerScreen);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(installerScreen, installer);

        settings.findViewById(R.id.ll_check_version).performClick();
        // The dialog names the new version, "2.0".
        assertEquals(app().getString(R.string.tips_has_new_version, "2.0"), AppDriver.dialogText());
        AppDriver.tapDialogOk();

        // The device's download manager fetches the package at the link the server gave, then says it is done.
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager device = shadowOf(downloads);
        // Exactly one download request is made.
        assertEquals(1, device.getRequestCount());
        // The app keeps the download id in the "AppUpdatePreferencess" preferences under
        // "downloadId". The default -1 would make getRequest find nothing.
        long id = app().getSharedPreferences("AppUpdatePreferencess", 0).getLong("downloadId", -1);
        DownloadManager.Request request = device.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        // The request must point at the Link field the server gave.
        assertEquals(latest.get("Link").getAsString(), shadowRequest.getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowRequest.getMimeType());
        // The shadow DownloadManager fetches nothing, so the test copies the bytes from the link
        // into the request's destination itself, creating its folders first.
        File apk = new File(shadowRequest.getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The downloaded bytes must equal the store's download/AppDownload.aspx file, which shows
        // the link points there.
        assertArrayEquals(server.get().getStore().file("download/AppDownload.aspx"), Files.readAllBytes(apk.toPath()));
        // The request is marked successful before the completion broadcast, so anything that
        // checks its status sees success.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the request id and is limited to the app's own package.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
                .setPackage(app().getPackageName()));
        // Idling runs the app's receiver, which offers the installer.
        shadowOf(Looper.getMainLooper()).idle();

        Intent offered = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offered.getAction());
        assertEquals("application/vnd.android.package-archive", offered.getType());
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), id), offered.getData());
    }
    /** Me, Feedback: the support number the server gives; tapping it asks first, then the dialer calls it. */
    @Test
    public void callAPhoneNumber() {
        FeedBackActivity feedback = meMenu(loggedIn(), R.string.btn_org_feedback);
        TextView number = (TextView) feedback.findViewById(R.id.feedback_tel);
        // The expected number is the store's FeedbackSetting systemmobile value, which the screen
        // loads asynchronously.
        String mobile = server.get().getStore().object("FeedbackSetting").get("systemmobile").getAsString();
        AppDriver.waitUntil(() -> number.getText().toString().equals(mobile));
        number.performClick();
        // The first tap only asks for confirmation; nothing is dialed until OK is tapped.
        assertEquals(app().getString(R.string.tips_phone_call, mobile), AppDriver.dialogText());
        AppDriver.tapDialogOk();
        Intent call = AppDriver.nextStarted(feedback);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent's data is the number as a tel: URI.
        assertEquals(Uri.parse("tel:" + mobile), call.getData());
    }

    /** A new forum topic's voice: recorded, paused, resumed, paused and listened to; the topic carries both parts. */
    @Test
    public void recordAVoiceClipWithPauseAndResume() throws Exception {
        MainActivity main = loggedIn();
        main.findViewById(R.id.tab_item_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the Discover tab, discover_btn_setting opens the forums list.
        TiebaMainActivity forums = AppDriver.tapAndStart(main, R.id.discover_btn_setting);
        AppDriver.waitUntil(() -> AppDriver.shows(forums.findViewById(R.id.lv_tieba_intent), "Travel"));
        AppDriver.tapShown("Travel");
        TiebaDetailActivity forum = AppDriver.open(forums, TiebaDetailActivity.class);
        AppDriver.waitUntil(() -> AppDriver.shows(forum.getWindow().getDecorView(), app().getString(R.string.btn_social_add)));
        AppDriver.tapShown(app().getString(R.string.btn_social_add));
        SocialAddActivity add = AppDriver.open(forum, SocialAddActivity.class);
        // The toolbar's voice button is found by its TYPE_VOICE tag.
        add.findViewById(R.id.tb_toolbar).findViewWithTag(TiebaToolBarView.TYPE_VOICE).performClick();
        RecorderActivity recorder = AppDriver.open(add, RecorderActivity.class);
        TextView tips = (TextView) recorder.findViewById(R.id.tv_tips);

        // The first part has 3 frame bytes and lasts until the recorder's time reaches 1 second,
        // after which recording pauses.
        speak(recorder, new byte[]{1, 2, 3}, 1);
        // After a pause the tip changes and the play button shows.
        assertEquals(app().getString(R.string.tips_audio_place), tips.getText().toString());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btn_play).getVisibility());
        speak(recorder, new byte[]{4, 5}, 2);
        String clip = MediaRecordUtil.getInstance().getFileName();
        // The clip holds one AMR header followed by the frames 1 to 5 of both parts: the parts are
        // joined and the second part's header is dropped.
        assertArrayEquals(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4, 5}, Files.readAllBytes(new File(clip).toPath()));
        // The shadow MediaPlayer needs media info for the clip: a 2000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        recorder.findViewById(R.id.btn_play).performClick();
        TextView listen = (TextView) recorder.findViewById(R.id.tv_playstate);
        assertEquals(app().getString(R.string.btn_audio_stop), listen.getText().toString());
        // Idling for 3 seconds, past the 2-second duration, lets playback finish, and the label
        // returns to listening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(app().getString(R.string.btn_audio_listening), listen.getText().toString());
        recorder.findViewById(R.id.btn_ok).performClick();
        // Idling lets the OK tap set the result before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(clip, shadowOf(recorder).getResultIntent().getStringExtra(RecorderActivity.RESULT_FILE));
        int seconds = shadowOf(recorder).getResultIntent().getIntExtra(RecorderActivity.RESULT_TIME, 0);
        // At least 2 seconds, because the second speak waited for the recorder's total time to
        // reach 2.
        assertTrue(seconds >= 2);
        AppDriver.back(add, recorder);

        ((EditText) add.findViewById(R.id.social_contents)).setText("Listen to this");
        AppDriver.tapShown(app().getString(R.string.btn_send2));
        AppDriver.waitUntil(add::isFinishing);
        // The topic is read back from the server for the "tieba-travel" forum and the current
        // account; the first of up to ten is the new one.
        Social topic = new SocialService().getmytopicinsocial("tieba-travel", app().getCurrentAccountId(), 0, 10).get(0);
        SocialAttachment voice = topic.getVoiceList().get(0);
        // The attachment keeps the clip's seconds in its width field.
        assertEquals(seconds, voice.getWidth());
        // Removing Store.BASE from the file's address gives the store key, and the stored bytes
        // must equal the local clip.
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), server.get().getStore().file(voice.getFileUrl().substring(Store.BASE.length())));
    }

    /** At the longest clip recording pauses with the alert; record again only repeats the alert and keeps the screen from staying on. */
    @Test
    public void recordingStopsAtTheLongestClip() {
        // The static limit is lowered to 1 second. The finally block restores it, because statics
        // outlive this test in the same JVM.
        int longest = AppConfig.TiebaRecordMaxTime;
        AppConfig.TiebaRecordMaxTime = 1;
        try {
            // The recorder is built directly, with no login and no screens in between.
            RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
            recorder.findViewById(R.id.btn_record).performClick();
            // The alert is expected right after the first tap of record.
            assertEquals(app().getString(R.string.tips_record_time_max), AppDriver.dialogText());
            AppDriver.tapDialogOk();
            // Recording again does not start a recording; it only brings back the same alert.
            recorder.findViewById(R.id.btn_record).performClick();
            assertEquals(app().getString(R.string.tips_record_time_max), AppDriver.dialogText());
            // The latest wake lock is not held, so the screen is free to turn off.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        } finally {
            AppConfig.TiebaRecordMaxTime = longest;
        }
    }

    /** Taps record, and the microphone hears that much (AMR frames), for that many seconds in all; then taps record again to pause. */
    private static void speak(RecorderActivity recorder, byte[] frames, int seconds) throws Exception {
        // Tapping record starts the MediaRecorder. Its output path is read from the shadow of the
        // recorder that MediaRecordUtil holds.
        recorder.findViewById(R.id.btn_record).performClick();
        String heard = ((ShadowMediaRecorder) Shadow.extract(MediaRecordUtil.getInstance().getmMediaRecorder())).getOutputPath();
        ByteArrayOutputStream amr = new ByteArrayOutputStream();
        // The same header every part gets; the test of both parts expects it only once in the
        // joined clip.
        amr.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        amr.write(frames);
        // Writing the file stands in for the microphone, replacing whatever was at that path.
        Files.write(new File(heard).toPath(), amr.toByteArray());
        // getTime() counts across parts, so the second call with 2 waits about one more second
        // after the first call's 1.
        AppDriver.waitUntil(() -> recorder.getTime() >= seconds);
        // Tapping record again pauses.
        recorder.findViewById(R.id.btn_record).performClick();
    }

    /** The profile form's industry: a type with more than six kinds shows "more", which lists them all; the pick comes back through both. */
    @Test
    public void pickAnIndustryOnTheSecondLevel() {
        MainActivity main = loggedIn();
        main.findViewById(R.id.tab_item_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The membercenter row of the Me list opens the person's card.
        AppDriver.tap(main.findViewById(R.id.person_center_listview), app().getString(R.string.membercenter));
        PersonnalShowActivity card = AppDriver.open(main, PersonnalShowActivity.class);
        // The company block becomes visible once the card has loaded.
        AppDriver.waitUntil(() -> card.findViewById(R.id.block_company).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.vcard_more).performClick();
        AccountCardMoreActivity more = AppDriver.open(card, AccountCardMoreActivity.class);
        ((ViewGroup) more.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        PersonalSettingActivity form = AppDriver.open(more, PersonalSettingActivity.class);
        // The form loads its data in the background, so the test waits before tapping.
        AppDriver.waitForWork(form);

        form.findViewById(R.id.mysetting_base_industry_layout).performClick();
        IndustryTypeSelectActivity industries = AppDriver.open(form, IndustryTypeSelectActivity.class);
        ListView types = (ListView) industries.findViewById(R.id.list);
        // The industry types load asynchronously, so the test waits until the list shows the type.
        AppDriver.waitUntil(() -> AppDriver.shows(types, "Information technology"));
        View it = null;
        // Only rows currently laid out are searched. If several rows showed the title, the last
        // one found would be used.
        for (int i = 0; i < types.getChildCount(); i++) {
            if (AppDriver.shows(types.getChildAt(i).findViewById(R.id.list_item_title), "Information technology")) {
                it = types.getChildAt(i);
            }
        }
        // Tapping that row's more button opens the full list of its kinds.
        it.findViewById(R.id.more).performClick();
        IndustryTypeSubSelectActivity subTypes = AppDriver.open(industries, IndustryTypeSubSelectActivity.class);
        assertEquals("Information technology", ((TextView) subTypes.findViewById(R.id.topbar_title)).getText().toString());
        // The first-level list does not show Cybersecurity, so it can only be reached through
        // more.
        assertFalse(AppDriver.shows(types, "Cybersecurity"));
        AppDriver.tapShown("Cybersecurity");
        // Going back twice carries the choice through both pickers to the form.
        AppDriver.back(industries, subTypes);
        AppDriver.back(form, industries);
        AppDriver.waitUntil(() -> AppDriver.shows(form.findViewById(R.id.mysetting_base_industry), "Cybersecurity"));
        Account me = server.get().getStore().account(app().getCurrentAccountId());
        // The server's account takes the code "1007", as written by the app.
        AppDriver.waitUntil(() -> "1007".equals(me.Industry));
    }

    /** The share's target picker: its Groups row lists my groups, and the one picked gets the page in its chat. */
    @Test
    public void pickAGroupToShareWith() throws Exception {
        AppDriver.register(server.get(), "13800000021", "Bob", PASSWORD);
        String bob = server.get().getStore().findLogin("13800000021").KeyId;
        MainActivity main = loggedIn();
        // The group is created straight through ImGroupService with Ann as its owner; its KeyId is
        // kept.
        String hikers = new ImGroupService().createGroup("Hikers", "", 0, app().getCurrentAccountId()).getItem().getKeyId();
        synchronized (server.get().getStore()) {
            // Bob is added as a member directly in the store, with a new id and the role "Member",
            // under the store's lock.
            Group.Member member = new Group.Member();
            member.KeyId = Store.newId();
            member.GroupId = hikers;
            member.UserId = bob;
            member.Role = "Member";
            server.get().getStore().groups.get(hikers).getMembers().add(member);
        }
        AppDriver.startDataService(main);
        // The wait ends once the sync has brought exactly one group into the local list.
        AppDriver.waitUntil(() -> ImGroupManager.getInstance().getMyList().size() == 1);
        WebActivity about = AppDriver.tapAndStart(meMenu(main, R.string.title_setting), R.id.chat_setting_block_item);
        browse(about);
        share(about, R.string.btn_share_app_chat);
        TargetSelectActivity targets = AppDriver.open(about, TargetSelectActivity.class);
        // The "Groups" row heads the friends' list, which shows once the friends are read.
        AppDriver.waitUntil(() -> AppDriver.shows(targets.findViewById(R.id.list), app().getString(R.string.group)));
        // The Groups row is tapped by its text and opens the group picker.
        AppDriver.tap(targets.findViewById(R.id.list), app().getString(R.string.group));
        GroupSelectActivity groups = AppDriver.open(targets, GroupSelectActivity.class);
        pick((ListView) groups.findViewById(R.id.list), "Hikers");
        // Going back through both pickers delivers the pick to the page, which sends it.
        AppDriver.back(targets, groups);
        AppDriver.back(about, targets);
        String received = relayEvents(bob);
        // Bob's relay body must name both the group and the About path.
        assertTrue(received, received.contains(hikers) && received.contains(Config.getAbountPath(app())));
    }

    // ---- the rules and error paths the jobs rest on

    /** The picker takes no more pictures than asked for (one, for the avatar); a photo the camera did not take leaves it open. */
    @Test
    public void thePickerKeepsItsLimitAndACancelledPhotoTakesNothing() throws Exception {
        photo("DCIM/Camera", "beach.jpg", Color.BLUE);
        photo("DCIM/Camera", "hills.jpg", Color.GREEN);
        MainActivity main = loggedIn();
        main.findViewById(R.id.tab_item_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.person_imageview).performClick();
        AppDriver.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 1);
        PictureSelectActivity gallery = AppDriver.open(main, PictureSelectActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.id_gridView);
        // 3 cells = the camera cell plus the two pictures.
        AppDriver.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        tapPicture(grid, 1);
        tapPicture(grid, 2);
        // The avatar picker allows a single picture, so the second tap shows the limit toast with
        // 1.
        assertEquals(app().getString(R.string.photoselectcount, 1), ShadowToast.getTextOfLatestToast());
        // The selection stays at one, the picture tapped first. ImageAdapter keeps it statically.
        assertEquals(1, ImageAdapter.getSelectImages().size());
        // Cell 0 starts the camera; the intent is taken so that a cancelled result can be sent
        // back.
        tapPicture(grid, 0);
        Intent shoot = AppDriver.nextStarted(gallery);
        shadowOf(gallery).receiveResult(shoot, Activity.RESULT_CANCELED, null);
        // A cancelled photo adds nothing, and the picker stays open.
        assertTrue(!gallery.isFinishing());
    }

    /** With no newer version on the server, Check version says the app is up to date and downloads nothing. */
    @Test
    public void checkingTheVersionWithoutANewerOne() {
        PersonSettingActivity settings = meMenu(loggedIn(), R.string.title_setting);
        // The store's AppVersion is left as it is, so the check finds nothing newer.
        settings.findViewById(R.id.ll_check_version).performClick();
        assertEquals(app().getString(R.string.tips_no_new_version), AppDriver.dialogText());
        // No download request reaches the device's download manager.
        assertEquals(0, shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** A code that is not the app's own (another site) opens in the web view. */
    @Test
    public void aCodeOfAnotherSiteOpensInTheWebView() throws Exception {
        MainActivity main = loggedIn();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A plain web address, not built by QRcodeManager, goes to the web screen.
        Intent web = scan(main, "http://example.org/menu.html");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The address is passed unchanged in the "url" extra.
        assertEquals("http://example.org/menu.html", web.getStringExtra("url"));
    }

    /** A search that finds nobody says so. */
    @Test
    public void aSearchThatFindsNobodySaysSo() {
        SearchActivity search = AppDriver.tapAndStart(loggedIn(), R.id.btn_search);
        // No account's name holds "nobody".
        AppDriver.type(search, R.id.topbar_input, "nobody");
        AppDriver.pick((ListView) search.findViewById(R.id.list_searchtype), app().getString(R.string.title_search_friend) + "nobody");
        FriendSearchResultActivity people = AppDriver.open(search, FriendSearchResultActivity.class);
        // The empty-result toast is shown once the search returns.
        AppDriver.waitUntil(() -> app().getString(R.string.tips_search_return_empty).equals(ShadowToast.getTextOfLatestToast()));
        // The list still reports one row after the empty search.
        assertEquals(1, ((ListView) people.findViewById(android.R.id.list)).getCount());
    }

    /** Taps the share menu's item, then that target of the share window. */
    private static void share(Activity activity, int target) {
        // The share item sits in the top menu and opens a popup of targets.
        AppDriver.pickTopMenu(activity, app().getString(R.string.btn_share));
        // The target is tapped by its text inside the latest popup.
        AppDriver.tap(shadowOf(app()).getLatestPopupWindow().getContentView(), app().getString(target));
        // Idling lets the target's work and toasts run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the IM relay holds for the account (as its IM client would fetch it). */
    private static String relayEvents(String accountId) throws Exception {
        // Bob's account id goes into the query, with wait=5000 sent as given. Callers only search
        // the body with contains.
        return get("http://imcloud.vendor.example/relay/poll?account=" + accountId + "&wait=5000");
    }

    /**
     * What the device's web view does with the page it was told to load: gets it from the server,
     * reports its title, and runs the script the app runs when a page is finished (it hands the
     * cover and description metas to the app). Returns the page.
     */
    private static String browse(WebActivity web) throws Exception {
        WebView view = (WebView) web.findViewById(R.id.webView);
        // Fetches the address the web view was last told to load, as the device would.
        String page = get(shadowOf(view).getLastLoadedUrl());
        // (?s) lets . match line breaks, so a <title> anywhere is found. With no <title>,
        // replaceAll leaves the whole page as the title.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, page.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        // The app's script interface is registered under "cacheinfo".
        Object script = shadowOf(view).getJavascriptInterface("cacheinfo");
        for (String[] meta : new String[][]{{"cover", "setImageurl"}, {"description", "setDescription"}}) {
            Matcher content = Pattern.compile("<meta name=\"" + meta[0] + "\" content=\"([^\"]*)\"").matcher(page);
            // The setter is looked up by name on the interface's class and made accessible in case
            // that class is not public.
            Method setter = script.getClass().getMethod(meta[1], String.class);
            setter.setAccessible(true);
            // The content value is passed when the meta exists, and null otherwise. For <meta
            // name="cover" content="a.jpg"> this calls setImageurl("a.jpg").
            setter.invoke(script, content.find() ? content.group(1) : null);
        }
        return page;
    }

    /** The body of a GET of that address (through the proxy, from the stand-in server). */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The body is decoded as UTF-8. The try block closes the stream even if reading fails.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Discover, the friends' feed, and its camera button: the form of a new post. */
    private static PostMessageActivity newPost(MainActivity main) {
        main.findViewById(R.id.tab_item_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // discover_btn_share opens the feed. Its top bar button 1 starts the post form, which is
        // built from the started intent.
        Activity feed = AppDriver.tapAndStart(main, R.id.discover_btn_share);
        AppDriver.tapTopbarButton(feed, 1);
        return AppDriver.start(AppDriver.nextStarted(feed));
    }

    /** A picture in the device's gallery (its media store) in that folder; returns its path. */
    private static String photo(String folder, String name, int color) throws Exception {
        // The gallery picture is a 300 by 200 block of that one colour.
        return photo(folder, name, picture(color));
    }

    private static String photo(String folder, String name, Bitmap picture) throws Exception {
        // External storage is marked mounted so the app can see the media store's pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The MIME type follows the name's extension.
        row.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        // RELATIVE_PATH puts the row in that folder, which is what the picker groups its folders
        // by.
        row.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The bytes go through the resolver into the row's file, as JPEG at quality 90.
        try (OutputStream out = app().getContentResolver().openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The DATA column holds the file path of the new row, and it is returned.
        try (Cursor cursor = app().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static Bitmap picture(int color) {
        // A 300 by 200 ARGB bitmap filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void writePicture(File file, int color) throws Exception {
        // The folder at the camera's output path may not exist yet, so it is created first.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The photo is written as JPEG at quality 90, the same encoding photo() uses for
            // gallery pictures.
            picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the item of the list that shows that text, once the list shows it. */
    private static void pick(ListView list, String text) {
        // Rows may arrive after the screen opens, so the tap waits until the text shows.
        AppDriver.waitUntil(() -> AppDriver.shows(list, text));
        AppDriver.pick(list, text);
    }

    /** Taps a cell of the picture picker's grid (0 is the camera). */
    private static void tapPicture(GridView grid, int position) {
        // getView with null builds a fresh cell. The click goes to the listener the adapter sets
        // on that cell's image, whether or not the cell is on screen.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.id_item_image).performClick();
    }
}
