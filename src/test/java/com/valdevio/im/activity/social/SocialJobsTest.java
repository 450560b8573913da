/*
 * Drives the social screens end to end under Robolectric, against the server that the test rule
 * provides. Each test seeds that server, either through the app's PostService and SocialService
 * clients or by editing its store directly. It then logs in through AppDriver and builds each next
 * activity from the intent the previous screen started. Finally it taps views and polls until list
 * rows, shown texts or server records reach the expected values. The shared helpers walk view
 * trees: rows drops header and footer wrappers so positions count data rows only, collectTexts
 * gathers visible texts depth first, and tapLink and longTapCell reach widgets that a plain click
 * on a found view cannot.
 */
package com.valdevio.im.activity.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
import com.valdevio.im.ShadowOrderedBroadcastReceiver;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.audio.RecorderActivity;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.activity.common.WebActivity;
import com.valdevio.im.activity.postMessage.MyFriendPostListActivity;
import com.valdevio.im.activity.postMessage.PostMessageActivity;
import com.valdevio.im.activity.postMessage.UserPostListActivity;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dataFramework.model.Review;
import com.valdevio.im.dataFramework.model.queryResult.PostResult;
import com.valdevio.im.dataFramework.manager.MessageTipsManager;
import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.list.SocialList;
import com.valdevio.im.dataFramework.model.queryResult.SocialResult;
import com.valdevio.im.dataFramework.webService.PostService;
import com.valdevio.im.dataFramework.webService.SocialService;
import com.valdevio.im.ronglian.EC51.MediaPlayTools;
import com.valdevio.im.util.FileUtils;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;
import com.valdevio.im.util.audio.MediaRecordUtil;
import com.valdevio.im.widget.tab.TabView;
import com.valdevio.im.widget.tieba.TiebaToolBarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Store;

/**
 * The friends' feed and the discussion forums, driven through the app's
 * screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOrderedBroadcastReceiver.class)
public class SocialJobsTest {
    /**
     * The rule's server is reached two ways: by the app's own web service clients during the
     * tests, and by store(), which edits or reads its data directly.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Goes through server.get() on every call instead of keeping a reference, so it always reaches
     * the store of whatever server the rule currently holds.
     */
    private Store store() {
        return server.get().getStore();
    }

    /** Registers an account and returns its id. */
    private String account(String mobile, String name) {
        // The id comes back by looking up the login record under the mobile number just
        // registered, so two calls with the same mobile would read the same record.
        AppDriver.register(server.get(), mobile, name, "secret");
        return store().findLogin(mobile).KeyId;
    }

    /** Makes two accounts friends, as an accepted friend request does (contacts' jobs). */
    private void befriend(String a, String b) {
        // Both directions are written while holding the store's monitor. A reader that also locks
        // the store, as the vote check further down does, sees either both entries or neither.
        synchronized (store()) {
            // Each side's friend map gets the other account's id, so the friendship holds
            // whichever account logs in; the value is the same source string for both.
            store().friendsOf(a).put(b, "FriendSearch");
            store().friendsOf(b).put(a, "FriendSearch");
        }
    }

    /** A post of that author through the app's web services, with pictures uploaded under it. */
    private Post post(String author, String text, int type, String url, String title, int status, File... pictures) {
        Post post = new Post();
        post.setAuthor(author);
        post.setPostInfo(text);
        post.setPostType(type);
        post.setPostUrl(url);
        post.setPostUrlTitle(title);
        post.setStatus(status);
        // Goes through PostService, the client the app itself uses, so the post lands on the
        // server exactly as an app-made post would; the assertion stops a test early when seeding
        // fails.
        PostResult result = new PostService().addPost(post);
        assertTrue(result.isSuccess());
        // Pictures can only be uploaded once addPost has returned the post's key id; with no
        // pictures passed, the loop does nothing.
        for (File picture : pictures) {
            assertTrue(AttachmentManager.getInstance().addToService(result.getItem().getKeyId(), picture).isSuccess());
        }
        // Returns the server's copy, which carries the assigned key id that later replies, votes
        // and deletes refer to.
        return result.getItem();
    }

    /**
     * Each call gets its own temp file holding a copy of the seed image, so a test may delete or
     * change the picture without touching the seed.
     */
    private static File picture() throws Exception {
        File file = File.createTempFile("picture", ".png");
        // createTempFile has already made an empty file at that path, so without REPLACE_EXISTING
        // the copy would throw FileAlreadyExistsException.
        Files.copy(Paths.get("stubs/server/seed/tieba.png"), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Taps Share on the Discover tab and waits for that many posts in the feed. */
    private static MyFriendPostListActivity openFeed(MainActivity main, int posts) {
        // The Share button only starts the feed activity; the test must build it itself from the
        // intent that nextStarted returns.
        main.findViewById(R.id.discover_btn_share).performClick();
        Intent intent = AppDriver.nextStarted(main);
        MyFriendPostListActivity feed = Robolectric.buildActivity(MyFriendPostListActivity.class, intent).setup().get();
        // The list's data rows include one row that is not a post, and posts begin at position 1.
        // openFeed(main, 2) therefore waits for a count of 3, and openFeed(main, 0) waits for a
        // count of 1.
        AppDriver.waitUntil(() -> rows(feedList(feed)).getCount() == posts + 1);
        return feed;
    }

    private static ListView feedList(MyFriendPostListActivity feed) {
        // The pull-to-refresh widget wraps a plain ListView; adapters, item clicks and header
        // counts all belong to that inner view.
        return ((PullToRefreshListView) feed.findViewById(R.id.dynamics_list)).getRefreshableView();
    }

    /** Long-taps the cell of that position in one of the app's AdapterViewBase lists. */
    private static void longTapCell(View view, int position) {
        // The app's lists tag each cell view with its position under adapter_view_position. The
        // search runs depth first and long-clicks every view whose tag matches, and it does not
        // descend below a matching view.
        Object tag = view.getTag(R.id.adapter_view_position);
        // The cast assumes that any tag stored under that key is an Integer; a tag of another type
        // would throw ClassCastException.
        if (tag != null && (Integer) tag == position) {
            view.performLongClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                longTapCell(((ViewGroup) view).getChildAt(i), position);
            }
        }
    }

    /**
     * Throws ClassCastException if the view found under that id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Three accounts are created, but only the first two become friends. The feed must show
     * exactly the friend's two posts, one limited to friends, and leave out the third account's
     * public post.
     */
    @Test
    public void friendsFeedShowsPicturesAndLinksAndTheNewPostDot() throws Exception {
        String ann = account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        account("13800000003", "Cid");
        befriend(ann, bob);
        post(bob, "Lunch by the lake", Post.TYPE_NORMAL, "", "", Post.STATE_FRIEND, picture());
        post(bob, "", Post.TYPE_LINK, "http://example.org/guide", "A guide to lakes", Post.STATE_PUBLIC);
        // The third account's id is looked up again from the store, because the earlier account
        // call's return value was not kept.
        post(store().findLogin("13800000003").KeyId, "Not a friend", Post.TYPE_NORMAL, "", "", Post.STATE_PUBLIC);

        MainActivity main = AppDriver.logIn("13800000001", "secret");
        final View dot = main.findViewById(R.id.friend_head_point);
        // The new-post dot turns visible only once the data service has run after login, and it is
        // polled for before the feed is ever opened.
        AppDriver.startDataService(main);
        AppDriver.waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        MyFriendPostListActivity feed = openFeed(main, 2);
        ListView list = feedList(feed);
        // Opening the feed must hide the dot again; this view was captured from the main screen
        // before the feed opened.
        assertEquals(View.GONE, dot.getVisibility());
        // Rows run newest first: the link post, seeded second, sits at position 1, and the picture
        // post sits at position 2.
        View link = rows(list).getView(1, null, list);
        View lunch = rows(list).getView(2, null, list);
        assertEquals("A guide to lakes", text(link, R.id.urltitle));
        assertEquals(View.VISIBLE, link.findViewById(R.id.urllayout).getVisibility());
        assertEquals("Lunch by the lake", text(lunch, R.id.messagetext).trim());
        assertEquals(View.VISIBLE, lunch.findViewById(R.id.list_item_pictures).getVisibility());
        // The sender name fills in later than the row itself, so each poll builds a fresh row view
        // with getView instead of rereading the lunch view captured above.
        AppDriver.waitUntil(() -> "Bob".equals(text(rows(list).getView(2, null, list), R.id.sender)));
    }

    /**
     * Composes a post with text, one picture and the friends-only setting, and checks it both in
     * the feed and on the server. It then checks that a post whose picture file has vanished is
     * not sent.
     */
    @Test
    public void publishAPostWithTextAPictureAndWhoMaySeeIt() throws Exception {
        String ann = account("13800000001", "Ann");
        MyFriendPostListActivity feed = openFeed(AppDriver.logIn("13800000001", "secret"), 0);
        ((ViewGroup) feed.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        // The first child of the top bar's right area is the button that starts the composer.
        Intent postIntent = AppDriver.nextStarted(feed);
        PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class, postIntent).setup().get();
        ((EditText) post.findViewById(R.id.dynamics_content)).setText("Sunrise at the pier");
        AttachmentEditGridView pictures = (AttachmentEditGridView) post.findViewById(R.id.dynamics_pictures);
        // Tapping position 0 of the still empty picture grid starts the image picker; its result
        // is then delivered by hand under the selectimage extra, as a list of file paths.
        AppDriver.tapPosition(pictures, 0);
        Intent pick = AppDriver.nextStarted(post);
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture().getPath()));
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", picked));
        AppDriver.waitUntil(() -> pictures.getCount() == 1);

        // The secret_line row starts SelectItemActivity. The choice reaches the composer only once
        // back() returns from that screen, and only then does secret_text show it.
        post.findViewById(R.id.secret_line).performClick();
        Intent whoIntent = AppDriver.nextStarted(post);
        SelectItemActivity who = Robolectric.buildActivity(SelectItemActivity.class, whoIntent).setup().get();
        AppDriver.tapShown("Friends only");
        AppDriver.tapShown("OK");
        AppDriver.back(post, who);
        assertEquals("Friends only", text(post.getWindow().getDecorView(), R.id.secret_text));
        AppDriver.tapShown("Post");
        // Posting finishes the composer once the send completes, so the test polls for isFinishing
        // instead of checking right away.
        AppDriver.waitUntil(post::isFinishing);
        AppDriver.back(feed, post);

        ListView list = feedList(feed);
        // After returning to the feed, a count of 2 means the non-post row plus the one new post.
        AppDriver.waitUntil(() -> rows(list).getCount() == 2);
        View row = rows(list).getView(1, null, list);
        assertEquals("Sunrise at the pier", text(row, R.id.messagetext).trim());
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_pictures).getVisibility());
        Post mine = new PostService().getUserPostListFromServer(0, ann, 10).get(0);
        // The server's copy must carry the friends-only state chosen on the selection screen, and
        // exactly one picture.
        assertEquals(Post.STATE_FRIEND, mine.getStatus());
        assertEquals(1, mine.getPictureList().size());

        // A picture that can't be uploaded: the post is not reported sent, and the screen stays.
        ((ViewGroup) feed.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        // Same path as above: the top bar button starts a second composer, and one picture is
        // picked for it.
        PostMessageActivity again = Robolectric.buildActivity(PostMessageActivity.class, AppDriver.nextStarted(feed)).setup().get();
        AttachmentEditGridView more = (AttachmentEditGridView) again.findViewById(R.id.dynamics_pictures);
        AppDriver.tapPosition(more, 0);
        shadowOf(again).receiveResult(AppDriver.nextStarted(again), Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", picked));
        AppDriver.waitUntil(() -> more.getCount() == 1);
        // The delete must succeed, which proves the grid pointed at a real file; the send that
        // follows then finds its picture gone.
        assertTrue(new File(more.getList().get(0).getFileUrl()).delete());
        AppDriver.tapShown("Post");
        // Lets the send attempt's work run before asserting that the composer is still open.
        AppDriver.waitForWork(again);
        assertFalse(again.isFinishing());
    }

    /**
     * A friend's link post is opened from the feed and shared back to friends through the web
     * page's menu. The resulting post must keep the link type and URL.
     */
    @Test
    public void shareALinkFromTheFeedWithFriends() throws Exception {
        String ann = account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        befriend(ann, bob);
        post(bob, "", Post.TYPE_LINK, "http://example.org/guide", "A guide to lakes", Post.STATE_PUBLIC);
        ListView list = feedList(openFeed(AppDriver.logIn("13800000001", "secret"), 1));

        // The urllayout block of a link row opens the web page; AppDriver.open builds that
        // activity from the started intent.
        rows(list).getView(1, null, list).findViewById(R.id.urllayout).performClick();
        WebActivity page = AppDriver.open((Activity) list.getContext(), WebActivity.class);
        AppDriver.pickTopMenu(page, "Share");
        AppDriver.tapShown("Post to friends");
        // The composer opens straight from the share choice, and Post is tapped with no edits. The
        // saved post's link type and URL therefore prove the page passed the link along.
        PostMessageActivity post = AppDriver.open(page, PostMessageActivity.class);
        AppDriver.tapShown("Post");
        AppDriver.waitUntil(post::isFinishing);
        // get(0) of the first account's posts is the shared one, since it is that account's only
        // post.
        Post shared = new PostService().getUserPostListFromServer(0, ann, 10).get(0);
        assertEquals(Post.TYPE_LINK, shared.getPostType());
        assertEquals("http://example.org/guide", shared.getPostUrl());
    }

    /**
     * Works through one friend's post and one own post: reply to the post, reply to a reply, like
     * the post, delete one's own reply and finally delete one's own post, checking the server
     * after each step.
     */
    @Test
    public void replyToPostsAndRepliesLikeAndDeleteThem() throws Exception {
        String ann = account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        befriend(ann, bob);
        Post lunch = post(bob, "Lunch by the lake", Post.TYPE_NORMAL, "", "", Post.STATE_FRIEND);
        Review asked = new Review();
        asked.setPostId(lunch.getKeyId());
        asked.setUserId(bob);
        asked.setContents("Who is coming?");
        // Seeds one existing reply by the post's author, so the post already shows a reply before
        // the user acts.
        assertTrue(new PostService().addReplay(asked).isSuccess());
        post(ann, "My garden", Post.TYPE_NORMAL, "", "", Post.STATE_PUBLIC);
        MyFriendPostListActivity feed = openFeed(AppDriver.logIn("13800000001", "secret"), 2);
        ListView list = feedList(feed);
        EditText input = (EditText) feed.findViewById(R.id.et_chat);

        // Row 2 is the friend's post and row 1 is the user's own newer post. This row view is kept
        // and clicked again below; its buttons still reach the feed.
        View lunchRow = rows(list).getView(2, null, list);
        // The review button points the shared input bar at this post; the send button then submits
        // whatever is typed there.
        lunchRow.findViewById(R.id.btn_review).performClick();
        input.setText("Nice place");
        feed.findViewById(R.id.btn_send).performClick();
        // reviews() joins the visible texts of the reply list as one string, shown here as
        // author:text pairs in list order.
        AppDriver.waitUntil(() -> reviews(list, 2).equals("[Bob:Who is coming?, Ann:Nice place]"));
        // Tapping the reply at position 0 aims the next send at that reply's author, which shows
        // as "replied to" in the third entry.
        AppDriver.tapPosition(lunchRow.findViewById(R.id.list_item_reviewlist), 0);
        input.setText("Me");
        feed.findViewById(R.id.btn_send).performClick();
        AppDriver.waitUntil(() -> reviews(list, 2).equals("[Bob:Who is coming?, Ann:Nice place, Ann replied to Bob:Me]"));
        lunchRow.findViewById(R.id.btn_like).performClick();
        // Votes are checked straight in the store under its lock, because the feed row does not
        // expose the like count in a way this test reads.
        AppDriver.waitUntil(() -> {
            synchronized (store()) {
                return store().votes(lunch.getKeyId()).size() == 1;
            }
        });

        // A fresh row is built because the replies have changed. Position 1 of its reply list is
        // the user's first reply, so Delete leaves the author's question and the reply-to-reply.
        View mine = rows(list).getView(2, null, list).findViewById(R.id.list_item_reviewlist);
        longTapCell(mine, 1);
        AppDriver.tapShown("Delete");
        AppDriver.waitUntil(() -> reviews(list, 2).equals("[Bob:Who is coming?, Ann replied to Bob:Me]"));
        // The server now has 2 replies on the friend's post: the seeded question and the
        // reply-to-reply.
        assertEquals(2, new PostService().getUserPostListFromServer(0, bob, 10).get(0).getReviewList().size());

        // Row 1 is the user's own post. Its delete button asks for confirmation, and OK removes
        // it, leaving the non-post row and the friend's post for a count of 2.
        rows(list).getView(1, null, list).findViewById(R.id.delete).performClick();
        AppDriver.tapShown("OK");
        AppDriver.waitUntil(() -> rows(list).getCount() == 2);
        assertEquals(0, new PostService().getUserPostListFromServer(0, ann, 10).size());
    }

    /**
     * A friend's three posts use three visibility states. The viewer must see the friends-only and
     * public ones, but never the owner-only one, both in the feed and on that user's own page.
     */
    @Test
    public void oneUsersPostsAsTheViewerMaySeeThem() throws Exception {
        String ann = account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        befriend(ann, bob);
        post(bob, "For friends", Post.TYPE_NORMAL, "", "", Post.STATE_FRIEND);
        post(bob, "For everyone", Post.TYPE_NORMAL, "", "", Post.STATE_PUBLIC);
        post(bob, "For me", Post.TYPE_NORMAL, "", "", Post.STATE_OWNER);
        ListView feed = feedList(openFeed(AppDriver.logIn("13800000001", "secret"), 2));

        View row = rows(feed).getView(1, null, feed);
        // The sender must be filled in before the tap, or the click could fire before the row is
        // bound to its author.
        AppDriver.waitUntil(() -> "Bob".equals(text(row, R.id.sender)));
        row.findViewById(R.id.sender).performClick();
        Intent intent = AppDriver.nextStarted((Activity) feed.getContext());
        // The started intent must carry the tapped author's id under PARAME_KEY_USER, which the
        // user page loads from.
        assertEquals(bob, intent.getStringExtra(UserPostListActivity.PARAME_KEY_USER));
        UserPostListActivity bobs = Robolectric.buildActivity(UserPostListActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) bobs.findViewById(R.id.dynamics_list)).getRefreshableView();
        // Three rows means one profile row at position 0 followed by two posts, newest first; the
        // owner-only post is not among them.
        AppDriver.waitUntil(() -> rows(list).getCount() == 3
                && "Bob".equals(text(rows(list).getView(0, null, list), R.id.person_name)));
        assertEquals("For everyone", text(rows(list).getView(1, null, list), R.id.messagetext).trim());
        assertEquals("For friends", text(rows(list).getView(2, null, list), R.id.messagetext).trim());
    }

    /** Taps the forum button on the Discover tab and waits for the recommended forums. */
    private static TiebaMainActivity openForums(MainActivity main) {
        // discover_btn_setting opens the forum screen. Startups must be among the recommended
        // texts before the screen counts as loaded.
        main.findViewById(R.id.discover_btn_setting).performClick();
        TiebaMainActivity forums = Robolectric.buildActivity(TiebaMainActivity.class, AppDriver.nextStarted(main)).setup().get();
        AppDriver.waitUntil(() -> texts(forums.findViewById(R.id.lv_tieba_intent)).contains("Startups"));
        return forums;
    }

    /**
     * Follows and unfollows a recommended forum, checking the user's own list, the follower count
     * on the card and the server's record after each step.
     */
    @Test
    public void forumsMineAndRecommendedFollowAndUnfollow() throws Exception {
        String ann = account("13800000001", "Ann");
        TiebaMainActivity forums = openForums(AppDriver.logIn("13800000001", "secret"));
        View mine = forums.findViewById(R.id.lv_tieba_my);
        View recommended = forums.findViewById(R.id.lv_tieba_intent);
        assertEquals("Forums", ((TextView) forums.findViewById(R.id.topbar_title)).getText().toString());
        // A new account follows nothing, so the user's own list starts out with no visible texts.
        assertEquals("[]", texts(mine).toString());
        // Each recommended card shows, in order, its name, follower count, topic count,
        // description and follow button.
        assertEquals("[Travel, 0 followers, 0 topics, Trips, routes and places to stay., Follow, "
                + "Startups, 0 followers, 0 topics, Founding, funding and running a young company., Follow]", texts(recommended).toString());

        // The first shown Follow belongs to Travel, as the user's list then shows.
        AppDriver.tapShown("Follow");
        AppDriver.waitUntil(() -> texts(mine).equals(Arrays.asList("Travel")));
        assertEquals("[Travel, 1 followers, 0 topics, Trips, routes and places to stay., Unfollow]", texts(recommended).subList(0, 4).toString());
        // The server's list of followed forums must agree with the screen.
        assertEquals("Travel", new SocialService().getMyTieba(ann).getMyList().get(0).getName());

        AppDriver.tapShown("Unfollow");
        AppDriver.waitUntil(() -> texts(mine).isEmpty() && texts(recommended).get(3).equals("Follow"));
        assertTrue(new SocialService().getMyTieba(ann).getMyList().isEmpty());
    }

    /** A topic, continuation (continued), floor (of a topic) or reply (to a floor) through the app's web services. */
    private static Social social(String user, String forum, String text, Social continued, Social topic, Social floor) {
        // The last three arguments choose the kind of item: continued makes a continuation, topic
        // makes a floor of that topic, and floor makes a reply to that floor. With all three null,
        // the item is a new topic.
        Social item = new Social();
        item.setUserId(user);
        item.setSocialId(forum);
        item.setContents(text);
        // The topic id is taken from the first non-null argument: continued's key, else topic's
        // key, else the floor's own topic. For example, social(x, forum, text, null, hikes, null)
        // gets hikes' key. A new topic gets the key id of the fresh, unsaved item.
        item.setFromTopic(continued != null ? continued.getKeyId() : topic != null ? topic.getKeyId() : floor != null ? floor.getFromTopic() : item.getKeyId());
        // Only a reply to a floor names a target; every other kind sends an empty target id.
        item.setToId(floor != null ? floor.getKeyId() : "");
        SocialService service = new SocialService();
        // The service call is chosen in the reverse order of the topic-id chain. That gives the
        // same result as long as only one of the three arguments is non-null.
        SocialResult result = floor != null ? service.replyfloor(item) : topic != null ? service.newfloor(item)
                : continued != null ? service.newcontinue(item) : service.newtopic(item);
        assertTrue(result.isSuccess());
        return result.getItem();
    }

    /** Opens a forum from the forums screen, as a user taps it. */
    private static TiebaDetailActivity openForum(TiebaMainActivity forums, String name) {
        // Tapping the shown forum name starts the forum activity. The wait requires both an
        // adapter on the all-topics fragment and the forum's name in the header.
        AppDriver.tapShown(name);
        TiebaDetailActivity forum = Robolectric.buildActivity(TiebaDetailActivity.class, AppDriver.nextStarted(forums)).setup().get();
        AppDriver.waitUntil(() -> topics(forum, "SocialListFragment").getAdapter() != null && texts(forum.findViewById(R.id.maintop)).contains(name));
        return forum;
    }

    /** The author and text of a topic in a list. */
    private static String topic(ListView list, int position) {
        View row = rows(list).getView(position, null, list);
        // Joins the row's name and content as "name: content", the form the asserts compare
        // against.
        return text(row, R.id.list_item_name) + ": " + text(row, R.id.list_item_content);
    }

    /**
     * The all-topics and my-topics tabs are fragments found by tag. A tag that has not been added
     * yet returns null and fails with a NullPointerException here.
     */
    private static ListView topics(TiebaDetailActivity forum, String fragment) {
        View list = forum.getSupportFragmentManager().findFragmentByTag(fragment).getView().findViewById(R.id.list);
        return ((PullToRefreshListView) list).getRefreshableView();
    }

    /**
     * A topic by the user, another account's topic and a floor on the user's topic are seeded
     * first. Logging in must then raise a tip count of 1 for the forum, and the forum screen must
     * show that tip on its second tab and in the comment count.
     */
    @Test
    public void aForumsTopicsAllAndMineWithTheTipsOfNewReplies() throws Exception {
        String ann = account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        Social hikes = social(ann, "tieba-travel", "Best hikes?", null, null, null);
        social(bob, "tieba-travel", "Cheap flights", null, null, null);
        social(bob, "tieba-travel", "Try the ridge trail", null, hikes, null);
        MainActivity main = AppDriver.logIn("13800000001", "secret");
        // Category 1 of the tip counts, keyed by forum id, must reach 1 for the single floor on
        // the user's topic, before any forum screen has opened.
        AppDriver.waitUntil(() -> MessageTipsManager.getInstance().getTipsCount(1, "tieba-travel") == 1);

        TiebaDetailActivity forum = openForum(openForums(main), "Travel");
        ListView all = topics(forum, "SocialListFragment");
        AppDriver.waitUntil(() -> rows(all).getCount() == 2);
        assertEquals("Ann: Best hikes?", topic(all, 0));
        assertEquals("Bob: Cheap flights", topic(all, 1));
        // The header must show the topic count of 2 among its texts.
        assertTrue(texts(forum.findViewById(R.id.maintop)).contains("2"));
        TabView tabs = (TabView) forum.findViewById(R.id.tab);
        AppDriver.waitUntil(() -> tabs.isShowPoint(1));

        // Switching to the second tab lists only the user's own topic; its comment count of 1
        // shows in orange while the tip is unread.
        AppDriver.tapShown("My posts");
        ListView mine = topics(forum, "MySocialListFragment");
        AppDriver.waitUntil(() -> rows(mine).getCount() == 1);
        View row = rows(mine).getView(0, null, mine);
        assertEquals("Best hikes?", text(row, R.id.list_item_content));
        assertEquals("1", text(row, R.id.list_item_comment_count));
        assertEquals(forum.getResources().getColor(R.color.orange), ((TextView) row.findViewById(R.id.list_item_comment_count)).getCurrentTextColor());
        // Opening that tab clears the point that was showing on it.
        assertFalse(tabs.isShowPoint(1));
    }

    /** The recorder screen: tap record, the microphone gives a second of speech, tap record (pause) and OK. */
    private static Intent record(Activity caller) throws Exception {
        // The caller has just started the recorder, and its intent is taken before the recorder
        // activity is built.
        Intent intent = AppDriver.nextStarted(caller);
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
        recorder.findViewById(R.id.btn_record).performClick();
        // The media recorder's shadow holds the path the recording would be written to.
        String heard = ((ShadowMediaRecorder) Shadow.extract(MediaRecordUtil.getInstance().getmMediaRecorder())).getOutputPath();
        // A few bytes are written at that path, so a file exists there when the recording is used.
        Files.write(Paths.get(heard), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0x3c, 1, 2, 3});
        // Polls until the recorder reports at least one second.
        AppDriver.waitUntil(() -> recorder.getTime() >= 1);
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_ok).performClick();
        // Advancing the main looper by a second runs any delayed work that finishes the recorder;
        // the assert then checks that it did finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(recorder.isFinishing());
        // back() returns to the caller, so it receives the recorder's result.
        AppDriver.back(caller, recorder);
        return intent;
    }

    /**
     * Composes a topic with text, an emoji after the text, a picture and a voice clip, then checks
     * the forum row and the server's saved topic.
     */
    @Test
    public void createATopicWithTextEmojiAPictureAndVoice() throws Exception {
        String ann = account("13800000001", "Ann");
        TiebaDetailActivity forum = openForum(openForums(AppDriver.logIn("13800000001", "secret")), "Travel");
        AppDriver.tapShown("New post");
        Intent addIntent = AppDriver.nextStarted(forum);
        SocialAddActivity add = Robolectric.buildActivity(SocialAddActivity.class, addIntent).setup().get();
        EditText contents = (EditText) add.findViewById(R.id.social_contents);
        contents.setText("Sunset ");
        // "Sunset " is 7 characters, so the cursor sits after the space and the emoji is inserted
        // there.
        contents.setSelection(7);
        View tools = add.findViewById(R.id.tb_toolbar);
        tools.findViewWithTag(TiebaToolBarView.TYPE_FACE).performClick();
        // The face panel's pager fills its pages only after the main looper runs. The item at
        // position 1 of the first page's grid then shows up in the list as [emoji_1].
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) ((ViewPager) tools.findViewById(R.id.vp_face)).getChildAt(0)).performItemClick(null, 1, 1);
        tools.findViewWithTag(TiebaToolBarView.TYPE_PIC).performClick();
        Intent pick = AppDriver.nextStarted(add);
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture().getPath()));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", picked));
        // The voice tool starts the recorder, and record() drives it and returns to the composer
        // with its result.
        tools.findViewWithTag(TiebaToolBarView.TYPE_VOICE).performClick();
        record(add);

        AppDriver.tapShown("Post");
        AppDriver.waitUntil(add::isFinishing);
        AppDriver.back(forum, add);
        ListView all = topics(forum, "SocialListFragment");
        AppDriver.waitUntil(() -> rows(all).getCount() == 1);
        View row = rows(all).getView(0, null, all);
        assertEquals("Ann: Sunset [emoji_1]", topic(all, 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_pictures).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_voice).getVisibility());
        // The server's copy of the topic must hold exactly one photo and a voice entry with width
        // 1.
        Social saved = new SocialService().getmytopicinsocial("tieba-travel", ann, 0, 10).get(0);
        assertEquals(1, saved.getPhotos().size());
        assertEquals(1, saved.getVoiceList().get(0).getWidth());
    }

    /** The rows of a list without its header and footer views. */
    private static ListAdapter rows(ListView list) {
        // Counts and positions then cover data rows only; a list with no header or footer is
        // returned as it is, and a list with no adapter gives null.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Types into the screen's input bar and taps its send button. */
    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_chat)).setText(text);
        // Whatever the input bar is currently aimed at receives the text.
        screen.findViewById(R.id.btn_send).performClick();
    }

    /** Opens the topic from the forum's list of all topics. */
    private static SocialDetailActivity openTopic(TiebaDetailActivity forum, String text, int rows) {
        // Waits until the text shows in the all-topics list before tapping, because tapShown finds
        // the view by the text shown.
        ListView all = topics(forum, "SocialListFragment");
        AppDriver.waitUntil(() -> texts(all).contains(text));
        AppDriver.tapShown(text);
        SocialDetailActivity detail = Robolectric.buildActivity(SocialDetailActivity.class, AppDriver.nextStarted(forum)).setup().get();
        ListView floors = (ListView) detail.findViewById(R.id.list);
        // The main post's row is there from the start; its text shows once the topic has loaded.
        AppDriver.waitUntil(() -> rows(floors).getCount() == rows && shown(detail).contains(text));
        return detail;
    }

    /**
     * A topic, a floor by a third account and a reply to that floor are seeded. The viewer then
     * adds a floor, replies to the reply on the floor's own screen, and deletes that reply through
     * its inline link.
     */
    @Test
    public void readATopicAndReplyOnFloorsAndToUsers() throws Exception {
        account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        String cid = account("13800000003", "Cid");
        Social hikes = social(bob, "tieba-travel", "Best hikes?", null, null, null);
        Social ridge = social(cid, "tieba-travel", "Try the ridge trail", null, hikes, null);
        social(bob, "tieba-travel", "Agreed", null, null, ridge);
        SocialDetailActivity detail = openTopic(openForum(openForums(AppDriver.logIn("13800000001", "secret")), "Travel"), "Best hikes?", 2);
        ListView floors = (ListView) detail.findViewById(R.id.list);
        // Row 0 is the main post and row 1 is the first floor; texts() on a row lists every
        // visible text inside it.
        assertTrue(texts(rows(floors).getView(0, null, floors)).contains("Best hikes?"));
        View ridgeRow = rows(floors).getView(1, null, floors);
        assertEquals("Cid: Try the ridge trail", text(ridgeRow, R.id.list_item_name) + ": " + text(ridgeRow, R.id.list_item_content));
        assertTrue(texts(ridgeRow.findViewById(R.id.list_item_reply)).get(0).startsWith("Bob:Agreed"));
        // The first floor is numbered #1.
        assertEquals("#1", text(ridgeRow, R.id.list_item_floor));

        // Sending from the topic screen with nothing selected adds a new floor, so the rows grow
        // from 2 to 3.
        send(detail, "Thanks all");
        AppDriver.waitUntil(() -> rows(floors).getCount() == 3);
        assertEquals("Thanks all", text(rows(floors).getView(2, null, floors), R.id.list_item_content));
        // the sent floor shows its number once the page after the send has reloaded it from the server
        AppDriver.waitUntil(() -> "#2".equals(text(rows(floors).getView(2, null, floors), R.id.list_item_floor)));

        // The floor's comment button opens that floor's own reply screen.
        ridgeRow.findViewById(R.id.list_item_comment).performClick();
        Intent subIntent = AppDriver.nextStarted(detail);
        SocialSubDetailActivity sub = Robolectric.buildActivity(SocialSubDetailActivity.class, subIntent).setup().get();
        ListView replies = (ListView) sub.findViewById(R.id.list);
        AppDriver.waitUntil(() -> rows(replies).getCount() == 1);
        // The first data row sits at the header count, and clicking it aims the input at that
        // reply's author, as the hint then shows.
        replies.performItemClick(null, replies.getHeaderViewsCount(), 0);
        assertEquals("Reply to Bob", ((EditText) sub.findViewById(R.id.et_chat)).getHint().toString());
        send(sub, "Me too");
        AppDriver.waitUntil(() -> rows(replies).getCount() == 2);
        assertTrue(texts(rows(replies).getView(1, null, replies)).get(0).startsWith("Ann replied to Bob:Me too"));
        // A full back key press, down then up, goes through the screen's key handling before
        // back() returns to the topic.
        sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.back(detail, sub);
        // The topic screen's floor row must now list the new reply second in its reply block.
        assertTrue(texts(rows(floors).getView(1, null, floors).findViewById(R.id.list_item_reply)).get(1).startsWith("Ann replied to Bob:Me too"));
        SocialList saved = new SocialService().getfloorsub(ridge.getKeyId(), 0, 0, 10);
        // The server stores the new reply at index 1, with the earlier reply's author as its
        // target user.
        assertEquals(bob, saved.get(1).getToUserId());
        assertEquals("Me too", saved.get(1).getContents());

        View replyBlock = rows(floors).getView(1, null, floors).findViewById(R.id.list_item_reply);
        // The delete word is a clickable span inside the reply's text, so it is reached with
        // tapLink instead of a view click; the dialog's OK then confirms the delete.
        assertTrue(tapLink(replyBlock, "Ann replied to Bob:Me too", detail.getString(R.string.btn_delete)));
        AppDriver.tapDialogOk();
        // Only the seeded reply remains on the server.
        AppDriver.waitUntil(() -> new SocialService().getfloorsub(ridge.getKeyId(), 0, 0, 10).size() == 1);
    }

    /** Taps the link that shows that text in the first text inside the view that starts so, as a user taps a word. */
    private static boolean tapLink(View view, String start, String link) {
        // Every TextView whose text starts with the prefix is searched for a clickable span whose
        // covered text equals the link. The search goes depth first, and only the first span that
        // matches is clicked.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (link.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        // The loop condition ends at once for a view that is not a ViewGroup, so leaves fall
        // through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapLink(((ViewGroup) view).getChildAt(i), start, link)) {
                return true;
            }
        }
        return false;
    }

    /** The texts the screen shows, laid out as on a phone. */
    private static List<String> shown(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // A ListView adds its row views only during layout. Measuring and laying out the decor
        // view at exactly 480 by 800 first makes rows that were never drawn exist, so their texts
        // can be collected.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return texts(root);
    }

    /**
     * Walks one's own topic through its top menu: edit the text and remove its photo, add a
     * continuation, copy its link, close it, then delete it, checking the screen or the server
     * after each step.
     */
    @Test
    public void editAppendToShareFinishAndDeleteMyTopic() throws Exception {
        String ann = account("13800000001", "Ann");
        Social hikes = social(ann, "tieba-travel", "Best hikes?", null, null, null);
        // The photo goes up under the topic's key id, so the edit screen has one picture to
        // remove.
        assertTrue(new SocialService().uploadphoto(hikes.getKeyId(), picture()).isSuccess());
        TiebaDetailActivity forum = openForum(openForums(AppDriver.logIn("13800000001", "secret")), "Travel");
        SocialDetailActivity detail = openTopic(forum, "Best hikes?", 1);

        AppDriver.pickTopMenu(detail, "Edit");
        Intent editIntent = AppDriver.nextStarted(detail);
        SocialEditActivity edit = Robolectric.buildActivity(SocialEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.social_contents)).setText("Best hikes in spring?");
        // The first delete button found inside the picture area removes that picture from the
        // edit.
        edit.findViewById(R.id.social_pictures).findViewById(R.id.list_item_delete).performClick();
        AppDriver.tapShown("Save");
        AppDriver.waitUntil(edit::isFinishing);
        AppDriver.back(detail, edit);
        AppDriver.waitUntil(() -> shown(detail).contains("Best hikes in spring?"));
        // After saving, the server's topic must have no photos left.
        assertTrue(new SocialService().gettopic(hikes.getKeyId(), 0, 10).getPhotos().isEmpty());

        // Add to post opens the same composer used for new topics, here producing a continuation
        // that shows on the topic screen.
        AppDriver.pickTopMenu(detail, "Add to post");
        Intent addIntent = AppDriver.nextStarted(detail);
        SocialAddActivity add = Robolectric.buildActivity(SocialAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.social_contents)).setText("The ridge trail is open again");
        AppDriver.tapShown("Post");
        AppDriver.waitUntil(add::isFinishing);
        AppDriver.back(detail, add);
        AppDriver.waitUntil(() -> shown(detail).contains("The ridge trail is open again"));

        AppDriver.pickTopMenu(detail, "Share");
        AppDriver.tapShown("Copy link");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must name the topic by its key id.
        assertTrue(clipboard.getText().toString().contains("topicid=" + hikes.getKeyId()));

        // Close post asks for confirmation, and the server's state then turns to finished.
        AppDriver.pickTopMenu(detail, "Close post");
        AppDriver.tapShown("OK");
        AppDriver.waitUntil(() -> new SocialService().gettopic(hikes.getKeyId(), 0, 10).getState() == Social.STATE_FINISH);

        // A Delete control shows once the topic is closed; deleting it finishes the topic screen.
        assertTrue(shown(detail).contains("Delete"));
        detail.findViewById(R.id.list_item_delete).performClick();
        AppDriver.tapShown("OK");
        AppDriver.waitUntil(detail::isFinishing);
        AppDriver.back(forum, detail);
        ListView all = topics(forum, "SocialListFragment");
        // Returning to the forum, its list must be empty and the server must hold no topics of the
        // user.
        AppDriver.waitUntil(() -> rows(all).getCount() == 0);
        assertTrue(new SocialService().getmytopicinsocial("tieba-travel", ann, 0, 10).isEmpty());
    }

    /**
     * The author of the topics has two in one forum and one in another. The author's page for this
     * forum must list only the two, newest first, and open either of them.
     */
    @Test
    public void aUsersTopicsInAForum() throws Exception {
        account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        social(bob, "tieba-travel", "Cheap flights", null, null, null);
        social(bob, "tieba-startups", "Startup ideas", null, null, null);
        social(bob, "tieba-travel", "Best hikes?", null, null, null);
        SocialDetailActivity detail = openTopic(openForum(openForums(AppDriver.logIn("13800000001", "secret")), "Travel"), "Best hikes?", 1);
        // Lays the screen out before tapping the author's name in the main post.
        shown(detail);
        detail.findViewById(R.id.list_item_name).performClick();
        Intent intent = AppDriver.nextStarted(detail);
        UserSocialDetailActivity bobs = Robolectric.buildActivity(UserSocialDetailActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) bobs.findViewById(R.id.list)).getRefreshableView();
        // A count of 2 leaves out the topic from the other forum.
        AppDriver.waitUntil(() -> rows(list).getCount() == 2 && shown(bobs).contains("Bob"));
        assertEquals("Their topics", ((TextView) bobs.findViewById(R.id.topbar_title)).getText().toString());
        assertEquals("Bob: Best hikes?", topic(list, 0));
        assertEquals("Bob: Cheap flights", topic(list, 1));

        // Tapping a topic on the author's page opens it on a topic screen of its own.
        AppDriver.tapShown("Cheap flights");
        SocialDetailActivity flights = Robolectric.buildActivity(SocialDetailActivity.class, AppDriver.nextStarted(bobs)).setup().get();
        AppDriver.waitUntil(() -> shown(flights).contains("Cheap flights"));
    }

    /** A topic's voice that failed to download plays on the next tap, and through the earpiece at the ear. */
    @Test
    public void listenToATopicsVoiceAfterAFailedDownloadAndAtTheEar() throws Exception {
        account("13800000001", "Ann");
        Social topic = social(account("13800000002", "Bob"), "tieba-travel", "Listen to this", null, null, null);
        File clip = File.createTempFile("clip", ".amr");
        Files.write(clip.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        // The clip is uploaded with a value of 2 under the topic. The returned URL minus the
        // store's base gives the file's key in the store.
        String url = new SocialService().uploadvoice(topic.getKeyId(), clip, 2).getItem().getFileUrl();
        String path = url.substring(Store.BASE.length());
        // The bytes are saved and then removed from the store, so the first download fails; they
        // are put back before the second tap.
        byte[] voice = store().file(path);
        store().deleteFile(path);
        // The media player shadow can only prepare a source it has info for. The info is
        // registered under the local file name the app uses for this URL, with a 60000 ms
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getInstance().getVoiceFileName(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each player created from here on has its shadow recorded, and the last one is the player
        // checked at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A proximity sensor with a maximum range of 5 is added, so the playing screen has one to
        // listen to.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        SocialDetailActivity detail = openTopic(openForum(openForums(AppDriver.logIn("13800000001", "secret")), "Travel"), "Listen to this", 1);
        shown(detail);
        // Lays the screen out before each read, so the spinner's visibility is current.
        Callable<Integer> spinner = () -> {
            shown(detail);
            return detail.findViewById(R.id.tieba_voice_progress).getVisibility();
        };

        detail.findViewById(R.id.tieba_voice).performClick();
        // The spinner must appear and then disappear after the failed download, and the screen
        // must stay usable for a second tap.
        AppDriver.waitUntil(() -> spinner.call() == View.VISIBLE);
        AppDriver.waitUntil(() -> spinner.call() == View.GONE);
        store().putFile(path, voice);
        detail.findViewById(R.id.tieba_voice).performClick();
        AppDriver.waitUntil(MediaPlayTools.getInstance()::isPlaying);

        // A distance of 0, below the range of 5, means the phone is held at the ear. After a
        // second of looper time, a wake lock must be held and the newest player must use the
        // voice-communication audio usage while it keeps playing.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, players.get(players.size() - 1).getAudioAttributes().getUsage());
        assertTrue(MediaPlayTools.getInstance().isPlaying());
    }

    /** The texts of the latest window: a dialog or pop-up over the screen. */
    private static List<String> latestWindow() {
        // The last window in the driver's list is read as the topmost one; an empty list would
        // throw.
        List<View> windows = AppDriver.windows();
        return texts(windows.get(windows.size() - 1));
    }

    /**
     * The post is deleted on the server after the feed has loaded it, so the feed still offers a
     * reply to it.
     */
    @Test
    public void aReplyToAPostDeletedMeanwhileShowsTheServersMessageAndKeepsTheText() throws Exception {
        String ann = account("13800000001", "Ann");
        String bob = account("13800000002", "Bob");
        befriend(ann, bob);
        Post lunch = post(bob, "Lunch by the lake", Post.TYPE_NORMAL, "", "", Post.STATE_FRIEND);
        MyFriendPostListActivity feed = openFeed(AppDriver.logIn("13800000001", "secret"), 1);
        assertTrue(new PostService().deletePostToServer(lunch.getKeyId()).isSuccess());

        ListView list = feedList(feed);
        rows(list).getView(1, null, list).findViewById(R.id.btn_review).performClick();
        send(feed, "Nice place");
        // The server's refusal shows in the newest window, while the typed text and the input bar
        // both stay.
        AppDriver.waitUntil(() -> latestWindow().contains("This post was deleted."));
        assertEquals("Nice place", ((EditText) feed.findViewById(R.id.et_chat)).getText().toString());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.kv_bar).getVisibility());
    }

    /**
     * Tapping Post with nothing entered must only show the empty-input toast, on both the feed's
     * composer and the forum's composer, and the server must stay empty.
     */
    @Test
    public void anEmptyPostOrTopicIsNotSent() throws Exception {
        String ann = account("13800000001", "Ann");
        MainActivity main = AppDriver.logIn("13800000001", "secret");
        MyFriendPostListActivity feed = openFeed(main, 0);
        ((ViewGroup) feed.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class, AppDriver.nextStarted(feed)).setup().get();
        // Nothing has been typed or picked, so the composer must refuse with its empty-input toast
        // and stay open.
        AppDriver.tapShown("Post");
        assertEquals(post.getString(R.string.tips_input_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());

        TiebaDetailActivity forum = openForum(openForums(main), "Travel");
        AppDriver.tapShown("New post");
        SocialAddActivity add = Robolectric.buildActivity(SocialAddActivity.class, AppDriver.nextStarted(forum)).setup().get();
        AppDriver.tapShown("Post");
        assertEquals(add.getString(R.string.tips_social_content_empty), ShadowToast.getTextOfLatestToast());
        // A second of looper time passes, so a delayed finish would have happened before the
        // screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(add.isFinishing());
        // Neither composer sent anything: the server has no post and no topic for the account.
        assertTrue(new PostService().getUserPostListFromServer(0, ann, 10).isEmpty());
        assertTrue(new SocialService().getmytopicinsocial("tieba-travel", ann, 0, 10).isEmpty());
    }

    /** The texts a view shows. */
    private static List<String> texts(View view) {
        // The list is filled in depth-first order, the order the asserts compare against.
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** The replies shown under the feed's row, as their texts. */
    private static String reviews(ListView list, int row) {
        // Throws ClassCastException if the reply list view is not a ViewGroup.
        ViewGroup reviews = (ViewGroup) rows(list).getView(row, null, list).findViewById(R.id.list_item_reviewlist);
        List<String> texts = new ArrayList<>();
        collectTexts(reviews, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so invisible or gone rows add
        // nothing. TextView subclasses such as EditText and Button add their text too, and so do
        // empty texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
