package com.valdevio.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rj.framework.exception.NetWorkException;
import com.rj.framework.structs.ResultEx;
import com.valdevio.im.AppDriver;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.ShadowOrderedBroadcastReceiver;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.account.AddFriendActivity;
import com.valdevio.im.activity.account.AddFriendHandleActivity;
import com.valdevio.im.activity.account.ContactsInputActivity;
import com.valdevio.im.activity.account.FriendSearchResultActivity;
import com.valdevio.im.activity.account.NewFriendManagerActivity;
import com.valdevio.im.activity.attention.AttentionActivity;
import com.valdevio.im.activity.common.SearchActivity;
import com.valdevio.im.activity.organization.OrgMainDetailActivity;
import com.valdevio.im.activity.product.AttentionUserList;
import com.valdevio.im.activity.product.ProductDetailActivity;
import com.valdevio.im.activity.vcard.PersonnalShowActivity;
import com.valdevio.im.dataFramework.manager.AddFriendRecordManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.manager.ImSessionManager;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.model.AddFriendRecord;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImSession;
import com.valdevio.im.dataFramework.webService.AttentionService;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Store;

/** The contacts, friends and follows jobs, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOrderedBroadcastReceiver.class)
public class ContactsJobsTest {
    /**
     * Starts the server before each test and resets the app before stopping it after; store() and
     * every helper built on it read the current test's server, so they are only usable inside a
     * test.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** The phone's address book: the device's contacts, as ContactsContract serves them. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static so a test can fill it before Robolectric creates the provider; the empty default
         * makes query return a cursor with no rows.
         */
        static String[] numbers = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Offers only the NUMBER column, whatever projection, selection or order the caller
            // passes, and one row per entry in array order; cf5's three strings give three rows,
            // passed on with their dashes and spaces as written.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String number : numbers) {
                cursor.addRow(new Object[]{number});
            }
            return cursor;
        }

        /**
         * This and the three methods below make the provider read-only: no type, inserts yield
         * null, deletes and updates report zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Store store() {
        // Fetched through the rule on each call, so it is always the store of the server the
        // running test started.
        return server.get().getStore();
    }

    /** Registers an account with that mobile and name (password "secret"); returns its id. */
    private String account(String mobile, String name) {
        // Registration goes through the app's own screens; the server assigns the id, so it is
        // read back from the Store by mobile afterwards.
        AppDriver.register(server.get(), mobile, name, "secret");
        return store().findLogin(mobile).KeyId;
    }

    /** Makes two accounts friends on the server (what an invitation and its acceptance end in). */
    private void befriend(String a, String b) {
        // Writes both directions because the app's friend list and the friends() check each read
        // one account's map; the lock matches the one the other Store helpers take while the app's
        // requests may be served at the same time.
        synchronized (store()) {
            store().friendsOf(a).put(b, "FriendSearch");
            store().friendsOf(b).put(a, "FriendSearch");
        }
    }

    private boolean friends(String a, String b) {
        synchronized (store()) {
            // Checks one direction only; tests that need mutual friendship call it twice, as cf4
            // and cf6 do.
            return store().friendsOf(a).containsKey(b);
        }
    }

    /** Logs in through the login screen and runs the services the main screen starts. */
    private static MainActivity logIn(String mobile) {
        // The login screen comes first; the data service is started only once the main screen
        // exists, as it needs that activity.
        MainActivity main = AppDriver.logIn(mobile, "secret");
        AppDriver.startDataService(main);
        return main;
    }

    /**
     * Lets a test log in as a second account in the same process, as cf4 does after Bob answers
     * his requests.
     */
    private static void logOut() {
        ((ImApplication) RuntimeEnvironment.getApplication()).logout(0);
    }

    /** Taps the Contacts tab and waits until its list holds that many rows (4 menu rows, then friends). */
    private static ListView contacts(final MainActivity main, final int rows) {
        // The null check covers the time before the Contacts page is inflated; the count check
        // waits for the server's friends, e.g. two friends give 4 + 2 = 6 rows.
        main.findViewById(R.id.tab_item_mail).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.contact_list) != null
                && ((ListView) main.findViewById(R.id.contact_list)).getCount() == rows);
        return (ListView) main.findViewById(R.id.contact_list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row of a list that shows the name, drawn as the list draws it. */
    private static View row(ListView list, String name) {
        // Each row is built anew by getView with no view to reuse, so the returned view is a fresh
        // copy, not the one on screen.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (find(row, name) != null) {
                return row;
            }
        }
        // A missing row fails the test at once instead of yielding null.
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns -1 when no row shows the name, so callers use it both as a presence test and as the
     * position to click.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), name) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the button of the screen's bottom bar that shows the label. */
    private static void tapBottom(Activity screen, int bar, int label) {
        // Finds the label anywhere inside the bar, so it works whatever nesting the bar's buttons
        // have.
        AppDriver.tap(screen.findViewById(bar), screen.getString(label));
    }

    private static boolean hasBottom(Activity screen, int bar, int label) {
        return find(screen.findViewById(bar), screen.getString(label)) != null;
    }

    private static boolean hasTopMenu(Activity screen, int label) {
        // Opens the menu only to read it, then dismisses that popup so the next latest popup is a
        // new one; being side-effect free lets it serve as a waitUntil condition that is polled
        // repeatedly.
        boolean found = entry(openTopMenu(screen), screen.getString(label)) >= 0;
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return found;
    }

    private static ListView openTopMenu(Activity screen) {
        screen.findViewById(R.id.topbar_btn_menu).performClick();
        // Relies on the popup just shown by the click being the application's latest one.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
    }

    /**
     * Compares the items' PopMenuItem text exactly; the first match wins and -1 means the label is
     * absent.
     */
    private static int entry(ListView items, String label) {
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(((PopMenuItem) items.getItemAtPosition(i)).getText())) {
                return i;
            }
        }
        return -1;
    }

    private static View find(View view, String label) {
        // Matches any TextView, including buttons and inputs, by its whole text, so "Bob" does not
        // match "Bob Stone".
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first in child order; the instanceof test sits in the loop condition so a plain
        // view has no children to visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A product of the owner on the server (its modes are another area's). */
    private void product(String keyId, String owner) {
        // Only the fields this area needs; the name is fixed and the owner decides whose product
        // it is.
        JsonObject product = new JsonObject();
        product.addProperty("KeyId", keyId);
        product.addProperty("UserId", owner);
        product.addProperty("Name", "Tea set");
        synchronized (store()) {
            store().products.put(keyId, product);
        }
    }

    /** The follow of the account on the server, or null. */
    private standin.Attention follow(String userId, String relationId) {
        synchronized (store()) {
            // Linear scan of all follows; the first with that follower and target is returned,
            // null if none.
            for (standin.Attention a : store().attentions.values()) {
                if (a.UserId.equals(userId) && a.RelationId.equals(relationId)) {
                    return a;
                }
            }
            return null;
        }
    }

    /** Picks the entry of the long-press menu, then confirms when asked. */
    private static void pickAndConfirm(int entry, boolean confirm) {
        // The long-press menu is the latest dialog at this point; the item click passes no view
        // and uses the entry as both position and id.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        items.performItemClick(null, entry, entry);
        // The confirmation, when one opens, is by then the latest dialog, so dialog_ok is looked
        // up again rather than on the menu.
        if (confirm) {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        }
    }

    /** Types into the search field of a result screen and presses the keyboard's search key. */
    private static void search(FriendSearchResultActivity screen, String keyword) {
        EditText input = (EditText) screen.findViewById(R.id.topbar_input);
        input.setText(keyword);
        // Fires the field's editor-action listener as the keyboard's search key would; setting the
        // text alone starts no search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** How the other account stands to me on the server (finduser): 0 none, 1 friend, 2 request sent. */
    private static int addStatus(String me, String other) {
        try {
            // Searches by account id with page 0 and size 1, so get(0) is the other account; it
            // throws if the server returns nothing.
            return new ImAccountWebService().searchFriendFromService(other, 0, 1, ImAccountManager.ACCOUNT_SEARCHTYPE_ACCOUNTID, me).get(0).getAddStatus();
        } catch (NetWorkException e) {
            // Turns the checked network failure into a test failure so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    /** The session of the other account in the local sessions (Messages tab), or null. */
    private static ImSession session(String accountId) {
        // Reads the in-memory session list, which is what the Messages tab shows, not the server.
        for (ImSession s : ImSessionManager.getInstance().getSessionListFromCache()) {
            if (accountId.equals(s.getAccountId())) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void cf1FriendListIsSortedByLetterWithTheSideBarAndOpensACard() {
        // Zoe is registered before Bob, so finding Bob at row 4 and Zoe at 5 shows the list sorts
        // by name and not by creation order.
        String ann = account("13800000001", "Ann");
        befriend(ann, account("13800000002", "Zoe"));
        befriend(ann, account("13800000003", "Bob"));
        MainActivity main = logIn("13800000001");
        ListView list = contacts(main, 6);

        View bob = list.getAdapter().getView(4, null, list);
        assertEquals("Bob", text(bob, R.id.list_item_title));
        assertEquals("B", text(bob, R.id.list_item_letter));
        assertEquals("Zoe", text(list.getAdapter().getView(5, null, list), R.id.list_item_title));

        // the side bar's letter Z brings Zoe to the top
        View bar = main.findViewById(R.id.sidebar_bar);
        // The y is the middle of the 26th of 27 equal slots of the bar's height, the slot the test
        // takes for Z; on a 540-pixel bar that is 540 × 25.5 / 27 = 510.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                bar.getWidth() / 2f, bar.getHeight() * 25.5f / 27, 0));
        // Position 5 is Zoe's row, the first under Z.
        assertEquals(5, list.getSelectedItemPosition());

        list.performItemClick(null, 5, 5);
        // The card must receive the tapped friend as the serialized account extra, not just an id.
        Intent card = AppDriver.nextStarted(main);
        assertEquals(PersonnalShowActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("Zoe", ((ImAccount) card.getSerializableExtra("account")).getName());
    }

    @Test
    public void cf2FindPeopleByKeywordFromDiscoverAddFriendAndSearch() {
        account("13800000001", "Ann");
        account("13800000002", "Bob Stone");
        account("13800000003", "Bobby");
        final MainActivity main = logIn("13800000001");

        // The Discover page is filled in after login, so its button is awaited before tapping.
        AppDriver.waitUntil(() -> main.findViewById(R.id.discover_btn_friend) != null);
        AppDriver.tap(main.findViewById(R.id.discover_btn_friend), main.getString(R.string.view_discover_search_friend));
        FriendSearchResultActivity found = AppDriver.open(main, FriendSearchResultActivity.class);
        search(found, "bob");
        final ListView list = ((PullToRefreshListView) found.findViewById(R.id.search_result_list)).getRefreshableView();
        // Three rows for two matches, so row 0 is not a result; Ann's name holds no "bob" and does
        // not appear.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Bob Stone", text(list.getAdapter().getView(1, null, list), R.id.list_item_title));
        assertEquals("Bobby", text(list.getAdapter().getView(2, null, list), R.id.list_item_title));
        list.performItemClick(null, 2, 2);
        Intent card = AppDriver.nextStarted(found);
        assertEquals(PersonnalShowActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("Bobby", ((ImAccount) card.getSerializableExtra("account")).getName());
        // The search marks the card with the same add type that befriend writes into the Store.
        assertEquals("FriendSearch", card.getStringExtra("addType"));

        // Add friend's search bar opens the same search
        AppDriver.pickTopMenu(main, main.getString(R.string.menu_main_addfriend));
        AddFriendActivity add = AppDriver.open(main, AddFriendActivity.class);
        add.findViewById(R.id.menu_search).performClick();
        // Only checks which screen the search bar starts; that screen's behaviour is covered
        // above.
        assertEquals(FriendSearchResultActivity.class.getName(), AppDriver.nextStarted(add).getComponent().getClassName());

        // the global search, by mobile number, shows the one account
        main.findViewById(R.id.btn_search).performClick();
        SearchActivity global = AppDriver.open(main, SearchActivity.class);
        ((EditText) global.findViewById(R.id.topbar_input)).setText("13800000003");
        ((ListView) global.findViewById(R.id.list_searchtype)).performItemClick(null, 0, 0);
        found = AppDriver.open(global, FriendSearchResultActivity.class);
        final ListView byMobile = ((PullToRefreshListView) found.findViewById(R.id.search_result_list)).getRefreshableView();
        // The mobile number matches only Bobby, giving one result after the leading row.
        AppDriver.waitUntil(() -> byMobile.getAdapter() != null && byMobile.getAdapter().getCount() == 2);
        assertEquals("Bobby", text(byMobile.getAdapter().getView(1, null, byMobile), R.id.list_item_title));
    }

    @Test
    public void cf3SendAFriendRequestWithAMessage() {
        account("13800000001", "Ann");
        final String bob = account("13800000002", "Bob");
        MainActivity main = logIn("13800000001");
        LinkUtils.openAccountCard(main, bob, "FriendSearch");
        final PersonnalShowActivity card = AppDriver.open(main, PersonnalShowActivity.class);
        // The chat button appears once the card has loaded the account from the server, so the top
        // menu is only picked after that.
        AppDriver.waitUntil(() -> hasBottom(card, R.id.bottombar, R.string.btn_chat));
        AppDriver.pickTopMenu(card, card.getString(R.string.btn_addfarend));
        final AddFriendHandleActivity handle = AppDriver.open(card, AddFriendHandleActivity.class);
        // The greeting is pre-filled from the sender's own name.
        assertEquals("Hello, I am Ann", ((EditText) handle.findViewById(R.id.addfriend_handle_content)).getText().toString());
        ((EditText) handle.findViewById(R.id.addfriend_handle_content)).setText("Hi Bob, we met at the fair");
        handle.findViewById(R.id.btn_post).performClick();
        // The screen finishes itself when the server accepts the request.
        AppDriver.waitUntil(handle::isFinishing);

        // Sending a request also leaves a session with Bob whose last content is the app's
        // sent-request notice.
        assertEquals(handle.getString(R.string.tips_addfriend_send), session(bob).getContent());
        // Status 2 means request sent, as seen from Ann towards Bob.
        assertEquals(2, addStatus(store().findLogin("13800000001").KeyId, bob));
    }

    @Test
    public void cf4NewFriendsAreAcceptedRejectedOrIgnoredAndTheSenderSeesTheOutcome() {
        String bob = account("13800000002", "Bob");
        String ann = account("13800000001", "Ann");
        String cid = account("13800000003", "Cid");
        String dan = account("13800000004", "Dan");
        for (String sender : new String[]{ann, cid, dan}) {
            // Sent straight through the web service before Bob logs in, so his device learns of
            // all three only after login.
            assertTrue(new ImAccountWebService().addFriendFromService(sender, bob, "Hi, I am " + sender, "FriendSearch").isSuccess());
        }

        MainActivity main = logIn("13800000002");
        // the three requests received (the screen shows what the device holds when it opens)
        AppDriver.waitUntil(() -> AddFriendRecordManager.getInstance().getMyList().size() == 3);
        // Bob has no friends yet, so the list holds just the 4 menu rows; row 0 opens the
        // new-friends screen.
        contacts(main, 4).performItemClick(null, 0, 0);
        final NewFriendManagerActivity requests = AppDriver.open(main, NewFriendManagerActivity.class);
        final ListView list = (ListView) requests.findViewById(R.id.new_friend_list);
        // Also waits for Dan's row so that all three rows are drawn before any is looked up by
        // name.
        AppDriver.waitUntil(() -> list.getCount() == 3 && position(list, "Dan") >= 0);

        // accept Ann's request in the list
        row(list, "Ann").findViewById(R.id.btn_new_friend_pass).performClick();
        // The status label changes once the server has accepted the answer, and only then are both
        // friendship directions checked.
        AppDriver.waitUntil(() -> requests.getString(R.string.tips_new_friend_pass).equals(text(row(list, "Ann"), R.id.new_friend_status)));
        assertTrue(friends(ann, bob) && friends(bob, ann));

        // decline Cid's on his card, with a message
        list.performItemClick(null, position(list, "Cid"), 0);
        PersonnalShowActivity card = AppDriver.open(requests, PersonnalShowActivity.class);
        AppDriver.waitUntil(() -> hasBottom(card, R.id.bottombar, R.string.tips_friend_reject));
        // Declining goes through the handle screen, so the refusal carries the typed message.
        tapBottom(card, R.id.bottombar, R.string.tips_friend_reject);
        final AddFriendHandleActivity handle = AppDriver.open(card, AddFriendHandleActivity.class);
        ((EditText) handle.findViewById(R.id.addfriend_handle_content)).setText("Sorry");
        handle.findViewById(R.id.btn_post).performClick();
        AppDriver.waitUntil(handle::isFinishing);

        // ignore Dan's on his card
        list.performItemClick(null, position(list, "Dan"), 0);
        final PersonnalShowActivity danCard = AppDriver.open(requests, PersonnalShowActivity.class);
        AppDriver.waitUntil(() -> hasBottom(danCard, R.id.bottombar, R.string.addfriend_ignore));
        tapBottom(danCard, R.id.bottombar, R.string.addfriend_ignore);
        // Ignoring needs no further screen; the card finishes by itself.
        AppDriver.waitUntil(danCard::isFinishing);
        AppDriver.waitUntil(() -> requests.getString(R.string.tips_new_friend_reject).equals(text(row(list, "Cid"), R.id.new_friend_status))
                && requests.getString(R.string.tips_new_friend_ignore).equals(text(row(list, "Dan"), R.id.new_friend_status)));
        // Neither declining nor ignoring makes a friendship on the server.
        assertFalse(friends(cid, bob) || friends(dan, bob));
        // After the refusal Cid sees no link to Bob (0), while Dan's ignored request still counts
        // as sent (2).
        assertEquals(0, addStatus(cid, bob));
        assertEquals(2, addStatus(dan, bob));

        // the senders see the outcome through the relay: Ann has Bob among her friends, Cid the refusal
        logOut();
        // Ann now has Bob as her one friend: 4 menu rows plus 1.
        main = logIn("13800000001");
        assertEquals("Bob", text(row(contacts(main, 5), "Bob"), R.id.list_item_title));
        AppDriver.waitUntil(() -> session(bob) != null);
        // The acceptance reaches Ann as a session with Bob holding the accept notice.
        assertEquals(main.getString(R.string.tips_addfriend_pass), session(bob).getContent());
        logOut();
        logIn("13800000003");
        AppDriver.waitUntil(() -> session(bob) != null);
        // The refusal's message is appended after a colon, e.g. notice + ":Sorry".
        assertEquals(main.getString(R.string.tips_addfriend_reject) + ":Sorry", session(bob).getContent());
    }

    @Test
    public void cf5FindRegisteredFriendsAmongThePhonesContactsAndAddThem() {
        String ann = account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        befriend(ann, account("13800000003", "Cid"));
        // Bob's and Cid's numbers are written with dashes and spaces, and the third number belongs
        // to no account.
        PhoneContacts.numbers = new String[]{"138-0000 0002", "138 0000 0003", "13900000009"};
        // Registered under the contacts authority before login, so the app's address-book queries
        // reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = logIn("13800000001");
        contacts(main, 5);

        AppDriver.pickTopMenu(main, main.getString(R.string.menu_main_addfriend));
        AddFriendActivity add = AppDriver.open(main, AddFriendActivity.class);
        AppDriver.tap(add.findViewById(R.id.menu_list), add.getString(R.string.menu_mail));
        final ContactsInputActivity phone = AppDriver.open(add, ContactsInputActivity.class);
        final ListView list = (ListView) phone.findViewById(R.id.contact_list);
        // Only the two registered numbers are listed; the unknown number is left out.
        AppDriver.waitUntil(() -> list.getCount() == 2);
        // Cid is already a friend, so his row shows the added status and needs no button.
        assertEquals(phone.getString(R.string.contact_status_added), text(row(list, "Cid"), R.id.list_item_status));
        row(list, "Bob").findViewById(R.id.list_item_btn_add).performClick();
        AppDriver.waitUntil(() -> phone.getString(R.string.contact_status_sended).equals(text(row(list, "Bob"), R.id.list_item_status)));
        // Tapping add sends a real request: Ann now stands at 2 towards Bob.
        assertEquals(2, addStatus(ann, bob));
    }

    @Test
    public void cf6DeletingAFriendTakesTheContactSessionAndHistory() {
        String ann = account("13800000001", "Ann");
        final String bob = account("13800000002", "Bob");
        befriend(ann, bob);
        // A text message from Bob to Ann, queued on the server so Ann's device receives it at
        // login and stores both a session and its history.
        JsonObject hello = new JsonObject();
        hello.addProperty("kind", "message");
        hello.addProperty("msgId", Store.newId());
        hello.addProperty("from", bob);
        hello.addProperty("to", ann);
        hello.addProperty("sessionId", bob);
        hello.addProperty("type", "TXT");
        hello.addProperty("text", "Hello Ann");
        hello.addProperty("msgTime", System.currentTimeMillis());
        synchronized (store()) {
            store().queue(ann, hello);
        }
        MainActivity main = logIn("13800000001");
        final ListView list = contacts(main, 5);
        // Both the session and its messages must exist before deleting, or their absence
        // afterwards would prove nothing.
        AppDriver.waitUntil(() -> session(bob) != null && !ImChatMessageManager.getInstance().getListBySessionId(bob).isEmpty());

        // Row 4 is the first row after the 4 menu rows, here Bob, the only friend.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        pickAndConfirm(0, true);
        AppDriver.waitUntil(() -> main.getString(R.string.tips_delete_friend_success).equals(ShadowToast.getTextOfLatestToast()));
        // The list falls back to the 4 menu rows once Bob is gone.
        AppDriver.waitUntil(() -> list.getCount() == 4);
        assertEquals(null, session(bob));
        assertTrue(ImChatMessageManager.getInstance().getListBySessionId(bob).isEmpty());
        assertFalse(friends(ann, bob) || friends(bob, ann));
    }

    @Test
    public void at1FollowAndUnfollowAUserAnOrganizationAndAProduct() {
        final String ann = account("13800000001", "Ann");
        final String bob = account("13800000002", "Bob");
        MainActivity main = logIn("13800000001");

        LinkUtils.openAccountCard(main, bob);
        final PersonnalShowActivity card = AppDriver.open(main, PersonnalShowActivity.class);
        AppDriver.waitUntil(() -> hasBottom(card, R.id.bottombar, R.string.btn_chat));
        AppDriver.pickTopMenu(card, card.getString(R.string.attention));
        // The menu shows the unfollow entry only after the server has stored the follow, so it is
        // polled until then.
        AppDriver.waitUntil(() -> hasTopMenu(card, R.string.cancel_attention));
        // A followed account is stored with type "User"; organizations use "Orgian" and products
        // "Product" below.
        assertEquals("User", follow(ann, bob).Type);
        AppDriver.pickTopMenu(card, card.getString(R.string.cancel_attention));
        AppDriver.waitUntil(() -> hasTopMenu(card, R.string.attention) && follow(ann, bob) == null);

        LinkUtils.openOrg(main, "org-1");
        final OrgMainDetailActivity org = AppDriver.open(main, OrgMainDetailActivity.class);
        // Organizations are followed from their bottom bar rather than the top menu.
        tapBottom(org, R.id.org_bottombar, R.string.attention);
        AppDriver.waitUntil(() -> hasBottom(org, R.id.org_bottombar, R.string.cancel_attention));
        assertEquals("Orgian", follow(ann, "org-1").Type);
        tapBottom(org, R.id.org_bottombar, R.string.cancel_attention);
        AppDriver.waitUntil(() -> hasBottom(org, R.id.org_bottombar, R.string.attention) && follow(ann, "org-1") == null);

        product("product-1", bob);
        LinkUtils.openProduct(main, "product-1");
        final ProductDetailActivity product = AppDriver.open(main, ProductDetailActivity.class);
        final View button = product.findViewById(R.id.btn_attention);
        button.performClick();
        // The button's selected state shows the follow; it is polled because the server call
        // finishes later.
        AppDriver.waitUntil(button::isSelected);
        assertEquals("Product", follow(ann, "product-1").Type);
        button.performClick();
        AppDriver.waitUntil(() -> !button.isSelected() && follow(ann, "product-1") == null);
    }

    @Test
    public void at2TheFollowListOpensAndUnfollowsItsItems() {
        String ann = account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        AttentionService follows = new AttentionService();
        // Created product, user, organization in that order; the screen below lists them
        // organization, user, product.
        assertTrue(follows.addAttention(ann, "product-1", "Product").isSuccess());
        assertTrue(follows.addAttention(ann, bob, "User").isSuccess());
        assertTrue(follows.addAttention(ann, "org-1", "Orgian").isSuccess());
        MainActivity main = logIn("13800000001");
        contacts(main, 4).performItemClick(null, 3, 3);
        final AttentionActivity screen = AppDriver.open(main, AttentionActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        AppDriver.waitUntil(() -> list.getCount() == 3 && "Bob".equals(text(list.getAdapter().getView(1, null, list), R.id.list_item_title)));

        list.performItemClick(null, 0, 0);
        // Each kind opens with its own extra: "id" for an organization, "voip" for an account,
        // "keyId" for a product.
        assertEquals("org-1", AppDriver.nextStarted(screen).getStringExtra("id"));
        list.performItemClick(null, 1, 1);
        assertEquals(bob, AppDriver.nextStarted(screen).getStringExtra("voip"));
        list.performItemClick(null, 2, 2);
        assertEquals("product-1", AppDriver.nextStarted(screen).getStringExtra("keyId"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // Unfollowing from the list is done without a confirmation dialog.
        pickAndConfirm(0, false);
        AppDriver.waitUntil(() -> list.getCount() == 2);
        assertEquals(null, follow(ann, bob));
    }

    @Test
    public void at3SeeWhoFollowsAProduct() {
        account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        product("product-1", bob);
        AttentionService follows = new AttentionService();
        assertTrue(follows.addAttention(bob, "product-1", "Product").isSuccess());
        // Bob follows first and Cid second; the list below shows Cid before Bob.
        assertTrue(follows.addAttention(account("13800000003", "Cid"), "product-1", "Product").isSuccess());
        MainActivity main = logIn("13800000001");
        LinkUtils.openProduct(main, "product-1");
        ProductDetailActivity product = AppDriver.open(main, ProductDetailActivity.class);
        product.findViewById(R.id.product_attention_more).performClick();
        AttentionUserList followers = AppDriver.open(product, AttentionUserList.class);
        final ListView list = ((PullToRefreshListView) followers.findViewById(R.id.list)).getRefreshableView();
        // Three rows for two followers, so row 0 is not a follower.
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Cid", text(list.getAdapter().getView(1, null, list), R.id.list_item_title));
        assertEquals("Bob", text(list.getAdapter().getView(2, null, list), R.id.list_item_title));
    }

    @Test
    public void stepsTheServerRefusesLeaveTheAppAsItWas() {
        String bob = account("13800000002", "Bob");
        String ann = account("13800000001", "Ann");
        String cid = account("13800000003", "Cid");
        befriend(bob, cid);
        // Only Ann's request reaches Bob; the self-request just below is refused by the server.
        assertTrue(new ImAccountWebService().addFriendFromService(ann, bob, "Hi", "FriendSearch").isSuccess());
        assertFalse(new ImAccountWebService().addFriendFromService(bob, bob, "", "FriendSearch").isSuccess());
        MainActivity main = logIn("13800000002");
        final ListView contacts = contacts(main, 5);
        AppDriver.waitUntil(() -> AddFriendRecordManager.getInstance().getMyList().size() == 1);
        AddFriendRecord request = AddFriendRecordManager.getInstance().getMyList().get(0);

        // a request is answered once: the second answer is refused and changes nothing here
        assertTrue(ImAccountManager.getInstance().passAddFriend(ann, request.getKeyId(), "").isSuccess());
        ResultEx again = ImAccountManager.getInstance().rejectAddFriend(ann, request.getKeyId(), "");
        assertFalse(again.isSuccess());
        // The refusal carries a message from the server.
        assertFalse(again.getMsg().isEmpty());
        // The device record keeps the status of the first answer; the refused second one leaves it
        // as it was.
        assertEquals(1, AddFriendRecordManager.getInstance().getMyList().get(0).getStatus());
        assertTrue(friends(ann, bob));

        // Cid left Bob's friends meanwhile: deleting him is refused, and he stays until the list reloads
        synchronized (store()) {
            // Changed on the server only; Bob's device still lists Cid until it reloads.
            store().friendsOf(cid).remove(bob);
            store().friendsOf(bob).remove(cid);
        }
        // The id passed is unused by the check; only the position selects Cid's row.
        contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, position(contacts, "Cid"), 0);
        pickAndConfirm(0, true);
        // The refusal appears as the delete error toast.
        AppDriver.waitUntil(() -> main.getString(R.string.tips_delete_friend_error).equals(ShadowToast.getTextOfLatestToast()));
        // The row stays because the device keeps what it showed after the refused delete.
        assertTrue(position(contacts, "Cid") >= 0);
    }

    @Test
    public void whoWillNotBeFoundByNumberIsFoundByNameOnly() throws NetWorkException {
        String ann = account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        ImAccountWebService accounts = new ImAccountWebService();
        AccountSetting hidden = new AccountSetting();
        // A find-notes value of 0, saved to the server, is what hides Bob from lookups by number
        // in the checks below.
        hidden.setFindNotes(0);
        assertTrue(accounts.saveSettingToService(hidden, bob).isSuccess());

        // A search by Bob's exact number finds nothing, and neither does matching it among phone
        // contacts.
        assertTrue(accounts.searchFriendFromService("13800000002", 0, 10, ImAccountManager.ACCOUNT_SEARCHTYPE_ACCOUNT, ann).isEmpty());
        assertTrue(accounts.searchPhoneFromService(Arrays.asList("13800000002")).isEmpty());
        // A name fragment still finds Bob.
        assertEquals(bob, accounts.searchFriendFromService("bo", 0, 10, ImAccountManager.ACCOUNT_SEARCHTYPE_ACCOUNT, ann).get(0).getKeyId());
        // Ann, who is not hidden, is still found by number, and the unknown second number adds
        // nothing before her.
        assertEquals(ann, accounts.searchPhoneFromService(Arrays.asList("13800000001", "13900000009")).get(0).getKeyId());
    }
}
