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

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
import com.valdevio.im.ShadowOrderedBroadcastReceiver;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.activity.organization.orgActivity.DiscoveryOrgActivityListActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityDetailActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityListActivity;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.webService.ImOrganizationWebService;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.Account;
import standin.Activity.Issue;
import standin.Organization;
import standin.Store;

/**
 * The jobs of an organization's activities (OA1-OA10), meetings (MT1-MT3) and admin console
 * (OC1-OC6), driven through the app's screens against the stand-in server. Organizations,
 * memberships, activities and meetings that a job needs beforehand are made through the app's
 * web services; what only the backend's web console writes (an activity's issues, whether it takes
 * donations, an admin's rights) is put into the server's store directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOrderedBroadcastReceiver.class)
public class OrgActivityJobsTest {
    private static final String ANN = "13800000001";
    private static final String BOB = "13800000002";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** OA1: Discover's Activities lists the open activities, and finds them by name. */
    @Test
    public void discoverActivities() {
        Organization club = create(ANN, "Ann", "Chess Club");
        activity(club, "Spring tournament", true, -60, 600);
        activity(club, "Summer camp", true, 600, 1200);
        activity(club, "Members' dinner", false, 600, 1200);
        MainActivity main = logInAs(BOB, "Bob");

        main.findViewById(R.id.discover_btn_activity).performClick();
        DiscoveryOrgActivityListActivity discover = open(main, DiscoveryOrgActivityListActivity.class);
        ListView list = ((PullToRefreshListView) discover.findViewById(R.id.search_result_list)).getRefreshableView();
        waitUntil(() -> shows(list, "Spring tournament") && shows(list, "Summer camp"));
        assertFalse(shows(list, "Members' dinner"));
        EditText search = discover.findViewById(R.id.topbar_input);
        search.setText("camp");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !shows(list, "Spring tournament"));
        assertTrue(shows(list, "Summer camp"));
        pick(list, "Summer camp");
        OrgActivityDetailActivity detail = open(discover, OrgActivityDetailActivity.class);
        waitUntil(() -> shows(detail.findViewById(R.id.orgactivity_title), "Summer camp"));
    }

    /** OA2: an organization's Activities (its members see all, others the open ones), and Me's My activities. */
    @Test
    public void anOrganizationsActivitiesAndMine() {
        Organization club = create(ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        activity(club, "Members' dinner", false, 600, 1200);
        MainActivity main = logInAs(BOB, "Bob");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.menu_activity));
        OrgActivityListActivity activities = open(page, OrgActivityListActivity.class);
        ListView list = ((PullToRefreshListView) activities.findViewById(R.id.orgactivity_list)).getRefreshableView();
        waitUntil(() -> shows(list, "Spring tournament"));
        assertFalse(shows(list, "Members' dinner"));
        join(club, BOB);
        activities.finish();
        tap(page.findViewById(R.id.org_menus), page.getString(R.string.menu_activity));
        ListView all = ((PullToRefreshListView) open(page, OrgActivityListActivity.class).findViewById(R.id.orgactivity_list)).getRefreshableView();
        waitUntil(() -> shows(all, "Spring tournament") && shows(all, "Members' dinner"));

        assertTrue(OrgActivityManager.getInstance().getWebService().signUpToService(tournament.getKeyId(), "").isSuccess());
        main.findViewById(R.id.tab_item_person).performClick();
        waitUntil(() -> main.findViewById(R.id.person_center_listview) != null);
        tap(main.findViewById(R.id.person_center_listview), main.getString(R.string.title_myactivity));
        MyOrgActivityListActivity mine = open(main, MyOrgActivityListActivity.class);
        ListView myList = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> shows(myList, "Spring tournament"));
        assertFalse(shows(myList, "Members' dinner"));
        pick(myList, "Spring tournament");
        assertEquals(tournament.getKeyId(), ((OrgActivity) open(mine, OrgActivityDetailActivity.class).getIntent()
                .getSerializableExtra("item")).getKeyId());
    }

    /** OA3: an activity's page shows what it is, its items to sign up for, and the buttons and menu for it. */
    @Test
    public void anActivitysDetail() {
        Organization club = create(ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        issue(tournament, "Blitz");
        issue(tournament, "Classical");
        MainActivity main = logInAs(BOB, "Bob");

        OrgActivityDetailActivity detail = detail(main, "Spring tournament");
        assertEquals("Chess Club", text(detail, R.id.org_activity_org));
        assertEquals("Town hall", text(detail, R.id.org_activity_address));
        assertEquals("Free", text(detail, R.id.org_activity_cost));
        assertEquals("Blitz,Classical", text(detail, R.id.org_activity_issue));
        assertEquals("About Spring tournament", text(detail, R.id.orgactivity_desc));
        View buttons = detail.findViewById(R.id.bottombar);
        assertTrue(shows(buttons, detail.getString(R.string.btn_orgactivity_signup)));
        assertTrue(shows(buttons, detail.getString(R.string.btn_orgactivity_dynamics)));
        detail.findViewById(R.id.topbar_btn_menu).performClick();
        View menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int entry : new int[]{R.string.orgactivity_memu_member, R.string.orgactivity_memu_signin,
                R.string.title_activity_org_activity_comment3, R.string.btn_share}) {
            assertTrue(shows(menu, detail.getString(entry)));
        }
        assertFalse(shows(menu, detail.getString(R.string.btn_orgactivity_sponsor)));
    }

    /** OA4: signing up picks the items to sign up for; cancelling undoes it. */
    @Test
    public void signUpAndCancel() {
        Organization club = create(ANN, "Ann", "Chess Club");
        OrgActivity tournament = activity(club, "Spring tournament", true, -60, 600);
        Issue blitz = issue(tournament, "Blitz");
        issue(tournament, "Classical");
        MainActivity main = logInAs(BOB, "Bob");
        OrgActivityDetailActivity detail = detail(main, "Spring tournament");

        tap(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup));
        SelectItemActivity items = open(detail, SelectItemActivity.class);
        pick((ListView) items.findViewById(R.id.select_item_list), "Blitz");
        ((ViewGroup) items.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        AppDriver.back(detail, items);
        waitUntil(() -> shows(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup_cancel)));
        standin.Activity stored = stored(tournament);
        assertEquals(blitz.KeyId, stored.signUps.get(account(BOB).KeyId).issueIds.get(0));
        assertEquals(1, stored.signUps.get(account(BOB).KeyId).issueIds.size());

        tap(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup_cancel));
        waitUntil(() -> shows(detail.findViewById(R.id.bottombar), detail.getString(R.string.btn_orgactivity_signup)));
        assertTrue(stored.signUps.isEmpty());
    }

    /** Organizations, accounts and activities that the jobs need beforehand. */
    private Organization create(String mobile, String name, String orgName) {
        Store store = server.get().getStore();
        if (store.findLogin(mobile) == null) {
            AppDriver.register(server.get(), mobile, name, "secret");
        }
        ImOrganization item = new ImOrganization();
        item.setName(orgName);
        item.setType(1);
        item.setDescription("About " + orgName);
        return store.organization(OrgControlService.getInstance().createOrg(account(mobile).KeyId, item).getItem().getKeyId());
    }

    /** An activity the owner saves in the admin console, from minutes from now to minutes from now. */
    private OrgActivity activity(Organization org, String name, boolean open, int startMinutes, int endMinutes) {
        OrgActivity item = new OrgActivity();
        item.setKeyId("");
        item.setParentId(org.KeyId);
        item.setName(name);
        item.setDescription("About " + name);
        item.setAddress("Town hall");
        item.setCharge("Free");
        item.setStartDate(minutesFromNow(startMinutes));
        item.setEndDate(minutesFromNow(endMinutes));
        item.setIsOpen(open);
        return OrgControlService.getInstance().saveActivity(org.OwnerUser, item, "").getItem();
    }

    private static String minutesFromNow(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** An item to sign up for, as the web console adds it. */
    private Issue issue(OrgActivity activity, String name) {
        Issue issue = new Issue();
        issue.Name = name;
        issue.ParentId = activity.getKeyId();
        stored(activity).issues.add(issue);
        return issue;
    }

    private standin.Activity stored(OrgActivity activity) {
        return server.get().getStore().activities.get(activity.getKeyId());
    }

    /** The account applies and the owner agrees, through the app's web services. */
    private void join(Organization org, String mobile) {
        Account a = account(mobile);
        assertTrue(ImOrganizationWebService.getInstance().applyOrganizationToService(a.Name, "", "", mobile, "", "", org.KeyId, a.KeyId).isSuccess());
        String application = org.applications.get(org.applications.size() - 1).KeyId;
        assertTrue(OrgControlService.getInstance().agreeApply(org.KeyId, org.OwnerUser, application, "", "").isSuccess());
    }

    /** The organization's home page, from Discover's search. */
    private static OrgMainDetailActivity page(MainActivity main, String name) {
        main.findViewById(R.id.discover_btn_org).performClick();
        OrganizationSearchResultActivity search = open(main, OrganizationSearchResultActivity.class);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).getRefreshableView();
        waitUntil(() -> shows(list, name));
        pick(list, name);
        OrgMainDetailActivity page = open(search, OrgMainDetailActivity.class);
        waitUntil(() -> shows(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_content)));
        return page;
    }

    /** An open activity's page, from Discover's Activities. */
    private static OrgActivityDetailActivity detail(MainActivity main, String name) {
        main.findViewById(R.id.discover_btn_activity).performClick();
        DiscoveryOrgActivityListActivity discover = open(main, DiscoveryOrgActivityListActivity.class);
        ListView list = ((PullToRefreshListView) discover.findViewById(R.id.search_result_list)).getRefreshableView();
        waitUntil(() -> shows(list, name));
        pick(list, name);
        OrgActivityDetailActivity detail = open(discover, OrgActivityDetailActivity.class);
        waitUntil(() -> shows(detail.findViewById(R.id.orgactivity_title), name) && shows(detail.findViewById(R.id.bottombar),
                detail.getString(R.string.btn_orgactivity_dynamics)));
        return detail;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Account account(String mobile) {
        return server.get().getStore().findLogin(mobile);
    }

    private MainActivity logInAs(String mobile, String name) {
        if (account(mobile) == null) {
            AppDriver.register(server.get(), mobile, name, "secret");
        }
        return AppDriver.logIn(mobile, "secret");
    }

    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /** A small picture file, as the gallery would give. */
    private static File picture(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
