/*
 * Drives the app's product, service-product and order screens under Robolectric, checking what the
 * views show and what the server then holds. Each test registers accounts on the server the rule
 * holds and logs in through AppDriver. It seeds data through the app's web-service managers or
 * straight into the server's Store, then clicks from screen to screen. The private helpers share
 * one path: list finds a fragment's inner ListView, items pulls typed rows from its adapter, and
 * names and titles map those rows to strings. Login order matters, because product() saves for
 * whichever account logged in last.
 */
package com.valdevio.im.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
import com.valdevio.im.ShadowOrderedBroadcastReceiver;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.AccountCardMoreActivity;
import com.valdevio.im.activity.chat.ChatActivity3;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.activity.serviceProduct.AddOrderActivity;
import com.valdevio.im.activity.serviceProduct.OrderDetailActivity;
import com.valdevio.im.activity.serviceProduct.OrderListActivity;
import com.valdevio.im.activity.serviceProduct.ServiceProductDetailActivity;
import com.valdevio.im.dataFramework.manager.ServiceProductManager;
import com.valdevio.im.activity.serviceProduct.ServiceProductListActivity;
import com.valdevio.im.activity.serviceProduct.WebOrderDetailActivity;
import com.valdevio.im.dataFramework.manager.OrdersManager;
import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.valdevio.im.dataFramework.model.list.OrdersList;
import com.valdevio.im.activity.common.ProductTypeSelectActivity2;
import com.valdevio.im.activity.common.UserSelectActivity;
import com.valdevio.im.activity.personal.PersonalSettingActivity;
import com.valdevio.im.dataFramework.manager.VCardProductManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.activity.common.CommentListActivity;
import com.valdevio.im.activity.common.PictureCommentActivity;
import com.valdevio.im.activity.common.PictureSelectActivity;
import com.valdevio.im.activity.common.TargetSelectActivity;
import com.valdevio.im.activity.postMessage.PostMessageActivity;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImChatMessageManager;
import com.valdevio.im.dataFramework.model.IMChatMessage;
import com.valdevio.im.dataFramework.manager.MessageTipsManager;
import com.valdevio.im.dataFramework.model.Comment;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.valdevio.im.widget.tab.TabView;
import com.valdevio.im.activity.vcard.PersonnalShowActivity;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Store;

/**
 * Products, service products and orders, driven through the app's
 * screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOrderedBroadcastReceiver.class)
public class ProductJobsTest {
    /**
     * An instance field, so JUnit applies the rule around each test and every test starts with the
     * server it provides; store() and account() reach that server through server.get().
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * The tests lock this Store while reading or changing its fields (comments, votes, befriend,
     * serviceProducts), and store() returns the same object each time within one test.
     */
    private Store store() {
        return server.get().getStore();
    }

    /**
     * Every account gets the password "secret", which each AppDriver.logIn call in this class
     * repeats. The returned KeyId is what the tests compare against "voip" extras, service
     * accounts and session ids.
     */
    private String account(String mobile, String name) {
        AppDriver.register(server.get(), mobile, name, "secret");
        return store().findLogin(mobile).KeyId;
    }

    /** A product of the account logged in, saved through the app's web service, with a picture. */
    private static VCardProduct product(String name, String description, String area) throws Exception {
        // Builds a product with the fixed type "2001" and the fixed service telephone "555-0101",
        // which the call dialog and the saved-type checks later expect.
        VCardProduct product = new VCardProduct();
        product.setName(name);
        product.setProductDesc(description);
        product.setArea(area);
        product.setProductType("2001");
        // The service account is whoever is logged in at the moment, so callers log in as the
        // owner before creating products.
        product.setServiceAccount(((com.valdevio.im.ImApplication) RuntimeEnvironment.getApplication()).getCurrentAccountId());
        product.setServiceTel("555-0101");
        // The picture is attached to the KeyId the server returned on save, not to the unsaved
        // object, so the save must come first.
        VCardProduct saved = VCardManager.getInstance().getWebService().saveProductToService(product).getItem();
        // A failed upload fails the test here, so later steps can rely on every product created
        // this way having one picture.
        assertTrue(AttachmentManager.getInstance().addToService(saved.getKeyId(), picture(Color.BLUE)).isSuccess());
        return saved;
    }

    private static File picture(int color) throws Exception {
        // The file name carries the colour's int value: Color.BLUE is -16776961, giving
        // "picture-16776961.jpg". Different colours get different files in the cache directory,
        // and the same colour overwrites its file.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + color + ".jpg");
        // Try-with-resources closes the stream before the path is handed to a picker result, so
        // the JPEG is fully written by then.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The items of that type a list holds (not its header and ad rows). */
    private static <T> List<T> items(ListView list, Class<T> type) {
        // Keeps only adapter items that are instances of the type, in adapter order, so header and
        // ad rows of other types drop out. A null adapter yields an empty list, so polling before
        // the list is set up just sees nothing.
        List<T> items = new ArrayList<>();
        // The adapter null check runs again on each pass, and getCount is read each time as well.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                items.add(type.cast(list.getAdapter().getItem(i)));
            }
        }
        return items;
    }

    /** The names of the products a product list holds. */
    private static List<String> names(Activity screen, String fragmentTag) {
        // Names in the order the list's adapter holds the products.
        List<String> names = new ArrayList<>();
        for (VCardProduct product : items(list(screen, fragmentTag), VCardProduct.class)) {
            names.add(product.getName());
        }
        return names;
    }

    private static void waitForNames(Activity screen, String fragmentTag, String... expected) {
        // Compares the whole list in order, so a missing name, an extra one or a different order
        // all keep it waiting. The browse test expects the newest product first, the reverse of
        // creation.
        AppDriver.waitUntil(() -> names(screen, fragmentTag).equals(java.util.Arrays.asList(expected)));
    }

    /** Discover, Good products: all products, a search, then my own products. */
    @Test
    public void browseAndSearchProductsAllAndMine() throws Exception {
        account("13800000101", "Bob");
        account("13800000102", "Ann");
        // Bob logs in before his two products are saved, so both belong to him.
        AppDriver.logIn("13800000101", "secret");
        product("Bolt M8", "Steel bolts", "Springfield");
        product("Oak table", "Solid oak", "Shelbyville");
        // Ann logs in before her product is saved, so "Bolt cutter" is the only product she owns.
        AppDriver.logIn("13800000102", "secret");
        product("Bolt cutter", "Cuts bolts", "Ogdenville");
        // Logs in once more only to get the MainActivity; the earlier logins serve product
        // ownership.
        MainActivity main = AppDriver.logIn("13800000102", "secret");

        main.findViewById(R.id.discover_btn_product).performClick();
        ProductRecommendActivity products = AppDriver.open(main, ProductRecommendActivity.class);
        // All three products, newest first: Ann's, then Bob's two in reverse order of creation.
        waitForNames(products, "ProductSearchFragment", "Bolt cutter", "Oak table", "Bolt M8");

        ((EditText) products.findViewById(R.id.topbar_input)).setText("bolt");
        // The search button is found within topbar_right by its hint label.
        AppDriver.tap(products.findViewById(R.id.topbar_right), products.getString(R.string.act_hint_search));
        waitForNames(products, "ProductSearchFragment", "Bolt cutter", "Bolt M8");

        AppDriver.tap(products.findViewById(R.id.tab), products.getString(R.string.title_product_my));
        // The my-products fragment holds only Ann's product, though all three exist.
        waitForNames(products, "MyProductListFragment", "Bolt cutter");
        // Switching tabs is expected to hide the search fragment, not remove it, so it can still
        // be found by tag.
        assertTrue(products.getSupportFragmentManager().findFragmentByTag("ProductSearchFragment").isHidden());
    }

    /** Ann opens Bob's product from the search list and waits for its page. */
    private ProductDetailActivity openProduct(String name) {
        // Logs in as Ann, the second account, so the product must already have been saved under
        // Bob.
        return openProduct(AppDriver.logIn("13800000102", "secret"), name);
    }

    /**
     * Takes an existing MainActivity so a test that started the data service on it keeps that
     * screen.
     */
    private static ProductDetailActivity openProduct(MainActivity main, String name) {
        main.findViewById(R.id.discover_btn_product).performClick();
        ProductRecommendActivity products = AppDriver.open(main, ProductRecommendActivity.class);
        // Waits until the search list holds exactly this one name, so it suits tests with a single
        // product.
        waitForNames(products, "ProductSearchFragment", name);
        AppDriver.pick(list(products, "ProductSearchFragment"), name);
        ProductDetailActivity page = AppDriver.open(products, ProductDetailActivity.class);
        // The name view is filled only once the product's details have loaded, so its text is the
        // sign the page is ready.
        AppDriver.waitUntil(() -> name.equals(text(page, R.id.product_name)));
        return page;
    }

    /** A product's page; its owner is chatted with, called and visited; like and unlike. */
    @Test
    public void aProductsPageContactsItsOwnerAndIsLikedAndUnliked() throws Exception {
        String bob = account("13800000101", "Bob");
        account("13800000102", "Ann");
        AppDriver.logIn("13800000101", "secret");
        String productId = product("Bolt M8", "Steel bolts", "Springfield").getKeyId();
        ProductDetailActivity page = openProduct("Bolt M8");
        assertEquals("Steel bolts", text(page, R.id.product_description));
        assertEquals("Springfield", text(page, R.id.product_area));
        // The owner's name is waited for separately, since it may arrive after the product's own
        // fields.
        AppDriver.waitUntil(() -> "Bob".equals(text(page, R.id.product_user_name)));
        // The like count starts at 0, formatted through the same string resource the page uses.
        assertEquals(page.getString(R.string.title_product_like_count, 0), text(page, R.id.product_like_count));

        page.findViewById(R.id.btn_waiter).performClick();
        // getNextStartedActivity takes the intent off the queue, so each later call sees only
        // newer starts.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity3.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the owner's account id, Bob's KeyId, in the "voip" extra.
        assertEquals(bob, chat.getStringExtra("voip"));
        page.findViewById(R.id.btn_call).performClick();
        // The call dialog quotes the product's service telephone set in product().
        assertEquals(page.getString(R.string.tips_phone_call, "555-0101"), AppDriver.dialogText());
        AppDriver.tapDialogOk();
        // Confirming dials through a tel: URI of that same number.
        assertEquals("tel:555-0101", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.product_user).performClick();
        Intent card = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonnalShowActivity.class.getName(), card.getComponent().getClassName());

        // The first tap likes: the count becomes 1, the button is selected and the Store records
        // one vote for the product.
        page.findViewById(R.id.btn_like).performClick();
        AppDriver.waitUntil(() -> page.getString(R.string.title_product_like_count, 1).equals(text(page, R.id.product_like_count)));
        assertTrue(page.findViewById(R.id.btn_like).isSelected());
        assertEquals(1, votes(productId));
        // The second tap undoes it: the count goes back to 0 and the Store's vote for the product
        // is gone.
        page.findViewById(R.id.btn_like).performClick();
        AppDriver.waitUntil(() -> page.getString(R.string.title_product_like_count, 0).equals(text(page, R.id.product_like_count)));
        assertFalse(page.findViewById(R.id.btn_like).isSelected());
        assertEquals(0, votes(productId));
    }

    /** Comments on a product, one of text, one with a picture, an answer to the first; all of them in "more", where I delete mine. */
    @Test
    public void commentOnAProductWithAndWithoutPictures() throws Exception {
        account("13800000101", "Bob");
        account("13800000102", "Ann");
        AppDriver.logIn("13800000101", "secret");
        String productId = product("Bolt M8", "Steel bolts", "Springfield").getKeyId();
        ProductDetailActivity page = openProduct("Bolt M8");
        comment(page, "Nice bolts");
        // Opens the comment screen without sending, so a picture can be attached before the text
        // is sent.
        PictureCommentActivity withPicture = comment(page, null);
        // Tapping the first cell of the picture grid is expected to start the picture picker.
        AppDriver.tapPosition(withPicture.findViewById(R.id.comment_pictures), 0);
        Intent picker = AppDriver.nextStarted(withPicture);
        assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture(Color.RED).getPath());
        // Feeds back the result the picker would give: a "selectimage" list holding one file path.
        shadowOf(withPicture).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", chosen));
        AppDriver.waitUntil(() -> ((AttachmentEditGridView) withPicture.findViewById(R.id.comment_pictures)).getCount() == 1);
        // Sends the text from the screen already holding the picture, then returns to the product
        // page.
        comment(page, withPicture, "Mine look like this");

        View first = row(page.findViewById(R.id.product_comment_list), "Nice bolts");
        // The review button of that comment's row opens the reply input on the page itself.
        first.findViewById(R.id.list_item_review).performClick();
        ((EditText) page.findViewById(R.id.et_chat)).setText("Thanks");
        page.findViewById(R.id.btn_send).performClick();
        // The reply shows inside the first comment's row as "Ann:Thanks", the author's name before
        // the text.
        AppDriver.waitUntil(() -> AppDriver.shows(row(page.findViewById(R.id.product_comment_list), "Nice bolts"), "Ann:Thanks"));

        page.findViewById(R.id.product_comment_more).performClick();
        CommentListActivity all = AppDriver.open(page, CommentListActivity.class);
        ListView shown = ((PullToRefreshListView) all.findViewById(R.id.list)).getRefreshableView();
        // Two top-level comments are expected: the reply is nested in the first comment's
        // sub-list, not listed as an item.
        AppDriver.waitUntil(() -> items(shown, Comment.class).size() == 2);
        List<Comment> comments = items(shown, Comment.class);
        // Newest first: the comment with the picture, sent second, comes first.
        assertEquals("Mine look like this", comments.get(0).getContent());
        assertEquals(1, comments.get(0).getPhotos().size());
        assertEquals("Nice bolts", comments.get(1).getContent());
        assertEquals("Thanks", comments.get(1).getSubList().get(0).getContent());
        synchronized (store()) {
            // The Store counts the reply as a comment too: two top-level comments plus one reply
            // make 3.
            assertEquals(3, store().comments.size());
            assertEquals(1, store().attachments(comments.get(0).getKeyId()).size());
            // A top-level comment's ParentId is the product's KeyId.
            assertEquals(productId, store().comments.get(comments.get(1).getKeyId()).ParentId);
        }

        // The list is laid out first so it has child rows for row() to search.
        row(laidOut(shown), "Mine look like this").findViewById(R.id.list_item_delete).performClick();
        AppDriver.tapDialogOk();
        AppDriver.waitUntil(() -> items(shown, Comment.class).size() == 1);
        synchronized (store()) {
            // Deleting the picture comment leaves the first comment and its reply (2), and the
            // Store drops that comment's attachments too.
            assertEquals(2, store().comments.size());
            assertTrue(store().attachments(comments.get(0).getKeyId()).isEmpty());
        }
    }

    /** With more comments than the page shows, one I delete in "more" leaves the product's page, which shows the five newest left. */
    @Test
    public void aCommentDeletedInMoreLeavesTheProductsPage() throws Exception {
        account("13800000101", "Bob");
        account("13800000102", "Ann");
        AppDriver.logIn("13800000101", "secret");
        product("Bolt M8", "Steel bolts", "Springfield");
        ProductDetailActivity page = openProduct("Bolt M8");
        // Seven comments; each call also checks the new one appears on the page.
        for (int i = 1; i <= 7; i++) {
            comment(page, "Comment " + i);
        }
        page.findViewById(R.id.product_comment_more).performClick();
        CommentListActivity all = AppDriver.open(page, CommentListActivity.class);
        ListView shown = ((PullToRefreshListView) all.findViewById(R.id.list)).getRefreshableView();
        // The "more" screen lists all seven, unlike the product page.
        AppDriver.waitUntil(() -> items(shown, Comment.class).size() == 7);
        // Comment 7 is the newest, so deleting it should shift the page's window back by one.
        row(laidOut(shown), "Comment 7").findViewById(R.id.list_item_delete).performClick();
        AppDriver.tapDialogOk();
        AppDriver.waitUntil(() -> items(shown, Comment.class).size() == 6);
        // The screen's own back button finishes it; AppDriver.back then returns control to the
        // product page.
        all.findViewById(R.id.topbar_btn_back).performClick();
        AppDriver.back(page, all);
        View onPage = page.findViewById(R.id.product_comment_list);
        assertFalse("the deleted comment is still on the page", AppDriver.shows(onPage, "Comment 7"));
        // With Comment 7 gone, the five newest left are 6, 5, 4, 3 and 2, so Comment 2 must now be
        // shown.
        assertTrue("the fifth newest comment is not on the page", AppDriver.shows(onPage, "Comment 2"));
    }

    /** The only comment on a product's page, deleted there, does not come back with the next one. */
    @Test
    public void theLastCommentDeletedOnTheProductsPageStaysGone() throws Exception {
        account("13800000101", "Bob");
        account("13800000102", "Ann");
        AppDriver.logIn("13800000101", "secret");
        product("Bolt M8", "Steel bolts", "Springfield");
        ProductDetailActivity page = openProduct("Bolt M8");
        comment(page, "Nice bolts");
        // The comment is deleted from its row on the product page itself, not from "more".
        row(page.findViewById(R.id.product_comment_list), "Nice bolts").findViewById(R.id.list_item_delete).performClick();
        AppDriver.tapDialogOk();
        // as a user waits until the row has gone and the page has reloaded its comments (its progress dialog gone)
        AppDriver.waitUntil(() -> row(page.findViewById(R.id.product_comment_list), "Nice bolts") == null
                && !ShadowDialog.getLatestDialog().isShowing());
        // Sending a new comment reloads the page's list, which is where the deleted one could
        // reappear.
        comment(page, "Second thoughts");
        assertFalse("the deleted comment is back on the page", AppDriver.shows(page.findViewById(R.id.product_comment_list), "Nice bolts"));
    }

    /** Taps Comment on the product's page; types the text and sends it, unless it is null. */
    private static PictureCommentActivity comment(ProductDetailActivity page, String text) {
        page.findViewById(R.id.btn_comment).performClick();
        PictureCommentActivity comment = AppDriver.open(page, PictureCommentActivity.class);
        if (text != null) {
            comment(page, comment, text);
        }
        return comment;
    }

    /**
     * Taps send by its label, waits for the comment screen to finish, and returns control to the
     * product page. It then requires a row showing the text, so the helper fails when a comment
     * does not appear.
     */
    private static void comment(ProductDetailActivity page, PictureCommentActivity comment, String text) {
        ((EditText) comment.findViewById(R.id.comment_content)).setText(text);
        AppDriver.tap(comment.findViewById(R.id.topbar_right), comment.getString(R.string.btn_text_send));
        AppDriver.waitUntil(comment::isFinishing);
        AppDriver.back(page, comment);
        assertTrue(AppDriver.shows(row(page.findViewById(R.id.product_comment_list), text), text));
    }

    /** The row of a comment list that shows that text. */
    private static View row(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.findViewById(R.id.list_item_review) != null && AppDriver.shows(view, text) ? view : null;
    }

    /** The owner is told of a comment by someone else through the IM relay; the product's page clears it. */
    @Test
    public void theOwnerIsToldOfCommentsOnAProduct() throws Exception {
        account("13800000101", "Bob");
        String ann = account("13800000102", "Ann");
        AppDriver.logIn("13800000101", "secret");
        // Bob owns the product. Ann's comment is added straight through CommonService while Bob is
        // logged in, without any screen.
        String productId = product("Bolt M8", "Steel bolts", "Springfield").getKeyId();
        Comment comment = new Comment();
        comment.setParentId(productId);
        comment.setUserId(ann);
        comment.setType(3);
        comment.setContent("Nice bolts");
        assertTrue(CommonService.getInstance().addComment(comment).isSuccess());

        // Bob logs in again for a MainActivity; the tip is expected to arrive keyed by the
        // product's KeyId.
        MainActivity main = AppDriver.logIn("13800000101", "secret");
        AppDriver.waitUntil(() -> MessageTipsManager.getInstance().loadMessageCount(0).containsKey(productId));
        main.findViewById(R.id.discover_btn_product).performClick();
        ProductRecommendActivity products = AppDriver.open(main, ProductRecommendActivity.class);
        // Before any product is opened, the tab at index 1 shows its point for the unread comment.
        assertTrue(((TabView) products.findViewById(R.id.tab)).isShowPoint(1));
        AppDriver.tap(products.findViewById(R.id.tab), products.getString(R.string.title_product_my));
        waitForNames(products, "MyProductListFragment", "Bolt M8");
        // The owner's list item carries a message count of 1 for the one comment.
        AppDriver.waitUntil(() -> items(list(products, "MyProductListFragment"), VCardProduct.class).get(0).getMessageCount() == 1);
        AppDriver.pick(list(products, "MyProductListFragment"), "Bolt M8");
        AppDriver.open(products, ProductDetailActivity.class);
        // Opening the product's page clears both the stored tip and the tab's point.
        assertFalse(MessageTipsManager.getInstance().loadMessageCount(0).containsKey(productId));
        assertFalse(((TabView) products.findViewById(R.id.tab)).isShowPoint(1));
    }

    /** A product is sent to a friend's chat, and shared to my friends' feed. */
    @Test
    public void sendAProductToAContactAndShareIt() throws Exception {
        String bob = account("13800000101", "Bob");
        String ann = account("13800000102", "Ann");
        synchronized (store()) {
            // The friendship is written straight into the Store, so no friend request screens are
            // involved.
            store().befriend(ann, bob);
        }
        AppDriver.logIn("13800000101", "secret");
        String productId = product("Bolt M8", "Steel bolts", "Springfield").getKeyId();
        MainActivity main = AppDriver.logIn("13800000102", "secret");
        // The data service is started so Ann's contact list loads; the wait below expects exactly
        // one contact, Bob.
        AppDriver.startDataService(main);
        AppDriver.waitUntil(() -> ImAccountManager.getInstance().getMyList().size() == 1);
        // The same MainActivity is reused so the running data service and loaded contacts stay in
        // place.
        ProductDetailActivity page = openProduct(main, "Bolt M8");
        share(page, R.string.btn_share_app_chat);
        TargetSelectActivity target = AppDriver.open(page, TargetSelectActivity.class);
        AppDriver.waitUntil(() -> items((ListView) target.findViewById(R.id.list), ImAccount.class).size() == 1);
        // Picking Bob as the target sends the product into Ann's chat session with Bob.
        AppDriver.pick((ListView) target.findViewById(R.id.list), "Bob");
        AppDriver.back(page, target);
        // The message must exist and reach the sent-successfully state before sharing again.
        AppDriver.waitUntil(() -> !ImChatMessageManager.getInstance().getListBySessionId(bob).isEmpty()
                && ImChatMessageManager.getInstance().getListBySessionId(bob).get(0).getImState() == IMChatMessage.STATE_IM_SEND_SUCCESS);
        share(page, R.string.btn_share_app_friends);
        Intent post = AppDriver.nextStarted(page);
        assertEquals(PostMessageActivity.class.getName(), post.getComponent().getClassName());
        // Sharing to friends starts the post screen with the product's KeyId as "objectId" and 2
        // as "type".
        assertEquals(productId, post.getStringExtra("objectId"));
        assertEquals(2, post.getIntExtra("type", 0));

        // Bob logs in to check the receiving side: his session with Ann must hold a message whose
        // user data names the product.
        AppDriver.logIn("13800000101", "secret");
        AppDriver.waitUntil(() -> !ImChatMessageManager.getInstance().getListBySessionId(ann).isEmpty());
        IMChatMessage sent = ImChatMessageManager.getInstance().getListBySessionId(ann).get(0);
        assertTrue(sent.getUserData().contains(productId) && sent.getUserData().contains("Bolt M8"));
    }

    /** Opens the top-bar menu's Share, then taps that entry of the share window. */
    private static void share(ProductDetailActivity page, int entry) {
        // Share is picked from the top-bar menu by label; its choices then appear in the latest
        // popup window, where the entry is tapped by its text.
        AppDriver.pickTopMenu(page, page.getString(R.string.btn_share));
        AppDriver.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), page.getString(entry));
    }

    /** From my profile form, I add a product (type, a friend as service account, a picture), edit it and delete it. */
    @Test
    public void addEditAndDeleteMyProducts() throws Exception {
        String bob = account("13800000101", "Bob");
        String ann = account("13800000102", "Ann");
        synchronized (store()) {
            store().befriend(ann, bob);
        }
        MainActivity main = AppDriver.logIn("13800000102", "secret");
        AppDriver.startDataService(main);
        // The data service must load Ann's one friend before the service-account picker can list
        // Bob.
        AppDriver.waitUntil(() -> ImAccountManager.getInstance().getMyList().size() == 1);
        main.findViewById(R.id.tab_item_person).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.person_center_listview) != null);
        AppDriver.tap(main.findViewById(R.id.person_center_listview), main.getString(R.string.membercenter));
        PersonnalShowActivity card = AppDriver.open(main, PersonnalShowActivity.class);
        card.findViewById(R.id.vcard_more).performClick();
        AccountCardMoreActivity more = AppDriver.open(card, AccountCardMoreActivity.class);
        // The form is opened by clicking the view tagged 0 within topbar_right.
        more.findViewById(R.id.topbar_right).findViewWithTag(0).performClick();
        PersonalSettingActivity form = AppDriver.open(more, PersonalSettingActivity.class);
        ListView products = (ListView) form.findViewById(R.id.mysetting_product_list);
        // The product row exists only after the form's product list has loaded, so clicking
        // earlier would hit no row.
        AppDriver.waitUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        products.performItemClick(null, 0, 0);
        ProductManagerActivity manager = AppDriver.open(form, ProductManagerActivity.class);

        manager.findViewById(R.id.btn_push).performClick();
        ProductEditActivity edit = AppDriver.open(manager, ProductEditActivity.class);
        ((EditText) edit.findViewById(R.id.mysetting_product_name)).setText("Bolt M8");
        ((EditText) edit.findViewById(R.id.mysetting_product_area)).setText("Springfield");
        edit.findViewById(R.id.mysetting_product_type).performClick();
        ProductTypeSelectActivity2 types = AppDriver.open(edit, ProductTypeSelectActivity2.class);
        // Product types load asynchronously, so the entry is tapped only once "Consulting" shows.
        AppDriver.waitUntil(() -> AppDriver.shows(types.findViewById(android.R.id.content), "Consulting"));
        AppDriver.tap(types.findViewById(android.R.id.content), "Consulting");
        AppDriver.back(edit, types);
        edit.findViewById(R.id.mysetting_product_service_account).performClick();
        UserSelectActivity service = AppDriver.open(edit, UserSelectActivity.class);
        ListView friends = (ListView) service.findViewById(R.id.contact_list);
        // Exactly two entries are waited for. The entry whose key is Bob's is clicked through a
        // row view built by the adapter, as a tap on that row would be.
        AppDriver.waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            if (((ImAccount) friends.getAdapter().getItem(i)).getKeyId().equals(bob)) {
                friends.getAdapter().getView(i, null, friends).performClick();
            }
        }
        service.findViewById(R.id.btn_ok).performClick();
        AppDriver.back(edit, service);
        // The chosen service account is shown by name on the edit form.
        assertEquals("Bob", text(edit, R.id.mysetting_product_service_account));
        addPicture(edit, 0, Color.YELLOW);
        save(manager, edit);
        AppDriver.waitUntil(() -> AppDriver.shows(manager.findViewById(R.id.vcard_submenu_list), "Bolt M8"));
        VCardProduct saved = myProducts(ann).get(0);
        // Choosing "Consulting" saves the type "2001".
        assertEquals("2001", saved.getProductType());
        assertEquals(bob, saved.getServiceAccount());
        assertEquals("Springfield", saved.getArea());
        // The first picture's key is kept to show that the edit below replaces it.
        String firstPicture = saved.getPhotos().get(0).getKeyId();

        ((ListView) manager.findViewById(R.id.vcard_submenu_list)).performItemClick(null, 0, 0);
        ProductEditActivity again = AppDriver.open(manager, ProductEditActivity.class);
        assertEquals("Bolt M8", text(again, R.id.mysetting_product_name));
        ((EditText) again.findViewById(R.id.mysetting_product_name)).setText("Bolt M10");
        // The taps at grid positions 2 and then 0, followed by adding a green picture, must leave
        // exactly one picture whose key differs from the first, as asserted below.
        AppDriver.tapPosition(again.findViewById(R.id.product_pictures), 2);
        AppDriver.tapPosition(again.findViewById(R.id.product_pictures), 0);
        addPicture(again, 0, Color.GREEN);
        save(manager, again);
        AppDriver.waitUntil(() -> AppDriver.shows(manager.findViewById(R.id.vcard_submenu_list), "Bolt M10"));
        saved = myProducts(ann).get(0);
        assertEquals("Bolt M10", saved.getName());
        // One picture remains after the edit, and it is a new attachment, not the yellow one.
        assertEquals(1, saved.getPhotos().size());
        assertFalse(firstPicture.equals(saved.getPhotos().get(0).getKeyId()));

        ListView list = (ListView) manager.findViewById(R.id.vcard_submenu_list);
        // The long-click listener is called directly with a null view for row 0, and Delete is
        // then picked from the dialog's list by label.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AppDriver.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), manager.getString(R.string.menu_delete));
        AppDriver.waitUntil(() -> !AppDriver.shows(manager.findViewById(R.id.vcard_submenu_list), "Bolt M10"));
        // The server no longer returns any product for Ann.
        assertTrue(myProducts(ann).isEmpty());
    }

    /**
     * Reads the server's products for the account through the web service, not through any screen.
     */
    private static List<VCardProduct> myProducts(String accountId) {
        return VCardProductManager.getInstance().getWebService().getProductByAccount(accountId);
    }

    /** Taps the picture grid's add cell at that position and picks a picture of that colour. */
    private static void addPicture(Activity screen, int addCell, int color) throws Exception {
        // The count is read before the tap, so the wait looks for exactly one more cell: a grid of
        // 1 must reach 2.
        AttachmentEditGridView grid = (AttachmentEditGridView) screen.findViewById(R.id.product_pictures);
        int count = grid.getCount();
        AppDriver.tapPosition(grid, addCell);
        Intent picker = AppDriver.nextStarted(screen);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture(color).getPath());
        // Returns one picture path as the picker's "selectimage" result, the same way the comment
        // test does.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", chosen));
        AppDriver.waitUntil(() -> grid.getCount() == count + 1);
    }

    /**
     * Taps Save by its label, waits for the edit screen to finish, then returns control to the
     * manager screen, whose list the callers then wait on.
     */
    private static void save(Activity manager, ProductEditActivity edit) {
        AppDriver.tap(edit.findViewById(R.id.topbar_right), edit.getString(R.string.btn_save));
        AppDriver.waitUntil(edit::isFinishing);
        AppDriver.back(manager, edit);
    }

    /** The titles of the service products a list holds. */
    private static List<String> titles(ListView list) {
        // Titles in adapter order, skipping rows that are not service products.
        List<String> titles = new ArrayList<>();
        for (ServiceProduct product : items(list, ServiceProduct.class)) {
            titles.add(product.getTitle());
        }
        return titles;
    }

    /** Discover's Group buying or Finance button, and the list it opens once it has loaded that many. */
    private static ListView serviceProducts(MainActivity main, int button, int count) {
        // Both buttons open the same list screen class, so the expected count tells the lists
        // apart: 1 for finance and 2 for group buying here.
        main.findViewById(button).performClick();
        ServiceProductListActivity screen = AppDriver.open(main, ServiceProductListActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        AppDriver.waitUntil(() -> titles(list).size() == count);
        return list;
    }

    /** Group buying and finance; signing up for one (choosing the activity), ordering another, its service. */
    @Test
    public void browseServiceProductsSignUpAndOrder() throws Exception {
        String bob = account("13800000101", "Bob");
        String ann = account("13800000102", "Ann");
        synchronized (store()) {
            // The Store's sp-chairs entry gets Bob as its "CustomService", so customer service on
            // that product opens a chat with Bob.
            store().serviceProducts.get("sp-chairs").addProperty("CustomService", bob);
        }
        MainActivity main = AppDriver.logIn("13800000102", "secret");
        assertEquals(java.util.Collections.singletonList("Start-up loan"), titles(serviceProducts(main, R.id.discover_btn_finance, 1)));
        ListView list = serviceProducts(main, R.id.discover_btn_team_buying, 2);
        assertEquals(java.util.Arrays.asList("Office chairs, team order", "Printer toner, made to order"), titles(list));
        // The list's context is its screen, used below as the parent for each detail screen opened
        // from it.
        Activity listScreen = (Activity) list.getContext();

        AppDriver.pick(list, "Office chairs, team order");
        ServiceProductDetailActivity chairs = AppDriver.open(listScreen, ServiceProductDetailActivity.class);
        // The web view loads the service-product page path with the product id appended, e.g. that
        // path followed by "sp-chairs".
        assertEquals(com.valdevio.im.dataFramework.util.Config.getServiceProductPagePath() + "sp-chairs",
                shadowOf((WebView) chairs.findViewById(R.id.service_product_webview)).getLastLoadedUrl());
        AppDriver.tap(chairs.findViewById(R.id.bottombar), chairs.getString(R.string.btn_service_product_customer_service));
        assertEquals(bob, shadowOf(chairs).getNextStartedActivity().getStringExtra("voip"));
        AppDriver.tap(chairs.findViewById(R.id.bottombar), chairs.getString(R.string.btn_orgactivity_signup));
        assertEquals(chairs.getString(R.string.tips_service_product_signup_confirm), AppDriver.dialogText());
        // Confirming the sign-up dialog leads to a screen for choosing the activity, where "Makers
        // Guild" is picked and confirmed.
        AppDriver.tapDialogOk();
        SelectItemActivity activities = AppDriver.open(chairs, SelectItemActivity.class);
        AppDriver.pick((ListView) activities.findViewById(R.id.select_item_list), "Makers Guild");
        AppDriver.tap(activities.findViewById(R.id.topbar_right), activities.getString(R.string.btn_ok));
        AppDriver.back(chairs, activities);
        AppDriver.waitUntil(() -> chairs.getString(R.string.tips_orgactivity_signup_succeed).equals(AppDriver.dialogText()));
        AppDriver.tapDialogOk();
        AppDriver.tap(chairs.findViewById(R.id.bottombar), chairs.getString(R.string.btn_orgactivity_signup));
        AppDriver.tapDialogOk();
        // Signing up a second time is refused with the server's message, so only one order exists
        // below.
        AppDriver.waitUntil(() -> "You have already signed up for this.".equals(AppDriver.dialogText()));
        OrdersList orders = myOrders();
        assertEquals(1, orders.size());
        assertEquals("Office chairs, team order", orders.get(0).getProductName());
        // The sign-up order starts with status 0 and product type 1.
        assertEquals(0, orders.get(0).getStatus());
        assertEquals(1, orders.get(0).getProductType());

        AppDriver.pick(list, "Printer toner, made to order");
        ServiceProductDetailActivity toner = AppDriver.open(listScreen, ServiceProductDetailActivity.class);
        // The toner product's button is found by the literal label "Order now", not by a string
        // resource.
        AppDriver.tap(toner.findViewById(R.id.bottombar), "Order now");
        Intent order = AppDriver.nextStarted(toner);
        assertEquals(WebOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // Only the start of the URL is checked: the order path followed by productId and accountId
        // query parameters, with Ann's KeyId as the account.
        assertTrue(order.getStringExtra("url").startsWith(com.valdevio.im.dataFramework.util.Config.getServiceProductOrderPath() + "?productId=sp-toner&accountId=" + ann));
    }

    /** Me, My orders: an order's detail, its seller's service, its product, and cancelling it. */
    @Test
    public void myOrdersTheirDetailCancelAndContactTheSeller() throws Exception {
        String bob = account("13800000101", "Bob");
        account("13800000102", "Ann");
        synchronized (store()) {
            // Bob becomes the loan's customer service, so the order detail's service button opens
            // a chat with him.
            store().serviceProducts.get("sp-loan").addProperty("CustomService", bob);
        }
        MainActivity main = AppDriver.logIn("13800000102", "secret");
        // Ann signs up through the web service, with an empty second argument, so an order exists
        // before any screen opens.
        assertTrue(ServiceProductManager.getInstance().getWebService().SignUp("sp-loan", "").isSuccess());
        main.findViewById(R.id.tab_item_person).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.person_center_listview) != null);
        AppDriver.tap(main.findViewById(R.id.person_center_listview), main.getString(R.string.title_activity_order_list));
        OrderListActivity orders = AppDriver.open(main, OrderListActivity.class);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.list)).getRefreshableView();
        // The list is laid out on each check so its rows exist for shows() to find.
        AppDriver.waitUntil(() -> AppDriver.shows(laidOut(list), "Start-up loan"));
        assertTrue(AppDriver.shows(list, orders.getString(R.string.order_state_wait)));
        AppDriver.pick(list, "Start-up loan");
        OrderDetailActivity order = AppDriver.open(orders, OrderDetailActivity.class);
        // The detail screen shows the order number the server gave the order.
        assertEquals(myOrders().get(0).getOrderNo(), text(order, R.id.order_no));
        assertEquals(order.getString(R.string.order_state_wait), text(order, R.id.order_state));

        AppDriver.tap(order.findViewById(R.id.bottombar), order.getString(R.string.btn_service_product_customer_service));
        assertEquals(bob, shadowOf(order).getNextStartedActivity().getStringExtra("voip"));
        order.findViewById(R.id.order_product).performClick();
        ServiceProductDetailActivity product = AppDriver.open(order, ServiceProductDetailActivity.class);
        // Tapping the order's product opens the service product's detail, whose top bar shows its
        // title once loaded.
        AppDriver.waitUntil(() -> AppDriver.shows(product.findViewById(R.id.topbar), "Start-up loan"));

        AppDriver.pickTopMenu(order, order.getString(R.string.menu_order_cancel));
        AppDriver.tapDialogOk();
        AppDriver.waitUntil(() -> order.getString(R.string.order_state_invalid).equals(text(order, R.id.order_state)));
        // Cancelling sets the order's status to -1 on the server, shown as the invalid state.
        assertEquals(-1, myOrders().get(0).getStatus());
        order.findViewById(R.id.topbar_btn_back).performClick();
        AppDriver.back(orders, order);
        // After going back, the order list shows the invalid state for the cancelled order.
        AppDriver.waitUntil(() -> AppDriver.shows(laidOut(list), orders.getString(R.string.order_state_invalid)));
    }

    /**
     * Measures the list at exactly 480 pixels wide with no height limit, then lays it out in a 480
     * by 2000 box, so it creates child rows for shows() and row() to search. Items that fall below
     * 2000 pixels may get no row.
     */
    private static View laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The order form, opened with a service product, places an order. */
    @Test
    public void theOrderFormPlacesAnOrder() {
        account("13800000102", "Ann");
        MainActivity main = AppDriver.logIn("13800000102", "secret");
        // Fetches the product straight from the web service instead of navigating to it.
        ServiceProduct toner = ServiceProductManager.getInstance().getWebService().getServiceProductFromService("sp-toner");
        // Builds the order form directly with the product in the "product" extra; setup() takes it
        // through create, start and resume.
        AddOrderActivity form = Robolectric.buildActivity(AddOrderActivity.class,
                new Intent(main, AddOrderActivity.class).putExtra("product", toner)).setup().get();
        assertEquals("Printer toner, made to order", text(form, R.id.order_product_name));
        ((EditText) form.findViewById(R.id.order_remark)).setText("For an LX-300");
        AppDriver.tap(form.findViewById(R.id.topbar_right), form.getString(R.string.btn_ok));
        // Confirming the dialog places the order; the form finishing marks the request as done.
        AppDriver.tapDialogOk();
        AppDriver.waitUntil(form::isFinishing);
        OrdersList orders = myOrders();
        // Ann has no earlier orders in this test, so the first order is the one just placed.
        assertEquals("For an LX-300", orders.get(0).getRemark());
        assertEquals("sp-toner", orders.get(0).getProductId());
    }

    /**
     * Reads Ann's orders through the web service with the arguments 0 and 10, not through the
     * order screens.
     */
    private static OrdersList myOrders() {
        return OrdersManager.getInstance().getWebService().getMyOrderList(0, 10);
    }

    /**
     * Counts, under the Store's lock, the votes the Store holds for that target.
     */
    private int votes(String targetId) {
        synchronized (store()) {
            return store().votes(targetId).size();
        }
    }

    /**
     * Works only on a ProductRecommendActivity, and the fragment must be added and have a view, or
     * a NullPointerException follows. It returns the ListView inside the fragment's
     * pull-to-refresh list.
     */
    private static ListView list(Activity screen, String fragmentTag) {
        return ((PullToRefreshListView) ((ProductRecommendActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(fragmentTag).getView().findViewById(R.id.list)).getRefreshableView();
    }

    /**
     * Works for any TextView, EditText included, and returns its current text as a String.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
