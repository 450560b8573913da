package com.valdevio.im.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.lantavel.bean.AppBean;
import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
import com.valdevio.im.ShadowOrderedBroadcastReceiver;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MailFragment;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.chat.ChatActivity3;
import com.valdevio.im.activity.chat.GroupChatSettingActivity;
import com.valdevio.im.activity.chat.NoTalkingSettingActivity;
import com.valdevio.im.activity.chat.TobMessageHistoryActivity;
import com.valdevio.im.activity.common.QRCodeActivity;
import com.valdevio.im.activity.common.QRScanActivity;
import com.valdevio.im.activity.common.SearchResultActivity;
import com.valdevio.im.activity.common.TextInputActivity;
import com.valdevio.im.activity.common.UserSelectActivity;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImGroupManager;
import com.valdevio.im.dataFramework.model.GroupMember;
import com.valdevio.im.dataFramework.model.GroupRecord;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImGroup;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.MenuItem;
import com.valdevio.im.dataFramework.webService.ImGroupService;
import com.valdevio.im.util.QRcodeManager;
import com.valdevio.im.widget.group.GroupMemberEditGridView;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import standin.Group;
import standin.Store;

/**
 * The group jobs and the group chat jobs, each driven
 * through the app's screens from the login, with the other accounts' steps made through the
 * app's own web services. The group search has no way in: no screen starts SearchActivity with
 * the group search type, so its results screen is opened by the intent that SearchActivity would
 * start. Of the group's events in an open chat, an owner change has none either: no mode of the
 * group service changes the owner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOrderedBroadcastReceiver.class)
public class GroupJobsTest {
    /**
     * Login mobiles of the four accounts; account() turns each into the server's account id.
     */
    private static final String ANN = "13800000001";
    private static final String BOB = "13800000002";
    private static final String CID = "13800000003";
    private static final String DAN = "13800000004";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * One service instance is used by every test to act for other accounts. In these calls the
     * acting account is the last argument, except in forbidspeak.
     */
    private final ImGroupService groups = new ImGroupService();
    /**
     * The screen show() last brought to the front; null until logIn sets it.
     */
    private Activity front;
    /**
     * Screens paused by show() and not yet resumed; being a set, a screen is paused at most once.
     */
    private final Set<Activity> paused = new HashSet<>();

    /** Main menu, Create group, name and notice, then the friends to invite; the group chat opens. */
    @Test
    public void createAGroupAndInviteAFriend() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        befriend(ann, bob);
        MainActivity main = logIn(ANN);

        // The top menu's Create group entry starts CreateGroupActivity from the main screen.
        AppDriver.pickTopMenu(main, main.getString(R.string.menu_main_carete_group));
        CreateGroupActivity create = start(CreateGroupActivity.class, AppDriver.nextStarted(main));
        AppDriver.type(create, R.id.group_info_name, "Hikers");
        AppDriver.type(create, R.id.group_info_declared, "Sundays at nine");
        // OK on the create screen opens the invitation screen for the group just made.
        create.findViewById(R.id.btn_ok).performClick();
        GroupInviteActivity invite = start(GroupInviteActivity.class, AppDriver.nextStarted(create));
        pickFriends(invite, "Bob");
        AppDriver.type(invite, R.id.group_invite_message, "Join us");
        invite.findViewById(R.id.btn_group_invite).performClick();
        // Sending the invitation shows the success dialog, which must be dismissed before
        // returning to the create screen.
        waitForDialog(invite, R.string.send_succeed);
        AppDriver.tapDialogOk();
        // Returns the invite screen's result to the create screen, which then starts the chat
        // checked below.
        back(invite, create);

        Group group = onlyGroup();
        assertEquals("Hikers", group.Name);
        assertEquals("Sundays at nine", group.Declared);
        // The creator of the group holds the Owner role on the server.
        assertEquals("Owner", group.member(id(ANN)).Role);
        Intent chat = AppDriver.nextStarted(create);
        assertEquals(ChatActivity3.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.KeyId, chat.getStringExtra("voip"));
        // Bob's relay queue holds the invitation as "groupinvite <group id> <message>".
        assertTrue(queued(bob).contains("groupinvite " + group.KeyId + " Join us"));
    }

    /** The group settings' invite row; the members are not offered. */
    @Test
    public void inviteFriendsIntoAnExistingGroup() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        String cid = account(CID, "Cid");
        Group group = group("Hikers", ann, bob);
        befriend(ann, bob);
        befriend(ann, cid);
        MainActivity main = logIn(ANN);

        GroupChatSettingActivity settings = openSettings(openChat(main, "Hikers"));
        // Two cells, for Ann and Bob, show that the settings have loaded the members before the
        // invite row is tapped.
        AppDriver.waitUntil(() -> gridMembers(settings).size() == 2);
        settings.findViewById(R.id.btn_group_invite).performClick();
        GroupInviteActivity invite = start(GroupInviteActivity.class, AppDriver.nextStarted(settings));
        // Only Cid is picked; Bob is already a member.
        pickFriends(invite, "Cid");
        invite.findViewById(R.id.btn_group_invite).performClick();
        waitForDialog(invite, R.string.send_succeed);

        // The trailing space is the empty invitation message, since none was typed.
        assertTrue(queued(cid).contains("groupinvite " + group.KeyId + " "));
        assertTrue(queued(bob).isEmpty());
    }

    /** Contacts, Groups: the account's groups by letter, whatever the case; the side bar's letters move to them. */
    @Test
    public void myGroupsAreSortedByLetter() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        // Others belongs to Bob alone, so Ann's list should hold three groups: apples, Mangoes and
        // Zebras.
        group("Zebras", ann);
        group("apples", ann);
        group("Mangoes", bob, ann);
        group("Others", bob);
        MainActivity main = logIn(ANN);

        MyGroupListActivity list = openMyGroups(main);
        ListView rows = (ListView) list.findViewById(R.id.group_list);
        // "apples" before "Mangoes" shows the order ignores letter case.
        AppDriver.waitUntil(() -> names(rows).equals(Arrays.asList("apples", "Mangoes", "Zebras")));
        View bar = list.findViewById(R.id.sidebar_bar);
        // Touches the bar's middle horizontally and at 25.5/27 of its height, the middle of the
        // 26th of 27 equal bands.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                bar.getWidth() / 2f, bar.getHeight() * 25.5f / 27, 0));
        // The touch must select row 2, "Zebras".
        assertEquals(2, rows.getSelectedItemPosition());
    }

    /**
     * Main menu, Scan, the group's code, then Apply with a message; the owner gets the
     * application. The group search's results for a name, then the group, then Apply.
     */
    @Test
    public void applyToJoinAGroupByItsQrCodeOrFromTheGroupSearch() throws Exception {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        Group group = group("Hikers", ann);
        Group readers = group("Readers", ann);
        MainActivity main = logIn(BOB);

        // Scanning the group's code opens the screen for applying to that group.
        GroupHandleActivity handle = scanGroupCode(main, group);
        AppDriver.type(handle, R.id.group_message_input, "Let me in");
        handle.findViewById(R.id.btn_group_apply).performClick();
        waitForDialog(handle, R.string.send_succeed);

        // Ann, the owner, has the application with Bob's message queued.
        assertTrue(queued(ann).contains("applygroup " + group.KeyId + " Let me in"));
        synchronized (server.get().getStore()) {
            // An application alone does not make Bob a member.
            assertNull(group.member(bob));
        }

        // Dismisses the success dialog so the next dialog check starts clear.
        AppDriver.tapDialogOk();
        // LOADDEFAULT makes the results screen search at once for the given value, "Readers".
        GroupSearchResultActivity search = start(GroupSearchResultActivity.class, new Intent(main, GroupSearchResultActivity.class)
                .putExtra(SearchResultActivity.PARAME_KEY_LOADDEFAULT, true).putExtra(SearchResultActivity.PARAME_KEY_SEARCHVALUE, "Readers"));
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).getRefreshableView();
        // The result list may hold rows of other types, so the match checks for an ImGroup first.
        waitForRow(results, item -> item instanceof ImGroup && readers.Name.equals(((ImGroup) item).getName()));
        AppDriver.pick(results, "Readers");
        GroupHandleActivity found = applyScreen(search, readers);
        found.findViewById(R.id.btn_group_apply).performClick();
        waitForDialog(found, R.string.send_succeed);
        // No message was typed for this application, hence the trailing space.
        assertTrue(queued(ann).contains("applygroup " + readers.KeyId + " "));
    }

    /** An application refused: the server's message shows. */
    @Test
    public void anApplicationFromAMemberIsRefusedWithTheServersMessage() throws Exception {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        // Bob is already in the group, which is why his application is refused.
        Group group = group("Hikers", ann, bob);
        MainActivity main = logIn(BOB);

        GroupHandleActivity handle = scanGroupCode(main, group);
        handle.findViewById(R.id.btn_group_apply).performClick();
        // The dialog shows the server's own text rather than a string resource.
        AppDriver.waitUntil(() -> "You are already a member of this group.".equals(AppDriver.dialogText()));
        // A refused application queues nothing for the owner.
        assertTrue(queued(ann).isEmpty());
    }

    /** The owner opens the application from the group notices and accepts it. */
    @Test
    public void theOwnerPassesAnApplication() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        Group group = group("Hikers", ann);
        // Bob applies before Ann logs in, so the application waits for her as a record.
        groups.applyService(group.KeyId, "Let me in", bob);
        MainActivity main = logIn(ANN);

        // Records read "<name> asked to join the group:<message>".
        GroupHandleActivity handle = openGroupRecord(main, "Bob asked to join the group:Let me in");
        handle.findViewById(R.id.btn_group_pass).performClick();
        waitForDialog(handle, R.string.send_succeed);

        synchronized (server.get().getStore()) {
            assertEquals("Member", group.member(bob).Role);
        }
        // Accepting queues a "groupconfirm" notice for Bob with an empty message.
        assertTrue(queued(bob).contains("groupconfirm " + group.KeyId + " "));
    }

    /** Notices that wait while the owner is away all come as records (one offline batch). */
    @Test
    public void applicationsMadeWhileTheOwnerWasAwayAllArrive() {
        String ann = account(ANN, "Ann");
        Group group = group("Hikers", ann);
        // account() runs inside the call, so Bob is registered just before he applies.
        groups.applyService(group.KeyId, "Me first", account(BOB, "Bob"));
        groups.applyService(group.KeyId, "Me too", account(CID, "Cid"));
        MainActivity main = logIn(ANN);

        ListView records = openGroupRecords(main);
        // Both records must appear; neither arrival is allowed to replace the other.
        waitForRow(records, record("Bob asked to join the group:Me first"));
        waitForRow(records, record("Cid asked to join the group:Me too"));
    }

    /** The invited accepts from the group notices, and the group chat opens. */
    @Test
    public void theInvitedAcceptsAnInvitation() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        Group group = group("Hikers", ann);
        // Ann, as admin, invites Bob with a message, before Bob logs in.
        groups.adminInviteService(group.KeyId, bob, "Come along", ann);
        MainActivity main = logIn(BOB);

        GroupHandleActivity handle = openGroupRecord(main, "Ann sent an invitation to join the group:Come along");
        handle.findViewById(R.id.btn_group_pass).performClick();
        // Accepting an invitation starts the group chat straight from the record screen.
        Intent chat = AppDriver.nextStarted(handle);

        assertEquals(ChatActivity3.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.KeyId, chat.getStringExtra("voip"));
        synchronized (server.get().getStore()) {
            assertEquals("Member", group.member(bob).Role);
        }
        // Ann is told of the acceptance with an "agreeinvitation" line.
        assertTrue(queued(ann).contains("agreeinvitation " + group.KeyId + " "));
    }

    /** A member leaves one group, the owner dismisses another; both are gone from my groups. */
    @Test
    public void quitOneGroupAndDismissAnother() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        Group hikers = group("Hikers", ann, bob);
        // Bob owns Readers and is a plain member of Hikers, so he leaves one and dismisses the
        // other.
        Group readers = group("Readers", bob, ann);
        MainActivity main = logIn(BOB);

        GroupChatSettingActivity settings = openSettings(openChat(main, "Hikers"));
        AppDriver.waitUntil(() -> settings.findViewById(R.id.btn_group_exit).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.btn_group_exit).performClick();
        AppDriver.tapDialogOk();
        // Leaving sends Bob back to the main screen.
        assertEquals(MainActivity.class.getName(), AppDriver.nextStarted(settings).getComponent().getClassName());
        // Brings the main screen back to the front, which pauses the settings screen.
        show(main);
        synchronized (server.get().getStore()) {
            assertNull(hikers.member(bob));
        }
        // Group notices read "<type> <group id> <member>", so this is Bob leaving Hikers.
        assertTrue(queued(ann).contains("QUIT " + hikers.KeyId + " " + bob));

        GroupChatSettingActivity owned = openSettings(openChat(main, "Readers"));
        AppDriver.waitUntil(() -> owned.findViewById(R.id.btn_group_delete).getVisibility() == View.VISIBLE);
        owned.findViewById(R.id.btn_group_delete).performClick();
        AppDriver.tapDialogOk();
        assertEquals(MainActivity.class.getName(), AppDriver.nextStarted(owned).getComponent().getClassName());
        show(main);
        synchronized (server.get().getStore()) {
            // Dismissing removes the group from the server's store altogether.
            assertFalse(server.get().getStore().groups.containsKey(readers.KeyId));
        }
        // For a dismissal the member field carries Bob, who did the dismissing.
        assertTrue(queued(ann).contains("DISMISS " + readers.KeyId + " " + bob));
        MyGroupListActivity list = openMyGroups(main);
        // Once both groups are gone, Bob's list shows no groups at all.
        AppDriver.waitUntil(() -> names((ListView) list.findViewById(R.id.group_list)).isEmpty());
    }

    /** My groups, then a group: its chat, titled with the member count. */
    @Test
    public void aGroupChatOpensWithItsMemberCount() {
        String ann = account(ANN, "Ann");
        group("Hikers", ann, account(BOB, "Bob"), account(CID, "Cid"));
        MainActivity main = logIn(ANN);

        ChatActivity3 chat = openChat(main, "Hikers");
        TextView title = (TextView) chat.findViewById(R.id.topbar_title);
        // The count includes the owner: Ann plus Bob and Cid make 3.
        AppDriver.waitUntil(() -> "Hikers(3 members)".equals(title.getText().toString()));
    }

    /** The admin's Top message panel item, then the settings' pinned messages. */
    @Test
    public void postATopMessageAndSeeTheTopMessageHistory() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        Group group = group("Hikers", ann, bob);
        MainActivity main = logIn(ANN);

        ChatActivity3 chat = openChat(main, "Hikers");
        // Opens the chat's attachment panel.
        chat.findViewById(com.lantavel.view.R.id.btn_multimedia).performClick();
        GridView panel = shownGrid(chat.findViewById(android.R.id.content), com.lantavel.view.R.id.gv_apps);
        String topMessage = chat.getString(R.string.attach_top_message);
        // Finds the panel cell whose function name is the Top message string.
        int row = waitForRow(panel, item -> topMessage.equals(((AppBean) item).getFuncName()));
        panel.performItemClick(null, row, row);
        AppDriver.type(chat, com.lantavel.view.R.id.et_chat, "Meet at nine");
        chat.findViewById(com.lantavel.view.R.id.btn_send).performClick();

        // The banner's text is its second child.
        TextView banner = (TextView) ((ViewGroup) chat.findViewById(R.id.chat_top_message)).getChildAt(1);
        assertEquals("Meet at nine", banner.getText().toString());
        // the chat list starts below the banner
        shadowOf(Looper.getMainLooper()).idle();
        // Worked check: with the banner at y = 100 and 48 high, the message list must start at y =
        // 148 or lower.
        int[] messages = new int[2];
        chat.findViewById(R.id.list).getLocationInWindow(messages);
        int[] top = new int[2];
        chat.findViewById(R.id.chat_top_message).getLocationInWindow(top);
        assertTrue(messages[1] >= top[1] + chat.findViewById(R.id.chat_top_message).getHeight());
        // Bob's relay queue gets the pinned text as a "topmessage" line for the group.
        AppDriver.waitUntil(() -> queued(bob).contains("topmessage " + group.KeyId + " Meet at nine"));

        GroupChatSettingActivity settings = openSettings(chat);
        settings.findViewById(R.id.group_topmessage_layout).performClick();
        TobMessageHistoryActivity history = start(TobMessageHistoryActivity.class, AppDriver.nextStarted(settings));
        ListView list = (ListView) history.findViewById(R.id.list);
        // The history lists the one message pinned above.
        AppDriver.waitUntil(() -> contents(list).equals(Arrays.asList("Meet at nine")));
    }

    /** The group settings, row by row. */
    @Test
    public void groupSettingsRenameDeclareShowTheCodeRemoveAMemberAndClearTheHistory() throws Exception {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        String cid = account(CID, "Cid");
        Group group = group("Hikers", ann, bob, cid);
        MainActivity main = logIn(ANN);
        ChatActivity3 chat = openChat(main, "Hikers");
        AppDriver.type(chat, com.lantavel.view.R.id.et_chat, "Hello all");
        chat.findViewById(com.lantavel.view.R.id.btn_send).performClick();
        // Waits until the phone's own message store holds the sent message, up to 20 after time 0.
        AppDriver.waitUntil(() -> ImChatMessageManager.getInstance().getMessageAfter(0L, group.KeyId, 20).size() == 1);
        ListView messages = (ListView) chat.findViewById(R.id.list);
        assertEquals(Arrays.asList("Hello all"), contents(messages));

        GroupChatSettingActivity settings = openSettings(chat);
        // Three members: Ann, Bob and Cid.
        AppDriver.waitUntil(() -> gridMembers(settings).size() == 3);
        editText(settings, R.id.group_info_name_layout, "Trail hikers");
        TextView name = (TextView) settings.findViewById(R.id.group_info_name);
        AppDriver.waitUntil(() -> "Trail hikers".equals(name.getText().toString()));
        editText(settings, R.id.group_info_declared_layout, "Boots required");
        TextView declared = (TextView) settings.findViewById(R.id.group_info_declared);
        AppDriver.waitUntil(() -> "Boots required".equals(declared.getText().toString()));
        synchronized (server.get().getStore()) {
            assertEquals("Trail hikers", group.Name);
            // The server keeps the new notice text in the group's Description field.
            assertEquals("Boots required", group.Description);
        }

        settings.findViewById(R.id.group_qrcode).performClick();
        QRCodeActivity code = start(QRCodeActivity.class, AppDriver.nextStarted(settings));
        Bitmap image = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        // The code shown on the screen must decode to the group-type code string for this group.
        assertEquals(QRcodeManager.buildCodeString(group.KeyId, QRcodeManager.TYPE_GROUP), decode(image));
        code.finish();
        // The code screen is finished by hand, so show() brings the settings back and resumes
        // them.
        show(settings);

        View grid = settings.findViewById(R.id.group_members);
        // Members fill the grid's first cells; this taps position size() + 1, which is 4 with
        // three members, before Cid's own cell is tapped.
        AppDriver.tapPosition(grid, gridMembers(settings).size() + 1);
        AppDriver.tapPosition(grid, gridMembers(settings).indexOf(member(settings, cid)));
        // Confirms the dialog; the grid then drops to two members.
        AppDriver.tapDialogOk();
        AppDriver.waitUntil(() -> gridMembers(settings).size() == 2);
        synchronized (server.get().getStore()) {
            assertNull(group.member(cid));
        }
        // Cid is told of his removal with a REMOVE_MEMBER notice naming him.
        assertTrue(queued(cid).contains("REMOVE_MEMBER " + group.KeyId + " " + cid));
        // The open chat gets a line about the removal, even while the settings screen is in front.
        AppDriver.waitUntil(() -> contents(messages).contains("Cid was removed from the group"));

        settings.findViewById(R.id.chat_setting_delete_history).performClick();
        AppDriver.tapDialogOk();
        // Clearing the history ends with a toast carrying the success text.
        AppDriver.waitUntil(() -> settings.getString(R.string.tips_chat_setting_delete_history_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // The phone's store no longer holds any message for the group.
        assertTrue(ImChatMessageManager.getInstance().getMessageAfter(0L, group.KeyId, 20).isEmpty());
        settings.finish();
        back(settings, chat);
        // Back in the chat, the shown list empties too.
        AppDriver.waitUntil(() -> contents(messages).isEmpty());
    }

    /** The settings' muted members: a tap mutes a member, another lets them speak; the chat says so. */
    @Test
    public void muteAndUnmuteAMember() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        Group group = group("Hikers", ann, bob);
        MainActivity main = logIn(ANN);
        ChatActivity3 chat = openChat(main, "Hikers");
        GroupChatSettingActivity settings = openSettings(chat);
        AppDriver.waitUntil(() -> gridMembers(settings).size() == 2);

        settings.findViewById(R.id.group_notalking_layout).performClick();
        NoTalkingSettingActivity mute = start(NoTalkingSettingActivity.class, AppDriver.nextStarted(settings));
        GridView members = (GridView) mute.findViewById(R.id.gridview);
        // Cells of the mute screen are GroupMember items; Bob's is found by account id.
        int row = waitForRow(members, item -> bob.equals(((GroupMember) item).getUserId()));
        members.performItemClick(null, row, row);
        assertEquals("Mute Bob?", AppDriver.dialogText());
        AppDriver.tapDialogOk();
        // A fresh view for Bob's cell shows the top icon once he is muted.
        AppDriver.waitUntil(() -> members.getAdapter().getView(row, null, members)
                .findViewById(R.id.top_icon).getVisibility() == View.VISIBLE);
        synchronized (server.get().getStore()) {
            assertTrue(group.member(bob).noTalking);
        }
        ListView messages = (ListView) chat.findViewById(R.id.list);
        // The chat, though paused, gets the mute line.
        AppDriver.waitUntil(() -> contents(messages).contains("Bob has been muted"));

        // A second tap on the same cell undoes the mute, with its own question.
        members.performItemClick(null, row, row);
        assertEquals("Let Bob speak again?", AppDriver.dialogText());
        AppDriver.tapDialogOk();
        AppDriver.waitUntil(() -> contents(messages).contains("Bob can speak again"));
        synchronized (server.get().getStore()) {
            assertFalse(group.member(bob).noTalking);
        }
    }

    /** The IM relay refuses a muted member's message, which the chat then drops. */
    @Test
    public void aMutedMembersMessageIsRefused() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        Group group = group("Hikers", ann, bob);
        // Bob is muted on the server before he logs in.
        groups.forbidspeak(group.KeyId, bob, true);
        MainActivity main = logIn(BOB);
        ChatActivity3 chat = openChat(main, "Hikers");

        AppDriver.type(chat, com.lantavel.view.R.id.et_chat, "Hello all");
        chat.findViewById(com.lantavel.view.R.id.btn_send).performClick();
        // Sending fails with the relay's mute error dialog.
        waitForDialog(chat, R.string.sendmsg_error_16072);
        // The sent text is dropped; only the earlier mute line remains in the chat.
        assertEquals(Arrays.asList("Bob has been muted"), contents((ListView) chat.findViewById(R.id.list)));
        assertFalse(queued(ann).contains("message " + group.KeyId + " Hello all"));
        // The member grid of the settings shows it too.
        GroupChatSettingActivity settings = openSettings(chat);
        // The member is checked for null first, because the grid may not hold Bob yet.
        AppDriver.waitUntil(() -> member(settings, bob) != null && member(settings, bob).isNoTalking());
    }

    /** What others do in the group shows in the open chat; removal and dismissal end it with a dialog. */
    @Test
    public void groupEventsArriveAsLinesAndDialogs() {
        String ann = account(ANN, "Ann");
        String bob = account(BOB, "Bob");
        String cid = account(CID, "Cid");
        String dan = account(DAN, "Dan");
        Group hikers = group("Hikers", ann, cid);
        group("Readers", ann, bob);
        MainActivity main = logIn(BOB);

        // Cid invites Bob to Hikers with no message; Ann, as owner, passes the record this
        // creates.
        groups.inviteService(hikers.KeyId, bob, "", cid);
        // recordId takes the id from Ann's latest record of that action.
        groups.adminPassService(recordId(ann, "invitemyfriends"), ann);
        ChatActivity3 chat = openChat(main, "Hikers");
        ListView messages = (ListView) chat.findViewById(R.id.list);
        // Only Bob's own joining shows when the chat first opens.
        AppDriver.waitUntil(() -> contents(messages).equals(Arrays.asList("You joined the group")));
        groups.applyService(hikers.KeyId, "", dan);
        // Dan's application is passed the same way, then Cid leaves and Dan is removed.
        groups.adminPassService(recordId(ann, "applygroup"), ann);
        groups.exitGroupService(hikers.KeyId, cid);
        groups.kickoffGroupService(hikers.KeyId, dan, ann);
        // The chat lines must arrive in the order the events happened.
        AppDriver.waitUntil(() -> contents(messages).equals(Arrays.asList("You joined the group",
                "Dan joined the group", "Cid left the group", "Dan was removed from the group")));

        // Removing Bob himself ends his chat with a dialog instead of a line.
        groups.kickoffGroupService(hikers.KeyId, bob, ann);
        waitForDialog(chat, R.string.group_message_keckoff_my);
        AppDriver.tapDialogOk();
        // Confirming the dialog sends Bob back to the main screen.
        assertEquals(MainActivity.class.getName(), AppDriver.nextStarted(chat).getComponent().getClassName());
        show(main);

        ChatActivity3 readers = openChat(main, "Readers");
        // The chat's "voip" extra is the id of the group to dismiss.
        groups.deleteGroupService(readers.getIntent().getStringExtra("voip"), ann);
        waitForDialog(readers, R.string.group_message_dismiss);
        AppDriver.tapDialogOk();
        assertEquals(MainActivity.class.getName(), AppDriver.nextStarted(readers).getComponent().getClassName());
    }

    // ---- helpers

    private String account(String mobile, String name) {
        // Every account uses the password "pw", which logIn also sends.
        AppDriver.register(server.get(), mobile, name, "pw");
        return id(mobile);
    }

    /**
     * Looks up the server's id for a login mobile, under the store's lock.
     */
    private String id(String mobile) {
        synchronized (server.get().getStore()) {
            return server.get().getStore().findLogin(mobile).KeyId;
        }
    }

    /**
     * Logs in through the login screen and runs the services the main screen starts, until the
     * app has loaded the account's groups and friends.
     */
    private MainActivity logIn(String mobile) {
        // The main screen becomes the front screen, the starting point for show().
        MainActivity main = AppDriver.logIn(mobile, "pw");
        front = main;
        AppDriver.startDataService(main);
        String me = id(mobile);
        Store store = server.get().getStore();
        // Done when the phone holds as many groups as the server lists with this account as a
        // member, and as many accounts as the server lists as friends; for Ann in Zebras, apples
        // and Mangoes that means 3 groups.
        AppDriver.waitUntil(() -> {
            synchronized (store) {
                // This local count shadows the groups field only inside the lambda.
                long groups = store.groups.values().stream().filter(group -> group.member(me) != null).count();
                return ImGroupManager.getInstance().getMyList().size() == groups
                        && ImAccountManager.getInstance().getMyList().size() == store.friendsOf(me).size();
            }
        });
        return main;
    }

    /** Two accounts that are friends already. */
    private void befriend(String a, String b) {
        synchronized (server.get().getStore()) {
            // Friendship is stored in both directions, so each account lists the other.
            server.get().getStore().friendsOf(a).put(b, "FriendSearch");
            server.get().getStore().friendsOf(b).put(a, "FriendSearch");
        }
    }

    /** A group made by its owner through the app's web service, with these members already in it. */
    private Group group(String name, String owner, String... members) {
        // The service creates the group with an empty notice, with the owner's account as its
        // creator.
        String id = groups.createGroup(name, "", 0, owner).getItem().getKeyId();
        Store store = server.get().getStore();
        synchronized (store) {
            Group group = store.groups.get(id);
            // Extra members go straight into the store with the Member role, not through the
            // service.
            for (String member : members) {
                Group.Member membership = new Group.Member();
                membership.KeyId = Store.newId();
                membership.GroupId = id;
                membership.UserId = member;
                membership.Role = "Member";
                group.getMembers().add(membership);
            }
            // Returns the store's own Group object, so later asserts see the server's changes to
            // it.
            return group;
        }
    }

    private Group onlyGroup() {
        synchronized (server.get().getStore()) {
            // Fails unless the server holds exactly one group.
            assertEquals(1, server.get().getStore().groups.size());
            return server.get().getStore().groups.values().iterator().next();
        }
    }

    /**
     * What waits for the account at the IM relay, one line each: "action groupId message" for
     * the notices of the records, "type groupId member" for the group notices, "message groupId
     * text" for a message and "topmessage groupId text" for a top message.
     */
    private List<String> queued(String accountId) {
        List<String> lines = new ArrayList<>();
        // Each queued event is a JSON object; group notices are told apart by their "kind".
        for (JsonObject event : server.get().getStore().queued(accountId)) {
            if ("groupNotice".equals(event.get("kind").getAsString())) {
                lines.add(event.get("noticeType").getAsString() + " " + event.get("groupId").getAsString() + " "
                        + event.get("member").getAsString());
                continue;
            }
            String userData = event.get("userData").getAsString();
            // An empty userData marks a plain chat message, shown with its recipient as the group
            // id.
            if (userData.isEmpty()) {
                lines.add("message " + event.get("to").getAsString() + " " + event.get("text").getAsString());
                continue;
            }
            // userData reads "<action>|:<fields joined by ^>"; the action is the text before "|:".
            String action = userData.substring(0, userData.indexOf("|:"));
            // The limit -1 keeps empty trailing fields, so an empty message still gives fields[7].
            String[] fields = userData.substring(action.length() + 2).split("\\^", -1);
            if (action.equals("chatmessage")) {
                // For a chat message, the first field names its kind, such as topmessage.
                lines.add(fields[0] + " " + event.get("to").getAsString() + " " + event.get("text").getAsString());
            } else {
                // Fields 4 and 7 are the group id and the message: "applygroup|:a^b^c^d^G1^e^f^Hi"
                // gives "applygroup G1 Hi".
                lines.add(action + " " + fields[4] + " " + fields[7]);
            }
        }
        return lines;
    }

    /** The id of the record in the last notice with that action waiting for the account. */
    private String recordId(String accountId, String action) {
        String id = null;
        // Later matches overwrite earlier ones, so the last record wins; the result is null if
        // none matches.
        for (JsonObject event : server.get().getStore().queued(accountId)) {
            if (event.has("userData") && event.get("userData").getAsString().startsWith(action + "|:")) {
                id = event.get("userData").getAsString().substring(action.length() + 2).split("\\^")[0];
            }
        }
        return id;
    }

    /**
     * Starts the screen that another one asked for, which must be of that type. As on a device,
     * the screen it covers is paused (the chat screens listen to the app's broadcasts only while
     * they are shown).
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once if the started intent names a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = AppDriver.start(intent);
        show(activity);
        return activity;
    }

    /** The screen comes to the front (again): the one in front so far is paused. */
    private void show(Activity activity) {
        // The screen in front is paused once, and only when a different screen comes up.
        if (front != null && front != activity && paused.add(front)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(front);
        }
        // Only a screen that show() paused is resumed, so a newly started one is not resumed
        // twice.
        if (paused.remove(activity)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        }
        front = activity;
    }

    /** The finished screen's result goes back to the one that started it, which comes to the front. */
    private void back(Activity finished, Activity to) {
        // Hands the finished screen's result to the target before that screen is brought forward.
        AppDriver.back(to, finished);
        show(to);
    }

    private static void waitForDialog(Activity activity, int text) {
        // Resolves the resource text on the activity, then waits until the shown dialog has that
        // exact text.
        String wanted = activity.getString(text);
        AppDriver.waitUntil(() -> wanted.equals(AppDriver.dialogText()));
    }

    /** Picks the friends in the account picker that the invitation screen opens, and returns to it. */
    private void pickFriends(GroupInviteActivity invite, String... names) {
        // The invitation screen opens the picker; picks are made on rows built by the adapter.
        UserSelectActivity select = start(UserSelectActivity.class, AppDriver.nextStarted(invite));
        ListView friends = (ListView) select.findViewById(R.id.contact_list);
        for (String name : names) {
            int row = waitForRow(friends,
                    item -> item instanceof ImAccount && name.equals(((ImAccount) item).getName()));
            // Each pick clicks the view the adapter builds for that row.
            friends.getAdapter().getView(row, null, friends).performClick();
        }
        select.findViewById(R.id.btn_ok).performClick();
        // The picks go back to the invitation screen as the picker's result.
        back(select, invite);
    }

    /** Contacts tab, then its Groups row. */
    private MyGroupListActivity openMyGroups(MainActivity main) {
        main.findViewById(R.id.tab_item_mail).performClick();
        // The contacts list comes from a tab fragment, so it is waited for.
        ListView contacts = view(main, R.id.contact_list);
        int row = waitForRow(contacts,
                item -> item instanceof MenuItem && ((MenuItem) item).getKey() == MailFragment.MENU_KEY_GROUP);
        contacts.performItemClick(null, row, row);
        return start(MyGroupListActivity.class, AppDriver.nextStarted(main));
    }

    /** My groups, then the group of that name, once its chat has loaded what the phone holds. */
    private ChatActivity3 openChat(MainActivity main, String name) {
        MyGroupListActivity list = openMyGroups(main);
        ListView rows = (ListView) list.findViewById(R.id.group_list);
        int row = waitForRow(rows, item -> name.equals(((ImGroup) item).getName()));
        rows.performItemClick(null, row, row);
        ChatActivity3 chat = start(ChatActivity3.class, AppDriver.nextStarted(list));
        // Waits for the chat's loading work before a test reads its list.
        AppDriver.waitForWork(chat);
        return chat;
    }

    /**
     * The group chat's top-bar button; the settings once their grid shows the members by name. The
     * members the chat keeps have no names until the settings have saved the server's members
     * with their accounts, and the screens opened from here read those.
     */
    private GroupChatSettingActivity openSettings(ChatActivity3 chat) {
        ((ViewGroup) chat.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        GroupChatSettingActivity settings = start(GroupChatSettingActivity.class, AppDriver.nextStarted(chat));
        // The wait ends when the grid holds members and every one of them has a show name.
        AppDriver.waitUntil(() -> !gridMembers(settings).isEmpty()
                && gridMembers(settings).stream().allMatch(member -> member.getUser().getShowName() != null));
        return settings;
    }

    /** Main menu, Scan, and a camera frame showing the group's QR code: the screen to apply opens. */
    private GroupHandleActivity scanGroupCode(MainActivity main, Group group) throws Exception {
        AppDriver.pickTopMenu(main, main.getString(R.string.menu_main_scan));
        // Camera permission is granted before the scan screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRScanActivity scan = start(QRScanActivity.class, AppDriver.nextStarted(main));
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The same 320 × 240 preview size as in QRScanActivityTest.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        scan.onPreviewFrame(AppDriver.cameraFrame(QRcodeManager.buildCodeString(group.KeyId, QRcodeManager.TYPE_GROUP)), camera);
        return applyScreen(scan, group);
    }

    /** The screen to apply that the screen opens, once it shows the group's name. */
    private GroupHandleActivity applyScreen(Activity from, Group group) {
        GroupHandleActivity handle = start(GroupHandleActivity.class, AppDriver.nextStarted(from));
        TextView name = (TextView) handle.findViewById(R.id.group_info_name);
        // The group's name on the screen shows that its details have loaded.
        AppDriver.waitUntil(() -> group.Name.equals(name.getText().toString()));
        return handle;
    }


    /** Messages tab, then the group notices session: the list of the group records. */
    private ListView openGroupRecords(MainActivity main) {
        main.findViewById(R.id.tab_item_message).performClick();
        ListView sessions = view(main, R.id.message_list);
        // The group notices session is the one whose account id is the default group key.
        int row = waitForRow(sessions, item -> ImSession.DEFAULT_KEY_GROUP.equals(((ImSession) item).getAccountId()));
        sessions.performItemClick(null, row, row);
        GroupRecordListActivity records = start(GroupRecordListActivity.class, AppDriver.nextStarted(main));
        // The pull-to-refresh widget wraps the real ListView, which holds the records.
        return ((PullToRefreshListView) records.findViewById(R.id.list)).getRefreshableView();
    }

    /** A group record that shows that text. */
    private static Predicate<Object> record(String text) {
        return item -> item instanceof GroupRecord && text.equals(((GroupRecord) item).getMessage());
    }

    /** The group records, then the open record with that text. */
    private GroupHandleActivity openGroupRecord(MainActivity main, String text) {
        ListView list = openGroupRecords(main);
        int row = waitForRow(list, record(text));
        list.performItemClick(null, row, row);
        // front is the record list that start() just showed, which is the screen that opens the
        // record.
        GroupHandleActivity handle = start(GroupHandleActivity.class, AppDriver.nextStarted(front));
        TextView name = (TextView) handle.findViewById(R.id.group_info_name);
        // Any non-empty name means the record's group has loaded.
        AppDriver.waitUntil(() -> !name.getText().toString().isEmpty());
        return handle;
    }

    /** The shown grid of that id under the view (the chat's panels are added again as it loads). */
    private static GridView shownGrid(View view, int id) {
        // A depth-first search; a view counts only if it has the id and is on screen.
        if (view.getId() == id && view.isShown()) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = shownGrid(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        // null when no shown grid has that id.
        return null;
    }

    /** Taps the row, types the new text on the input screen it opens and saves it. */
    private void editText(Activity settings, int row, String text) {
        settings.findViewById(row).performClick();
        TextInputActivity input = start(TextInputActivity.class, AppDriver.nextStarted(settings));
        AppDriver.type(input, R.id.text_input_content, text);
        ((ViewGroup) input.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        // The saved text goes back to the settings as the result.
        back(input, settings);
    }

    private static String decode(Bitmap image) throws Exception {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // PURE_BARCODE fits here, as the bitmap holds only the code image.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static GroupMember member(GroupChatSettingActivity settings, String accountId) {
        for (GroupMember member : gridMembers(settings)) {
            if (member.getUserId().equals(accountId)) {
                return member;
            }
        }
        // null if the account has no cell in the grid.
        return null;
    }

    private static List<GroupMember> gridMembers(GroupChatSettingActivity settings) {
        return ((GroupMemberEditGridView) settings.findViewById(R.id.group_members)).getList();
    }

    /** The texts of the messages a chat or message list shows. */
    private static List<String> contents(ListView list) {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items that are not chat messages are skipped.
            if (list.getAdapter().getItem(i) instanceof IMChatMessage) {
                contents.add(((IMChatMessage) list.getAdapter().getItem(i)).getMessageContent());
            }
        }
        return contents;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // An empty list is returned when there is no adapter yet; every item is read as an
        // ImGroup.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((ImGroup) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Waits until the screen shows the view (a tab's fragment comes up later). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, int id) {
        AppDriver.waitUntil(() -> activity.findViewById(id) != null);
        // The cast is unchecked; the caller's type must match the view.
        return (T) activity.findViewById(id);
    }

    /** Waits until the list shows an item that matches, and gives its position. */
    private static int waitForRow(AdapterView<?> list, Predicate<Object> matches) {
        // A one-element array, because the lambda can only change an effectively final variable.
        int[] found = {-1};
        AppDriver.waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (matches.test(list.getAdapter().getItem(i))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The first matching position; it stays -1 only if the wait ends with no match.
        return found[0];
    }
}
