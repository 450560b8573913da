/*
 * Drives the organization screens of the app through Robolectric, one user journey per test,
 * against the in-process server that the rule field supplies fresh for each test. A test seeds
 * data by creating organizations through AppDriver and by setting fields on the server's
 * Organization, Information and group records directly. It then logs in, moves between activities
 * with taps, picks and open(), waits with waitUntil for work that runs off the main thread, and
 * asserts both on views and on the server's stored records. The private helpers at the bottom hold
 * the repeated routes (reaching a club's home page, the notices list, My organizations) and the
 * service-level preconditions (apply, join). Dialog checks read ShadowDialog's latest dialog, so
 * they only see the most recently shown one.
 */
package com.valdevio.im.activity.organization;

import static com.valdevio.im.AppDriver.back;
import static com.valdevio.im.AppDriver.nextStarted;
import static com.valdevio.im.AppDriver.open;
import static com.valdevio.im.AppDriver.pick;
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
import com.valdevio.im.ShadowOrderedBroadcastReceiver;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.appInformation.InformationListActivity;
import com.valdevio.im.activity.chat.ChatActivity3;
import com.valdevio.im.activity.common.FeedBackActivity;
import com.valdevio.im.activity.common.OrgTypeSelectActivity;
import com.valdevio.im.activity.common.QRCodeActivity;
import com.valdevio.im.activity.common.WebActivity;
import com.valdevio.im.activity.group.GroupHandleActivity;
import com.valdevio.im.activity.group.GroupListActivity;
import com.valdevio.im.activity.organization.orgControl.ApplyDetailActivity;
import com.valdevio.im.activity.organization.orgControl.CreateOrgActivity;
import com.valdevio.im.activity.vcard.PersonnalShowActivity;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.webService.ImGroupService;
import com.valdevio.im.dataFramework.webService.ImOrganizationWebService;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.valdevio.im.widget.wavefar.camera.CropImageEx;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.Account;
import standin.Information;
import standin.Organization;
import standin.Store;

/**
 * The organization jobs driven through the app's screens against the stand-in server.
 * Preconditions of other jobs go through the app's web services; what only the backend's web
 * console writes (departments, directory contacts, honours, cadres, services, alliances, news) is
 * put into the server's organizations directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOrderedBroadcastReceiver.class)
public class OrganizationJobsTest {
    /**
     * Each test gets its own server through server.get(), so records and queued notices from one
     * test never reach another.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void findAndSearchOrganizationsThenOpenOne() {
        AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Rowing Club");
        MainActivity main = logInAs("13800000002", "Bob");

        main.findViewById(R.id.discover_btn_org).performClick();
        OrganizationSearchResultActivity search = open(main, OrganizationSearchResultActivity.class);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).getRefreshableView();
        // The adapter holds one row more than the organizations found, so two clubs give a count
        // of 3; after the keyword search, one match gives 2.
        waitUntil(() -> list.getAdapter().getCount() == 2 + 1);
        EditText keyword = search.findViewById(R.id.topbar_input);
        keyword.setText("chess");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getCount() == 1 + 1);
        assertTrue(shows(list, "Chess Club"));

        // Position 1 is the first row after the extra one, which after the "chess" search is Chess
        // Club.
        list.performItemClick(null, 1, 1);
        OrgMainDetailActivity page = open(search, OrgMainDetailActivity.class);
        // The content menu shows up only once the page has loaded the organization, so waiting for
        // it keeps the name assertion from reading an empty view.
        waitUntil(() -> shows(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_content)));
        assertEquals("Chess Club", ((TextView) page.findViewById(R.id.org_name)).getText().toString());
    }

    @Test
    public void anOrganizationsHomePageShowsItsMenuDetailsCadresHonoursSponsorsAndPictures() throws Exception {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        club.Website = "www.chess.example";
        Organization.Position chair = new Organization.Position();
        chair.Name = "Chair";
        chair.Layer = 1;
        club.positions.add(chair);
        Organization.Cadre cadre = new Organization.Cadre();
        cadre.Name = "Carl";
        cadre.Position = chair.KeyId;
        cadre.PositionName = "Chair";
        club.cadres.add(cadre);
        Organization.Honor honor = new Organization.Honor();
        honor.Contents = "City champion 2020";
        club.honors.add(honor);
        Organization.Sponsor sponsor = new Organization.Sponsor();
        sponsor.Name = "Board Games Ltd";
        club.sponsors.add(sponsor);
        MainActivity main = logInAs("13800000002", "Bob");
        // The picture is written into the logged-in activity's cache directory and uploaded after
        // the login, so addImage is sent within Bob's session.
        File picture = picture(main);
        assertTrue(AttachmentManager.getInstance().getWebService().addImage(club.KeyId, picture).isSuccess());

        // Discover recommends the organizations of which Bob is no member.
        AdapterViewBase recommended = main.findViewById(R.id.org_list);
        // The adapter is null until Discover has loaded, so the null check comes before shows()
        // reads it.
        waitUntil(() -> recommended.getAdapter() != null && shows(recommended, "Chess Club"));
        tap(recommended, "Chess Club");
        OrgMainDetailActivity page = open(main, OrgMainDetailActivity.class);
        View menus = page.findViewById(R.id.org_menus);
        waitUntil(() -> shows(menus, page.getString(R.string.org_menu_content)));
        for (int menu : new int[]{R.string.btn_news, R.string.title_activity_org_department_list, R.string.menu_activity,
                R.string.btn_information, R.string.org_menu_groups, R.string.org_menu_website}) {
            assertTrue(shows(menus, page.getString(menu)));
        }
        // Bob is not a member, so the admin entry is absent and the bottom bar offers Join
        // instead.
        assertFalse(shows(menus, page.getString(R.string.menu_org_admin)));
        assertTrue(shows(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join)));

        tap(menus, page.getString(R.string.org_menu_content));
        OrgContentDetailActivity details = open(page, OrgContentDetailActivity.class);
        assertEquals("About Chess Club", ((TextView) details.findViewById(R.id.org_description)).getText().toString());
        assertEquals("Carl", ((TextView) details.findViewById(R.id.org_cadre_name)).getText().toString());
        // One honour and one sponsor were seeded, so each grid adapter counts exactly 1.
        assertEquals(1, ((GridView) details.findViewById(R.id.org_honor_grid)).getAdapter().getCount());
        assertEquals(1, ((GridView) details.findViewById(R.id.org_sponsor_gridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.org_pictures_layout).getVisibility());

        details.findViewById(R.id.org_cadre_more).performClick();
        OrgCadreGridActivity cadres = open(details, OrgCadreGridActivity.class);
        assertTrue(shows(cadres.getWindow().getDecorView(), "Carl"));
        details.findViewById(R.id.org_honor_more).performClick();
        OrgHonorListActivity honors = open(details, OrgHonorListActivity.class);
        assertEquals(1, ((GridView) honors.findViewById(R.id.gv_list)).getAdapter().getCount());
    }

    @Test
    public void applyToJoinAnOrganization() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        MainActivity main = logInAs("13800000002", "Bob");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join));
        OrganizationApplyActivity apply = open(page, OrganizationApplyActivity.class);
        waitUntil(() -> shows(apply.findViewById(R.id.org_apply_mobile), "13800000002"));
        ((EditText) apply.findViewById(R.id.org_apply_msg)).setText("I play on Sundays");
        // The send button is found by its text anywhere under the content root.
        tap(apply.findViewById(android.R.id.content), apply.getString(R.string.act_btn_org_apply_send));
        waitUntil(() -> dialogSays(apply.getString(R.string.tips_org_apple_succeed)));

        // This was the club's first application, so it sits at index 0.
        Organization.Member application = club.applications.get(0);
        assertEquals("Bob", application.Name);
        assertEquals("13800000002", application.Mobile);
        assertEquals("I play on Sundays", application.Message);
        // A new application is stored with status "0", and Bob is not a member until someone
        // agrees to it.
        assertEquals("0", application.Status);
        assertNull(club.member(application.UserId));
        // The owner is told through the IM relay, by a notice that names the application.
        String notice = server.get().getStore().queued(club.OwnerUser).get(0).get("userData").getAsString();
        assertTrue(notice.startsWith("orgApplyJoin|:") && notice.endsWith("^" + application.KeyId));
    }

    @Test
    public void quitAnOrganization() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        MainActivity main = logInAs("13800000002", "Bob");
        // join() applies and has the owner agree through the web services, so Bob is already a
        // member when the page opens.
        join(club, "13800000002", "", "");
        OrgMainDetailActivity page = page(main, "Chess Club");
        // A member's bottom bar no longer offers Join.
        assertFalse(shows(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join)));

        AppDriver.pickTopMenu(page, page.getString(R.string.org_menu_quit));
        assertTrue(dialogSays(page.getString(R.string.tips_quit_org_confirm)));
        // Confirms the quit through the dialog's OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Once the quit goes through, the page offers Join again.
        waitUntil(() -> shows(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join)));
        assertNull(club.member(account("13800000002").KeyId));
        // After Bob leaves, only the owner is counted.
        assertEquals(1, club.MemberCnt);
    }

    @Test
    public void theOwnersQuitIsRefusedAndTheOrganizationStaysInHisList() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        AppDriver.register(server.get(), "13800000002", "Bob", "secret");
        join(club, "13800000002", "", "");
        // Bob's own list must be open before the ownership changes, because the test later checks
        // that the refused quit leaves the list intact.
        MyOrganizationListActivity mine = myOrganizations(AppDriver.logIn("13800000002", "secret"));
        ListView list = mine.findViewById(R.id.org_list);
        waitUntil(() -> shows(list, "Chess Club"));
        pick(list, "Chess Club");
        OrgMainDetailActivity page = open(mine, OrgMainDetailActivity.class);
        waitUntil(() -> shows(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_content)));
        // The web console hands the club to Bob while his page still offers a member's Quit.
        club.OwnerUser = account("13800000002").KeyId;

        AppDriver.pickTopMenu(page, page.getString(R.string.org_menu_quit));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // The server refuses the owner's quit, and its message is shown in a dialog.
        waitUntil(() -> dialogSays("The owner can't leave the organization."));
        // Lets pending work on the list screen finish before checking that the club is still
        // listed.
        AppDriver.waitForWork(mine);
        assertTrue(shows(list, "Chess Club"));
    }

    @Test
    public void browseTheContactDirectoryByDepartmentAndSearchIt() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        Organization.Department board = new Organization.Department();
        board.Name = "Board";
        club.departments.add(board);
        // Carol is a directory contact placed in the Board department with a Treasurer job.
        club.addContact(server.get().getStore(), "Carol", "13900000003", board.KeyId, "Treasurer");
        MainActivity main = logInAs("13800000002", "Bob");
        // Bob joins as Secretary in Board, so Board holds two people: Carol and Bob.
        join(club, "13800000002", "Secretary", board.KeyId);
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.title_activity_org_department_list));
        OrgDepartmentListActivity directory = open(page, OrgDepartmentListActivity.class);
        ListView list = directory.findViewById(R.id.department_list);
        // The department row reads its name followed by the formatted member count; with Carol and
        // Bob the count is 2.
        String board2 = "Board(" + directory.getString(R.string.value_member_count, 2) + ")";
        // Ann, the owner, has no department, so she is listed at the top level next to Board.
        waitUntil(() -> shows(list, board2) && shows(list, "Ann"));
        pick(list, board2);
        // Opening Board lists its two members and no longer shows the top-level Ann.
        waitUntil(() -> shows(list, "Carol") && shows(list, "Bob") && !shows(list, "Ann"));

        EditText search = (EditText) ((ViewGroup) directory.findViewById(R.id.department_searchbar)).getChildAt(0);
        search.setText("car");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The "car" search keeps Carol and drops Bob.
        waitUntil(() -> shows(list, "Carol") && !shows(list, "Bob"));
        // Navigation entry 0 returns to the top level, where Ann is listed again.
        pick((AdapterView<?>) directory.findViewById(R.id.department_navigation), 0);
        waitUntil(() -> shows(list, "Ann"));
        pick(list, "Ann");
        PersonnalShowActivity card = open(directory, PersonnalShowActivity.class);
        // The contact card is opened for the owner's user id, which it receives in the "voip"
        // extra.
        assertEquals(club.OwnerUser, card.getIntent().getStringExtra("voip"));
        assertEquals(card.getString(R.string.title_activity_personnal_show), ((TextView) card.findViewById(R.id.topbar_title)).getText().toString());
    }

    @Test
    public void browseSubOrganizationsAndTheFederation() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        // Setting ParentId on the record makes Junior Chess a sub-organization of the club.
        AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Junior Chess").ParentId = club.KeyId;
        Organization.Federation alliance = new Organization.Federation();
        alliance.OrganizationA = club.KeyId;
        alliance.OrganizationB = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Go Club").KeyId;
        // The alliance links the club (side A) to the Go Club (side B) and is stored on the club.
        club.federations.add(alliance);
        MainActivity main = logInAs("13800000002", "Bob");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.org_underorglist));
        OrgUnderListActivity under = open(page, OrgUnderListActivity.class);
        waitUntil(() -> shows(under.getWindow().getDecorView(), "Junior Chess"));
        pick(refreshList(under), "Junior Chess");
        // The picked sub-organization reaches the home page as the ImOrganization in the "item"
        // extra.
        assertEquals("Junior Chess", ((ImOrganization) open(under, OrgMainDetailActivity.class).getIntent().getSerializableExtra("item")).getName());

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.org_federationlist));
        OrgFederationListActivity allies = open(page, OrgFederationListActivity.class);
        waitUntil(() -> shows(allies.getWindow().getDecorView(), "Go Club"));
        // The federation list shows allied organizations only, not the sub-organization.
        assertFalse(shows(allies.getWindow().getDecorView(), "Junior Chess"));
        pick(refreshList(allies), "Go Club");
        assertEquals(alliance.OrganizationB, ((ImOrganization) open(allies, OrgMainDetailActivity.class).getIntent().getSerializableExtra("item")).getKeyId());
    }

    @Test
    public void openTheOrganizationsGroups() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        // Ann's group, which the web console makes the club's.
        String groupId = new ImGroupService().createGroup("Chess Chat", "", 0, club.OwnerUser).getItem().getKeyId();
        // Sets the group's OrganId on the server record, which ties the group to the club.
        server.get().getStore().groups.get(groupId).OrganId = club.KeyId;
        MainActivity main = logInAs("13800000002", "Bob");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_groups));
        GroupListActivity groups = open(page, GroupListActivity.class);
        waitUntil(() -> shows(groups.getWindow().getDecorView(), "Chess Chat"));
        pick((ListView) groups.findViewById(R.id.list), "Chess Chat");
        // Bob is no member of the group: he is offered to join it.
        Intent join = nextStarted(groups);
        // Picking a group that Bob is not in starts GroupHandleActivity rather than a chat.
        assertEquals(GroupHandleActivity.class.getName(), join.getComponent().getClassName());
        // The group's id is looked for in the intent's extras as a whole, whatever key carries it.
        assertTrue(join.getExtras().toString().contains(groupId));
    }

    @Test
    public void readTheOrganizationsNews() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        Information issue = new Information();
        // The issue is the club's own item; the article hangs under it through ParentID, and the
        // third item has neither link.
        issue.Type = 1;
        issue.OrganId = club.KeyId;
        issue.Title = "Spring issue";
        Information article = new Information();
        article.ParentID = issue.KeyId;
        article.Title = "Our new board";
        Information other = new Information();
        other.Title = "System news";
        // The three records are put straight into the server's information store under their own
        // keys.
        for (Information item : new Information[]{issue, article, other}) {
            server.get().getStore().information.put(item.KeyId, item);
        }
        MainActivity main = logInAs("13800000002", "Bob");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.btn_information));
        InformationListActivity news = open(page, InformationListActivity.class);
        waitUntil(() -> shows(news.getWindow().getDecorView(), "Our new board"));
        assertTrue(shows(news.getWindow().getDecorView(), "Spring issue"));
        // Only the club's issue and its article are listed; the unlinked item is left out.
        assertFalse(shows(news.getWindow().getDecorView(), "System news"));
        pick(refreshList(news), "Our new board");
        // The article opens in a web view whose URL ends with its key.
        assertTrue(open(news, WebActivity.class).getIntent().getStringExtra("url").endsWith("keyId=" + article.KeyId));
    }

    @Test
    public void useTheOrganizationsServices() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        Organization.SubService coaching = new Organization.SubService();
        coaching.Name = "Coaching";
        coaching.TypeName = "Lessons";
        // The service points at Ann's user id and carries a waiter phone number, and both come
        // back in the intent tested below.
        coaching.TargetId = club.OwnerUser;
        coaching.WaiterTel = "555-0100";
        club.services.add(coaching);
        MainActivity main = logInAs("13800000002", "Bob");
        join(club, "13800000002", "", "");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.btn_org_service));
        OrgServiceListActivity services = open(page, OrgServiceListActivity.class);
        waitUntil(() -> shows(services.getWindow().getDecorView(), "Coaching"));
        assertTrue(shows(services.getWindow().getDecorView(), "Lessons"));
        // The service grid is searched for the entry's name.
        pick((GridView) services.findViewById(R.id.grid), "Coaching");
        Intent person = open(services, PersonnalShowActivity.class).getIntent();
        assertEquals(club.OwnerUser, person.getStringExtra("voip"));
        // The card is also started with type 1 in the intent.
        assertEquals(1, person.getIntExtra("type", 0));
        assertEquals("555-0100", person.getStringExtra("waiterTel"));
    }

    @Test
    public void contactAnOrganization() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        club.Website = "www.chess.example";
        Organization shop = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Shop");
        // Ann answers for the shop, and the shop's phone is used for the call dialog below.
        shop.Waiter = club.OwnerUser;
        shop.WaiterTel = "555-0199";
        Organization.SubService service = new Organization.SubService();
        service.Name = "Chess Shop";
        // A TargetType of 1 with the shop's key makes this service entry open the shop's own home
        // page, as the steps below expect.
        service.TargetType = 1;
        service.TargetId = shop.KeyId;
        club.services.add(service);
        MainActivity main = logInAs("13800000002", "Bob");
        join(club, "13800000002", "", "");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_website));
        // The website menu opens a web view titled with the club's name.
        assertEquals("Chess Club", open(page, WebActivity.class).getIntent().getStringExtra("title"));
        tap(page.findViewById(R.id.org_bottombar), page.getString(R.string.menu_org_rqcode));
        // The QR code screen receives a code string that contains the club's key.
        assertTrue(open(page, QRCodeActivity.class).getIntent().getStringExtra("codeString").contains(club.KeyId));
        AppDriver.pickTopMenu(page, page.getString(R.string.btn_share));
        // Share opens a popup window, and its copy entry puts text containing the club's key on
        // the clipboard.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), page.getString(R.string.btn_share_copy));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().contains(club.KeyId));

        // The shop is one of the club's services: its page offers customer service and a call.
        tap(page.findViewById(R.id.org_menus), page.getString(R.string.btn_org_service));
        OrgServiceListActivity services = open(page, OrgServiceListActivity.class);
        waitUntil(() -> shows(services.getWindow().getDecorView(), "Chess Shop"));
        pick((GridView) services.findViewById(R.id.grid), "Chess Shop");
        OrgMainDetailActivity shopPage = open(services, OrgMainDetailActivity.class);
        // Waits for both the shop's name and its menu, so the bottom-bar taps act on the shop's
        // loaded data.
        waitUntil(() -> "Chess Shop".equals(((TextView) shopPage.findViewById(R.id.org_name)).getText().toString())
                && shows(shopPage.findViewById(R.id.org_menus), shopPage.getString(R.string.org_menu_content)));
        tap(shopPage.findViewById(R.id.org_bottombar), shopPage.getString(R.string.btn_service_product_customer_service));
        // Customer service opens a chat with the waiter, Ann.
        assertEquals(club.OwnerUser, open(shopPage, ChatActivity3.class).getIntent().getStringExtra("voip"));
        tap(shopPage.findViewById(R.id.org_bottombar), shopPage.getString(R.string.btn_call));
        // Call first asks for confirmation in a dialog that names the waiter's phone.
        assertTrue(dialogSays(shopPage.getString(R.string.tips_phone_call, "555-0199")));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Confirming starts an intent whose data is the tel: URI of that phone.
        assertEquals("tel:555-0199", nextStarted(shopPage).getDataString());
    }

    @Test
    public void createAnOrganizationWithTypeAndLogoAndLandOnItsPage() throws Exception {
        MainActivity main = logInAs("13800000001", "Ann");
        // The create-organization entry is reached from the main screen's top menu.
        AppDriver.pickTopMenu(main, main.getString(R.string.title_activity_org_create));
        CreateOrgActivity create = open(main, CreateOrgActivity.class);
        ((EditText) create.findViewById(R.id.ilv_org_name).findViewById(R.id.select_item_text)).setText("Chess Club");
        ((EditText) create.findViewById(R.id.tv_org_description)).setText("We play chess");

        create.findViewById(R.id.slv_org_type).performClick();
        OrgTypeSelectActivity types = open(create, OrgTypeSelectActivity.class);
        ListView typeList = types.findViewById(R.id.select_item_list);
        waitUntil(() -> shows(typeList, "Association"));
        pick(typeList, "Association");
        ((ViewGroup) types.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        back(create, types);
        assertTrue(shows(create.findViewById(R.id.slv_org_type), "Association"));

        // The logo: a picture from the gallery, cropped.
        create.findViewById(R.id.ilv_org_icon).performClick();
        // Tapping the icon starts the gallery; the started intent is captured so its result can be
        // delivered.
        Intent gallery = nextStarted(create);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(create).getPath());
        // The result hands the picture's path in the "selectimage" string list, as a gallery pick
        // would.
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", picked));
        CropImageEx crop = open(create, CropImageEx.class);
        // Runs pending main-thread work so the crop screen is ready before its top-bar button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        crop.onTopbarBtnClick(1);
        back(create, crop);

        ((ViewGroup) create.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        OrgMainDetailActivity page = open(create, OrgMainDetailActivity.class);
        // The creator lands on the new page, where the admin menu shows.
        waitUntil(() -> shows(page.findViewById(R.id.org_menus), page.getString(R.string.menu_org_admin)));
        assertEquals("Chess Club", ((TextView) page.findViewById(R.id.org_name)).getText().toString());
        // Ann owns only this organization, so index 0 is the one just created.
        Organization club = server.get().getStore().organizationsOf(account("13800000001").KeyId).get(0);
        assertEquals("Chess Club", club.Name);
        // The picked "Association" type is stored as 2.
        assertEquals(2, club.Type);
        assertEquals("We play chess", club.Description);
        // Head is Store.BASE followed by a file key; stripping the prefix gives the key, which
        // must exist in the server's files.
        assertNotNull(server.get().getStore().file(club.Head.substring(Store.BASE.length())));
        // A 150 variant of the logo is stored as well, with "/150_" in its path.
        assertTrue(club.Head150.contains("/150_"));
        // The owner holds the "applymanager" right on the new organization.
        assertTrue(club.hasRight(club.OwnerUser, "applymanager"));
    }

    @Test
    public void listMyOrganizations() {
        Organization chess = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Go Club");
        // Bob owns Rowing Club and joins Chess Club, while Go Club is Ann's alone, so the list
        // shows two clubs and not Go Club.
        Organization rowing = AppDriver.createOrganization(server.get(), "13800000002", "Bob", "Rowing Club");
        join(chess, "13800000002", "", "");
        MyOrganizationListActivity mine = myOrganizations(AppDriver.logIn("13800000002", "secret"));
        ListView list = mine.findViewById(R.id.org_list);
        waitUntil(() -> shows(list, "Chess Club") && shows(list, "Rowing Club"));
        assertFalse(shows(list, "Go Club"));
        pick(list, "Rowing Club");
        // The picked row opens the page for that exact organization, compared by key.
        assertEquals(rowing.KeyId, ((ImOrganization) open(mine, OrgMainDetailActivity.class).getIntent().getSerializableExtra("item")).getKeyId());
    }

    @Test
    public void sendFeedbackToAnOrganization() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        MainActivity main = logInAs("13800000002", "Bob");
        join(club, "13800000002", "", "");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_bottombar), page.getString(R.string.btn_org_feedback));
        FeedBackActivity feedback = open(page, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("More evening games, please");
        // Posts the feedback; success is shown in a dialog.
        feedback.findViewById(R.id.feedback_post).performClick();
        waitUntil(() -> dialogSays(feedback.getString(R.string.tips_post_succeed)));
        // Bob's post is the server's first feedback record, and it targets the club with type "0".
        JsonObject sent = server.get().getStore().feedback.get(0);
        assertEquals(club.KeyId, sent.get("TargetId").getAsString());
        assertEquals("0", sent.get("Type").getAsString());
        assertEquals(account("13800000002").KeyId, sent.get("UserId").getAsString());
        assertEquals("More evening games, please", sent.get("Contents").getAsString());
    }

    @Test
    public void handleJoinRequestsFromTheMessageList() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        // Both accounts register and apply through the services before Ann logs in, so her message
        // list already holds the notices.
        apply(club, "13800000002", "Bob");
        apply(club, "13800000003", "Carol");
        MainActivity main = AppDriver.logIn("13800000001", "secret");

        // Both applications fall in one session row, which shows whichever notice is latest;
        // orgNotices finds it by either text.
        OrgRecordListActivity records = orgNotices(main, main.getString(R.string.tips_org_apply_join, "Bob"),
                main.getString(R.string.tips_org_apply_join, "Carol"));
        ListView list = records.findViewById(R.id.list);
        String bobApplied = records.getString(R.string.tips_org_apply_join, "Bob");
        // Waiting for the club's name as well makes sure the rows are fully filled before one is
        // picked.
        waitUntil(() -> shows(list, bobApplied) && shows(list, "Chess Club"));
        pick(list, bobApplied);
        ApplyDetailActivity bob = open(records, ApplyDetailActivity.class);
        waitUntil(() -> shows(bob.findViewById(R.id.org_apply_mobile), "13800000002"));
        assertEquals("Hello from Bob", ((TextView) bob.findViewById(R.id.org_apply_msg)).getText().toString());
        bob.findViewById(R.id.btn_agree).performClick();
        // Agreeing finishes the detail screen once the server has answered; back() then returns to
        // the records list.
        waitUntil(bob::isFinishing);
        back(records, bob);
        // Bob's row now reads as agreed.
        waitUntil(() -> shows(list, records.getString(R.string.tips_org_apply_agree)));

        pick(list, records.getString(R.string.tips_org_apply_join, "Carol"));
        ApplyDetailActivity carol = open(records, ApplyDetailActivity.class);
        waitUntil(() -> shows(carol.findViewById(R.id.org_apply_mobile), "13800000003"));
        // Carol's application is rejected the same way, and her row then shows the reject status.
        carol.findViewById(R.id.btn_reject).performClick();
        waitUntil(carol::isFinishing);
        back(records, carol);
        waitUntil(() -> shows(list, records.getString(R.string.org_record_status_reject)));

        assertNotNull(club.member(account("13800000002").KeyId));
        assertNull(club.member(account("13800000003").KeyId));
        // Carol's application is the second, at index 1, and a rejected application is stored with
        // status "2".
        assertEquals("2", club.applications.get(1).Status);
        // Each applicant's first queued relay message names the result: pass for Bob, reject for
        // Carol.
        assertTrue(server.get().getStore().queued(account("13800000002").KeyId).get(0).get("userData").getAsString().startsWith("orgApplyPass|:"));
        assertTrue(server.get().getStore().queued(account("13800000003").KeyId).get(0).get("userData").getAsString().startsWith("orgApplyReject|:"));
    }

    @Test
    public void acceptAnInvitationAndARelationCheckFromTheMessageList() {
        Organization chess = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        Organization rowing = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Rowing Club");
        AppDriver.register(server.get(), "13800000002", "Bob", "secret");
        account("13800000002").Email = "bob@mail.example";
        // Ann invites Bob through the web service, which gives Bob an invitation notice.
        assertTrue(ImOrganizationWebService.getInstance().invitationToOrg(chess.KeyId, chess.OwnerUser, account("13800000002").KeyId).isSuccess());
        // The rowing club's web console lists Bob's e-mail in its directory.
        Organization.Member robert = rowing.addContact(server.get().getStore(), "Robert", "bob@mail.example", "", "Stroke");
        MainActivity main = AppDriver.logIn("13800000002", "secret");

        // Both notices use the same string resource, told apart only by the organization's name.
        String request = main.getString(R.string.tips_organization_record_authentication, "Rowing Club");
        String invitation = main.getString(R.string.tips_organization_record_authentication, "Chess Club");
        OrgRecordListActivity records = orgNotices(main, request, invitation);
        ListView list = records.findViewById(R.id.list);
        waitUntil(() -> shows(list, invitation) && shows(list, request));
        pick(list, invitation);
        // Agreeing to the invitation makes Bob a member at once, with no further step.
        OrganizationHandleActivity invited = open(records, OrganizationHandleActivity.class);
        invited.findViewById(R.id.btn_agree).performClick();
        waitUntil(invited::isFinishing);
        assertNotNull(chess.member(account("13800000002").KeyId));

        // Bob's e-mail is not his login: he confirms it with the code sent there (once the list,
        // which a notice of the change clears and reloads, shows the request again).
        waitUntil(() -> shows(list, request));
        pick(list, request);
        OrganizationHandleActivity check = open(records, OrganizationHandleActivity.class);
        check.findViewById(R.id.btn_agree).performClick();
        // For the relation check, agreeing leads to a screen that sends a code to the contact's
        // e-mail.
        OrgRecordVerificationSendActivity send = open(check, OrgRecordVerificationSendActivity.class);
        assertEquals("bob@mail.example", ((TextView) send.findViewById(R.id.user_info_account)).getText().toString());
        send.findViewById(R.id.btn_ok).performClick();
        // Sending asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        OrgRecordVerificationActivity verify = open(send, OrgRecordVerificationActivity.class);
        // The server remembers the last code it sent to that e-mail.
        String code = server.get().lastCode("bob@mail.example");
        ((EditText) verify.findViewById(R.id.register_code)).setText("000000".equals(code) ? "111111" : "000000");
        verify.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> dialogSays("Wrong verification code."));
        // A wrong code leaves the contact unlinked.
        assertEquals("", robert.UserId);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ((EditText) verify.findViewById(R.id.register_code)).setText(code);
        verify.findViewById(R.id.btn_ok).performClick();
        // The right code returns to the records list, links the contact to Bob and makes him a
        // member under his own name.
        assertEquals(OrgRecordListActivity.class.getName(), nextStarted(verify).getComponent().getClassName());
        assertEquals(account("13800000002").KeyId, robert.UserId);
        assertEquals("Bob", rowing.member(account("13800000002").KeyId).Name);
    }

    @Test
    public void contactsAreForMembersAndAnApplicationIsSentOnce() {
        AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        MainActivity main = logInAs("13800000002", "Bob");
        OrgMainDetailActivity page = page(main, "Chess Club");
        tap(page.findViewById(R.id.org_menus), page.getString(R.string.title_activity_org_department_list));
        // A non-member who opens the directory gets a dialog, and no screen is started.
        assertTrue(dialogSays(page.getString(R.string.tips_org_not_my_org)));
        assertNull(shadowOf(page).getNextStartedActivity());

        for (String answer : new String[]{page.getString(R.string.tips_org_apple_succeed),
                "You have applied already; the organization has not answered yet."}) {
            tap(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join));
            OrganizationApplyActivity apply = open(page, OrganizationApplyActivity.class);
            waitUntil(() -> shows(apply.findViewById(R.id.org_apply_mobile), "13800000002"));
            // Sends with the form as it is, without a message.
            apply.findViewById(R.id.btn_org_apply).performClick();
            waitUntil(() -> dialogSays(answer));
        }
    }

    @Test
    public void anApplicationHandledElsewhereIsMarkedHandled() {
        Organization club = AppDriver.createOrganization(server.get(), "13800000001", "Ann", "Chess Club");
        apply(club, "13800000002", "Bob");
        MainActivity main = AppDriver.logIn("13800000001", "secret");
        OrgRecordListActivity records = orgNotices(main, main.getString(R.string.tips_org_apply_join, "Bob"));
        ListView list = records.findViewById(R.id.list);
        // Ann sees one notice row, which holds the inline agree button used below.
        waitUntil(() -> list.getChildCount() == 1);
        // Another admin (or the web console) agrees first.
        assertTrue(OrgControlService.getInstance().agreeApply(club.KeyId, club.OwnerUser, club.applications.get(0).KeyId, "", "").isSuccess());

        list.getChildAt(0).findViewById(R.id.list_item_btn_agree).performClick();
        // The row is then marked handled.
        waitUntil(() -> shows(list, records.getString(R.string.org_record_status_handled)));
        // Bob was added only once: the owner plus Bob makes 2.
        assertEquals(2, club.MemberCnt);
    }


    /** Opens "My organizations" from Contacts, once the data service that the main screen asks for has brought them. */
    private static MyOrganizationListActivity myOrganizations(MainActivity main) {
        // The My organizations list is filled by the data service, so that service is started
        // before the Contacts tab is opened.
        AppDriver.startDataService(main);
        main.findViewById(R.id.tab_item_mail).performClick();
        // Runs pending main-thread work so the contact list exists before its organization entry
        // is picked.
        shadowOf(Looper.getMainLooper()).idle();
        pick((ListView) main.findViewById(R.id.contact_list), main.getString(R.string.contact_menu_organization));
        return open(main, MyOrganizationListActivity.class);
    }

    /** Opens the organization's home page from the search of Discover, and waits for its menu. */
    private OrgMainDetailActivity page(MainActivity main, String name) {
        main.findViewById(R.id.discover_btn_org).performClick();
        OrganizationSearchResultActivity search = open(main, OrganizationSearchResultActivity.class);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).getRefreshableView();
        // Waits until the search list, filled off the main thread, shows the name.
        waitUntil(() -> shows(list, name));
        pick(list, name);
        OrgMainDetailActivity page = open(search, OrgMainDetailActivity.class);
        // The content menu shows only once the organization has loaded, so callers get a ready
        // page.
        waitUntil(() -> shows(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_content)));
        return page;
    }

    /** The account applies and the owner agrees (with the job and department), through the app's web services. */
    private void join(Organization org, String mobile, String job, String departmentId) {
        // The account must already be registered, because its name and key are read from the
        // server's store.
        Account a = account(mobile);
        assertTrue(ImOrganizationWebService.getInstance().applyOrganizationToService(a.Name, "", "", mobile, "", "", org.KeyId, a.KeyId).isSuccess());
        // The application just made is the last in the organization's list.
        String application = org.applications.get(org.applications.size() - 1).KeyId;
        // The owner agrees with the given job and department; empty strings leave them unset for
        // the tests that pass them.
        assertTrue(OrgControlService.getInstance().agreeApply(org.KeyId, org.OwnerUser, application, job, departmentId).isSuccess());
    }

    /**
     * Returns false when no dialog was ever shown or the latest one is dismissed; it checks only
     * the most recent dialog.
     */
    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private Account account(String mobile) {
        // Looks the account up by its mobile number, which serves as the login.
        return server.get().getStore().findLogin(mobile);
    }

    /** The account registers and applies, through the app's web services. */
    private void apply(Organization org, String mobile, String name) {
        AppDriver.register(server.get(), mobile, name, "secret");
        // Each application carries the message "Hello from" followed by the name, which the detail
        // screen test reads back.
        assertTrue(ImOrganizationWebService.getInstance().applyOrganizationToService(name, "", "", mobile,
                "Hello from " + name, "", org.KeyId, account(mobile).KeyId).isSuccess());
    }

    /** Opens the organization notices from the message list, by their session (which shows the latest of those texts). */
    private static OrgRecordListActivity orgNotices(MainActivity main, String... sessionTexts) {
        // The message list is only there after the Messages tab is shown, hence the null check in
        // the wait.
        main.findViewById(R.id.tab_item_message).performClick();
        // A one-element array, because the lambda can only change captured state through a
        // reference; it keeps the text found.
        String[] shown = new String[1];
        waitUntil(() -> {
            for (String text : sessionTexts) {
                // When several texts are showing, the last one in argument order wins, and a text
                // found earlier is kept while later texts are missing.
                shown[0] = main.findViewById(R.id.message_list) != null && shows(main.findViewById(R.id.message_list), text) ? text : shown[0];
            }
            return shown[0] != null;
        });
        // Opens the session by the text it shows.
        pick((ListView) main.findViewById(R.id.message_list), shown[0]);
        return open(main, OrgRecordListActivity.class);
    }

    /** The list of a screen with a refreshable list (RefreshListActivityBase). */
    private static ListView refreshList(Activity screen) {
        // Screens of this kind keep their PullToRefreshListView under R.id.list, and picks go to
        // its inner ListView.
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }

    /** A small picture file, as the gallery would give. */
    private static File picture(Activity activity) throws Exception {
        // A 64 by 64 solid blue bitmap, saved as PNG at full quality, is enough for the upload and
        // crop paths.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The fixed file name means a second call in the same screen's cache overwrites the first
        // picture.
        File file = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private MainActivity logInAs(String mobile, String name) {
        // Registers with the password "secret" and logs in with it, so later logIn calls for these
        // accounts use the same password.
        AppDriver.register(server.get(), mobile, name, "secret");
        return AppDriver.logIn(mobile, "secret");
    }
}
