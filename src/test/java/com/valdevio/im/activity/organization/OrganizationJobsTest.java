package com.valdevio.im.activity.organization;

import static com.valdevio.im.AppDriver.find;
import static com.valdevio.im.AppDriver.nextStarted;
import static com.valdevio.im.AppDriver.tap;
import static com.valdevio.im.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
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
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.CardInfo;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.webService.ImOrganizationWebService;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.service.DataService;
import com.valdevio.im.widget.adapterView.AdapterViewBase;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.valdevio.im.widget.wavefar.camera.CropImageEx;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import standin.Account;
import standin.Group;
import standin.Information;
import standin.Organization;
import standin.Store;

/**
 * The organization jobs (OR1-OR14) driven through the app's screens against the stand-in server.
 * Preconditions of other jobs go through the app's web services; what only the backend's web
 * console writes (departments, directory contacts, honours, cadres, services, alliances, news) is
 * put into the server's organizations directly.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void findAndSearchOrganizationsThenOpenOne() {
        create("13800000001", "Ann", "Chess Club");
        create("13800000001", "Ann", "Rowing Club");
        MainActivity main = logInAs("13800000002", "Bob");

        main.findViewById(R.id.discover_btn_org).performClick();
        OrganizationSearchResultActivity search = start(OrganizationSearchResultActivity.class, main);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() == 2 + 1);
        EditText keyword = search.findViewById(R.id.topbar_input);
        keyword.setText("chess");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getCount() == 1 + 1);
        assertNotNull(find(list, "Chess Club"));

        list.performItemClick(null, 1, 1);
        OrgMainDetailActivity page = start(OrgMainDetailActivity.class, search);
        waitUntil(() -> find(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_content)) != null);
        assertEquals("Chess Club", ((TextView) page.findViewById(R.id.org_name)).getText().toString());
    }

    @Test
    public void anOrganizationsHomePageShowsItsMenuDetailsCadresHonoursSponsorsAndPictures() throws Exception {
        Organization club = create("13800000001", "Ann", "Chess Club");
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
        File picture = picture(main);
        assertTrue(AttachmentManager.getInstance().getWebService().addImage(club.KeyId, picture).isSuccess());

        // Discover recommends the organizations of which Bob is no member.
        AdapterViewBase recommended = main.findViewById(R.id.org_list);
        waitUntil(() -> recommended.getAdapter() != null && find(recommended, "Chess Club") != null);
        tap(recommended, "Chess Club");
        OrgMainDetailActivity page = start(OrgMainDetailActivity.class, main);
        View menus = page.findViewById(R.id.org_menus);
        waitUntil(() -> find(menus, page.getString(R.string.org_menu_content)) != null);
        for (int menu : new int[]{R.string.btn_news, R.string.title_activity_org_department_list, R.string.menu_activity,
                R.string.btn_information, R.string.org_menu_groups, R.string.org_menu_website}) {
            assertNotNull(find(menus, page.getString(menu)));
        }
        assertNull(find(menus, page.getString(R.string.menu_org_admin)));
        assertNotNull(find(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join)));

        tap(menus, page.getString(R.string.org_menu_content));
        OrgContentDetailActivity details = start(OrgContentDetailActivity.class, page);
        assertEquals("About Chess Club", ((TextView) details.findViewById(R.id.org_description)).getText().toString());
        assertEquals("Carl", ((TextView) details.findViewById(R.id.org_cadre_name)).getText().toString());
        assertEquals(1, ((GridView) details.findViewById(R.id.org_honor_grid)).getAdapter().getCount());
        assertEquals(1, ((GridView) details.findViewById(R.id.org_sponsor_gridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.org_pictures_layout).getVisibility());

        details.findViewById(R.id.org_cadre_more).performClick();
        OrgCadreGridActivity cadres = start(OrgCadreGridActivity.class, details);
        assertNotNull(find(cadres.getWindow().getDecorView(), "Carl"));
        details.findViewById(R.id.org_honor_more).performClick();
        OrgHonorListActivity honors = start(OrgHonorListActivity.class, details);
        assertEquals(1, ((GridView) honors.findViewById(R.id.gv_list)).getAdapter().getCount());
    }

    @Test
    public void applyToJoinAnOrganization() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        MainActivity main = logInAs("13800000002", "Bob");
        cardWithMobile("13800000002");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join));
        OrganizationApplyActivity apply = start(OrganizationApplyActivity.class, page);
        waitUntil(() -> find(apply.findViewById(R.id.org_apply_mobile), "13800000002") != null);
        ((EditText) apply.findViewById(R.id.org_apply_msg)).setText("I play on Sundays");
        apply.findViewById(R.id.btn_org_apply).performClick();
        waitUntil(() -> dialogSays(apply.getString(R.string.tips_org_apple_succeed)));

        Organization.Member application = club.applications.get(0);
        assertEquals("Bob", application.Name);
        assertEquals("13800000002", application.Mobile);
        assertEquals("I play on Sundays", application.Message);
        assertEquals("0", application.Status);
        assertNull(club.member(application.UserId));
    }

    @Test
    public void quitAnOrganization() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        MainActivity main = logInAs("13800000002", "Bob");
        join(club, "13800000002", "", "");
        OrgMainDetailActivity page = page(main, "Chess Club");
        assertNull(find(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join)));

        AppDriver.topBarMenu(page, page.getString(R.string.org_menu_quit));
        assertTrue(dialogSays(page.getString(R.string.tips_quit_org_confirm)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitUntil(() -> find(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join)) != null);
        assertNull(club.member(account("13800000002").KeyId));
        assertEquals(1, club.MemberCnt);
    }

    @Test
    public void browseTheContactDirectoryByDepartmentAndSearchIt() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        Organization.Department board = new Organization.Department();
        board.Name = "Board";
        club.departments.add(board);
        club.addContact(server.get().getStore(), "Carol", "13900000003", board.KeyId, "Treasurer");
        MainActivity main = logInAs("13800000002", "Bob");
        join(club, "13800000002", "Secretary", board.KeyId);
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.title_activity_org_department_list));
        OrgDepartmentListActivity directory = start(OrgDepartmentListActivity.class, page);
        ListView list = directory.findViewById(R.id.department_list);
        String board2 = "Board(" + directory.getString(R.string.value_member_count, 2) + ")";
        waitUntil(() -> find(list, board2) != null && find(list, "Ann") != null);
        tap(list, board2);
        waitUntil(() -> find(list, "Carol") != null && find(list, "Bob") != null && find(list, "Ann") == null);

        EditText search = (EditText) ((ViewGroup) directory.findViewById(R.id.department_searchbar)).getChildAt(0);
        search.setText("car");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> find(list, "Carol") != null && find(list, "Bob") == null);
        tap(directory.findViewById(R.id.department_navigation), directory.getString(R.string.department_root));
        waitUntil(() -> find(list, "Ann") != null);
        tap(list, "Ann");
        assertEquals(club.OwnerUser, start(PersonnalShowActivity.class, directory).getIntent().getStringExtra("voip"));
    }

    @Test
    public void browseSubOrganizationsAndTheFederation() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        create("13800000001", "Ann", "Junior Chess").ParentId = club.KeyId;
        Organization.Federation alliance = new Organization.Federation();
        alliance.OrganizationA = club.KeyId;
        alliance.OrganizationB = create("13800000001", "Ann", "Go Club").KeyId;
        club.federations.add(alliance);
        MainActivity main = logInAs("13800000002", "Bob");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.org_underorglist));
        OrgUnderListActivity under = start(OrgUnderListActivity.class, page);
        waitUntil(() -> find(under.getWindow().getDecorView(), "Junior Chess") != null);
        tap(under.getWindow().getDecorView(), "Junior Chess");
        assertEquals("Junior Chess", ((ImOrganization) start(OrgMainDetailActivity.class, under).getIntent().getSerializableExtra("item")).getName());

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.org_federationlist));
        OrgFederationListActivity allies = start(OrgFederationListActivity.class, page);
        waitUntil(() -> find(allies.getWindow().getDecorView(), "Go Club") != null);
        assertNull(find(allies.getWindow().getDecorView(), "Junior Chess"));
        tap(allies.getWindow().getDecorView(), "Go Club");
        assertEquals(alliance.OrganizationB, ((ImOrganization) start(OrgMainDetailActivity.class, allies).getIntent().getSerializableExtra("item")).getKeyId());
    }

    @Test
    public void openTheOrganizationsGroups() throws Exception {
        Organization club = create("13800000001", "Ann", "Chess Club");
        // An organization's chat group (GroupService, which creates groups, is another issue's).
        Constructor<Group> newGroup = Group.class.getDeclaredConstructor(String.class);
        newGroup.setAccessible(true);
        Group group = newGroup.newInstance("group-1");
        group.Name = "Chess Chat";
        group.OrganId = club.KeyId;
        group.Owner = club.OwnerUser;
        server.get().getStore().groups.put(group.KeyId, group);
        MainActivity main = logInAs("13800000002", "Bob");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_groups));
        GroupListActivity groups = start(GroupListActivity.class, page);
        waitUntil(() -> find(groups.getWindow().getDecorView(), "Chess Chat") != null);
        tap(groups.getWindow().getDecorView(), "Chess Chat");
        // Bob is no member of the group: he is offered to join it.
        Intent join = nextStarted(groups);
        assertEquals(GroupHandleActivity.class.getName(), join.getComponent().getClassName());
        assertTrue(join.getExtras().toString().contains("group-1"));
    }

    @Test
    public void readTheOrganizationsNews() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        Information issue = new Information();
        issue.Type = 1;
        issue.OrganId = club.KeyId;
        issue.Title = "Spring issue";
        Information article = new Information();
        article.ParentID = issue.KeyId;
        article.Title = "Our new board";
        Information other = new Information();
        other.Title = "System news";
        for (Information item : new Information[]{issue, article, other}) {
            server.get().getStore().information.put(item.KeyId, item);
        }
        MainActivity main = logInAs("13800000002", "Bob");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.btn_information));
        InformationListActivity news = start(InformationListActivity.class, page);
        waitUntil(() -> find(news.getWindow().getDecorView(), "Our new board") != null);
        assertNotNull(find(news.getWindow().getDecorView(), "Spring issue"));
        assertNull(find(news.getWindow().getDecorView(), "System news"));
        tap(news.getWindow().getDecorView(), "Our new board");
        assertTrue(start(WebActivity.class, news).getIntent().getStringExtra("url").endsWith("keyId=" + article.KeyId));
    }

    @Test
    public void useTheOrganizationsServices() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        Organization.SubService coaching = new Organization.SubService();
        coaching.Name = "Coaching";
        coaching.TypeName = "Lessons";
        coaching.TargetId = club.OwnerUser;
        coaching.WaiterTel = "555-0100";
        club.services.add(coaching);
        MainActivity main = logInAs("13800000002", "Bob");
        join(club, "13800000002", "", "");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.btn_org_service));
        OrgServiceListActivity services = start(OrgServiceListActivity.class, page);
        waitUntil(() -> find(services.getWindow().getDecorView(), "Coaching") != null);
        assertNotNull(find(services.getWindow().getDecorView(), "Lessons"));
        tap(services.getWindow().getDecorView(), "Coaching");
        Intent person = start(PersonnalShowActivity.class, services).getIntent();
        assertEquals(club.OwnerUser, person.getStringExtra("voip"));
        assertEquals(1, person.getIntExtra("type", 0));
        assertEquals("555-0100", person.getStringExtra("waiterTel"));
    }

    @Test
    public void contactAnOrganization() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        club.Website = "www.chess.example";
        Organization shop = create("13800000001", "Ann", "Chess Shop");
        shop.Waiter = club.OwnerUser;
        shop.WaiterTel = "555-0199";
        Organization.SubService service = new Organization.SubService();
        service.Name = "Chess Shop";
        service.TargetType = 1;
        service.TargetId = shop.KeyId;
        club.services.add(service);
        MainActivity main = logInAs("13800000002", "Bob");
        join(club, "13800000002", "", "");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_website));
        assertEquals("Chess Club", start(WebActivity.class, page).getIntent().getStringExtra("title"));
        tap(page.findViewById(R.id.org_bottombar), page.getString(R.string.menu_org_rqcode));
        assertTrue(start(QRCodeActivity.class, page).getIntent().getStringExtra("codeString").contains(club.KeyId));
        AppDriver.topBarMenu(page, page.getString(R.string.btn_share));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), page.getString(R.string.btn_share_copy));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().contains(club.KeyId));

        // The shop is one of the club's services: its page offers customer service and a call.
        tap(page.findViewById(R.id.org_menus), page.getString(R.string.btn_org_service));
        OrgServiceListActivity services = start(OrgServiceListActivity.class, page);
        waitUntil(() -> find(services.getWindow().getDecorView(), "Chess Shop") != null);
        tap(services.getWindow().getDecorView(), "Chess Shop");
        OrgMainDetailActivity shopPage = start(OrgMainDetailActivity.class, services);
        waitUntil(() -> "Chess Shop".equals(((TextView) shopPage.findViewById(R.id.org_name)).getText().toString())
                && find(shopPage.findViewById(R.id.org_menus), shopPage.getString(R.string.org_menu_content)) != null);
        tap(shopPage.findViewById(R.id.org_bottombar), shopPage.getString(R.string.btn_service_product_customer_service));
        assertEquals(club.OwnerUser, start(ChatActivity3.class, shopPage).getIntent().getStringExtra("voip"));
        tap(shopPage.findViewById(R.id.org_bottombar), shopPage.getString(R.string.btn_call));
        assertTrue(dialogSays(shopPage.getString(R.string.tips_phone_call, "555-0199")));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals("tel:555-0199", nextStarted(shopPage).getDataString());
    }

    @Test
    public void createAnOrganizationWithTypeAndLogoAndLandOnItsPage() throws Exception {
        MainActivity main = logInAs("13800000001", "Ann");
        AppDriver.topBarMenu(main, main.getString(R.string.title_activity_org_create));
        CreateOrgActivity create = start(CreateOrgActivity.class, main);
        ((EditText) create.findViewById(R.id.ilv_org_name).findViewById(R.id.select_item_text)).setText("Chess Club");
        ((EditText) create.findViewById(R.id.tv_org_description)).setText("We play chess");

        create.findViewById(R.id.slv_org_type).performClick();
        OrgTypeSelectActivity types = start(OrgTypeSelectActivity.class, create);
        ListView typeList = types.findViewById(R.id.select_item_list);
        waitUntil(() -> find(typeList, "Association") != null);
        tap(typeList, "Association");
        ((ViewGroup) types.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        giveResult(types, create);
        assertNotNull(find(create.findViewById(R.id.slv_org_type), "Association"));

        // The logo: a picture from the gallery, cropped.
        create.findViewById(R.id.ilv_org_icon).performClick();
        Intent gallery = nextStarted(create);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(create).getPath());
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", picked));
        CropImageEx crop = start(CropImageEx.class, create);
        shadowOf(Looper.getMainLooper()).idle();
        crop.onTopbarBtnClick(1);
        giveResult(crop, create);

        ((ViewGroup) create.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        OrgMainDetailActivity page = start(OrgMainDetailActivity.class, create);
        waitUntil(() -> find(page.findViewById(R.id.org_menus), page.getString(R.string.menu_org_admin)) != null);
        assertEquals("Chess Club", ((TextView) page.findViewById(R.id.org_name)).getText().toString());
        Organization club = server.get().getStore().organizationsOf(account("13800000001").KeyId).get(0);
        assertEquals("Chess Club", club.Name);
        assertEquals(2, club.Type);
        assertEquals("We play chess", club.Description);
        assertNotNull(server.get().getStore().file(club.Head.substring(Store.BASE.length())));
        assertTrue(club.Head150.contains("/150_"));
        assertTrue(club.hasRight(club.OwnerUser, "applymanager"));
    }

    @Test
    public void listMyOrganizations() {
        Organization chess = create("13800000001", "Ann", "Chess Club");
        create("13800000001", "Ann", "Go Club");
        Organization rowing = create("13800000002", "Bob", "Rowing Club");
        join(chess, "13800000002", "", "");
        MainActivity main = AppDriver.logIn("13800000002", "secret");
        // Android starts the data service that the main screen asks for: it brings Bob's organizations.
        ServiceController<DataService> data = Robolectric.buildService(DataService.class, shadowOf(main).getNextStartedService()).create();

        main.findViewById(R.id.tab_item_mail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.getWindow().getDecorView(), main.getString(R.string.contact_menu_organization));
        MyOrganizationListActivity mine = start(MyOrganizationListActivity.class, main);
        ListView list = mine.findViewById(R.id.org_list);
        waitUntil(() -> find(list, "Chess Club") != null && find(list, "Rowing Club") != null);
        assertNull(find(list, "Go Club"));
        tap(list, "Rowing Club");
        assertEquals(rowing.KeyId, ((ImOrganization) start(OrgMainDetailActivity.class, mine).getIntent().getSerializableExtra("item")).getKeyId());
        data.destroy();
    }

    @Test
    public void sendFeedbackToAnOrganization() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        MainActivity main = logInAs("13800000002", "Bob");
        join(club, "13800000002", "", "");
        OrgMainDetailActivity page = page(main, "Chess Club");

        tap(page.findViewById(R.id.org_bottombar), page.getString(R.string.btn_org_feedback));
        FeedBackActivity feedback = start(FeedBackActivity.class, page);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("More evening games, please");
        feedback.findViewById(R.id.feedback_post).performClick();
        waitUntil(() -> dialogSays(feedback.getString(R.string.tips_post_succeed)));
        JsonObject sent = server.get().getStore().feedback.get(0);
        assertEquals(club.KeyId, sent.get("TargetId").getAsString());
        assertEquals("0", sent.get("Type").getAsString());
        assertEquals(account("13800000002").KeyId, sent.get("UserId").getAsString());
        assertEquals("More evening games, please", sent.get("Contents").getAsString());
    }

    @Test
    public void handleJoinRequestsFromTheMessageList() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        // Bob applies while Ann is away, Carol when she is in (notices one at a time: Robolectric
        // keeps one pending ordered broadcast per receiver).
        apply(club, "13800000002", "Bob");
        MainActivity main = AppDriver.logIn("13800000001", "secret");
        main.findViewById(R.id.tab_item_message).performClick();
        waitUntil(() -> find(main.findViewById(R.id.message_list), main.getString(R.string.tips_org_apply_join, "Bob")) != null);
        apply(club, "13800000003", "Carol");

        OrgRecordListActivity records = orgNotices(main, main.getString(R.string.tips_org_apply_join, "Carol"));
        ListView list = records.findViewById(R.id.list);
        String bobApplied = records.getString(R.string.tips_org_apply_join, "Bob");
        waitUntil(() -> find(list, bobApplied) != null && find(list, "Chess Club") != null);
        tap(list, bobApplied);
        ApplyDetailActivity bob = start(ApplyDetailActivity.class, records);
        waitUntil(() -> find(bob.findViewById(R.id.org_apply_mobile), "13800000002") != null);
        assertEquals("Hello from Bob", ((TextView) bob.findViewById(R.id.org_apply_msg)).getText().toString());
        bob.findViewById(R.id.btn_agree).performClick();
        waitUntil(bob::isFinishing);
        giveResult(bob, records);
        assertNotNull(find(list, records.getString(R.string.tips_org_apply_agree)));

        tap(list, records.getString(R.string.tips_org_apply_join, "Carol"));
        ApplyDetailActivity carol = start(ApplyDetailActivity.class, records);
        waitUntil(() -> find(carol.findViewById(R.id.org_apply_mobile), "13800000003") != null);
        carol.findViewById(R.id.btn_reject).performClick();
        waitUntil(carol::isFinishing);
        giveResult(carol, records);
        assertNotNull(find(list, records.getString(R.string.org_record_status_reject)));

        assertNotNull(club.member(account("13800000002").KeyId));
        assertNull(club.member(account("13800000003").KeyId));
        assertEquals("2", club.applications.get(1).Status);
    }

    @Test
    public void acceptAnInvitationAndARelationCheckFromTheMessageList() {
        Organization chess = create("13800000001", "Ann", "Chess Club");
        Organization rowing = create("13800000001", "Ann", "Rowing Club");
        AppDriver.register(server.get(), "13800000002", "Bob", "secret");
        account("13800000002").Email = "bob@mail.example";
        assertTrue(ImOrganizationWebService.getInstance().invitationToOrg(chess.KeyId, chess.OwnerUser, account("13800000002").KeyId).isSuccess());
        MainActivity main = AppDriver.logIn("13800000002", "secret");
        main.findViewById(R.id.tab_item_message).performClick();
        waitUntil(() -> find(main.findViewById(R.id.message_list), main.getString(R.string.tips_organization_record_authentication, "Chess Club")) != null);
        // The rowing club's web console lists Bob's e-mail in its directory.
        Organization.Member robert = rowing.addContact(server.get().getStore(), "Robert", "bob@mail.example", "", "Stroke");

        String request = main.getString(R.string.tips_organization_record_authentication, "Rowing Club");
        OrgRecordListActivity records = orgNotices(main, request);
        ListView list = records.findViewById(R.id.list);
        String invitation = records.getString(R.string.tips_organization_record_authentication, "Chess Club");
        waitUntil(() -> find(list, invitation) != null);
        tap(list, invitation);
        OrganizationHandleActivity invited = start(OrganizationHandleActivity.class, records);
        invited.findViewById(R.id.btn_agree).performClick();
        waitUntil(invited::isFinishing);
        assertNotNull(chess.member(account("13800000002").KeyId));

        // Bob's e-mail is not his login: he confirms it with the code sent there.
        tap(list, request);
        OrganizationHandleActivity check = start(OrganizationHandleActivity.class, records);
        check.findViewById(R.id.btn_agree).performClick();
        OrgRecordVerificationSendActivity send = start(OrgRecordVerificationSendActivity.class, check);
        assertEquals("bob@mail.example", ((TextView) send.findViewById(R.id.user_info_account)).getText().toString());
        send.findViewById(R.id.btn_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        OrgRecordVerificationActivity verify = start(OrgRecordVerificationActivity.class, send);
        String code = server.get().lastCode("bob@mail.example");
        ((EditText) verify.findViewById(R.id.register_code)).setText("000000".equals(code) ? "111111" : "000000");
        verify.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> dialogSays("Wrong verification code."));
        assertEquals("", robert.UserId);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ((EditText) verify.findViewById(R.id.register_code)).setText(code);
        verify.findViewById(R.id.btn_ok).performClick();
        assertEquals(OrgRecordListActivity.class.getName(), nextStarted(verify).getComponent().getClassName());
        assertEquals(account("13800000002").KeyId, robert.UserId);
        assertEquals("Bob", rowing.member(account("13800000002").KeyId).Name);
    }

    @Test
    public void contactsAreForMembersAndAnApplicationIsSentOnce() {
        create("13800000001", "Ann", "Chess Club");
        MainActivity main = logInAs("13800000002", "Bob");
        cardWithMobile("13800000002");
        OrgMainDetailActivity page = page(main, "Chess Club");
        tap(page.findViewById(R.id.org_menus), page.getString(R.string.title_activity_org_department_list));
        assertTrue(dialogSays(page.getString(R.string.tips_org_not_my_org)));
        assertNull(shadowOf(page).getNextStartedActivity());

        for (String answer : new String[]{page.getString(R.string.tips_org_apple_succeed),
                "You have applied already; the organization has not answered yet."}) {
            tap(page.findViewById(R.id.org_bottombar), page.getString(R.string.org_join));
            OrganizationApplyActivity apply = start(OrganizationApplyActivity.class, page);
            waitUntil(() -> find(apply.findViewById(R.id.org_apply_mobile), "13800000002") != null);
            apply.findViewById(R.id.btn_org_apply).performClick();
            waitUntil(() -> dialogSays(answer));
        }
    }

    @Test
    public void anApplicationHandledElsewhereIsMarkedHandled() {
        Organization club = create("13800000001", "Ann", "Chess Club");
        apply(club, "13800000002", "Bob");
        MainActivity main = AppDriver.logIn("13800000001", "secret");
        OrgRecordListActivity records = orgNotices(main, main.getString(R.string.tips_org_apply_join, "Bob"));
        ListView list = records.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 1);
        // Another admin (or the web console) agrees first.
        assertTrue(OrgControlService.getInstance().agreeApply(club.KeyId, club.OwnerUser, club.applications.get(0).KeyId, "", "").isSuccess());

        list.getChildAt(0).findViewById(R.id.list_item_btn_agree).performClick();
        waitUntil(() -> find(list, records.getString(R.string.org_record_status_handled)) != null);
        assertEquals(2, club.MemberCnt);
    }

    /** Registers the account (once) and creates an organization it owns through the app's web service. */
    private Organization create(String mobile, String name, String orgName) {
        Store store = server.get().getStore();
        if (store.findLogin(mobile) == null) {
            AppDriver.register(server.get(), mobile, name, "secret");
        }
        ImOrganization item = new ImOrganization();
        item.setName(orgName);
        item.setType(1);
        item.setDescription("About " + orgName);
        ImOrganization created = OrgControlService.getInstance().createOrg(store.findLogin(mobile).KeyId, item).getItem();
        return store.organization(created.getKeyId());
    }

    /** Opens the organization's home page from the search of Discover, and waits for its menu. */
    private OrgMainDetailActivity page(MainActivity main, String name) {
        main.findViewById(R.id.discover_btn_org).performClick();
        OrganizationSearchResultActivity search = start(OrganizationSearchResultActivity.class, main);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).getRefreshableView();
        waitUntil(() -> find(list, name) != null);
        tap(list, name);
        OrgMainDetailActivity page = start(OrgMainDetailActivity.class, search);
        waitUntil(() -> find(page.findViewById(R.id.org_menus), page.getString(R.string.org_menu_content)) != null);
        return page;
    }

    /** The account applies and the owner agrees (with the job and department), through the app's web services. */
    private void join(Organization org, String mobile, String job, String departmentId) {
        Account a = account(mobile);
        assertTrue(ImOrganizationWebService.getInstance().applyOrganizationToService(a.Name, "", "", mobile, "", "", org.KeyId, a.KeyId).isSuccess());
        String application = org.applications.get(org.applications.size() - 1).KeyId;
        assertTrue(OrgControlService.getInstance().agreeApply(org.KeyId, org.OwnerUser, application, job, departmentId).isSuccess());
    }

    /** The logged-in account's business card with its mobile, as the app keeps it after loading it. */
    private void cardWithMobile(String mobile) {
        VCard card = new VCard();
        card.setKeyId(account(mobile).KeyId);
        card.setAccount(account(mobile).KeyId);
        CardInfo info = new CardInfo();
        info.setUserId(account(mobile).KeyId);
        info.setName(account(mobile).Name);
        info.setMobile(mobile);
        card.setCardInfo(info);
        VCardManager.getInstance().saveVCard(card, true);
    }

    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private Account account(String mobile) {
        return server.get().getStore().findLogin(mobile);
    }

    /** The account registers and applies, through the app's web services. */
    private void apply(Organization org, String mobile, String name) {
        AppDriver.register(server.get(), mobile, name, "secret");
        assertTrue(ImOrganizationWebService.getInstance().applyOrganizationToService(name, "", "", mobile,
                "Hello from " + name, "", org.KeyId, account(mobile).KeyId).isSuccess());
    }

    /** Opens the organization notices from the message list, by the session that shows that text. */
    private static OrgRecordListActivity orgNotices(MainActivity main, String sessionText) {
        main.findViewById(R.id.tab_item_message).performClick();
        waitUntil(() -> find(main.findViewById(R.id.message_list), sessionText) != null);
        tap(main.findViewById(R.id.message_list), sessionText);
        return start(OrgRecordListActivity.class, main);
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void giveResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Starts the screen that the activity asked for. */
    private static <T extends Activity> T start(Class<T> screen, Activity from) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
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

    private MainActivity logInAs(String mobile, String name) {
        AppDriver.register(server.get(), mobile, name, "secret");
        return AppDriver.logIn(mobile, "secret");
    }
}
