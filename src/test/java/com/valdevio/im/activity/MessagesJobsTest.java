package com.valdevio.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdevio.im.AppDriver;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.ShadowOrderedBroadcastReceiver;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.appInformation.InformationListActivity;
import com.valdevio.im.activity.attention.AppMsgListActivity;
import com.valdevio.im.activity.chat.ChatActivity3;
import com.valdevio.im.activity.common.FeedBackActivity;
import com.valdevio.im.activity.common.MessageRecordListActivity;
import com.valdevio.im.activity.common.UserSelectActivity;
import com.valdevio.im.activity.common.WebActivity;
import com.valdevio.im.activity.organization.OrgDepartmentListActivity;
import com.valdevio.im.activity.organization.OrgMainDetailActivity;
import com.valdevio.im.activity.organization.OrgServiceListActivity;
import com.valdevio.im.activity.organization.OrganizationApplyActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityDetailActivity;
import com.valdevio.im.activity.organization.orgActivity.OrgActivityListActivity;
import com.valdevio.im.activity.organization.orgMeeting.MeetingDetailActivity;
import com.valdevio.im.activity.personal.PersonSettingActivity;
import com.valdevio.im.activity.personal.PersonSettingPrivacyActivity;
import com.valdevio.im.activity.personal.PersonSettingPrivacyNotToSeeActivity;
import com.valdevio.im.activity.personal.PersonSettingRemindActivity;
import com.valdevio.im.activity.personal.PublicSettingActivity;
import com.valdevio.im.activity.serviceProduct.ServiceProductDetailActivity;
import com.valdevio.im.activity.vcard.PersonnalShowActivity;
import com.valdevio.im.dataFramework.manager.ADManager;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.manager.HotNewsManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.IndustryManager;
import com.valdevio.im.dataFramework.manager.OrgActivityManager;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.Meeting;
import com.valdevio.im.dataFramework.model.OrgActivity;
import com.valdevio.im.dataFramework.model.SettingItem;
import com.valdevio.im.dataFramework.model.queryResult.AppMsgResult;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.AppMsgService;
import com.valdevio.im.dataFramework.webService.AppService;
import com.valdevio.im.dataFramework.webService.AttentionService;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;
import com.valdevio.im.dataFramework.webService.ImGroupService;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.util.BroadcastHelper;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Group;
import standin.Information;
import standin.Organization;
import standin.Store;

/**
 * The jobs of the message list, the notifications, Discover, the news and the settings (About is
 * CommonJobsTest's), logged in as Ann through the login screen. The
 * others take part as their IM SDK would (through the stand-in server's relay), as an
 * organization's admin would (through the app's web services) or as the backend's web console
 * would (through the server's Store).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowOrderedBroadcastReceiver.class)
public class MessagesJobsTest {
    private static final String ANN = "13900000101";
    private static final String BOB = "13900000102";
    private static final String PASSWORD = "secret";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private String ann;
    private String bob;

    @Before
    public void twoAccounts() {
        ann = account(ANN, "Ann");
        bob = account(BOB, "Bob");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Me, Settings, Message remind: without sound, a message that comes while the app is in front only vibrates. */
    @Test
    public void ps1MessageRemindersWithoutSound() throws Exception {
        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        PersonSettingRemindActivity remind = AppDriver.tapAndStart(settings(main), R.id.llmessageremind);
        CheckBox sound = (CheckBox) remind.findViewById(R.id.person_setting_remind_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        AppDriver.waitUntil(() -> setting(ann).PlayVoice == 0);
        assertEquals(1, setting(ann).PlayShock);
        remind.finish();

        int[] players = new int[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        bobSends("are you there?");
        AppDriver.waitUntil(() -> shadowOf(vibrator).isVibrating());
        assertEquals(0, players[0]);
    }

    /** Me, Settings, Privacy: my mobile number hidden from strangers; a stranger's view of my card leaves it out. */
    @Test
    public void ps2WhatMyCardShowsToWhom() {
        PublicSettingActivity privacy = AppDriver.tapAndStart(settings(AppDriver.logIn(ANN, PASSWORD)), R.id.llprivacy);
        View mobile = row(privacy.findViewById(R.id.publicsetting_list), privacy.getString(R.string.privacysetting_mobile));
        mobile.findViewById(R.id.list_item_check1).performClick();
        AppDriver.tapTopbarButton(privacy, 0);
        AppDriver.waitUntil(privacy::isFinishing);
        assertEquals(privacy.getString(R.string.tips_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1,1,0", setting(ann).ShowMobile);
        assertEquals("1,1,1", setting(ann).ShowPersionInfo);

        AppDriver.logIn(BOB, PASSWORD);
        Intent card = new Intent(RuntimeEnvironment.getApplication(), PersonnalShowActivity.class).putExtra("voip", ann);
        PersonnalShowActivity shown = AppDriver.start(card);
        View screen = shown.getWindow().getDecorView();
        AppDriver.waitUntil(() -> ((TextView) shown.findViewById(R.id.card_name)).getText().toString().startsWith("Ann"));
        assertFalse(AppDriver.shows(screen, ANN));
    }

    /** The privacy screen, started by its explicit intent: who finds me by my number, and a block list. */
    @Test
    public void ps3ThePrivacyScreenAndItsBlockLists() {
        AppDriver.logIn(ANN, PASSWORD);
        friends(bob);
        PersonSettingPrivacyActivity privacy = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PersonSettingPrivacyActivity.class));
        CheckBox phonebook = (CheckBox) privacy.findViewById(R.id.person_setting_safe_phonebook);
        assertTrue(phonebook.isChecked());
        phonebook.performClick();
        AppDriver.waitUntil(() -> setting(ann).FindNotes == 0);

        PersonSettingPrivacyNotToSeeActivity notToSee = AppDriver.tapAndStart(privacy, R.id.llnottosee);
        GridView members = (GridView) notToSee.findViewById(R.id.group_members);
        AppDriver.pick(members, 0);
        Intent picking = AppDriver.nextStarted(notToSee);
        UserSelectActivity picker = AppDriver.start(picking);
        ListView contacts = (ListView) picker.findViewById(R.id.contact_list);
        AppDriver.waitUntil(() -> contacts.getAdapter() != null && AppDriver.shows(contacts, "Bob"));
        AppDriver.tap(contacts, "Bob");
        picker.findViewById(R.id.btn_ok).performClick();
        AppDriver.back(notToSee, picker);
        AppDriver.waitUntil(() -> AppDriver.shows(members, "Bob"));
    }

    /** Me, Settings, Clear cache: after asking, the app's temporary pictures and its picture cache are gone. */
    @Test
    public void ps4ClearTheCache() throws Exception {
        PersonSettingActivity settings = settings(AppDriver.logIn(ANN, PASSWORD));
        File[] cached = {cacheFile("/hyd_im/temp", "photo.jpg"), cacheFile("/hyd_im/pic_temp", "123456")};
        settings.findViewById(R.id.llclear).performClick();
        assertEquals(settings.getString(R.string.tips_clear), AppDriver.dialogText());
        AppDriver.tapDialogOk();
        AppDriver.waitUntil(() -> settings.getString(R.string.tips_clearcompelete).equals(ShadowToast.getTextOfLatestToast()));
        for (File file : cached) {
            assertFalse(file.exists());
        }
    }

    /** Me, Feedback: what I write reaches the app's makers. */
    @Test
    public void ps6FeedbackToTheApp() {
        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        FeedBackActivity feedback = me(main, R.string.btn_org_feedback);
        AppDriver.type(feedback, R.id.feedback_content, "Please add a dark theme");
        feedback.findViewById(R.id.feedback_post).performClick();
        assertEquals(feedback.getString(R.string.tips_post_succeed), AppDriver.dialogText());
        AppDriver.tapDialogOk();
        assertTrue(feedback.isFinishing());
        JsonObject sent = server.get().getStore().feedback.get(0);
        assertEquals(ann, sent.get("UserId").getAsString());
        assertEquals("1", sent.get("Type").getAsString());
        assertEquals("Please add a dark theme", sent.get("Contents").getAsString());
    }

    /**
     * The Messages tab: a group's session opens its chat, the notices' session its list; a
     * pinned session goes to the top and the server keeps the pin; a deleted one goes.
     */
    @Test
    public void nt1OpenPinAndDeleteSessions() throws Exception {
        String readers = new ImGroupService().createGroup("Readers", "", 0, bob).getItem().getKeyId();
        Store store = server.get().getStore();
        synchronized (store) {
            Group.Member member = new Group.Member();
            member.KeyId = Store.newId();
            member.GroupId = readers;
            member.UserId = ann;
            member.Role = "Member";
            store.groups.get(readers).getMembers().add(member);
        }
        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        send(bob, readers, "see you at the library");
        bobSends("are you there?");
        meetingNotice("Board meeting");
        openSession(main, "Readers");
        Intent chat = AppDriver.nextStarted(main);
        assertEquals(ChatActivity3.class.getName(), chat.getComponent().getClassName());
        assertEquals(readers, chat.getStringExtra("voip"));
        openSession(main, main.getString(R.string.title_activity_msg_record_list));
        assertEquals(MessageRecordListActivity.class.getName(), AppDriver.nextStarted(main).getComponent().getClassName());

        ListView sessions = (ListView) main.findViewById(R.id.message_list);
        AppDriver.longPick(sessions, "Readers");
        AppDriver.tapShown(main.getString(R.string.title_chat_setting_chatattop));
        AppDriver.waitUntil(() -> chatSetting(readers).contains("onTop^1"));
        AppDriver.waitUntil(() -> AppDriver.shows(sessions.getChildAt(0), "Readers"));
        assertTrue(((ImSession) sessions.getAdapter().getItem(0)).isTop());

        AppDriver.longPick(sessions, "Bob");
        AppDriver.tapShown(main.getString(R.string.menu_delete_message));
        AppDriver.waitUntil(() -> !AppDriver.shows(sessions, "Bob"));
        assertEquals(2, sessions.getAdapter().getCount());
    }

    /** Of two pinned sessions, the one just written to is on top. */
    @Test
    public void nt1PinnedSessionsNewestFirst() throws Exception {
        String cid = account("13900000103", "Cid");
        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        bobSends("are you there?");
        send(cid, ann, "hello");
        main.findViewById(R.id.tab_item_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView sessions = (ListView) main.findViewById(R.id.message_list);
        AppDriver.waitUntil(() -> AppDriver.shows(sessions, "Bob") && AppDriver.shows(sessions, "Cid"));
        for (String[] other : new String[][]{{"Bob", bob}, {"Cid", cid}}) {
            AppDriver.longPick(sessions, other[0]);
            AppDriver.tapShown(main.getString(R.string.title_chat_setting_chatattop));
            AppDriver.waitUntil(() -> chatSetting(other[1]).contains("onTop^1"));
        }
        // Ann writes to the older one, then to the other, now the older
        for (String name : new String[]{"Bob", "Cid"}) {
            openSession(main, name);
            ChatActivity3 chat = AppDriver.start(AppDriver.nextStarted(main));
            AppDriver.waitForWork(chat);
            ((TextView) chat.findViewById(R.id.et_chat)).setText("hi " + name);
            chat.findViewById(R.id.btn_send).performClick();
            chat.finish();
            AppDriver.waitUntil(() -> AppDriver.shows(sessions.getChildAt(0), name));
        }
    }

    /** A message that comes while the app is away shows in the status bar; opening the notice opens its chat. */
    @Test
    public void nt2ANotificationOpensItsChat() throws Exception {
        ActivityController<MainActivity> main = AppDriver.logInController(ANN, PASSWORD);
        AppDriver.startDataService(main.get());
        // the welcome that covers the main screen the first time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.pause();
        bobSends("are you there?");
        Notification notice = notification(main.get());
        assertEquals("Bob", notice.extras.getString(Notification.EXTRA_TITLE));
        Intent tapped = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        main.newIntent(tapped).resume();
        Intent chat = AppDriver.nextStarted(main.get());
        assertEquals(ChatActivity3.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("voip"));
    }

    /**
     * An organization's messages, from its session on the Messages tab: those for every
     * reader and those for its members, an article's page, and the bottom menus of a member; those
     * of a follower, from the organization's page, offer to join.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nt3AnOrganizationsAppMessagesWithTheirMenus() throws Exception {
        Organization club = organization("Chess Club of the Northern Riverside Districts", ann);
        String opening = publish(club, "Opening night", 0);
        publish(club, "Members' evening", 1);
        Organization goClub = organization("Go Club");
        publish(goClub, "Go for beginners", 0);
        publish(goClub, "Go members' league", 1);
        assertTrue(new AttentionService().addAttention(ann, goClub.KeyId, "Orgian").isSuccess());
        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        AppDriver.startDataService(main);
        AppMsgListActivity messages = AppDriver.open(openSession(main, club.Name), AppMsgListActivity.class);
        View shown = messages.getWindow().getDecorView();
        AppDriver.waitUntil(() -> AppDriver.shows(shown, "Members' evening"));
        assertTrue(AppDriver.shows(shown, "Opening night"));
        TextView title = (TextView) messages.findViewById(R.id.topbar_title);
        assertEquals(club.Name, title.getText().toString());
        // a long name ends with "…" before the top bar's right-hand button
        assertTrue(title.getLayout().getEllipsisCount(0) > 0);
        assertTrue(title.getRight() <= messages.findViewById(R.id.topbar_right_group).getLeft());
        AppDriver.waitUntil(() -> sessionCount(main, club.KeyId) == 0);

        AppDriver.tap(messages.findViewById(R.id.listview), "Opening night");
        WebActivity web = AppDriver.open(messages, WebActivity.class);
        String page = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(Config.getNewsPath(opening), page);
        assertTrue(get(page).contains("<title>Opening night</title>"));

        Object[][] menus = {{R.id.btn_introduce, R.string.btn_brief_introduction, OrgMainDetailActivity.class, "id"},
                {R.id.btn_dynamics, R.string.bottombar_item_titile_news, InformationListActivity.class, "orgId"},
                {R.id.btn_dynamics, R.string.btn_activity, OrgActivityListActivity.class, "orgId"},
                {R.id.btn_member, R.string.btn_org_service, OrgServiceListActivity.class, "orgId"},
                {R.id.btn_member, R.string.btn_organization_member, OrgDepartmentListActivity.class, "orgId"},
                {R.id.btn_member, R.string.btn_org_feedback, FeedBackActivity.class, "targetId"}};
        for (Object[] menu : menus) {
            Intent opened = menu(messages, (Integer) menu[0], (Integer) menu[1]);
            assertEquals(((Class<?>) menu[2]).getName(), opened.getComponent().getClassName());
            assertEquals(club.KeyId, opened.getStringExtra((String) menu[3]));
        }

        LinkUtils.openOrg(main, goClub.KeyId);
        OrgMainDetailActivity goPage = AppDriver.open(main, OrgMainDetailActivity.class);
        AppDriver.waitUntil(() -> AppDriver.shows(goPage.findViewById(R.id.org_menus), goPage.getString(R.string.btn_news)));
        AppDriver.tap(goPage.findViewById(R.id.org_menus), goPage.getString(R.string.btn_news));
        AppMsgListActivity followed = AppDriver.open(goPage, AppMsgListActivity.class);
        AppDriver.waitUntil(() -> AppDriver.shows(followed.getWindow().getDecorView(), "Go for beginners"));
        assertFalse(AppDriver.shows(followed.getWindow().getDecorView(), "Go members' league"));
        Intent join = menu(followed, R.id.btn_member, R.string.org_join);
        assertEquals(OrganizationApplyActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(goClub.KeyId, join.getStringExtra("orgid"));
    }

    /**
     * An organization's notices of an activity and of a meeting, through the Notices session:
     * each with its place, and each opening its page.
     */
    @Test
    public void nt4ActivityAndMeetingNotices() throws Exception {
        Organization club = organization("Chess Club", ann);
        String member;
        synchronized (server.get().getStore()) {
            member = club.member(ann).KeyId;
        }
        String activity = activity(club, "Spring tournament");
        assertTrue(OrgControlService.getInstance().sendActivityMsg(bob, club.KeyId, activity, member).isSuccess());
        Meeting board = new Meeting();
        board.setOrgId(club.KeyId);
        board.setCreater(bob);
        board.setTitle("Board meeting");
        board.setAddress("Club room");
        board.setMeetingTime("2030-03-01 19:00");
        String meeting = OrgControlService.getInstance().createMeeting(board).getItem().getKeyId();
        assertTrue(OrgControlService.getInstance().sendMeetingMsg(bob, club.KeyId, meeting, member).isSuccess());

        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        MessageRecordListActivity notices = AppDriver.open(openSession(main, main.getString(R.string.title_activity_msg_record_list)),
                MessageRecordListActivity.class);
        View list = notices.findViewById(R.id.list);
        AppDriver.waitUntil(() -> AppDriver.shows(list, "Town hall") && AppDriver.shows(list, "Club room"));
        row(list, "Spring tournament").findViewById(R.id.activity_card_go).performClick();
        OrgActivityDetailActivity detail = AppDriver.open(notices, OrgActivityDetailActivity.class);
        AppDriver.waitUntil(() -> AppDriver.shows(detail.findViewById(R.id.orgactivity_title), "Spring tournament"));
        row(list, "Board meeting").findViewById(R.id.card_go).performClick();
        MeetingDetailActivity meetingPage = AppDriver.open(notices, MeetingDetailActivity.class);
        AppDriver.waitUntil(() -> AppDriver.shows(meetingPage.findViewById(R.id.tv_meeting_title), "Board meeting"));
    }

    /** The News tab: the latest issue with its articles; an article's page; More, the earlier issues. */
    @Test
    public void nt5ReadTheNews() throws Exception {
        news("", "Spring issue");
        Information issue = news("", "Summer issue");
        Information article = news(issue.KeyId, "Beach guide");
        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        main.findViewById(R.id.tab_item_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.information_list)).getRefreshableView();
        AppDriver.waitUntil(() -> AppDriver.shows(list, "Beach guide"));
        assertTrue(AppDriver.shows(list, "Summer issue"));
        assertFalse(AppDriver.shows(list, "Spring issue"));

        AppDriver.pick(list, "Beach guide");
        WebActivity web = AppDriver.open(main, WebActivity.class);
        String page = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(Config.getInformationPath(article.KeyId), page);
        assertTrue(get(page).contains("<title>Beach guide</title>"));

        AppDriver.pick(list, list.getAdapter().getCount() - 1);
        InformationListActivity issues = AppDriver.open(main, InformationListActivity.class);
        View shown = issues.getWindow().getDecorView();
        AppDriver.waitUntil(() -> AppDriver.shows(shown, "Spring issue"));
        assertTrue(AppDriver.shows(shown, "Summer issue"));
    }

    /**
     * The Discover tab, once the background sync has run: the server's ads and hot news (one
     * opens what it names), my organization with its unread messages, my activities, and the tip
     * that shows while the device has no network.
     */
    @Test
    public void nt6TheDiscoverTab() {
        Organization club = organization("Chess Club", ann);
        publish(club, "Opening night", 0);
        publish(club, "Members' evening", 1);
        activity(club, "Spring tournament");
        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        AppDriver.startDataService(main);
        View orgs = main.findViewById(R.id.org_list);
        AppDriver.waitUntil(() -> AppDriver.shows(orgs, "Chess Club") && AppDriver.shows(orgs, "2"));
        assertTrue(main.findViewById(R.id.tab_item_find_count).isShown());
        View hotNews = main.findViewById(R.id.hotspot_list);
        AppDriver.waitUntil(() -> AppDriver.shows(hotNews, "Start-up loan") && AppDriver.shows(hotNews, "Travel"));
        View ads = main.findViewById(R.id.advertisement);
        AppDriver.waitUntil(() -> ADManager.getInstance().getList(-1).size() == 1 && ads.findViewWithTag(0) != null);
        View activities = main.findViewById(R.id.org_activity_list);
        AppDriver.waitUntil(() -> AppDriver.shows(activities, "Spring tournament"));

        AppDriver.tap(hotNews, "Start-up loan");
        Intent service = AppDriver.nextStarted(main);
        assertEquals(ServiceProductDetailActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("sp-loan", service.getStringExtra("id"));
        AppDriver.tap(activities, "Spring tournament");
        assertEquals(OrgActivityDetailActivity.class.getName(), AppDriver.nextStarted(main).getComponent().getClassName());
        AppDriver.tap(orgs, "Chess Club");
        assertEquals(OrgMainDetailActivity.class.getName(), AppDriver.nextStarted(main).getComponent().getClassName());

        View tip = main.findViewById(R.id.network_tips);
        assertFalse(tip.isShown());
        network(false);
        assertTrue(tip.isShown());
        network(true);
        assertFalse(tip.isShown());
    }

    /**
     * The background sync that the main screen starts fills the app's local data from the
     * server (friends, groups, my organizations, follows, my activities, hot news, app messages as
     * sessions, the reference data and the ads) and tells the screens by broadcasts; a setting
     * changed on the device is sent up; the network back after a loss, it syncs again.
     */
    @Test
    public void nt7TheBackgroundSync() throws Exception {
        friends(bob);
        String readers = new ImGroupService().createGroup("Readers", "", 0, ann).getItem().getKeyId();
        Organization club = organization("Chess Club", ann);
        publish(club, "Opening night", 0);
        activity(club, "Spring tournament");
        Organization goClub = organization("Go Club");
        assertTrue(new AttentionService().addAttention(ann, goClub.KeyId, "Orgian").isSuccess());
        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        List<String> told = new ArrayList<>();
        BroadcastReceiver screen = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction().replace("com.valdevio.im.", ""));
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"INTENT_CONTACT_CHANGE", "INTENT_GROUP_CHANGE", "INTENT_MYORG_CHANGE", "INTENT_ATTENTION_CHANGE",
                "INTENT_MYORG_ACTIVITY_CHANGE", "INTENT_HOTNEWS_CHANGE", "INTENT_MYORG_MSG_COUNT_CHANGE", "INTENT_SESSION_CHANGE", "INTENT_AD_CHANGE"}) {
            filter.addAction("com.valdevio.im." + action);
        }
        BroadcastHelper.registerReceiver(main, screen, filter);
        AccountSetting setting = ((ImApplication) main.getApplication()).getCurrentAccount().getSetting();
        setting.setPlayShock(0);
        setting.setEditedStatue(AccountSetting.EDITSTATUS_NEW);

        AppDriver.startDataService(main);
        AppDriver.waitUntil(() -> told.contains("INTENT_AD_CHANGE") && told.contains("INTENT_SESSION_CHANGE"));
        assertTrue(told.toString(), told.containsAll(Arrays.asList("INTENT_GROUP_CHANGE", "INTENT_MYORG_CHANGE",
                "INTENT_ATTENTION_CHANGE", "INTENT_MYORG_ACTIVITY_CHANGE", "INTENT_HOTNEWS_CHANGE", "INTENT_MYORG_MSG_COUNT_CHANGE")));
        assertTrue(ImAccountManager.getInstance().checkFriend(bob));
        assertEquals(readers, ImGroupManager.getInstance().getMyList().get(0).getKeyId());
        assertEquals("Chess Club", ImOrganizationManager.getInstance().getMyOrganization().get(0).getName());
        assertEquals(goClub.KeyId, AttentionManager.getInstance().getMyList().get(0).getRelationId());
        assertEquals("Spring tournament", OrgActivityManager.getInstance().getMyList().get(0).getName());
        assertEquals(2, HotNewsManager.getInstance().getList().size());
        assertEquals("Opening night", ImSessionManager.getInstance().getSessionFromCache(club.KeyId).getContent());
        assertFalse(IndustryManager.getInstance().getList().isEmpty());
        assertEquals("Welcome", ADManager.getInstance().getList(-1).get(0).getTitle());
        AppDriver.waitUntil(() -> setting(ann).PlayShock == 0);

        // the next sync would be three minutes later; the network back, it comes at once
        network(false);
        publish(club, "Members' evening", 0);
        network(true);
        AppDriver.waitUntil(() -> "Members' evening".equals(ImSessionManager.getInstance().getSessionFromCache(club.KeyId).getContent()));
    }

    // ---- the rules the jobs rest on

    /** An organization's list shows its latest messages; a pull brings the older ones before them, in order, none twice. */
    @Test
    public void olderAppMessagesComeWithAPullInTheirOrder() throws Exception {
        Organization club = organization("Chess Club");
        for (int i = 1; i <= 7; i++) {
            publish(club, "Letter " + i, 0);
            Thread.sleep(2);
        }
        AppDriver.logIn(ANN, PASSWORD);
        AppMsgListActivity messages = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AppMsgListActivity.class)
                .putExtra("orgid", club.KeyId));
        PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.listview);
        AppDriver.waitUntil(() -> titles(list).size() == 5);
        assertEquals(Arrays.asList("Letter 3", "Letter 4", "Letter 5", "Letter 6", "Letter 7"), titles(list));

        // a swipe down scrolls the list to its top, the next pulls it
        swipeDown(list);
        swipeDown(list);
        AppDriver.waitUntil(() -> titles(list).size() == 7);
        assertEquals(Arrays.asList("Letter 1", "Letter 2", "Letter 3", "Letter 4", "Letter 5", "Letter 6", "Letter 7"), titles(list));
    }

    /** What my card hides from strangers, a friend still sees (the privacy screen's first column). */
    @Test
    public void aFriendSeesWhatStrangersDoNot() {
        synchronized (server.get().getStore()) {
            setting(ann).ShowMobile = "1,0,0";
            server.get().getStore().friendsOf(ann).put(bob, "FriendSearch");
            server.get().getStore().friendsOf(bob).put(ann, "FriendSearch");
        }
        AppDriver.logIn(BOB, PASSWORD);
        PersonnalShowActivity shown = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PersonnalShowActivity.class)
                .putExtra("voip", ann));
        AppDriver.waitUntil(() -> AppDriver.shows(shown.getWindow().getDecorView(), ANN));
    }

    /** Before the first issue of the news, the News tab shows no article, only its way to the earlier issues. */
    @Test
    public void noNewsYet() {
        MainActivity main = AppDriver.logIn(ANN, PASSWORD);
        main.findViewById(R.id.tab_item_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.information_list);
        AppDriver.waitUntil(() -> !list.isRefreshing());
        assertEquals(1, list.getRefreshableView().getAdapter().getCount() - list.getRefreshableView().getHeaderViewsCount());
    }

    // ---- steps

    private String account(String mobile, String name) {
        AppDriver.register(server.get(), mobile, name, PASSWORD);
        synchronized (server.get().getStore()) {
            return server.get().getStore().findLogin(mobile).KeyId;
        }
    }

    private standin.AccountSetting setting(String account) {
        synchronized (server.get().getStore()) {
            return server.get().getStore().account(account).getSetting();
        }
    }

    /** Ann and the other are friends, on the server and in the app (as the background sync leaves them). */
    private void friends(String other) {
        Store store = server.get().getStore();
        synchronized (store) {
            store.friendsOf(ann).put(other, "FriendSearch");
            store.friendsOf(other).put(ann, "FriendSearch");
        }
        ImAccountManager.getInstance().updateMyFriends(Arrays.asList(new ImAccountWebService().getUserFromService(other)));
    }

    /** A new organization of Bob's, of which those accounts are members too. */
    private Organization organization(String name, String... members) {
        Store store = server.get().getStore();
        synchronized (store) {
            Organization org = store.newOrganization(store.account(bob), name);
            for (String member : members) {
                org.addMember(store.account(member), "", "");
            }
            return org;
        }
    }

    /** The organization publishes a message (IssueRange 0 to everyone, 1 to its members), as its console does; returns its id. */
    private static String publish(Organization org, String title, int range) {
        AppMsg msg = new AppMsg();
        msg.setTitle(title);
        msg.setContents("All about " + title);
        msg.setOrganId(org.KeyId);
        msg.setIssueRange(range);
        AppMsgResult result = new AppMsgService().saveAppmsg(msg);
        assertTrue(result.isSuccess());
        return result.getItem().getKeyId();
    }

    /** The Messages tab, once the session with that title shows: taps it and gives the screen that opens it. */
    private static MainActivity openSession(MainActivity main, String title) {
        main.findViewById(R.id.tab_item_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView sessions = (ListView) main.findViewById(R.id.message_list);
        AppDriver.waitUntil(() -> AppDriver.shows(sessions, title));
        AppDriver.pick(sessions, title);
        return main;
    }

    /** The unread count of the Messages tab's session with that account id. */
    private static int sessionCount(MainActivity main, String accountId) {
        ListView sessions = (ListView) main.findViewById(R.id.message_list);
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
            ImSession session = (ImSession) sessions.getAdapter().getItem(i);
            if (session.getAccountId().equals(accountId)) {
                return session.getMessageCount();
            }
        }
        return -1;
    }

    /** An activity of the organization that its owner saves in the admin console, for a day in 2030; gives its id. */
    private String activity(Organization org, String name) {
        OrgActivity item = new OrgActivity();
        item.setKeyId("");
        item.setParentId(org.KeyId);
        item.setName(name);
        item.setAddress("Town hall");
        item.setStartDate("2030-04-01 10:00");
        item.setEndDate("2030-04-01 18:00");
        return OrgControlService.getInstance().saveActivity(bob, item, "").getItem().getKeyId();
    }

    /** The device loses its network, or has it back, and says so (the connectivity broadcast). */
    private static void network(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the app messages that the list shows, top to bottom. */
    private static List<String> titles(PullToRefreshListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppMsg) {
                titles.add(((AppMsg) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** A finger moved down the view and lifted. */
    private static void swipeDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 100 + 100 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a bottom-bar button and the item of the menu it opens; gives the screen that item starts. */
    private static Intent menu(Activity screen, int button, int item) {
        screen.findViewById(button).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        AppDriver.pick(list, screen.getString(item));
        return AppDriver.nextStarted(screen);
    }

    /** The Me tab's menu item with that text, and the screen it opens. */
    private static <T extends Activity> T me(MainActivity main, int text) {
        main.findViewById(R.id.tab_item_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.tap(main.getWindow().getDecorView(), main.getString(text));
        return AppDriver.start(AppDriver.nextStarted(main));
    }

    private static PersonSettingActivity settings(MainActivity main) {
        return me(main, R.string.title_setting);
    }

    /** The row (an item view of a list, or of the app's own list view) that shows that text. */
    private static View row(View list, String text) {
        for (View v = find(list, text); v != null; v = (View) v.getParent()) {
            if (v.getTag(R.id.adapter_view_position) != null || v.getParent() instanceof ListView) {
                return v;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A news issue (no parent) or article of the system's news, as the backend's console puts it. */
    private Information news(String parent, String title) {
        Information item = new Information();
        item.ParentID = parent;
        item.Title = title;
        synchronized (server.get().getStore()) {
            server.get().getStore().information.put(item.KeyId, item);
        }
        return item;
    }

    /** A file in a folder of the app's on the device's storage. */
    private static File cacheFile(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    /** A text from one account to another or to a group, as the sender's IM SDK sends it. */
    private static void send(String from, String to, String text) throws Exception {
        String form = "msgId=" + System.nanoTime() + "&from=" + from + "&to=" + to + "&type=TXT&msgTime="
                + System.currentTimeMillis() + "&text=" + URLEncoder.encode(text, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://imcloud.vendor.example/relay/send").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(get(c).contains("\"success\":true"));
    }

    /** Bob sends Ann a text. */
    private void bobSends(String text) throws Exception {
        send(bob, ann, text);
    }

    /**
     * A meeting's notice to Ann, as the server sends it to those it invites (SystemMessage,
     * Meeting^id^title^sender^sender's name); gives the meeting's id.
     */
    private String meetingNotice(String title) {
        String meeting = Store.newId();
        synchronized (server.get().getStore()) {
            server.get().getStore().notice(ann, bob, "SystemMessage", "Meeting", meeting, title, bob, "Bob");
        }
        return meeting;
    }

    /** Ann's setting of a chat, as the server keeps it. */
    private static String chatSetting(String target) {
        for (SettingItem item : AppService.getInstance().loadSettingFromService()) {
            if (target.equals(item.getTargerId())) {
                return item.getSetting();
            }
        }
        return "";
    }

    /** The status-bar notification of the app's messages (id 100001), once it shows. */
    private static Notification notification(Context context) {
        NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitUntil(() -> shadowOf(notices).getNotification(100001) != null);
        return shadowOf(notices).getNotification(100001);
    }

    /** The body of a GET of that address (from the stand-in server, through the proxy). */
    private static String get(String url) throws Exception {
        return get((HttpURLConnection) new URL(url).openConnection());
    }

    private static String get(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
