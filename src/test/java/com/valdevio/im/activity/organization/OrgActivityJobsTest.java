/*
 * Drives the organization-activity, meeting and admin-console screens end to end under
 * Robolectric, with every test following one order: build fixtures, log in, open screens one after
 * another, wait for asynchronous loads, then assert on views and on the server's store. Fixtures
 * come two ways. Helpers such as activity, join, meeting and apply call the app's own web services
 * as the logged-in account. The helpers issue and department, the IsDonation flag and the rights
 * map change the store's objects in place. The rule field is the state all helpers share, reaching
 * accounts, activities, comments and queued notices through server.get().
 */
package com.valdevio.im.activity.organization;

import static com.valdevio.im.AppDriver.open;
import static com.valdevio.im.AppDriver.pick;
import static com.valdevio.im.AppDriver.pickTopMenu;
import static com.valdevio.im.AppDriver.shows;
import static com.valdevio.im.AppDriver.tap;
import static com.valdevio.im.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
import com.valdevio.im.ShadowOrderedBroadcastReceiver;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.common.MessageRecordListActivity;
import com.valdevio.im.activity.common.QRScanActivity;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.activity.common.TargetSelectActivity;
import com.valdevio.im.activity.common.UserSelectActivity;
import com.valdevio.im.activity.organization.orgActivity.DiscoveryOrgActivityListActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgAcitvityDynamicsActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityCommentActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityDetailActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityDyanmicsListActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityListActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityMemberActivity;
import com.valdevio.im.activity.organization.orgControl.AppMsgEditActivity;
import com.valdevio.im.activity.organization.orgControl.AppMsgListActivity;
import com.valdevio.im.activity.organization.orgControl.ApplyDetailActivity;
import com.valdevio.im.activity.organization.orgControl.ApplyListActivity;
import com.valdevio.im.activity.organization.orgControl.LoginInfoActivity;
import com.valdevio.im.activity.organization.orgControl.OrgActivityEditActivity;
import com.valdevio.im.activity.organization.orgControl.OrgActivityManagerActivity;
import com.valdevio.im.activity.organization.orgControl.OrgControlMainActivity;
import com.valdevio.im.activity.organization.orgMeeting.MeetingDetailActivity;
import com.valdevio.im.activity.organization.orgMeeting.MeetingEditActivity;
import com.valdevio.im.activity.organization.orgMeeting.MeetingListActivity;
import com.valdevio.im.activity.organization.orgMeeting.MeetingMemberListActivity;
import com.valdevio.im.dataFramework.manager.AppMsgManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.MeetingManager;
import com.valdevio.im.dataFramework.manager.MessageRecordManager;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.ActivityDynamics;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.model.Donation;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.model.MessageRecord;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.list.OrganizationMemberList;
import com.valdevio.im.dataFramework.webService.AppMsgService;
import com.valdevio.im.dataFramework.webService.ImOrganizationWebService;
import com.valdevio.im.dataFramework.webService.OrgActivityService;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.valdevio.im.widget.lineWidget.SelectLineView;
import com.valdevio.im.widget.lineWidget.TextLineView;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import com.google.gson.JsonObject;

import com.rj.framework.structs.ResultEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import standin.Account;
import standin.Activity.Issue;
import standin.Organization;
import standin.Store;

/**
 * The jobs of an organization's activities, meetings and admin console, driven through the app's
 * screens against the stand-in server. Organizations,
 * memberships, activities and meetings that a job needs beforehand are made through the app's
 * web services; what only the backend's web console writes (an activity's issues, whether it takes
 * donations, an admin's rights) is put into the server's store directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOrderedBroadcastReceiver.class)
public class OrgActivityJobsTest {
    /**
     * Mobile numbers that serve as login names. ANN is passed to createOrganization in every test,
     * so she owns each organization made here. BOB and CID are registered when a test needs them,
     * always with the password "secret".
     */
    private static final String ANN = "13800000001";
    private static final String BOB = "13800000002";
    private static final String CID = "13800000003";

    /**
     * JUnit builds a new test instance, and so a new rule and server, for each test method, so no
     * organization or account carries over between tests.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** Discover's Activities lists the open activities, and finds them by name. */
    @Test
    public void discoverActivities() {
        // Three activities with different timing and openness: the tournament began 60 minutes ago
        // and ends in 600, the camp runs from 600 to 1200 minutes ahead, and the dinner runs at
        // the same time as the camp but is not open.
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        activity(club, "Spring tournament", true, -60, 600);
        activity(club, "Summer camp", true, 600, 1200);
        // Not open, so BOB, who never joins in this test, must not find it in Discover.
        activity(club, "Members' dinner", false, 600, 1200);
        // logInAs registers BOB first because no login exists for his number yet.
        MainActivity main = logInAs(BOB, "Bob");

        main.findViewById(R.id.discover_btn_activity).performClick();
        DiscoveryOrgActivityListActivity discover = open(main, DiscoveryOrgActivityListActivity.class);
        ListView list = ((PullToRefreshListView) discover.findViewById(R.id.search_result_list)).getRefreshableView();
        // The list fills asynchronously, so both open activities are waited for before checking
        // that the closed one is absent.
        waitUntil(() -> shows(list, "Spring tournament") && shows(list, "Summer camp"));
        assertFalse(shows(list, "Members' dinner"));
        EditText search = discover.findViewById(R.id.topbar_input);
        search.setText("camp");
        // Sending IME_ACTION_SEARCH to the field acts like the keyboard's search key. The query
        // "camp" must keep the camp and drop the tournament.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !shows(list, "Spring tournament") && shows(list, "Summer camp"));
        // Picking the row must open that activity's page, and the page's title confirms which
        // activity was opened.
        pick(list, "Summer camp");
        OrgActivityDetailActivity detail = open(discover, OrgActivityDetailActivity.class);
        waitUntil(() -> shows(detail.findViewById(R.id.orgactivity_title), "Summer camp"));
    }

    /** An organization's Activities (its members see all, others the open ones), and Me's My activities. */
    @Test
    public void anOrganizationsActivitiesAndMine() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        activity(club, "Members' dinner", false, 600, 1200);
        MainActivity main = logInAs(BOB, "Bob");
        // BOB is not a member yet, so the organization's list must show the open activity only.
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.menu_activity));
        OrgActivityListActivity activities = open(page, OrgActivityListActivity.class);
        ListView list = ((PullToRefreshListView) activities.findViewById(R.id.orgactivity_list)).getRefreshableView();
        waitUntil(() -> shows(list, "Spring tournament"));
        assertFalse(shows(list, "Members' dinner"));
        // After joining, the first list screen is finished and the menu tapped again, so a new
        // list screen loads while BOB is a member and shows both activities.
        join(club, BOB);
        activities.finish();
        tap(page.findViewById(R.id.org_menus), page.getString(R.string.menu_activity));
        ListView all = ((PullToRefreshListView) open(page, OrgActivityListActivity.class).findViewById(R.id.orgactivity_list)).getRefreshableView();
        waitUntil(() -> shows(all, "Spring tournament") && shows(all, "Members' dinner"));

        // Signs up through the web service as the logged-in BOB, with an empty issue id, so My
        // activities has exactly one entry to show.
        assertTrue(OrgActivityManager.getInstance().getWebService().signUpToService(tournament.getKeyId(), "").isSuccess());
        main.findViewById(R.id.tab_item_person).performClick();
        // The person-centre list is only found once the Me tab has been built, hence the null
        // check before tapping into it.
        waitUntil(() -> main.findViewById(R.id.person_center_listview) != null);
        tap(main.findViewById(R.id.person_center_listview), main.getString(R.string.title_myactivity));
        MyOrgActivityListActivity mine = open(main, MyOrgActivityListActivity.class);
        ListView myList = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(myList, "Spring tournament"));
        assertFalse(shows(myList, "Members' dinner"));
        pick(myList, "Spring tournament");
        // The detail screen receives the activity as the serializable extra "item". Matching its
        // key id proves the tapped row opened the tournament and not the dinner.
        assertEquals(tournament.getKeyId(), ((OrgActivity) open(mine, OrgActivityDetailActivity.class).getIntent()
                .getSerializableExtra("item")).getKeyId());
    }

    /** An activity's page shows what it is, its items to sign up for, and the buttons and menu for it. */
    @Test
    public void anActivitysDetail() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        // Two issues on the stored activity. The page must join their names with a comma, in the
        // order they were added: "Blitz,Classical".
        issue(tournament, "Blitz");
        issue(tournament, "Classical");
        MainActivity main = logInAs(BOB, "Bob");

        OrgActivityDetailActivity detail = detail(main, "Spring tournament");
        // The expected texts come from the activity helper: address "Town hall", charge "Free",
        // and a description of "About " followed by the name.
        assertEquals("Chess Club", text(detail, R.id.org_activity_org));
        assertEquals("Town hall", text(detail, R.id.org_activity_address));
        assertEquals("Free", text(detail, R.id.org_activity_cost));
        assertEquals("Blitz,Classical", text(detail, R.id.org_activity_issue));
        assertEquals("About Spring tournament", text(detail, R.id.orgactivity_desc));
        View buttons = detail.findViewById(R.id.bottombar);
        assertTrue(shows(buttons, detail.getString(R.string.btn_orgactivity_signup)));
        assertTrue(shows(buttons, detail.getString(R.string.btn_orgactivity_dynamics)));
        // The top-bar menu opens as a popup window. The application shadow's latest popup gives
        // its content view to search for entries.
        detail.findViewById(R.id.topbar_btn_menu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int entry : new int[]{R.string.orgactivity_memu_member, R.string.orgactivity_memu_signin,
                R.string.title_activity_org_activity_comment3, R.string.btn_share}) {
            assertTrue(shows(menu, detail.getString(entry)));
        }
        // IsDonation is left unset here, so the sponsor entry must be missing.
        // sponsorAnActivityAndSeeTheSponsors sets it and uses that entry.
        assertFalse(shows(menu, detail.getString(R.string.btn_orgactivity_sponsor)));
    }

    /** Signing up picks the items to sign up for; cancelling undoes it. */
    @Test
    public void signUpAndCancel() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        Issue blitz = issue(tournament, "Blitz");
        issue(tournament, "Classical");
        MainActivity main = logInAs(BOB, "Bob");
        OrgActivityDetailActivity detail = detail(main, "Spring tournament");

        // Signing up opens an item picker before anything is sent.
        tap(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup));
        SelectItemActivity items = open(detail, SelectItemActivity.class);
        // Only Blitz is picked. The first child of the picker's top-bar right area confirms the
        // choice.
        pick((ListView) items.findViewById(R.id.select_item_list), "Blitz");
        ((ViewGroup) items.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        AppDriver.back(detail, items);
        // The button turning into "cancel" is the sign that the sign-up round trip finished.
        waitUntil(() -> shows(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup_cancel)));
        // Reads the activity as the server's store keeps it, keyed by the activity's key id.
        standin.Activity stored = stored(tournament);
        // signUps is keyed by the account's KeyId, and BOB's entry must hold exactly one issue id,
        // Blitz's.
        assertEquals(blitz.KeyId, stored.signUps.get(account(BOB).KeyId).issueIds.get(0));
        assertEquals(1, stored.signUps.get(account(BOB).KeyId).issueIds.size());

        // Cancelling must empty signUps entirely, because BOB was the only one signed up.
        tap(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup_cancel));
        waitUntil(() -> shows(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup)));
        assertTrue(stored.signUps.isEmpty());
    }

    /** Checking in from the page's menu, and by scanning the activity's code, which opens its page and checks in. */
    @Test
    public void checkInFromTheMenuAndByTheActivitysCode() throws Exception {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        MainActivity main = logInAs(BOB, "Bob");
        OrgActivityDetailActivity detail = detail(main, "Spring tournament");
        // The tournament started 60 minutes ago, so checking in is allowed now. The store then
        // holds a sign-up for BOB marked signedIn, which is why the bottom button switches to
        // "cancel".
        pickTopMenu(detail, detail.getString(R.string.orgactivity_memu_signin));
        waitUntil(() -> shows(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup_cancel)));
        assertTrue(stored(tournament).signUps.get(account(BOB).KeyId).signedIn);

        // A second organization with its own activity, so the activity reached by scanning differs
        // from the page already open.
        AppDriver.createOrganization(server.get(), ANN, "Ann", "Go Club");
        // Takes the second of ANN's organizations from the store to hold the meetup. The detail
        // page's title check below confirms which activity the scan reached.
        OrgActivity meetup = activity(server.get().getStore().organizationsOf(account(ANN).KeyId).get(1), "Go meetup", true, -60, 600);
        pickTopMenu(main, main.getString(R.string.menu_main_scan));
        // Camera permission is granted before open() builds the scan screen, which needs the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRScanActivity scan = open(main, QRScanActivity.class);
        // The camera handed to onPreviewFrame has its preview size set to 320 by 240 first,
        // matching the frame passed in with it.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        // The frame carries a code built from the meetup's key id and the TYPE_ACTIVITY_SIGNUP
        // type. Decoding it must open the meetup's page and check BOB in.
        scan.onPreviewFrame(AppDriver.cameraFrame(QRcodeManager.buildCodeString(meetup.getKeyId(), QRcodeManager.TYPE_ACTIVITY_SIGNUP)), camera);
        OrgActivityDetailActivity scanned = open(scan, OrgActivityDetailActivity.class);
        // The check-in success dialog is the sign that the scan's check-in finished.
        waitUntil(() -> dialogSays(scanned.getString(R.string.tips_signin_susseed)));
        assertEquals("Go meetup", text(scanned, R.id.orgactivity_title));
        // Scanning checked BOB in to the meetup too, not only to the tournament from the menu.
        assertTrue(stored(meetup).signUps.get(account(BOB).KeyId).signedIn);
    }

    /** An activity's updates: a post with a picture, a comment on it, and deleting it. */
    @Test
    public void postCommentAndDeleteAnActivitysUpdate() throws Exception {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        MainActivity main = logInAs(BOB, "Bob");
        OrgActivityDetailActivity detail = detail(main, "Spring tournament");
        tap(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_dynamics));
        OrgActivityDyanmicsListActivity updates = open(detail, OrgActivityDyanmicsListActivity.class);

        ((ViewGroup) updates.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        OrgAcitvityDynamicsActivity post = open(updates, OrgAcitvityDynamicsActivity.class);
        ((EditText) post.findViewById(R.id.dynamics_content)).setText("Opening game");
        AttachmentEditGridView grid = post.findViewById(R.id.dynamics_pictures);
        // Tapping position 0 of the attachment grid starts the image picker. nextStarted returns
        // that intent so a picked result can be fed back.
        AppDriver.tapPosition(grid, 0);
        Intent picker = AppDriver.nextStarted(post);
        // The "selectimage" extra carries a list of file paths. Here it is the single PNG that
        // picture() writes to the cache directory.
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture(post).getPath());
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", chosen));
        // The grid's list grows to one entry once the picked file is taken in, and posting only
        // begins after that.
        waitUntil(() -> grid.getList().size() == 1);
        tap(post.findViewById(R.id.topbar_right), post.getString(R.string.act_btn_post));
        // The post screen finishing is taken as the sign that posting succeeded.
        waitUntil(post::isFinishing);
        AppDriver.back(updates, post);
        ListView list = ((PullToRefreshListView) updates.findViewById(R.id.dynamics_list)).getRefreshableView();
        // holds matches by substring rather than the whole text, so the content is found even if
        // the row shows it inside a longer text.
        waitUntil(() -> holds(list, "Opening game"));
        View row = row(list, "Opening game");
        // The pictures area of the row being visible shows that the uploaded photo came back with
        // the update.
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_pictures).getVisibility());
        // Reads the newest updates through the service, with an empty anchor and a page size of
        // 10. The first one must carry exactly one photo.
        ActivityDynamics posted = OrgActivityManager.getInstance().getWebService().getDynamicsFromService(tournament.getKeyId(), "", 10).get(0);
        assertEquals(1, posted.getPhotos().size());

        // The review button on the row opens the comment input shared by the list screen.
        row.findViewById(R.id.btn_review).performClick();
        ((EditText) updates.findViewById(R.id.et_chat)).setText("Well played");
        updates.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> holds(list, "Well played"));
        // The store holds only this one comment, so the first value of its comments map is the new
        // comment.
        assertEquals("Well played", server.get().getStore().comments.values().iterator().next().Content);

        // The row is looked up again because the list may have rebuilt its rows after the comment.
        row(list, "Opening game").findViewById(R.id.delete).performClick();
        AppDriver.tapDialogOk();
        waitUntil(() -> !holds(list, "Opening game"));
        assertTrue(OrgActivityManager.getInstance().getWebService().getDynamicsFromService(tournament.getKeyId(), "", 10).isEmpty());
        // Deleting the update must also remove its attachment and its comment from the store, not
        // only the update itself.
        assertTrue(server.get().getStore().attachments.isEmpty());
        assertTrue(server.get().getStore().comments.isEmpty());

        // A picture that can't be uploaded: the update is not reported posted, and the screen stays.
        ((ViewGroup) updates.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        // A second post form, which reuses the same chosen path list.
        OrgAcitvityDynamicsActivity again = open(updates, OrgAcitvityDynamicsActivity.class);
        AttachmentEditGridView pictures = again.findViewById(R.id.dynamics_pictures);
        AppDriver.tapPosition(pictures, 0);
        shadowOf(again).receiveResult(AppDriver.nextStarted(again), Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", chosen));
        waitUntil(() -> pictures.getList().size() == 1);
        // Deletes the file the grid's entry points to, so the upload has nothing to send. delete()
        // returning true proves the file existed.
        assertTrue(new File(pictures.getList().get(0).getFileUrl()).delete());
        tap(again.findViewById(R.id.topbar_right), again.getString(R.string.act_btn_post));
        // Lets the background work settle before checking that the form stayed open.
        AppDriver.waitForWork(again);
        assertFalse(again.isFinishing());
    }

    /** Comments on an activity: written, listed, and my own deleted. */
    @Test
    public void commentOnAnActivity() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        MainActivity main = logInAs(BOB, "Bob");
        OrgActivityDetailActivity detail = detail(main, "Spring tournament");
        pickTopMenu(detail, detail.getString(R.string.title_activity_org_activity_comment3));
        OrgActivityCommentActivity comments = open(detail, OrgActivityCommentActivity.class);
        ((EditText) comments.findViewById(R.id.et_chat)).setText("Count me in");
        // Sending a comment adds a row showing its text and the writer's name, Bob.
        comments.findViewById(R.id.btn_send).performClick();
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.listview)).getRefreshableView();
        waitUntil(() -> shows(list, "Count me in") && shows(list, "Bob"));
        // This is the only comment, so it is the one just written. Its ParentId must be the
        // activity's key id and its UserId BOB's.
        standin.Comment stored = server.get().getStore().comments.values().iterator().next();
        assertEquals(tournament.getKeyId(), stored.ParentId);
        assertEquals(account(BOB).KeyId, stored.UserId);

        // The delete button on one's own comment row opens a menu, and the delete-message entry
        // confirms the deletion.
        row(list, "Count me in").findViewById(R.id.list_item_btn_delete).performClick();
        AppDriver.tapShown(comments.getString(R.string.menu_delete_message));
        waitUntil(() -> !shows(list, "Count me in"));
        // The deletion must reach the server and not only the list.
        assertTrue(server.get().getStore().comments.isEmpty());
    }

    /** After the second page of comments, a comment posted reloads the first page: the new one on top. */
    @Test
    public void aCommentPostedAfterTheSecondPageShowsOnTop() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        MainActivity main = logInAs(BOB, "Bob");
        // Eleven comments is one more than a page of 10: the first load shows 10, and the second
        // page holds the last one.
        for (int i = 1; i <= 11; i++) {
            assertTrue(OrgActivityManager.getInstance().getWebService().addCommentToService(tournament.getKeyId(), "Comment " + i).isSuccess());
        }
        OrgActivityDetailActivity detail = detail(main, "Spring tournament");
        pickTopMenu(detail, detail.getString(R.string.title_activity_org_activity_comment3));
        OrgActivityCommentActivity comments = open(detail, OrgActivityCommentActivity.class);
        PullToRefreshListView pull = comments.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        // The count 1 + 10 is the header row plus a full first page. Waiting also for isRefreshing
        // to be false means the load has ended before the drag.
        waitUntil(() -> list.getCount() == 1 + 10 && !pull.isRefreshing());
        // Scrolled to the end, a pull up loads the second page (the list's row 0 is its header).
        list.setSelection(list.getCount() - 1);
        // Idling the main looper lets the new selection lay out, so the list is at its end when
        // the drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        // A drag made of touch events: down at y 400, four moves of 100 pixels upward (300, 200,
        // 100, 0) 10 ms apart, then up at y 0, 50 ms in all.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int i = 1; i <= 4; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 400 - 100 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 0, 0));
        // 1 + 11 means the second page added the eleventh comment under the header.
        waitUntil(() -> list.getCount() == 1 + 11);

        ((EditText) comments.findViewById(R.id.et_chat)).setText("Count me in");
        comments.findViewById(R.id.btn_send).performClick();
        // Any change in count means the reload that follows the post has run.
        waitUntil(() -> list.getCount() != 1 + 11);
        // Position 1 is the first comment under the header. The count falling back to 1 + 10 shows
        // that only the first page was loaded again and the second page's row is gone.
        assertEquals("Count me in", ((Comment) list.getItemAtPosition(1)).getContent());
        assertEquals(1 + 10, list.getCount());
    }

    /** The participants, grouped by the item each signed up for; I move myself to another item. */
    @Test
    public void participantsByItemAndMyItemChanged() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        Issue blitz = issue(tournament, "Blitz");
        Issue classical = issue(tournament, "Classical");
        // The services act for whoever is logged in, so this sign-up to Blitz is ANN's.
        AppDriver.logIn(ANN, "secret");
        assertTrue(OrgActivityManager.getInstance().getWebService().signUpToService(tournament.getKeyId(), blitz.KeyId).isSuccess());
        MainActivity main = logInAs(BOB, "Bob");
        // After logInAs, the sign-up to Classical is BOB's, giving two groups with one person
        // each.
        assertTrue(OrgActivityManager.getInstance().getWebService().signUpToService(tournament.getKeyId(), classical.KeyId).isSuccess());
        OrgActivityDetailActivity detail = detail(main, "Spring tournament");

        pickTopMenu(detail, detail.getString(R.string.orgactivity_memu_member));
        OrgActivityMemberActivity members = open(detail, OrgActivityMemberActivity.class);
        ViewGroup groups = members.findViewById(R.id.member_list);
        // One group per item that has someone signed up: Blitz and Classical.
        waitUntil(() -> groups.getChildCount() == 2);
        // members returns the comma-joined names shown in the grid of the group with that title.
        assertEquals("Ann", members(groups, "Blitz"));
        assertEquals("Bob", members(groups, "Classical"));

        // The members screen's menu lets the logged-in account change its own item.
        pickTopMenu(members, members.getString(R.string.orgactivity_memu_set_issue));
        SelectItemActivity items = open(members, SelectItemActivity.class);
        pick((ListView) items.findViewById(R.id.select_item_list), "Blitz");
        ((ViewGroup) items.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        AppDriver.back(members, items);
        // With BOB moved to Blitz, Classical is left with nobody, so only one group remains,
        // listing "Ann,Bob".
        waitUntil(() -> groups.getChildCount() == 1);
        assertEquals("Ann,Bob", members(groups, "Blitz"));
        // The store agrees: BOB's first recorded issue is now Blitz.
        assertEquals(blitz.KeyId, stored(tournament).signUps.get(account(BOB).KeyId).issueIds.get(0));
    }

    /** Sponsoring an activity that takes donations, then the list of its sponsors. */
    @Test
    public void sponsorAnActivityAndSeeTheSponsors() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        // Sets the flag on the store's activity so that the sponsor entry appears in the page's
        // menu.
        stored(tournament).IsDonation = 1;
        MainActivity main = logInAs(BOB, "Bob");
        OrgActivityDetailActivity detail = detail(main, "Spring tournament");

        pickTopMenu(detail, detail.getString(R.string.btn_orgactivity_sponsor));
        DonationActivity donate = open(detail, DonationActivity.class);
        ((EditText) donate.findViewById(R.id.et_pay)).setText("50");
        ((EditText) donate.findViewById(R.id.et_pay_remark)).setText("Good luck");
        ((ViewGroup) donate.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        // The payment success dialog confirms that the donation was accepted.
        waitUntil(() -> dialogSays(donate.getString(R.string.tips_pay_succeed)));
        AppDriver.tapDialogOk();
        // Tapping OK on the success dialog finishes the donation screen.
        assertTrue(donate.isFinishing());

        pickTopMenu(detail, detail.getString(R.string.orgactivity_memu_donation));
        DonationListActivity sponsors = open(detail, DonationListActivity.class);
        ListView list = ((PullToRefreshListView) sponsors.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(list, "Bob"));
        // The first donation of the first page (start 0, 10 per page) must be BOB's, with the
        // amount and remark he typed.
        Donation given = OrgActivityManager.getInstance().getWebService().getDonationListFromService(tournament.getKeyId(), 0, 10).get(0);
        // getPay is compared as floating point with a delta of 0, so it must equal 50 exactly.
        assertEquals(50, given.getPay(), 0);
        assertEquals("Good luck", given.getRemark());
        assertEquals(account(BOB).KeyId, given.getUserId());
    }

    /** An activity sent to a friend's chat, and its link copied to share elsewhere. */
    @Test
    public void sendAnActivityToAChatAndCopyItsLink() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        // Registered without logging in, because befriending needs both accounts to exist first.
        AppDriver.register(server.get(), BOB, "Bob", "secret");
        // The change is made while holding the store's monitor, so it does not interleave with
        // other code that synchronizes on the same store.
        synchronized (server.get().getStore()) {
            server.get().getStore().befriend(account(ANN).KeyId, account(BOB).KeyId);
        }
        MainActivity main = AppDriver.logIn(BOB, "secret");
        // Starting the data service loads the friends list. The wait holds until its single entry,
        // ANN, is known, since the chat target list draws from it.
        AppDriver.startDataService(main);
        waitUntil(() -> ImAccountManager.getInstance().getMyList().size() == 1);
        OrgActivityDetailActivity detail = detail(main, "Spring tournament");

        // Opens Share from the top-bar menu and picks sending to a chat in the app.
        share(detail, R.string.btn_share_app_chat);
        TargetSelectActivity target = open(detail, TargetSelectActivity.class);
        waitUntil(() -> shows(target.findViewById(R.id.list), "Ann"));
        pick((ListView) target.findViewById(R.id.list), "Ann");
        AppDriver.back(detail, target);
        // A chat session is keyed by the other account's key id. The wait ends once the first
        // message to ANN reports STATE_IM_SEND_SUCCESS.
        waitUntil(() -> !ImChatMessageManager.getInstance().getListBySessionId(account(ANN).KeyId).isEmpty()
                && ImChatMessageManager.getInstance().getListBySessionId(account(ANN).KeyId).get(0).getImState() == IMChatMessage.STATE_IM_SEND_SUCCESS);

        share(detail, R.string.btn_share_copy);
        // The copied link must name the activity's key id.
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().contains(tournament.getKeyId()));

        // Logging in as ANN makes her the receiver. Her session with BOB must get the card, whose
        // userData names both the activity's key id and its name.
        AppDriver.logIn(ANN, "secret");
        waitUntil(() -> !ImChatMessageManager.getInstance().getListBySessionId(account(BOB).KeyId).isEmpty());
        IMChatMessage sent = ImChatMessageManager.getInstance().getListBySessionId(account(BOB).KeyId).get(0);
        assertTrue(sent.getUserData().contains(tournament.getKeyId()) && sent.getUserData().contains("Spring tournament"));
    }

    /** The meeting notice in Messages opens the meeting, and I confirm that I attend. */
    @Test
    public void viewAMeetingFromItsNoticeAndAttend() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        AppDriver.register(server.get(), BOB, "Bob", "secret");
        // BOB must be a member, because the meeting helper looks him up in the organization's
        // members to invite him.
        join(club, BOB);
        standin.Meeting meeting = meeting(club, "Annual meeting", BOB);
        MainActivity main = AppDriver.logIn(BOB, "secret");

        main.findViewById(R.id.tab_item_message).performClick();
        // message_list only exists once the Messages tab is built, hence the null check before
        // looking for the meeting notice.
        waitUntil(() -> main.findViewById(R.id.message_list) != null && shows(main.findViewById(R.id.message_list), main.getString(R.string.tips_meeting)));
        ListView sessions = main.findViewById(R.id.message_list);
        pick(sessions, main.getString(R.string.tips_meeting));
        MessageRecordListActivity notices = open(main, MessageRecordListActivity.class);
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(list, "Annual meeting") && shows(list, "Chess Club"));
        // card_go on the notice row opens the meeting it refers to.
        row(list, "Annual meeting").findViewById(R.id.card_go).performClick();
        MeetingDetailActivity detail = open(notices, MeetingDetailActivity.class);
        waitUntil(() -> shows(detail.findViewById(R.id.tv_meeting_title), "Annual meeting"));
        assertEquals("Town hall", ((TextLineView) detail.findViewById(R.id.tlv_meeting_address)).getText());
        // The attendees block stays hidden until BOB confirms.
        assertEquals(View.GONE, detail.findViewById(R.id.member_block).getVisibility());
        // The meeting was also kept in the app's local MeetingManager under its key id.
        assertEquals("Annual meeting", MeetingManager.getInstance().get(meeting.KeyId).getTitle());

        tap(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_meeting_agree));
        // Agreeing hides the bottom bar and shows the attendees block, which must list BOB.
        waitUntil(() -> detail.findViewById(R.id.bottombar).getVisibility() == View.GONE
                && detail.findViewById(R.id.member_block).getVisibility() == View.VISIBLE);
        assertTrue(shows(detail.findViewById(R.id.meeting_member_list), "Bob"));
        assertTrue(meeting.attendees.contains(account(BOB).KeyId));
        // The notice record is marked STATUS_DONE. getList(0, 10) reads the first ten records, and
        // the notice is the first.
        assertEquals(MessageRecord.STATUS_DONE, MessageRecordManager.getInstance().getList(0, 10).get(0).getStatus());
    }

    /** The console's meetings: one created and its department notified, then edited, then deleted. */
    @Test
    public void createNotifyEditAndDeleteMeetings() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        AppDriver.register(server.get(), BOB, "Bob", "secret");
        // A department added straight to the organization, as the web console would add it. BOB
        // joins into it so notifying it reaches him.
        Organization.Department players = department(club, "Players");
        join(club, BOB, players.KeyId);
        MainActivity main = AppDriver.logIn(ANN, "secret");
        OrgControlMainActivity console = console(main, "Chess Club");

        tap(console.findViewById(R.id.org_menus), console.getString(R.string.btn_org_meeting));
        MeetingListActivity meetings = open(console, MeetingListActivity.class);
        tap(meetings.findViewById(R.id.topbar_right), meetings.getString(R.string.menu_create));
        MeetingEditActivity edit = open(meetings, MeetingEditActivity.class);
        type(edit, R.id.ilv_meeting_name, "Annual meeting");
        // pickTime returns the picked time as "yyyy-MM-dd HH:mm", a day (24 * 60 minutes) from
        // now.
        String time = pickTime(edit, R.id.ilv_meeting_time, 24 * 60);
        type(edit, R.id.ilv_meeting_address, "Town hall");
        ((EditText) edit.findViewById(R.id.tv_meeting_desc)).setText("Budget and elections");
        // Finishing the form saves the meeting and opens the member picker that notifyDepartment
        // works in.
        edit.findViewById(R.id.btn_finish).performClick();
        notifyDepartment(edit, "Players");
        waitUntil(edit::isFinishing);
        // The store holds only this meeting, so the first value is the one just made.
        standin.Meeting meeting = server.get().getStore().meetings.values().iterator().next();
        assertEquals("Annual meeting", meeting.Title);
        // The server keeps seconds, so ":00" is appended to the picked minute before comparing.
        // For example, a pick of "2030-01-02 10:15" must be stored as "2030-01-02 10:15:00".
        assertEquals(time + ":00", meeting.MeetingTime);
        assertTrue(meeting.invited.contains(account(BOB).KeyId));
        // The notice's userData is "SystemMessage|:Meeting" followed by the meeting key, title,
        // organization key and organization name, each after a "^". It is searched for in all of
        // BOB's queued notices.
        assertTrue(notices(BOB).contains("SystemMessage|:Meeting^" + meeting.KeyId + "^Annual meeting^" + club.KeyId + "^Chess Club"));

        AppDriver.back(meetings, edit);
        ListView list = ((PullToRefreshListView) meetings.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(list, "Annual meeting"));
        pick(list, "Annual meeting");
        MeetingDetailActivity detail = open(meetings, MeetingDetailActivity.class);
        waitUntil(() -> shows(detail.findViewById(R.id.tv_meeting_title), "Annual meeting"));
        tap(detail.findViewById(R.id.topbar_right), detail.getString(R.string.btn_edit));
        MeetingEditActivity change = open(detail, MeetingEditActivity.class);
        type(change, R.id.ilv_meeting_name, "General assembly");
        change.findViewById(R.id.btn_finish).performClick();
        // Saving an edit shows the save-success toast, and meeting, the store's object read
        // earlier, then holds the new title.
        waitUntil(() -> change.getString(R.string.tips_save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("General assembly", meeting.Title);
        // The edit screen is finished here rather than relying on it closing itself, and then the
        // test returns to the detail screen to see the new title.
        change.finish();
        AppDriver.back(detail, change);
        waitUntil(() -> shows(detail.findViewById(R.id.tv_meeting_title), "General assembly"));
        detail.finish();
        AppDriver.back(meetings, detail);

        waitUntil(() -> shows(list, "General assembly"));
        // A long press offers the delete entry. Deleting must empty the store's meetings.
        AppDriver.longPick(list, "General assembly");
        AppDriver.tapShown(meetings.getString(R.string.menu_delete));
        waitUntil(() -> !shows(list, "General assembly"));
        assertTrue(server.get().getStore().meetings.isEmpty());
    }

    /** A meeting's participants, from its page in the console. */
    @Test
    public void aMeetingsParticipants() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        AppDriver.register(server.get(), BOB, "Bob", "secret");
        AppDriver.register(server.get(), CID, "Cid", "secret");
        join(club, BOB);
        join(club, CID);
        standin.Meeting meeting = meeting(club, "Annual meeting", BOB, CID);
        // Both invited members confirm through the web service, so the attendees block is shown to
        // ANN.
        assertTrue(ImOrganizationWebService.getInstance().agreeMeeting(meeting.KeyId, account(BOB).KeyId).isSuccess());
        assertTrue(ImOrganizationWebService.getInstance().agreeMeeting(meeting.KeyId, account(CID).KeyId).isSuccess());
        OrgControlMainActivity console = console(AppDriver.logIn(ANN, "secret"), "Chess Club");
        tap(console.findViewById(R.id.org_menus), console.getString(R.string.btn_org_meeting));
        MeetingListActivity meetings = open(console, MeetingListActivity.class);
        ListView list = ((PullToRefreshListView) meetings.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(list, "Annual meeting"));
        pick(list, "Annual meeting");
        MeetingDetailActivity detail = open(meetings, MeetingDetailActivity.class);
        waitUntil(() -> detail.findViewById(R.id.member_block).getVisibility() == View.VISIBLE);

        // The "more" control opens the full list of attendees.
        detail.findViewById(R.id.meeting_member_more).performClick();
        MeetingMemberListActivity members = open(detail, MeetingMemberListActivity.class);
        ListView names = ((PullToRefreshListView) members.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(names, "Bob") && shows(names, "Cid"));
        // ANN made the meeting but was not sent it, so she must not be listed.
        assertFalse(shows(names, "Ann"));
    }

    /** The admin console shows the menu that the account's rights allow. */
    @Test
    public void theConsolesMenuFollowsTheRights() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgControlMainActivity owner = console(AppDriver.logIn(ANN, "secret"), "Chess Club");
        View menu = owner.findViewById(R.id.org_menus);
        // The meeting entry is waited for as the sign that the menu has loaded, since both
        // accounts must see it.
        waitUntil(() -> shows(menu, owner.getString(R.string.btn_org_meeting)));
        // The owner sees every one of these five entries.
        for (int entry : new int[]{R.string.btn_org_login_about, R.string.title_activity_orgactivity_manager, R.string.btn_org_appmsg,
                R.string.btn_org_apply, R.string.btn_org_apply_manager}) {
            assertTrue(shows(menu, owner.getString(entry)));
        }

        AppDriver.register(server.get(), BOB, "Bob", "secret");
        join(club, BOB);
        // rights maps an account key id to a comma-separated list of rights. With
        // "loginweb,messagemanager", web login must show, while the applications manager and the
        // official-message entry must not.
        club.rights.put(account(BOB).KeyId, "loginweb,messagemanager");
        OrgControlMainActivity admin = console(AppDriver.logIn(BOB, "secret"), "Chess Club");
        View adminMenu = admin.findViewById(R.id.org_menus);
        waitUntil(() -> shows(adminMenu, admin.getString(R.string.btn_org_meeting)));
        assertTrue(shows(adminMenu, admin.getString(R.string.btn_org_login_about)));
        assertFalse(shows(adminMenu, admin.getString(R.string.btn_org_apply_manager)));
        assertFalse(shows(adminMenu, admin.getString(R.string.btn_org_appmsg)));
    }

    /** Web login shows a code for the organization's web console, which the server keeps. */
    @Test
    public void theWebLoginCode() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        OrgControlMainActivity console = console(AppDriver.logIn(ANN, "secret"), "Chess Club");
        tap(console.findViewById(R.id.org_menus), console.getString(R.string.btn_org_login_about));
        LoginInfoActivity login = open(console, LoginInfoActivity.class);
        // The key is the organization's key id and the account's key id joined by "/". The shown
        // check code must end with the code the server keeps under that key.
        String code = server.get().lastCode(club.KeyId + "/" + account(ANN).KeyId);
        waitUntil(() -> code != null && text(login, R.id.org_control_checkcode).endsWith(code));
        assertEquals(ANN, text(login, R.id.org_control_account));
        assertTrue(text(login, R.id.org_control_loginurl).startsWith("http://"));
    }

    /** A new activity saved in the console and its department notified, then edited. */
    @Test
    public void createAnActivityNotifyADepartmentAndEditIt() throws Exception {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        AppDriver.register(server.get(), BOB, "Bob", "secret");
        // The department is made inline and BOB joins into it, so notifying it reaches him.
        join(club, BOB, department(club, "Players").KeyId);
        OrgControlMainActivity console = console(AppDriver.logIn(ANN, "secret"), "Chess Club");
        tap(console.findViewById(R.id.org_menus), console.getString(R.string.title_activity_orgactivity_manager));
        OrgActivityManagerActivity manager = open(console, OrgActivityManagerActivity.class);

        tap(manager.findViewById(R.id.topbar_right), manager.getString(R.string.menu_create));
        OrgActivityEditActivity edit = open(manager, OrgActivityEditActivity.class);
        type(edit, R.id.ilv_activity_name, "Spring tournament");
        // Starts an hour from now and ends three hours from now. Only the start text is kept, to
        // compare with the stored StartDate.
        String starts = pickTime(edit, R.id.ilv_activity_startdate, 60);
        pickTime(edit, R.id.ilv_activity_enddate, 180);
        type(edit, R.id.ilv_activity_address, "Town hall");
        ((EditText) edit.findViewById(R.id.tv_activity_charge)).setText("Free");
        ((EditText) edit.findViewById(R.id.tv_activity_description)).setText("Seven rounds");
        // Tapping the cover starts the image picker, whose started intent is answered with the one
        // PNG.
        edit.findViewById(R.id.iv_activity_picture).performClick();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture(edit).getPath());
        shadowOf(edit).receiveResult(AppDriver.nextStarted(edit), Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", chosen));
        ImageView cover = edit.findViewById(R.id.iv_activity_picture);
        // The cover's scale type turning to FIT_CENTER is taken as the sign that the picked
        // picture was set on it.
        waitUntil(() -> cover.getScaleType() == ImageView.ScaleType.FIT_CENTER);
        edit.findViewById(R.id.btn_finish).performClick();
        notifyDepartment(edit, "Players");
        waitUntil(edit::isFinishing);
        // The store holds only this activity, so the first value is the one just saved.
        standin.Activity saved = server.get().getStore().activities.values().iterator().next();
        assertEquals("Spring tournament", saved.Name);
        assertEquals(starts + ":00", saved.StartDate);
        assertEquals(club.KeyId, saved.ParentId);
        // Picture is a URL starting with Store.BASE. The remainder is the key of the uploaded
        // file, which the store must hold.
        assertNotNull(server.get().getStore().file(saved.Picture.substring(Store.BASE.length())));
        // Same notice shape as for meetings, with "Activity" as the kind.
        assertTrue(notices(BOB).contains("SystemMessage|:Activity^" + saved.KeyId + "^Spring tournament^" + club.KeyId + "^Chess Club"));

        AppDriver.back(manager, edit);
        ListView list = ((PullToRefreshListView) manager.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(list, "Spring tournament"));
        pick(list, "Spring tournament");
        OrgActivityEditActivity change = open(manager, OrgActivityEditActivity.class);
        type(change, R.id.ilv_activity_name, "Spring open");
        change.findViewById(R.id.btn_finish).performClick();
        // Waits on the store object's Name. A single activity afterwards shows that the edit
        // updated it and did not add a new one.
        waitUntil(() -> "Spring open".equals(saved.Name));
        assertEquals(1, server.get().getStore().activities.size());
    }

    /** Editing an activity, Send message's member picker left with Back keeps the form open, with no "saved". */
    @Test
    public void leavingTheMemberPickerKeepsAnEditedActivityOpen() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        // Starts 60 minutes from now and ends 180 minutes from now, so it is not yet under way
        // while being edited.
        activity(club, "Spring tournament", true, 60, 180);
        OrgControlMainActivity console = console(AppDriver.logIn(ANN, "secret"), "Chess Club");
        tap(console.findViewById(R.id.org_menus), console.getString(R.string.title_activity_orgactivity_manager));
        OrgActivityManagerActivity manager = open(console, OrgActivityManagerActivity.class);
        ListView list = ((PullToRefreshListView) manager.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(list, "Spring tournament"));
        pick(list, "Spring tournament");
        OrgActivityEditActivity edit = open(manager, OrgActivityEditActivity.class);

        tap(edit.findViewById(R.id.topbar_right), edit.getString(R.string.btn_send_message));
        OrgDepartmentMemberSelectActivity who = open(edit, OrgDepartmentMemberSelectActivity.class);
        // Back is sent as a down event followed by an up event, as a real key press gives.
        who.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        who.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.back(edit, who);
        assertFalse(edit.isFinishing());
        // A null latest toast means no toast at all, so nothing reported a save.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** An official message published to chosen members, whom it reaches and no one else. */
    @Test
    public void publishAnOfficialMessageToChosenMembers() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        AppDriver.register(server.get(), BOB, "Bob", "secret");
        AppDriver.register(server.get(), CID, "Cid", "secret");
        join(club, BOB);
        join(club, CID);
        OrgControlMainActivity console = console(AppDriver.logIn(ANN, "secret"), "Chess Club");
        tap(console.findViewById(R.id.org_menus), console.getString(R.string.btn_org_appmsg));
        AppMsgListActivity messages = open(console, AppMsgListActivity.class);

        tap(messages.findViewById(R.id.topbar_right), messages.getString(R.string.menu_create));
        AppMsgEditActivity edit = open(messages, AppMsgEditActivity.class);
        ((EditText) edit.findViewById(R.id.appmsg_titel)).setText("Club night moved");
        ((EditText) edit.findViewById(R.id.appmsg_content)).setText("This week club night is on Thursday.");
        edit.findViewById(R.id.slv_issueRange).performClick();
        SelectItemActivity range = open(edit, SelectItemActivity.class);
        // Picks the range entry whose text is appmsg_issuerange_designat, which enables choosing
        // users.
        pick((ListView) range.findViewById(R.id.select_item_list), edit.getString(R.string.appmsg_issuerange_designat));
        ((ViewGroup) range.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        AppDriver.back(edit, range);
        edit.findViewById(R.id.slv_users).performClick();
        OrgDepartmentMemberSelectActivity who = open(edit, OrgDepartmentMemberSelectActivity.class);
        ListView people = who.findViewById(R.id.list);
        waitUntil(() -> shows(people, "Bob"));
        // Tapping a person marks them, and the OK in the top bar returns the choice to the form.
        tap(people, "Bob");
        tap(who.findViewById(R.id.topbar_right), who.getString(R.string.btn_ok));
        AppDriver.back(edit, who);
        // The users line shows the names chosen, here BOB alone.
        assertEquals("Bob", ((SelectLineView) edit.findViewById(R.id.slv_users)).getText());
        tap(edit.findViewById(R.id.topbar_right), edit.getString(R.string.finish));
        waitUntil(() -> dialogSays(edit.getString(R.string.send_succeed)));
        AppDriver.tapDialogOk();
        AppDriver.back(messages, edit);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> holds(list, "Club night moved"));

        Organization.AppMsg published = club.appMsgs.get(0);
        // That range is stored as IssueRange 2, and userids holds BOB's key id alone.
        assertEquals(2, published.IssueRange);
        assertEquals(account(BOB).KeyId, published.userids);
        AppMsgService feeds = AppMsgManager.getInstance().getWebService();
        // Reads each account's feed from the start ("0"), first 50 entries. BOB's first entry is
        // the new message, and CID's feed is empty.
        assertEquals("Club night moved", feeds.getAccountMsgAfterFromService(account(BOB).KeyId, "0", 0, 50).get(0).getTitle());
        assertTrue(feeds.getAccountMsgAfterFromService(account(CID).KeyId, "0", 0, 50).isEmpty());
    }

    /** Invite to join, through a chat pick, sends a friend an invitation. */
    @Test
    public void inviteAFriendIntoTheOrganization() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        AppDriver.register(server.get(), BOB, "Bob", "secret");
        synchronized (server.get().getStore()) {
            server.get().getStore().befriend(account(ANN).KeyId, account(BOB).KeyId);
        }
        MainActivity main = AppDriver.logIn(ANN, "secret");
        AppDriver.startDataService(main);
        waitUntil(() -> ImAccountManager.getInstance().getMyList().size() == 1);
        OrgControlMainActivity console = console(main, "Chess Club");

        // The apply entry opens a popup, whose chat entry opens the friend picker.
        tap(console.findViewById(R.id.org_menus), console.getString(R.string.btn_org_apply));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), console.getString(R.string.btn_share_app_chat));
        UserSelectActivity friends = open(console, UserSelectActivity.class);
        ListView list = friends.findViewById(R.id.contact_list);
        waitUntil(() -> shows(list, "Bob"));
        tap(list, "Bob");
        // Confirming the picked friend sends the invitation.
        friends.findViewById(R.id.btn_ok).performClick();
        AppDriver.back(console, friends);
        // The invitation appears as a relation for BOB. His notice is "RelationCheck|:" followed
        // by the relation's key id.
        waitUntil(() -> !club.relations.isEmpty());
        assertEquals(account(BOB).KeyId, club.relations.get(0).UserId);
        assertTrue(notices(BOB).contains("RelationCheck|:" + club.relations.get(0).KeyId));
    }

    /** The console's applications: one agreed on its page, another from the list. */
    @Test
    public void reviewJoinApplications() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        // apply registers each account and sends an application with the message "Hello from "
        // plus the name.
        apply(club, BOB, "Bob");
        apply(club, CID, "Cid");
        OrgControlMainActivity console = console(AppDriver.logIn(ANN, "secret"), "Chess Club");
        tap(console.findViewById(R.id.org_menus), console.getString(R.string.btn_org_apply_manager));
        ApplyListActivity applications = open(console, ApplyListActivity.class);
        ListView list = ((PullToRefreshListView) applications.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(list, "Bob") && shows(list, "Cid"));
        // the page after the first application holds only the second
        OrganizationMemberList later = OrgControlService.getInstance().getOrgApplyList(club.KeyId, account(ANN).KeyId, 1, 10);
        // A single entry, CID's, shows that the third argument skips applications one by one: with
        // two applications and a value of 1, only the second remains. Skipping whole pages of 10
        // would leave none.
        assertEquals(1, later.size());
        assertEquals(account(CID).KeyId, later.get(0).getUserId());

        pick(list, "Bob");
        ApplyDetailActivity bob = open(applications, ApplyDetailActivity.class);
        // The application's page shows the message that apply sent.
        waitUntil(() -> shows(bob.findViewById(R.id.org_apply_msg), "Hello from Bob"));
        bob.findViewById(R.id.btn_agree).performClick();
        waitUntil(bob::isFinishing);
        AppDriver.back(applications, bob);
        waitUntil(() -> !shows(list, "Bob"));
        // Agreeing from the page makes BOB a member and removes his row from the list.
        assertNotNull(club.member(account(BOB).KeyId));

        // The list row's own apply button, confirmed in a dialog, agrees without opening the page.
        row(list, "Cid").findViewById(R.id.list_item_btn_apply).performClick();
        AppDriver.tapDialogOk();
        waitUntil(() -> !shows(list, "Cid"));
        assertNotNull(club.member(account(CID).KeyId));
    }

    /** Checking in before an activity starts is refused with the server's message; a members' activity is for members. */
    @Test
    public void checkInBeforeTheStartAndAMembersActivityAreRefused() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        // The camp starts 600 minutes from now, so checking in now comes before its start.
        OrgActivity camp = activity(club, "Summer camp", true, 600, 1200);
        OrgActivity dinner = activity(club, "Members' dinner", false, 600, 1200);
        MainActivity main = logInAs(BOB, "Bob");
        OrgActivityDetailActivity detail = detail(main, "Summer camp");
        pickTopMenu(detail, detail.getString(R.string.orgactivity_memu_signin));
        // The dialog shows the server's refusal text as sent, not a message of the app's own.
        waitUntil(() -> dialogSays("You can check in only while the activity goes on."));
        assertTrue(shows(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup)));
        // The refusal must leave no sign-up behind, and the bottom button still offers signing up.
        assertTrue(stored(camp).signUps.isEmpty());

        OrgActivityService service = OrgActivityManager.getInstance().getWebService();
        // BOB is not yet a member, so the members' dinner is refused with that message. After
        // join, the same call succeeds.
        assertEquals("You can't sign up for this activity.", service.signUpToService(dinner.getKeyId(), "").getMsg());
        join(club, BOB);
        assertTrue(service.signUpToService(dinner.getKeyId(), "").isSuccess());
    }

    /** An official message of text alone, for everyone: no title is needed, and a member reads it. */
    @Test
    public void publishATextMessageForEveryone() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        AppDriver.register(server.get(), BOB, "Bob", "secret");
        join(club, BOB);
        OrgControlMainActivity console = console(AppDriver.logIn(ANN, "secret"), "Chess Club");
        tap(console.findViewById(R.id.org_menus), console.getString(R.string.btn_org_appmsg));
        AppMsgListActivity messages = open(console, AppMsgListActivity.class);
        tap(messages.findViewById(R.id.topbar_right), messages.getString(R.string.menu_create));
        AppMsgEditActivity edit = open(messages, AppMsgEditActivity.class);
        ((EditText) edit.findViewById(R.id.appmsg_content)).setText("No club night this week.");
        // Only content is typed, with no title, and sending must still succeed.
        tap(edit.findViewById(R.id.topbar_right), edit.getString(R.string.finish));
        waitUntil(() -> dialogSays(edit.getString(R.string.send_succeed)));
        // A message of text alone is stored with Type "Text".
        assertEquals("Text", club.appMsgs.get(0).Type);
        AppDriver.logIn(BOB, "secret");
        // Read as the member BOB, from the start ("0"), first 5 entries, in the "before"
        // direction.
        assertEquals("No club night this week.", AppMsgManager.getInstance().getWebService()
                .getOrgMsgFromService(club.KeyId, "0", 0, 5, "before").get(0).getContents());
    }

    /** Only those a meeting was sent to confirm it. */
    @Test
    public void onlyTheInvitedAttendAMeeting() {
        Organization club = AppDriver.createOrganization(server.get(), ANN, "Ann", "Chess Club");
        AppDriver.register(server.get(), BOB, "Bob", "secret");
        AppDriver.register(server.get(), CID, "Cid", "secret");
        join(club, BOB);
        join(club, CID);
        standin.Meeting meeting = meeting(club, "Annual meeting", BOB);
        // CID is a member but was not sent the meeting, so the server refuses him with this
        // message.
        ResultEx refused = ImOrganizationWebService.getInstance().agreeMeeting(meeting.KeyId, account(CID).KeyId);
        assertEquals("You are not invited to this meeting.", refused.getMsg());
        assertTrue(ImOrganizationWebService.getInstance().agreeMeeting(meeting.KeyId, account(BOB).KeyId).isSuccess());
        // After BOB confirms, the attendees list holds exactly one person, BOB.
        OrganizationMemberList members = ImOrganizationWebService.getInstance().getMeetingMemberList(meeting.KeyId, 0, 10);
        assertEquals(1, members.size());
        assertEquals("Bob", members.get(0).getName());
    }


    /** An activity the owner saves in the admin console, from minutes from now to minutes from now. */
    private OrgActivity activity(Organization org, String name, boolean open, int startMinutes, int endMinutes) {
        // Builds the activity as the console's form would, with a fixed address, charge and
        // description. The key id starts empty, and the returned item carries the key id the
        // server gave it, which every later lookup in the store uses.
        OrgActivity item = new OrgActivity();
        item.setKeyId("");
        item.setParentId(org.KeyId);
        item.setName(name);
        item.setDescription("About " + name);
        item.setAddress("Town hall");
        item.setCharge("Free");
        // Both dates are relative to now, so, for example, -60 gives a start an hour ago.
        item.setStartDate(minutesFromNow(startMinutes));
        item.setEndDate(minutesFromNow(endMinutes));
        item.setIsOpen(open);
        // Saved as the organization's owner through the console's service. getItem() returns the
        // activity the result carries.
        return OrgControlService.getInstance().saveActivity(org.OwnerUser, item, "").getItem();
    }

    private static String minutesFromNow(int minutes) {
        // Uses the default time zone and Locale.US so the digits are ASCII. For example, at 10:00
        // a value of 90 gives "…11:30" on the same day. The 60000L keeps the product a long, so
        // large minute counts don't overflow int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** An item to sign up for, as the web console adds it. */
    private Issue issue(OrgActivity activity, String name) {
        // Put straight into the stored activity's issues, as the web console would add them.
        // Callers use the returned object's KeyId to match what sign-ups record.
        Issue issue = new Issue();
        issue.Name = name;
        issue.ParentId = activity.getKeyId();
        stored(activity).issues.add(issue);
        return issue;
    }

    private standin.Activity stored(OrgActivity activity) {
        // Looks up by the app-side activity's key id, so the activity must already be saved.
        return server.get().getStore().activities.get(activity.getKeyId());
    }

    /** The account applies and the owner agrees, through the app's web services. */
    private void join(Organization org, String mobile) {
        // Joins without a department by passing an empty department id.
        join(org, mobile, "");
    }

    private void join(Organization org, String mobile, String departmentId) {
        // The account must already be registered, because its name and key id come from the store.
        Account a = account(mobile);
        assertTrue(ImOrganizationWebService.getInstance().applyOrganizationToService(a.Name, "", "", mobile, "", "", org.KeyId, a.KeyId).isSuccess());
        // The application just sent is taken as the last one in org.applications, and its key id
        // is what the owner agrees to.
        String application = org.applications.get(org.applications.size() - 1).KeyId;
        // Agrees as the owner, placing the new member in departmentId as given.
        assertTrue(OrgControlService.getInstance().agreeApply(org.KeyId, org.OwnerUser, application, "", departmentId).isSuccess());
    }

    /** The organization's home page, from Discover's search. */
    private static OrgMainDetailActivity page(MainActivity main, String name) {
        // Searches organizations from Discover and opens the one whose row shows the name.
        main.findViewById(R.id.discover_btn_org).performClick();
        OrganizationSearchResultActivity search = open(main, OrganizationSearchResultActivity.class);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).getRefreshableView();
        waitUntil(() -> shows(list, name));
        pick(list, name);
        OrgMainDetailActivity page = open(search, OrgMainDetailActivity.class);
        // The content entry in the organization's menu is the sign that the page has loaded.
        waitUntil(() -> shows(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_content)));
        return page;
    }

    /** An open activity's page, from Discover's Activities. */
    private static OrgActivityDetailActivity detail(MainActivity main, String name) {
        // Only activities that Discover lists can be reached this way, so callers use open
        // activities or ones Discover already shows.
        main.findViewById(R.id.discover_btn_activity).performClick();
        DiscoveryOrgActivityListActivity discover = open(main, DiscoveryOrgActivityListActivity.class);
        ListView list = ((PullToRefreshListView) discover.findViewById(R.id.search_result_list)).getRefreshableView();
        waitUntil(() -> shows(list, name));
        pick(list, name);
        OrgActivityDetailActivity detail = open(discover, OrgActivityDetailActivity.class);
        // Waits for both the title and the updates button, so the bottom bar is built before a
        // test taps it.
        waitUntil(() -> shows(detail.findViewById(R.id.orgactivity_title), name) && shows(detail.findViewById(R.id.bottombar),
                detail.getString(R.string.btn_orgactivity_dynamics)));
        return detail;
    }

    private static String text(Activity screen, int id) {
        // Assumes the view with that id is a TextView, and returns its text as a String.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Account account(String mobile) {
        // Looks the account up by mobile. logInAs relies on the result being null before
        // registration.
        return server.get().getStore().findLogin(mobile);
    }

    private MainActivity logInAs(String mobile, String name) {
        // Registers only when no login exists for the number, so a test may register the account
        // itself beforehand.
        if (account(mobile) == null) {
            AppDriver.register(server.get(), mobile, name, "secret");
        }
        // Every account in these tests uses the password "secret".
        return AppDriver.logIn(mobile, "secret");
    }

    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only if the newest dialog exists, is still showing, and shows the text somewhere in
        // its decor view. An earlier dialog that has been replaced doesn't count.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /** A small picture file, as the gallery would give. */
    private static File picture(Activity activity) throws Exception {
        // A 64 by 64 solid blue bitmap saved as PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Always the same file name in the cache directory, so a second call overwrites the first
        // file.
        File file = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the top-bar menu's Share, then taps that entry of the share window. */
    private static void share(Activity page, int entry) {
        pickTopMenu(page, page.getString(R.string.btn_share));
        // Share opens a second popup window, and the entry is tapped in its content.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), page.getString(entry));
    }

    /** Whether the view, or a text view inside it, shows a text that holds that text. */
    private static boolean holds(View view, String text) {
        // Idles the main looper first, so posted updates and layout are applied before texts are
        // read. Each recursive call idles again.
        shadowOf(Looper.getMainLooper()).idle();
        // A TextView ends the search, matching when its text contains the text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        // A ViewGroup's children are searched depth first. Any other kind of view matches nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The row of a list that shows a text holding the text. */
    private static View row(ListView list, String text) {
        // Only rows currently laid out as the list's children are searched, so a row scrolled out
        // of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the text sought, rather than returning null.
        throw new AssertionError("no row shows " + text);
    }

    /** The names that the participants' group of that title shows, comma-joined. */
    private static String members(ViewGroup groups, String title) {
        for (int g = 0; g < groups.getChildCount(); g++) {
            View group = groups.getChildAt(g);
            // A group is matched when its member_title shows the title.
            if (shows(group.findViewById(R.id.member_title), title)) {
                GridView grid = group.findViewById(R.id.member_grid);
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    // Joins the list_item_title text of each grid cell, with a comma before all
                    // but the first, for example "Ann,Bob".
                    names.append(i == 0 ? "" : ",").append(((TextView) grid.getChildAt(i).findViewById(R.id.list_item_title)).getText());
                }
                return names.toString();
            }
        }
        // Fails the test when no group shows the title.
        throw new AssertionError("no group " + title);
    }


    /** A meeting the owner makes in the console and sends to those accounts, through the app's web service. */
    private standin.Meeting meeting(Organization org, String title, String... mobiles) {
        Meeting item = new Meeting();
        item.setOrgId(org.KeyId);
        item.setCreater(org.OwnerUser);
        item.setTitle(title);
        item.setAddress("Town hall");
        // Set a day (24 * 60 minutes) ahead, written in the same format that pickTime returns.
        item.setMeetingTime(minutesFromNow(24 * 60));
        item.setMeetingDesc("Budget and elections");
        // Created through the console's service, which returns the meeting with its key id.
        String keyId = OrgControlService.getInstance().createMeeting(item).getItem().getKeyId();
        StringBuilder members = new StringBuilder();
        for (String mobile : mobiles) {
            // Joins the membership key ids (org.member(accountKey).KeyId), not the account key
            // ids, with commas. Each account must already be a member, or member() gives nothing
            // to read.
            members.append(members.length() == 0 ? "" : ",").append(org.member(account(mobile).KeyId).KeyId);
        }
        // Sends the meeting to those members as the owner. This is what puts them in the meeting's
        // invited set.
        assertTrue(OrgControlService.getInstance().sendMeetingMsg(org.OwnerUser, org.KeyId, keyId, members.toString()).isSuccess());
        // Returns the store's meeting, whose attendees the tests then check.
        return server.get().getStore().meetings.get(keyId);
    }

    /** A department, as the web console adds it. */
    private static Organization.Department department(Organization org, String name) {
        Organization.Department department = new Organization.Department();
        department.Name = name;
        department.OrganizationId = org.KeyId;
        // Added straight to the organization's departments list. Callers use its KeyId when
        // joining members into it.
        org.departments.add(department);
        return department;
    }

    /** The account registers and applies, through the app's web services. */
    private void apply(Organization org, String mobile, String name) {
        AppDriver.register(server.get(), mobile, name, "secret");
        // The message "Hello from " plus the name is what the application's page later shows.
        assertTrue(ImOrganizationWebService.getInstance().applyOrganizationToService(name, "", "", mobile,
                "Hello from " + name, "", org.KeyId, account(mobile).KeyId).isSuccess());
    }

    /** The organization's admin console, from its page, once it shows its menu. */
    private static OrgControlMainActivity console(MainActivity main, String name) {
        // The console is reached through the organization's home page, so the logged-in account
        // must be one the page offers the admin entry to.
        OrgMainDetailActivity page = page(main, name);
        // Waits for the admin entry in addition to page()'s own wait, before tapping it.
        waitUntil(() -> shows(page.findViewById(R.id.org_menus), page.getString(R.string.menu_org_admin)));
        tap(page.findViewById(R.id.org_menus), page.getString(R.string.menu_org_admin));
        OrgControlMainActivity console = open(page, OrgControlMainActivity.class);
        // The console's menu adapter being set is the sign that its entries are in place for tap()
        // to find.
        waitUntil(() -> ((AdapterViewBase) console.findViewById(R.id.org_menus)).getAdapter() != null);
        return console;
    }

    /** Types into a line of a form (InputLineView). */
    private static void type(Activity screen, int lineId, String text) {
        ((EditText) screen.findViewById(lineId).findViewById(R.id.select_item_text)).setText(text);
    }

    /** Taps a time line of a form, picks the time, minutes from now, in the date and time picker and returns it as minutesFromNow does. */
    private static String pickTime(Activity screen, int lineId, int minutes) {
        // Tapping the time line opens a date-and-time dialog. Idling the main looper lets it show
        // before it is read.
        screen.findViewById(lineId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is taken as the newest one and holds both a date picker and a time picker.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar time = Calendar.getInstance();
        // The target time is now plus the given minutes, split into date fields and hour and
        // minute below.
        time.setTimeInMillis(System.currentTimeMillis() + minutes * 60000L);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        TimePicker clock = picker.findViewById(R.id.time_picker);
        clock.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        clock.setCurrentMinute(time.get(Calendar.MINUTE));
        // The positive button applies the picked date and time to the form line. The second idle
        // lets that update run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Formatted like minutesFromNow, so callers can compare it with what the server stores by
        // appending ":00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(time.getTime());
    }

    /** In the member picker that the saved form opens, picks a department's members and returns them. */
    private static void notifyDepartment(Activity form, String department) {
        // The member picker is the screen that the saved form started, so this must run right
        // after the form's finish button.
        OrgDepartmentMemberSelectActivity who = open(form, OrgDepartmentMemberSelectActivity.class);
        ListView people = who.findViewById(R.id.list);
        // Waits for the department's row, taps it to choose its members, and confirms with OK in
        // the top bar.
        waitUntil(() -> shows(people, department));
        tap(people, department);
        tap(who.findViewById(R.id.topbar_right), who.getString(R.string.btn_ok));
        // Returns control to the form, which then sends the notice and finishes.
        AppDriver.back(form, who);
    }

    /** The notices (their userData) queued on the relay for the account and not yet taken. */
    private String notices(String mobile) {
        // Joins the userData of each queued event for the account, one per line, into one string.
        // No events give an empty string, so callers check notices with contains.
        StringBuilder all = new StringBuilder();
        for (JsonObject event : server.get().getStore().queued(account(mobile).KeyId)) {
            all.append(event.get("userData").getAsString()).append("\n");
        }
        return all.toString();
    }
}
