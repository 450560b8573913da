/*
 * Drives one-to-one chat through the app's screens, with two accounts registered before each test
 * and the app logged in as the first. The second account acts only through HTTP calls to the
 * server's relay: it sends events, polls for those addressed to it and uploads files. A test logs
 * in, opens ChatActivity3 from the message list, a contact card or an Intent, acts on it, then
 * checks both ends: what the relay delivers to the peer (receives) and what the chat's adapter
 * holds (count, item, last). The fields main, chat and list carry the current screens between
 * helpers; open() sets chat and list, and every message helper needs it to have run first. A
 * nested MediaRecorder shadow writes a fixed AMR file when recording stops, so voice messages have
 * known bytes.
 */
package com.valdevio.im.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
import com.valdevio.im.ShadowOrderedBroadcastReceiver;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.AccountCardActivity;
import com.valdevio.im.activity.common.FeedBackActivity;
import com.valdevio.im.activity.common.PictureSelectActivity;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.activity.common.TargetSelectActivity;
import com.valdevio.im.activity.organization.MyOrganizationListActivity;
import com.valdevio.im.activity.product.MyProductListActivity;
import com.valdevio.im.adapter.ChatMessageAdapter;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.model.SettingItem;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.webService.AppService;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.ronglian.EC51.MediaPlayTools;
import com.valdevio.im.util.MessageEntity.ChatMessageUserData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one-to-one chat jobs, logged in as Ann through the login screen. Bob, the other
 * account, takes part as his IM SDK would, through the stand-in server's relay: he takes his
 * events with /relay/poll and sends with /relay/send (files first to /relay/file).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOrderedBroadcastReceiver.class)
public class ChatJobsTest {
    /**
     * The class-level Config also installs the ordered-broadcast shadow for every test. The rule
     * field gives each test method its own rule instance.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Server KeyIds of the two accounts, set before each test by looking them up from their mobile
     * numbers.
     */
    private String ann;
    private String bob;
    /**
     * Replaced by each logIn(); pause() on it sends the main screen to the background in ch7.
     */
    private ActivityController<MainActivity> main;
    /**
     * Replaced by each open() together with list, which is the chat's message ListView.
     */
    private ChatActivity3 chat;
    private ListView list;

    @Before
    public void twoAccounts() {
        // AppDriver.register returns the login name, and id() turns it into the server KeyId.
        ann = id(AppDriver.register(server.get(), "13900000011", "Ann", "secret"));
        bob = id(AppDriver.register(server.get(), "13900000012", "Bob", "secret"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's player plays any sound it is given (ringtones, voice messages) for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void ch1OpenFromTheMessageListFromACardAndFromCustomerService() throws Exception {
        // The message is sent before login, so it is waiting at the relay when the app connects.
        bobSends("type", "TXT", "text", "are you there?");
        logIn();
        main.get().findViewById(R.id.tab_item_message).performClick();
        final TextView badge = (TextView) main.get().findViewById(R.id.tab_item_message_count);
        AppDriver.waitUntil(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        ListView sessions = (ListView) main.get().findViewById(R.id.message_list);
        // The first session row is the chat with the peer, because it is the only session.
        sessions.performItemClick(null, 0, 0);
        open(AppDriver.nextStarted(main.get()));
        AppDriver.waitUntil(() -> count() == 1);
        assertEquals("are you there?", item(0).getMessageContent());
        // Reading the chat clears the unread count both on the session and on the tab badge.
        AppDriver.waitUntil(() -> !badge.isShown() && ((ImSession) sessions.getAdapter().getItem(0)).getMessageCount() == 0);

        openChatFromCard();
        // Opening from the card passes the peer's KeyId as the voip extra.
        assertEquals(bob, chat.getIntent().getStringExtra("voip"));

        // The service account is registered after login; the feedback screen's waiter then starts
        // a chat whose voip extra is that account's KeyId.
        String service = id(AppDriver.register(server.get(), "10000", "Service", "secret"));
        main.get().findViewById(R.id.tab_item_person).performClick();
        AppDriver.waitUntil(() -> main.get().findViewById(R.id.person_center_listview) != null);
        AppDriver.tap(main.get().getWindow().getDecorView(), main.get().getString(R.string.btn_org_feedback));
        FeedBackActivity feedback = AppDriver.start(AppDriver.nextStarted(main.get()));
        AppDriver.waitUntil(() -> feedback.findViewById(R.id.feedback_waiter_block).isShown());
        feedback.findViewById(R.id.feedback_waiter).performClick();
        assertEquals(service, AppDriver.nextStarted(feedback).getStringExtra("voip"));
    }

    @Test
    public void ch2SendTextWithEmoji() throws Exception {
        chatWithBob();
        EditText input = (EditText) chat.findViewById(R.id.et_chat);
        // The emoji placeholder is typed as plain text and must reach the relay unchanged.
        input.setText("Hello [emoji_12]");
        chat.findViewById(R.id.btn_send).performClick();

        JsonObject got = bobReceives();
        assertEquals("TXT", got.get("type").getAsString());
        assertEquals("Hello [emoji_12]", got.get("text").getAsString());
        // The relay reports the sender's id as the session id seen from the receiving side.
        assertEquals(ann, got.get("sessionId").getAsString());
        AppDriver.waitUntil(() -> last().getImState() == IMChatMessage.STATE_IM_SEND_SUCCESS);
        assertEquals("Hello [emoji_12]", last().getMessageContent());
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void ch3HoldToTalkSendsTheVoice() throws Exception {
        chatWithBob();
        // This toggles the input to hold-to-talk, showing the talk button.
        chat.findViewById(R.id.btn_voice_or_text).performClick();
        View talk = chat.findViewById(R.id.btn_voice);
        assertTrue(talk.isShown());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The sleep passes real time between press and release, because the recording is timed on
        // the clock rather than by event times.
        Thread.sleep(300);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 5, 5, 0));

        JsonObject got = bobReceives();
        assertEquals("VOICE", got.get("type").getAsString());
        // The uploaded file is the shadow's output, 6 + 100 × 32 = 3206 bytes.
        assertEquals(Microphone.AMR.length, fetch(got.get("remoteUrl").getAsString()).length);
        AppDriver.waitUntil(() -> last().getMessageType() == 3 && last().getImState() == 1);
        // The AMR file holds 100 frames of 20 ms, which is 2 seconds, matching this duration.
        assertEquals(2, last().getDuration());
    }

    /** A second press while talking (its release was lost) keeps the recording, which the release then sends. */
    @Test
    @Config(shadows = Microphone.class)
    public void ch3PressingAgainWhileTalkingKeepsTheRecording() throws Exception {
        chatWithBob();
        chat.findViewById(R.id.btn_voice_or_text).performClick();
        View talk = chat.findViewById(R.id.btn_voice);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(300);
        // A second DOWN with no UP in between must not restart or drop the recording in progress.
        talk.dispatchTouchEvent(MotionEvent.obtain(300, 300, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(300);
        talk.dispatchTouchEvent(MotionEvent.obtain(300, 600, MotionEvent.ACTION_UP, 5, 5, 0));

        JsonObject got = bobReceives();
        assertEquals("VOICE", got.get("type").getAsString());
        assertEquals(Microphone.AMR.length, fetch(got.get("remoteUrl").getAsString()).length);
    }

    /** A chat opened with no one to chat with closes at once. */
    @Test
    public void aChatWithoutATargetCloses() {
        for (Class<? extends Activity> screen : Arrays.asList(ChatActivity2.class, ChatActivity3.class)) {
            // create() alone runs onCreate with no extras, which is enough for the screen to
            // finish itself.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create();
            assertTrue(controller.get().isFinishing());
            // The controller is destroyed so the finished screen releases its resources before the
            // next class is built.
            controller.destroy();
        }
    }

    @Test
    public void ch4SendPicturesFromTheAlbumAndTheCamera() throws Exception {
        chatWithBob();
        // The device's album holds a photo.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row gives a content Uri for the picker to find; the 64x48 JPEG is written through
        // it.
        Uri inAlbum = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        try (OutputStream out = chat.getContentResolver().openOutputStream(inAlbum)) {
            out.write(jpeg(0xff3366cc));
        }

        tapApp(0);
        Intent pick = AppDriver.nextStarted(chat);
        PictureSelectActivity picker = AppDriver.start(pick);
        final GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        // The grid fills asynchronously; position 1 is picked once exactly two entries are shown.
        AppDriver.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_item_image).performClick();
        AppDriver.tap(picker.getWindow().getDecorView(), picker.getString(R.string.btn_ok));
        AppDriver.back(chat, picker);
        JsonObject first = bobReceives();
        assertEquals("IMAGE", first.get("type").getAsString());
        assertTrue(fetch(first.get("remoteUrl").getAsString()).length > 0);

        // App 1 starts a camera capture whose Intent names the file to write, through
        // EXTRA_OUTPUT.
        tapApp(1);
        Intent camera = AppDriver.nextStarted(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera app by writing a JPEG to that file's path before reporting
        // RESULT_OK.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            out.write(jpeg(0xffcc6633));
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result makes the chat open a confirmation screen; its top bar button 0 sends
        // the picture.
        Intent confirm = AppDriver.nextStarted(chat);
        TakePictureActivity take = AppDriver.start(confirm);
        AppDriver.tapTopbarButton(take, 0);
        AppDriver.back(chat, take);
        JsonObject second = bobReceives();
        assertEquals("IMAGE", second.get("type").getAsString());
        AppDriver.waitUntil(() -> count() == 2 && last().getImState() == 1);
        assertEquals(4, item(0).getMessageType());
    }

    @Test
    public void ch5SendAUserCardAnOrganizationCardAndAProductCard() throws Exception {
        chatWithBob();
        // Ann's organization and product at the server, through the app's web services; her card
        // as the app saves it brings them to the phone.
        ImOrganization club = new ImOrganization();
        // The organization and the product are created at the server through the app's own web
        // services; saving the card from the server brings both to the phone.
        club.setName("Chess Club");
        club.setType(1);
        String org = OrgControlService.getInstance().createOrg(ann, club).getItem().getKeyId();
        VCardProduct set = new VCardProduct();
        set.setName("Chess Set");
        set.setServiceAccount(ann);
        String product = VCardManager.getInstance().getWebService().saveProductToService(set).getItem().getKeyId();
        VCardManager.getInstance().saveVCard(VCardManager.getInstance().getWebService().getVCardFromService(ann), true);

        tapApp(2);
        // Apps 2, 3 and 4 each open a picker for a result; the pick returns to the chat and is
        // sent as a message whose userData names the kind and the id.
        pickFrom(TargetSelectActivity.class, R.id.list, "Bob");
        // Only the first two ^-separated fields of userData are compared, so fields after the id
        // are ignored.
        assertEquals("chatmessage|:card^" + bob, cut(bobReceives().get("userData").getAsString()));
        tapApp(3);
        pickFrom(MyOrganizationListActivity.class, R.id.org_list, "Chess Club");
        assertEquals("chatmessage|:orgcard^" + org, cut(bobReceives().get("userData").getAsString()));
        tapApp(4);
        pickFrom(MyProductListActivity.class, R.id.list, "Chess Set");
        assertEquals("chatmessage|:product^" + product, cut(bobReceives().get("userData").getAsString()));
        AppDriver.waitUntil(() -> count() == 3 && last().getImState() == 1);
        assertEquals(9, last().getMessageType());
    }

    @Test
    public void ch6CopyDeleteResendAndForward() throws Exception {
        // A third account is registered and passed as an extra friend so that the forward picker
        // lists it.
        String cid = id(AppDriver.register(server.get(), "13900000013", "Cid", "secret"));
        bobSends("type", "TXT", "text", "pass it on");
        chatWithBob(cid);
        AppDriver.waitUntil(() -> count() == 1);

        longPress(0);
        // Copy puts the message text on the system clipboard as the first item of the primary
        // clip.
        AppDriver.tapShown(chat.getString(R.string.menu_chat_copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pass it on", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(0);
        AppDriver.tapShown(chat.getString(R.string.menu_chat_forward));
        pickFrom(TargetSelectActivity.class, R.id.list, "Cid");
        // The forward goes to the third account's session, not this chat, so the chat still holds
        // one message afterwards.
        JsonObject forwarded = receives(cid);
        assertEquals("pass it on", forwarded.get("text").getAsString());
        assertEquals(ann, forwarded.get("from").getAsString());

        // The proxy port property is saved, pointed at a port with no listener so that the next
        // send fails, then restored before the resend; this relies on the app's HTTP traffic going
        // through that proxy.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        type("lost in the network");
        AppDriver.waitUntil(() -> last().getImState() == IMChatMessage.STATE_IM_SEND_FAILED);
        System.setProperty("http.proxyPort", port);
        // Position 1 is the failed message, after the received one at 0.
        longPress(1);
        AppDriver.tapShown(chat.getString(R.string.menu_chat_resend));
        assertEquals("lost in the network", bobReceives().get("text").getAsString());
        AppDriver.waitUntil(() -> count() == 2 && last().getImState() == 1);

        // Deleting the received message leaves only the resent one; reopening the chat shows that
        // the delete was kept on the phone.
        longPress(0);
        AppDriver.tapShown(chat.getString(R.string.menu_chat_delete));
        AppDriver.waitUntil(() -> count() == 1);
        assertEquals("lost in the network", item(0).getMessageContent());
        chat.finish();
        open(new Intent(main.get(), ChatActivity3.class).putExtra("voip", bob));
        AppDriver.waitUntil(() -> count() == 1);
    }

    @Test
    public void ch7ReceiveAnOfflineBatchThenOnlineWithSessionListBadgeAndNotice() throws Exception {
        bobSends("type", "TXT", "text", "first");
        bobSends("type", "TXT", "text", "second");
        logIn();
        // DataService is started here to handle messages while the main screen is in use.
        AppDriver.startDataService(main.get());
        main.get().findViewById(R.id.tab_item_message).performClick();
        final TextView badge = (TextView) main.get().findViewById(R.id.tab_item_message_count);
        AppDriver.waitUntil(() -> badge.isShown() && "2".equals(badge.getText().toString()));
        ListView sessions = (ListView) main.get().findViewById(R.id.message_list);
        // The newest message text becomes the session's content, and the session counts both
        // unread messages.
        ImSession session = (ImSession) sessions.getAdapter().getItem(0);
        assertEquals(bob, session.getAccountId());
        assertEquals(2, session.getMessageCount());
        assertEquals("second", session.getContent());

        // Pausing the main screen makes the next message arrive while the app is in the
        // background, which raises a notification.
        main.pause();
        bobSends("type", "TXT", "text", "third");
        AppDriver.waitUntil(() -> "3".equals(badge.getText().toString()));
        NotificationManager notices = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id that the app posts it with.
        AppDriver.waitUntil(() -> shadowOf(notices).getNotification(100001) != null);
        Notification notice = shadowOf(notices).getNotification(100001);
        assertEquals("Bob", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("third", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void ch8OpenWhatMessagesCarry() throws Exception {
        // Files are uploaded to the relay first, and the messages carry the returned URLs, as the
        // peer's SDK would send them.
        String picture = upload("p.jpg", jpeg(0xff22aa44));
        String voice = upload("v.amr", Microphone.AMR);
        bobSends("type", "IMAGE", "remoteUrl", picture, "fileName", "p.jpg", "fileExt", "jpg");
        bobSends("type", "VOICE", "remoteUrl", voice, "fileName", "v.amr", "fileExt", "amr", "duration", "2");
        // Each row gives a card type, an id and, for the web card, a URL carried in the tag; the
        // web card has an empty id.
        String[][] cards = {{"card", ann}, {"orgcard", "org-1"}, {"product", "product-1"}, {"activity", "activity-1"},
                {"web", "", "http://im.vendor.example/news.html"}};
        for (String[] card : cards) {
            ChatMessageUserData data = new ChatMessageUserData();
            data.setType(card[0]);
            data.setUserId(card[1]);
            data.setUserName("a " + card[0]);
            data.setTag(card.length > 2 ? card[2] : "");
            bobSends("type", "TXT", "text", "a " + card[0], "userData", data.toUserDataString());
        }
        logIn();
        // Ann opens the chat once the messages are kept, the picture and the voice downloaded.
        AppDriver.waitUntil(() -> ImChatMessageManager.getInstance().getListBySessionId(bob).size() == 7
                && ImChatMessageManager.getInstance().getListBySessionId(bob).stream().noneMatch(message -> message.getImState() == 3));
        openChatWithBob();
        AppDriver.waitUntil(() -> count() == 7 && item(0).getImState() == 4 && item(1).getImState() == 4);

        // Rows 0 and 1 are the picture and the voice, so the cards start at row 2.
        pop(0).performClick();
        Intent preview = AppDriver.nextStarted(chat);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(item(0).getShowFilePath(), preview.getStringExtra("url"));

        pop(1).performClick();
        // Tapping the voice message plays it through MediaPlayTools, and the media player shadow
        // lets every source play.
        assertTrue(MediaPlayTools.getInstance().isPlaying());

        String[] opened = {"PersonnalShowActivity", "OrgMainDetailActivity", "ProductDetailActivity",
                "OrgActivityDetailActivity", "WebActivity"};
        for (int i = 0; i < cards.length; i++) {
            (i == 3 ? row(5).findViewById(R.id.activity_card_go) : pop(i + 2)).performClick();
            Intent started = AppDriver.nextStarted(chat);
            assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().endsWith(opened[i]));
        }
    }

    @Test
    public void ch9ChatSettingsMutePinShowNamesAndClearHistory() throws Exception {
        bobSends("type", "TXT", "text", "old news");
        chatWithBob();
        AppDriver.waitUntil(() -> count() == 1);
        // Top bar button 1 opens the chat settings for a result.
        AppDriver.tapTopbarButton(chat, 1);
        Intent request = AppDriver.nextStarted(chat);
        AccountChatSettingActivity settings = AppDriver.start(request);
        // The settings load asynchronously, so nothing is tapped before chatSetting is set.
        AppDriver.waitUntil(() -> settings.chatSetting != null);
        tapSetting(settings, R.id.group_chat_setting_unshow);
        tapSetting(settings, R.id.group_chat_setting_attop);
        tapSetting(settings, R.id.group_chat_setting_showname);
        // All three boxes must reach the server, saved together as one string for this chat.
        assertEquals("showName^1~noTips^1~onTop^1", setting(bob));
        assertTrue(ImSessionManager.getInstance().getSessionListFromCache().get(bob).isTop());

        settings.findViewById(R.id.chat_setting_delete_history).performClick();
        AppDriver.tapDialogOk();
        // Clearing the history sets a result with refresh true, which tells the chat to reload.
        AppDriver.waitUntil(() -> shadowOf(settings).getResultIntent() != null
                && shadowOf(settings).getResultIntent().getBooleanExtra("refresh", false));
        settings.onBackPressed();
        // Going back delivers that result to the chat, which then empties.
        AppDriver.back(chat, settings);
        AppDriver.waitUntil(() -> count() == 0);
    }

    @Test
    public void ch10SearchTheChatHistoryAndOpenAMatch() throws Exception {
        bobSends("type", "TXT", "text", "meet at noon");
        bobSends("type", "TXT", "text", "bring the chess set");
        chatWithBob();
        AppDriver.waitUntil(() -> count() == 2);
        AppDriver.tapTopbarButton(chat, 1);
        AccountChatSettingActivity settings = AppDriver.start(AppDriver.nextStarted(chat));
        settings.findViewById(R.id.chat_setting_history).performClick();
        HistoryMessagesActivity history = AppDriver.start(AppDriver.nextStarted(settings));
        EditText search = (EditText) history.findViewById(R.id.topbar_input);
        // The search text is set before a search kind is picked; kind 0 opens the result list.
        search.setText("chess");
        ListView kinds = (ListView) history.findViewById(R.id.list_searchtype);
        kinds.performItemClick(null, 0, 0);
        HistoryMessagesSearchResultActivity results = AppDriver.start(AppDriver.nextStarted(history));
        // The results live in a pull-to-refresh widget whose inner ListView holds the rows.
        ListView matches = ((com.valdevio.im.widget.pulltorefresh.PullToRefreshListView)
                results.findViewById(R.id.search_result_list)).getRefreshableView();
        // Only the second message contains "chess".
        AppDriver.waitUntil(() -> wrapped(matches).getCount() == 1);
        AppDriver.pick(matches, "bring the chess set");
        ChatHistoryActivity around = AppDriver.start(AppDriver.nextStarted(results));
        assertEquals("bring the chess set", ((IMChatMessage) around.getIntent().getSerializableExtra("message")).getMessageContent());
        ListView shown = (ListView) around.findViewById(R.id.list);
        // The screen around the match shows both messages of the chat.
        AppDriver.waitUntil(() -> wrapped(shown).getCount() == 2);
    }

    @Test
    public void aReceivedFileShowsAsARowOfTheChat() throws Exception {
        // The file is uploaded as UTF-8 bytes, and its URL is sent as a FILE message.
        bobSends("type", "FILE", "remoteUrl", upload("notes.pdf", "minutes".getBytes("UTF-8")), "fileName", "notes.pdf", "fileExt", "pdf");
        chatWithBob();
        AppDriver.waitUntil(() -> count() == 1);
        assertEquals(2, item(0).getMessageType());
        // The row shows the file tip in brackets rather than the file name.
        AppDriver.waitUntil(() -> AppDriver.shows(list, "[" + chat.getString(R.string.tips_file) + "]"));
    }

    @Test
    public void aMessageSentRightAfterALogoutComesAtTheNextLogin() throws Exception {
        logIn();
        // The app must be online at the relay before logout, so that the wait after it measures
        // the logout itself.
        AppDriver.waitUntil(() -> online(ann));
        main.get().findViewById(R.id.tab_item_person).performClick();
        AppDriver.waitUntil(() -> main.get().findViewById(R.id.person_center_listview) != null);
        AppDriver.tap(main.get().getWindow().getDecorView(), main.get().getString(R.string.title_setting));
        Activity settings = AppDriver.start(AppDriver.nextStarted(main.get()));
        settings.findViewById(R.id.llexit).performClick();
        AppDriver.tapDialogOk();
        AppDriver.waitUntil(() -> !online(ann));

        // The peer sends only after the server sees the account offline, so the message must be
        // kept for the next login.
        bobSends("type", "TXT", "text", "while you were out");
        logIn();
        main.get().findViewById(R.id.tab_item_message).performClick();
        TextView badge = (TextView) main.get().findViewById(R.id.tab_item_message_count);
        AppDriver.waitUntil(() -> badge.isShown() && "1".equals(badge.getText().toString()));
    }

    // ---- the device's input

    /** The microphone: when the recorder stops, its output file holds what it heard (2 s of AMR). */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * amr(100) gives 6 + 100 × 32 = 3206 bytes, which is 2 seconds of audio.
         */
        static final byte[] AMR = amr(100);

        @Implementation
        @Override
        protected void stop() {
            // The file is written after the real stop, so it overwrites whatever the recorder left
            // at its output path.
            super.stop();
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR);
            } catch (Exception e) {
                // A failure to write is turned into AssertionError so that the test fails here
                // instead of the app meeting an IOException.
                throw new AssertionError(e);
            }
        }

        /** The AMR file header and that many 20 ms frames of 12.2 kbit/s (32 bytes each). */
        static byte[] amr(int frames) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            // The 6 header bytes come first; each frame then adds one header byte and 31 zero
            // bytes.
            file.write("#!AMR\n".getBytes(), 0, 6);
            for (int i = 0; i < frames; i++) {
                file.write(0x3c);
                file.write(new byte[31], 0, 31);
            }
            return file.toByteArray();
        }
    }

    /** A photo the device's camera took. */
    private static byte[] jpeg(int color) {
        // The color only keeps the test's pictures distinct; the size and quality are fixed.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // ---- driving the app

    private String id(String mobile) {
        // The lookup holds the store's monitor, so it doesn't interleave with other code that
        // synchronizes on the same store.
        synchronized (server.get().getStore()) {
            return server.get().getStore().findLogin(mobile).KeyId;
        }
    }

    private void logIn() {
        // The controller is kept rather than just the activity, so that tests can pause the main
        // screen.
        main = AppDriver.logInController("13900000011", "secret");
    }

    /** Logs Ann in; Bob (and the others) are her friends as the server's myfriends would give them. */
    private void chatWithBob(String... otherFriends) {
        logIn();
        openChatWithBob(otherFriends);
    }

    /** Bob (and the others) are the logged-in Ann's friends; Bob's card, then its Chat button. */
    private void openChatWithBob(String... otherFriends) {
        List<ImAccount> friends = new ArrayList<>();
        // Each friend's account is fetched from the server and written into the phone's friend
        // list, so that cards and pickers can show them.
        friends.add(new ImAccountWebService().getUserFromService(bob));
        for (String other : otherFriends) {
            friends.add(new ImAccountWebService().getUserFromService(other));
        }
        ImAccountManager.getInstance().updateMyFriends(friends);
        openChatFromCard();
    }

    /** Opens Bob's card as the contact list does and taps its Chat button. */
    private void openChatFromCard() {
        Intent card = new Intent(main.get(), AccountCardActivity.class).putExtra(AccountCardActivity.PARAME_KEY_VOIP, bob);
        AccountCardActivity cardScreen = AppDriver.start(card);
        cardScreen.findViewById(R.id.btn_chat).performClick();
        open(AppDriver.nextStarted(cardScreen));
    }

    /**
     * Opens the chat once it has loaded what the phone holds, as the user sees it before typing (a
     * message sent meanwhile is in that load too, and would show twice).
     */
    private void open(Intent intent) {
        // Every path into a chat is required to open ChatActivity3.
        assertEquals(ChatActivity3.class.getName(), intent.getComponent().getClassName());
        chat = AppDriver.start(intent);
        list = (ListView) chat.findViewById(R.id.list);
        // Waiting for the screen's work means the first load has finished before any message is
        // sent, so a message is never counted twice.
        AppDriver.waitForWork(chat);
    }

    /** Ticks a box of the chat settings and waits until the screen has saved it. */
    private static void tapSetting(ChatSettingActivity settings, int box) {
        settings.findViewById(box).performClick();
        // The reference comparison ends the wait once the screen has replaced its current setting
        // with the one just built.
        AppDriver.waitUntil(() -> settings.chatSetting == settings.newChatSetting);
    }

    private void type(String text) {
        ((EditText) chat.findViewById(R.id.et_chat)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** Opens the "+" panel and taps the app at that place. */
    private void tapApp(int position) {
        chat.findViewById(R.id.btn_multimedia).performClick();
        // The panel's grid id comes from another library's R class, not from the app's.
        AdapterView<?> apps = (AdapterView<?>) chat.findViewById(com.lantavel.view.R.id.gv_apps);
        // The position also serves as the item id.
        apps.performItemClick(null, position, position);
    }

    /** Starts the screen the chat opened for a result, taps the row showing that text and hands the pick back. */
    private void pickFrom(Class<? extends Activity> type, int listId, String text) {
        Intent request = AppDriver.nextStarted(chat);
        // Fails the test if the chat opened any screen other than the expected picker.
        assertEquals(type.getName(), request.getComponent().getClassName());
        Activity picker = AppDriver.start(request);
        ListView rows = (ListView) picker.findViewById(listId);
        AppDriver.waitUntil(() -> AppDriver.shows(rows, text));
        AppDriver.pick(rows, text);
        // Finishing the picker hands its result back to the chat.
        AppDriver.back(chat, picker);
    }

    /** The chat's messages (the list itself adds the pull-down header). */
    private ChatMessageAdapter messages() {
        return (ChatMessageAdapter) wrapped(list);
    }

    private static ListAdapter wrapped(ListView view) {
        ListAdapter adapter = view.getAdapter();
        // A list with a header view wraps its adapter; unwrapping keeps the positions free of the
        // header's offset.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private int count() {
        return messages().getCount();
    }

    private View row(int position) {
        // A fresh view is built for the position, so it need not be on screen.
        return messages().getView(position, null, list);
    }

    private View pop(int position) {
        return row(position).findViewById(R.id.ly_pop);
    }

    private void longPress(int position) {
        pop(position).performLongClick();
    }

    private IMChatMessage item(int position) {
        return messages().getItem(position);
    }

    private IMChatMessage last() {
        // With no messages this asks for position -1.
        return item(count() - 1);
    }

    private boolean online(String account) {
        return server.get().online(account);
    }

    /** The chat setting Ann's account keeps at the server for that chat. */
    private String setting(String target) {
        // Searches the settings loaded from the server and returns "" when this chat has no
        // setting there.
        for (SettingItem item : AppService.getInstance().loadSettingFromService()) {
            if (target.equals(item.getTargerId())) {
                return item.getSetting();
            }
        }
        return "";
    }

    /** The userData's action, type and id. */
    private static String cut(String userData) {
        // For example, "chatmessage|:card^id^name" becomes "chatmessage|:card^id"; a value with no
        // ^ throws ArrayIndexOutOfBoundsException.
        String[] fields = userData.split("\\^");
        return fields[0] + "^" + fields[1];
    }

    private static int closedPort() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket on return leaves nothing
        // listening there unless another process takes it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // ---- Bob's side, as his SDK talks to the relay

    private JsonObject bobReceives() throws Exception {
        return receives(bob);
    }

    /** The next message event the relay holds for that account (the app runs meanwhile). */
    private static JsonObject receives(String account) {
        // The one-element array lets the lambda store the last poll result for use after the wait.
        JsonArray[] events = new JsonArray[1];
        // Each poll passes wait=100 to the relay, and the loop repeats until an event arrives.
        AppDriver.waitUntil(() -> (events[0] = JsonParser.parseString(relay("poll?account=" + account + "&wait=100", null))
                .getAsJsonArray()).size() > 0);
        // Each poll must return exactly one event, so two messages delivered together fail the
        // test.
        assertEquals(1, events[0].size());
        return events[0].get(0).getAsJsonObject();
    }

    private void bobSends(String... fields) throws Exception {
        // System.nanoTime gives each call a distinct msgId within this process. The fields come as
        // name and value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        StringBuilder form = new StringBuilder("msgId=" + System.nanoTime() + "&from=" + bob + "&to=" + ann
                + "&msgTime=" + System.currentTimeMillis());
        for (int i = 0; i < fields.length; i += 2) {
            // Only values are URL-encoded; names are used as given.
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // Success is checked by searching the reply text, not by parsing the JSON.
        assertTrue(relay("send", form.toString().getBytes("UTF-8")).contains("\"success\":true"));
    }

    private static String upload(String name, byte[] data) throws Exception {
        // The name goes into the query unencoded.
        String reply = relay("file?name=" + name, data);
        assertTrue(reply, reply.contains("\"url\""));
        return JsonParser.parseString(reply).getAsJsonObject().get("url").getAsString();
    }

    private static String relay(String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://imcloud.vendor.example/relay/" + path).openConnection();
        // A body turns the request into a POST; file paths send raw bytes and every other path
        // sends a form.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", path.startsWith("file") ? "application/octet-stream" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // Reading the reply completes the request.
        return new String(read(c), "UTF-8");
    }

    private static byte[] fetch(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        // getInputStream throws on an error status, so a refused request fails the test here.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. With a non-empty
            // buffer it never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            return data.toByteArray();
        }
    }
}
