/*
 * Drives the app's business-card screens end to end under Robolectric, against the server that
 * StandInServerRule runs for each test, and checks both what the views show and what the server
 * store or the card web service then holds. Every test registers its accounts on that server, logs
 * in through AppDriver, and moves from screen to screen by clicking views and opening the activity
 * the previous screen started, so each step depends on the one before it. Most checks sit inside
 * AppDriver.waitUntil because cards and lists fill in only after server calls complete. The
 * private helpers at the end handle the repeated moves: opening a card, opening my own card,
 * answering the picture picker, entering text in sub-screens, and waiting for a screen to finish.
 */
package com.valdevio.im.activity.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.AppDriver;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.AccountCardMoreActivity;
import com.valdevio.im.activity.account.AddFriendHandleActivity;
import com.valdevio.im.activity.chat.ChatActivity3;
import com.valdevio.im.activity.postMessage.MyFriendPostListActivity;
import com.valdevio.im.activity.product.ProductDetailActivity;
import com.valdevio.im.activity.product.ProductEditActivity;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.VCardBusiness;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.dataFramework.model.VCardContact;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.dataFramework.webService.VCardService;
import com.valdevio.im.activity.common.IndustryTypeLableSelectActivity;
import com.valdevio.im.activity.common.EducationSelectActivity;
import com.valdevio.im.activity.common.IndustryTypeSelectActivity;
import com.valdevio.im.activity.common.PictureSelectActivity;
import com.valdevio.im.activity.common.PreviewActivity;
import com.valdevio.im.activity.common.TargetSelectActivity;
import com.valdevio.im.activity.common.TextInputActivity;
import com.valdevio.im.activity.personal.BusinessManagerActivity;
import com.valdevio.im.activity.personal.CompanyActivity;
import com.valdevio.im.activity.personal.CompanyManagerActivity;
import com.valdevio.im.activity.personal.DemandManagerActivity;
import com.valdevio.im.activity.personal.PersonalSettingActivity;
import com.valdevio.im.activity.personal.SchoolManagerActivity;
import com.valdevio.im.activity.product.ProductManagerActivity;
import com.valdevio.im.activity.common.ProductTypeSelectActivity2;
import com.valdevio.im.activity.common.ProfessionSelectActivity;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.activity.common.SexSelectActivity;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.StringFormatUtils;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.valdevio.im.widget.wavefar.camera.CropImageEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.Account;

/** The business card jobs through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VcardJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Finds the store's account for a login mobile. Tests that keep the returned Account and then
     * wait for its fields (HeadUrl, BackgroundImage) to change rely on the store updating that
     * same object.
     */
    private Account account(String mobile) {
        return server.get().getStore().findLogin(mobile);
    }

    /** Another person's card shows its blocks and the buttons a stranger gets; "more" shows the rest. */
    @Test
    public void aPersonsCardShowsItsBlocksButtonsAndMorePage() {
        // Bob owns the card and Ann views it, so the card is seen by a stranger, not a friend.
        AppDriver.register(server.get(), "13800000011", "Bob", "secret");
        AppDriver.register(server.get(), "13800000012", "Ann", "secret");
        // The saves below name no account, except the business save, so Bob has to be logged in
        // while they run for them to go to his card.
        AppDriver.logIn("13800000011", "secret");
        VCardService cards = VCardManager.getInstance().getWebService();
        VCardCompany company = new VCardCompany();
        company.setName("Acme Ltd");
        company.setOffice("Engineer");
        // Only Acme is marked first; the header checks further down expect Acme and its office
        // "Engineer" in card_text1 and card_industry, not Bolt Works.
        company.setIsFirst(1);
        assertTrue(cards.saveCompanyToService(company).isSuccess());
        VCardCompany works = new VCardCompany();
        works.setName("Bolt Works");
        assertTrue(cards.saveCompanyToService(works).isSuccess());
        VCardBusiness business = new VCardBusiness();
        // Only the business save gets the card id set explicitly, taken from Bob's KeyId in the
        // store.
        business.setVCardId(account("13800000011").KeyId);
        business.setContents("Sells bolts");
        assertTrue(cards.saveBusinessToService(business).isSuccess());
        VcardSchool school = new VcardSchool();
        school.setSchool("Tech School");
        assertTrue(cards.saveSchoolToService(school).isSuccess());
        // Contacts are saved as a plain string array; this e-mail is what the contact block is
        // later expected to show.
        assertTrue(cards.saveContacts(new String[]{"bob@example.com"}).isSuccess());
        VCardProduct bolt = new VCardProduct();
        bolt.setName("Bolt M8");
        assertTrue(cards.saveProductToService(bolt).isSuccess());

        // Switches to Ann's session; the card opened next is therefore another person's card.
        MainActivity main = AppDriver.logIn("13800000012", "secret");
        // The expected name ends in a space because card_name shows the name, a space, then the
        // English name, which Bob lacks: "Bob" + " " + "" gives "Bob ", just as editMyBasicCard
        // expects "Ann Lee Annie".
        final PersonnalShowActivity card = card(main, account("13800000011").KeyId, "Bob ");
        assertEquals("Acme Ltd", text(card, R.id.card_text1));
        assertEquals("Engineer", text(card, R.id.card_industry));
        // Bob has saved a business, a contact and a school, so the sale, contact and profession
        // blocks must all be visible.
        for (int block : new int[]{R.id.block_sale, R.id.block_contact, R.id.block_profession}) {
            assertEquals(View.VISIBLE, card.findViewById(block).getVisibility());
        }
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_sale), "Sells bolts"));
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_profession), "Tech School"));
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_contact), "bob@example.com"));
        // Tapping the product row inside the sale block starts the product detail screen for it.
        AppDriver.tap(card.findViewById(R.id.block_sale), "Bolt M8");
        final ProductDetailActivity product = AppDriver.open(card, ProductDetailActivity.class);
        // The detail screen loads asynchronously; product_user_name must show the owner, Bob, not
        // the viewer.
        AppDriver.waitUntil(() -> "Bolt M8".equals(text(product, R.id.product_name))
                && "Bob".equals(text(product, R.id.product_user_name)));
        // A stranger who lets members talk and shows a mobile: chat and call below, add and follow above.
        assertTrue(AppDriver.shows(card.findViewById(R.id.bottombar), card.getString(R.string.btn_chat)));
        // Chat and call are in the bottom bar here; the add and follow actions are checked through
        // the top menu further down.
        assertTrue(AppDriver.shows(card.findViewById(R.id.bottombar), card.getString(R.string.btn_call)));

        // The more page is built from the intent the card started; setup() takes it through
        // create, start and resume before it is used.
        card.findViewById(R.id.vcard_more).performClick();
        final AccountCardMoreActivity more = Robolectric.buildActivity(AccountCardMoreActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        // The more page fills from the server, so the check waits for Bob's name before reading
        // the lists.
        AppDriver.waitUntil(() -> "Bob".equals(text(more, R.id.mysetting_base_name)));
        // a list inside the page's scroll view shows each of its rows
        assertTrue(AppDriver.shows(more.findViewById(R.id.mysetting_company_list), "Acme Ltd"));
        // Both companies appear on the more page, though the card header showed only the first
        // one.
        assertTrue(AppDriver.shows(more.findViewById(R.id.mysetting_company_list), "Bolt Works"));
        assertTrue(AppDriver.shows(more.findViewById(R.id.mysetting_business_list), "Sells bolts"));

        // Following is sent to the server in the background, hence the wait on the store's
        // follower list for Bob.
        AppDriver.pickTopMenu(card, card.getString(R.string.attention));
        AppDriver.waitUntil(() -> !server.get().getStore().followers(account("13800000011").KeyId).isEmpty());
        // Ann is the only account that followed Bob, so she is the first follower.
        assertEquals("Ann", server.get().getStore().followers(account("13800000011").KeyId).get(0).Name);
        // Adding a friend does not send a request right away; it only starts the friend-request
        // screen.
        AppDriver.pickTopMenu(card, card.getString(R.string.btn_addfarend));
        assertEquals(AddFriendHandleActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        // The chat intent must carry Bob's KeyId in the "voip" extra for the chat to reach his
        // account.
        AppDriver.tap(card.findViewById(R.id.bottombar), card.getString(R.string.btn_chat));
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity3.class.getName(), chat.getComponent().getClassName());
        assertEquals(account("13800000011").KeyId, chat.getStringExtra("voip"));
    }

    /** From Me, member center, I edit my card's name, sex, labels, head and photos, and save it. */
    @Test
    public void editMyBasicCard() throws Exception {
        // A fresh account with no card data beyond registration.
        AppDriver.register(server.get(), "13800000021", "Ann", "secret");
        MainActivity main = AppDriver.logIn("13800000021", "secret");
        // Ann is kept so the waits below can watch her fields change in the store as the app
        // saves.
        final Account ann = account("13800000021");
        // myCard opens my own card in edit mode, where each block shows its own edit button.
        PersonnalShowActivity card = myCard(main);
        // The edit button is looked up within the persion block, because every block has a button
        // with the same id.
        card.findViewById(R.id.block_persion).findViewById(R.id.persion_item_btn_edit).performClick();
        final VCardBaseEditBlockActivity edit = AppDriver.open(card, VCardBaseEditBlockActivity.class);
        AppDriver.type(edit, R.id.vcard_name, "Ann Lee");
        AppDriver.type(edit, R.id.vcard_ename, "Annie");
        AppDriver.type(edit, R.id.vcard_place, "Shanghai");
        AppDriver.type(edit, R.id.vcard_signature, "Hello there");

        // Sex code 1 is picked by its shown label, from sexName, so the test does not depend on
        // the label's wording.
        edit.findViewById(R.id.vcard_sex).performClick();
        SexSelectActivity sex = AppDriver.open(edit, SexSelectActivity.class);
        AppDriver.pick((ListView) sex.findViewById(R.id.select_item_list), sexName(sex, 1));
        AppDriver.tap(sex.findViewById(R.id.topbar_right), sex.getString(R.string.btn_ok));
        // AppDriver.back returns from the chooser to the edit screen so that its result is
        // applied.
        AppDriver.back(edit, sex);
        // The edit screen now shows the label for code 1; saving later stores Sex == 1 on the
        // account.
        assertEquals(sexName(edit, 1), text(edit, R.id.vcard_sex));

        edit.findViewById(R.id.vcard_mysign).performClick();
        VcardLableActivity labels = AppDriver.open(edit, VcardLableActivity.class);
        // Tapping add in the label list opens an input dialog, taken below as the latest dialog.
        AppDriver.tap(labels.findViewById(R.id.list), labels.getString(R.string.btn_add));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_content)).setText("Java fan");
        input.findViewById(R.id.dialog_ok).performClick();
        AppDriver.tap(labels.findViewById(R.id.topbar_right), labels.getString(R.string.btn_ok));
        AppDriver.back(edit, labels);
        // The new label must be selected and carried back into the vcard_mysign field.
        assertEquals("Java fan", text(edit, R.id.vcard_mysign));

        // Tapping the head opens the picture picker; choosePictures answers it with one red
        // 400x300 JPEG, and the crop screen opens next.
        edit.findViewById(R.id.vcard_head_layout).performClick();
        choosePictures(edit, Color.RED);
        CropImageEx crop = AppDriver.open(edit, CropImageEx.class);
        AppDriver.tap(crop.findViewById(R.id.topbar_right), crop.getString(R.string.btn_save));
        AppDriver.back(edit, crop);
        // After the cropped head is uploaded the account's HeadUrl gains "?v=1", which shows the
        // upload has gone through.
        AppDriver.waitUntil(() -> ann.HeadUrl.contains("?v=1"));

        // The first cell of the photo grid opens the picker; two colors give two picked files.
        AppDriver.tapPosition(edit.findViewById(R.id.vcard_photos), 0);
        choosePictures(edit, Color.BLUE, Color.GREEN);
        // Both pictures are uploaded at once: the grid shows 2 cells and the server holds 2
        // attachments for Ann.
        AppDriver.waitUntil(() -> ((AttachmentEditGridView) edit.findViewById(R.id.vcard_photos)).getCount() == 2);
        assertEquals(2, server.get().getStore().attachments(ann.KeyId).size());

        // Saving the form finishes the edit screen only after the server has accepted it, hence
        // the wait on finished(edit).
        AppDriver.tap(edit.findViewById(R.id.topbar_right), edit.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(edit));
        assertEquals("Ann Lee", ann.Name);
        assertEquals(1, ann.Sex);
        // The nick name follows the new name once saved.
        assertEquals("Ann Lee", ann.nickName());
        AppDriver.back(card, edit);
        // The card reloads from the server: name "Ann Lee", a space, English name "Annie".
        AppDriver.waitUntil(() -> "Ann Lee Annie".equals(text(card, R.id.card_name)));
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_persion), "Java fan"));
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_persion), "Hello there"));
    }

    /** I add a company (with its industry) to my card, then delete another one. */
    @Test
    public void editMyCompanies() {
        AppDriver.register(server.get(), "13800000031", "Cai", "secret");
        MainActivity main = AppDriver.logIn("13800000031", "secret");
        // A company saved before the card opens, so it is listed and can be deleted below.
        VCardCompany old = new VCardCompany();
        old.setName("Old Works");
        old.setOffice("Clerk");
        assertTrue(VCardManager.getInstance().getWebService().saveCompanyToService(old).isSuccess());
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.block_company).findViewById(R.id.persion_item_btn_edit).performClick();
        CompanyEditBlockActivity companies = AppDriver.open(card, CompanyEditBlockActivity.class);
        // The add button of the company block starts a new company form.
        companies.findViewById(R.id.persion_subitem_add).performClick();
        CompanyEditActivity company = AppDriver.open(companies, CompanyEditActivity.class);
        AppDriver.type(company, R.id.mysetting_company_name, "Acme Ltd");
        AppDriver.type(company, R.id.mysetting_company_position, "Engineer");
        AppDriver.type(company, R.id.mysetting_company_email, "cai@acme.example");
        ((CheckBox) company.findViewById(R.id.mysetting_company_isfrist)).setChecked(true);
        company.findViewById(R.id.mysetting_company_industry).performClick();
        final IndustryTypeLableSelectActivity industry = AppDriver.open(company, IndustryTypeLableSelectActivity.class);
        // The industry list loads from the server; tapping before it shows would find no row.
        AppDriver.waitUntil(() -> AppDriver.shows(industry.findViewById(R.id.list), "Information technology"));
        AppDriver.tap(industry.findViewById(R.id.list), "Information technology");
        AppDriver.tap(industry.findViewById(R.id.topbar_right), industry.getString(R.string.btn_ok));
        AppDriver.back(company, industry);
        // The picked industry shows by name; the server stores its code, "10", checked below.
        assertEquals("Information technology", text(company, R.id.mysetting_company_industry));
        company.findViewById(R.id.btn_save).performClick();
        // The form finishes only after a successful save; back then refreshes the company block.
        AppDriver.waitUntil(finished(company));
        AppDriver.back(companies, company);
        assertTrue(AppDriver.shows(companies.findViewById(R.id.block_company), "Acme Ltd"));

        // A long tap on a company row opens a dialog list that offers delete.
        AppDriver.longTap(companies.findViewById(R.id.block_company), "Old Works");
        AppDriver.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), companies.getString(R.string.menu_delete));
        // The list view is fetched once and polled until the deleted row is gone.
        final View list = companies.findViewById(R.id.block_company);
        AppDriver.waitUntil(() -> !AppDriver.shows(list, "Old Works"));
        Account cai = account("13800000031");
        assertEquals("Acme Ltd", cai.EnterpriseName);
        assertEquals("Engineer", cai.Office);
        VCard saved = VCardManager.getInstance().getWebService().getVCardFromService(cai.KeyId);
        // Exactly one company is left after the delete, and it keeps the industry code picked
        // above.
        assertEquals(1, saved.getEnterpriseList().size());
        assertEquals("10", saved.getEnterpriseList().get(0).getIndustryCode());
        // Leaving through the top bar's back button lets the card reload and show the new company.
        companies.findViewById(R.id.topbar_btn_back).performClick();
        AppDriver.back(card, companies);
        assertCardShows(card, R.id.block_company, "Acme Ltd");
    }

    /** I add work and a school, and pick my profession and its labels. */
    @Test
    public void editEducationWorkAndProfession() {
        AppDriver.register(server.get(), "13800000041", "Dan", "secret");
        MainActivity main = AppDriver.logIn("13800000041", "secret");
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.block_profession).findViewById(R.id.persion_item_btn_edit).performClick();
        EduEditBlockActivity block = AppDriver.open(card, EduEditBlockActivity.class);

        // Work and school each have their own add button inside the profession block's sub-lists.
        block.findViewById(R.id.block_work).findViewById(R.id.persion_subitem_add).performClick();
        VCardWorkActivity work = AppDriver.open(block, VCardWorkActivity.class);
        AppDriver.type(work, R.id.vcard_word_company, "Acme Ltd");
        AppDriver.type(work, R.id.vcard_word_profession, "Engineer");
        AppDriver.tap(work.findViewById(R.id.topbar_right), work.getString(R.string.btn_save));
        // The work screen finishes only once the server has saved the entry.
        AppDriver.waitUntil(finished(work));
        AppDriver.back(block, work);

        block.findViewById(R.id.block_edu).findViewById(R.id.persion_subitem_add).performClick();
        VCardSchoolActivity school = AppDriver.open(block, VCardSchoolActivity.class);
        AppDriver.type(school, R.id.mysetting_school_name, "Tech School");
        school.findViewById(R.id.mysetting_school_education).performClick();
        SelectItemActivity education = AppDriver.open(school, EducationSelectActivity.class);
        // Education is picked by its label education_50; the saved school stores the value 50.
        AppDriver.pick((ListView) education.findViewById(R.id.select_item_list), education.getString(R.string.education_50));
        AppDriver.tap(education.findViewById(R.id.topbar_right), education.getString(R.string.btn_ok));
        AppDriver.back(school, education);
        // Saving the school also waits for the screen to finish before going back to the block.
        AppDriver.tap(school.findViewById(R.id.topbar_right), school.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(school));
        AppDriver.back(block, school);

        block.findViewById(R.id.vcard_perfession).performClick();
        final ProfessionSelectActivity profession = AppDriver.open(block, ProfessionSelectActivity.class);
        // Professions load from the server; the tap looks through the whole content view for the
        // row text.
        AppDriver.waitUntil(() -> AppDriver.shows(profession.findViewById(android.R.id.content), "Software engineer"));
        AppDriver.tap(profession.findViewById(android.R.id.content), "Software engineer");
        AppDriver.back(block, profession);
        // The profession shows by name; the account stores its code, "1001".
        assertEquals("Software engineer", text(block, R.id.vcard_perfession));
        block.findViewById(R.id.vcard_perfession_lable).performClick();
        final PorfessionLableSelectActivity labels = AppDriver.open(block, PorfessionLableSelectActivity.class);
        // The label list for the chosen profession loads asynchronously; "Java" is picked and
        // stored with code "L1001-1".
        AppDriver.waitUntil(() -> AppDriver.shows(labels.findViewById(R.id.list), "Java"));
        AppDriver.tap(labels.findViewById(R.id.list), "Java");
        AppDriver.tap(labels.findViewById(R.id.topbar_right), labels.getString(R.string.btn_ok));
        AppDriver.back(block, labels);
        assertEquals("Java", text(block, R.id.vcard_perfession_lable));
        // The block's own save sends the profession and its label; the block finishes once that
        // succeeds.
        AppDriver.tap(block.findViewById(R.id.topbar_right), block.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(block));
        AppDriver.back(card, block);

        assertCardShows(card, R.id.block_profession, "Acme Ltd");
        assertCardShows(card, R.id.block_profession, "Tech School");
        // The profession label appears in the personal block of the card, not in the profession
        // block.
        assertCardShows(card, R.id.block_persion, "Java");
        Account dan = account("13800000041");
        assertEquals("1001", dan.Profession);
        VCard saved = VCardManager.getInstance().getWebService().getVCardFromService(dan.KeyId);
        // The school, work and label read back from the card web service confirm what the server
        // stored, not only what the screens show.
        assertEquals(50, saved.getSchoolList().get(0).getEducation());
        assertEquals("Engineer", saved.getWorkList().get(0).getProfession());
        assertEquals("L1001-1", saved.getLabelList().get(0).getCode());
    }

    /** Saving the education block while the server can't be reached keeps the screen, with its edits, and tells why. */
    @Test
    public void anEducationBlockThatCantBeSavedStaysOpen() {
        AppDriver.register(server.get(), "13800000042", "Dee", "secret");
        PersonnalShowActivity card = myCard(AppDriver.logIn("13800000042", "secret"));
        card.findViewById(R.id.block_profession).findViewById(R.id.persion_item_btn_edit).performClick();
        EduEditBlockActivity block = AppDriver.open(card, EduEditBlockActivity.class);
        // The server stops after the block has opened and loaded, so only the save call fails.
        server.get().stop();
        AppDriver.tap(block.findViewById(R.id.topbar_right), block.getString(R.string.btn_save));
        // The failed save is reported by a no-network toast.
        AppDriver.waitUntil(() -> block.getString(R.string.tips_no_network).equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open, so the user keeps the edits and can try again.
        assertFalse(block.isFinishing());
    }

    /** I add a business, a demand and a product (type, picture) to my card, and delete the business. */
    @Test
    public void editBusinessDemandAndProducts() throws Exception {
        AppDriver.register(server.get(), "13800000051", "Eva", "secret");
        MainActivity main = AppDriver.logIn("13800000051", "secret");
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.block_sale).findViewById(R.id.persion_item_btn_edit).performClick();
        final SaleEditBlockActivity block = AppDriver.open(card, SaleEditBlockActivity.class);
        // addText adds one entry to a sub-list and checks that the block shows it.
        addText(block, R.id.block_sale, VCardBusinessAcitvity.class, "Sells bolts");
        addText(block, R.id.block_demand, VCardDemandAcitvity.class, "Needs nuts");

        // The product block's add button opens the product form.
        block.findViewById(R.id.block_product).findViewById(R.id.persion_subitem_add).performClick();
        final ProductEditActivity product = AppDriver.open(block, ProductEditActivity.class);
        AppDriver.type(product, R.id.mysetting_product_name, "Bolt M8");
        product.findViewById(R.id.mysetting_product_type).performClick();
        final ProductTypeSelectActivity2 types = AppDriver.open(product, ProductTypeSelectActivity2.class);
        // Product types load from the server; "Consulting" is stored as type "2001".
        AppDriver.waitUntil(() -> AppDriver.shows(types.findViewById(android.R.id.content), "Consulting"));
        AppDriver.tap(types.findViewById(android.R.id.content), "Consulting");
        AppDriver.back(product, types);
        // The first cell of the product picture grid opens the picker; one yellow picture is
        // returned.
        AppDriver.tapPosition(product.findViewById(R.id.product_pictures), 0);
        choosePictures(product, Color.YELLOW);
        // Waits until the picture is uploaded and shows in the grid before saving, so the product
        // is saved with its one photo.
        AppDriver.waitUntil(() -> ((AttachmentEditGridView) product.findViewById(R.id.product_pictures)).getCount() == 1);
        AppDriver.tap(product.findViewById(R.id.topbar_right), product.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(product));
        AppDriver.back(block, product);
        assertTrue(AppDriver.shows(block.findViewById(R.id.block_product), "Bolt M8"));

        // A long tap on the business row opens the dialog with the delete entry.
        AppDriver.longTap(block.findViewById(R.id.block_sale), "Sells bolts");
        AppDriver.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), block.getString(R.string.menu_delete));
        AppDriver.waitUntil(() -> !AppDriver.shows(block.findViewById(R.id.block_sale), "Sells bolts"));
        // Back through the top bar lets the card reload the sale block with the product and the
        // demand.
        block.findViewById(R.id.topbar_btn_back).performClick();
        AppDriver.back(card, block);
        assertCardShows(card, R.id.block_sale, "Bolt M8");
        assertCardShows(card, R.id.block_sale, "Needs nuts");
        VCard saved = VCardManager.getInstance().getWebService().getVCardFromService(account("13800000051").KeyId);
        // The deleted business is gone on the server, while the product saved earlier in this test
        // remains.
        assertEquals(0, saved.getBusinessList().size());
        VCardProduct bolt = saved.getProductList().get(0);
        assertEquals("2001", bolt.getProductType());
        // The product's service account is the owner's KeyId, which the app sets, since the test
        // never does.
        assertEquals(account("13800000051").KeyId, bolt.getServiceAccount());
        assertEquals(1, bolt.getPhotos().size());
    }

    /** I add two contact methods to my card; my account's mobile stays as it is. */
    @Test
    public void editMyContactMethods() {
        AppDriver.register(server.get(), "13800000061", "Fay", "secret");
        MainActivity main = AppDriver.logIn("13800000061", "secret");
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.block_contact).findViewById(R.id.persion_item_btn_edit).performClick();
        VcardContactsEditManagerActivity contacts = AppDriver.open(card, VcardContactsEditManagerActivity.class);
        // The list already holds a row for the account's mobile, shown with the account-source
        // suffix; it is the first input row.
        assertTrue(AppDriver.shows(contacts.findViewById(R.id.list),
                "13800000061" + contacts.getString(R.string.vcard_contact_fromtype_account)));
        for (String contact : new String[]{"021-5555", "fay@example.com"}) {
            // Each add appends an empty input row; inputs() collects the rows in layout order, so
            // the new one is last.
            contacts.findViewById(R.id.btn_add).performClick();
            List<EditText> rows = inputs(contacts.findViewById(R.id.list), new ArrayList<EditText>());
            // The row is focused before its text is set, as typing would do.
            rows.get(rows.size() - 1).requestFocus();
            rows.get(rows.size() - 1).setText(contact);
        }
        AppDriver.tap(contacts.findViewById(R.id.topbar_right), contacts.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(contacts));
        AppDriver.back(card, contacts);
        assertCardShows(card, R.id.block_contact, "fay@example.com");
        assertCardShows(card, R.id.block_contact, "021-5555");
        VCard saved = VCardManager.getInstance().getWebService().getVCardFromService(account("13800000061").KeyId);
        assertEquals(3, saved.getContactList().size());
        assertEquals("email", saved.getContactList().get(2).getContactType());
    }

    /** A contact method I delete while typing in it goes; the one below it stays as it was. */
    @Test
    public void deletingTheContactBeingTypedKeepsTheNextOne() {
        AppDriver.register(server.get(), "13800000062", "Gil", "secret");
        MainActivity main = AppDriver.logIn("13800000062", "secret");
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.block_contact).findViewById(R.id.persion_item_btn_edit).performClick();
        VcardContactsEditManagerActivity contacts = AppDriver.open(card, VcardContactsEditManagerActivity.class);
        for (String contact : new String[]{"a@x.com", "021-1"}) {
            contacts.findViewById(R.id.btn_add).performClick();
            List<EditText> rows = inputs(contacts.findViewById(R.id.list), new ArrayList<EditText>());
            rows.get(rows.size() - 1).requestFocus();
            rows.get(rows.size() - 1).setText(contact);
        }
        EditText typed = inputs(contacts.findViewById(R.id.list), new ArrayList<EditText>()).get(1);
        typed.requestFocus();
        typed.setText("zzz");
        // The delete button sits in the same row, the EditText's parent, so the tap searches only
        // that row.
        AppDriver.tap((View) typed.getParent(), contacts.getString(R.string.btn_delete));
        // Runs the main looper's pending tasks so the list has rebuilt before the rows are read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete, row 1 must be the former row 2 with its own text, "021-1", not the
        // typed "zzz".
        assertEquals("021-1", inputs(contacts.findViewById(R.id.list), new ArrayList<EditText>()).get(1).getText().toString());
        AppDriver.tap(contacts.findViewById(R.id.topbar_right), contacts.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(contacts));
        List<String> saved = new ArrayList<>();
        for (VCardContact contact : VCardManager.getInstance().getWebService().getVCardFromService(account("13800000062").KeyId).getContactList()) {
            saved.add(contact.getContact());
        }
        assertEquals(Arrays.asList("13800000062", "021-1"), saved);
    }

    /**
     * Walks the view tree depth first and appends every view with id list_item_input to found, in
     * layout order, returning the same list. Views that are not ViewGroups end the walk, as the
     * loop condition fails for them; a view with that id is expected to be an EditText.
     */
    private static List<EditText> inputs(View view, List<EditText> found) {
        if (view.getId() == R.id.list_item_input) {
            found.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            inputs(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** From my card's "more" page, the profile form: name, sex, industry, signature and its sub-lists. */
    @Test
    public void editMyProfileForm() {
        AppDriver.register(server.get(), "13800000071", "Gus", "secret");
        MainActivity main = AppDriver.logIn("13800000071", "secret");
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.vcard_more).performClick();
        AccountCardMoreActivity more = AppDriver.open(card, AccountCardMoreActivity.class);
        // The lamp is saved after the more page has loaded and before the form opens, so only the
        // form's server load can show it.
        VCardProduct lamp = new VCardProduct();
        lamp.setName("Desk lamp");
        assertTrue(VCardManager.getInstance().getWebService().saveProductToService(lamp).isSuccess());
        ((ViewGroup) more.findViewById(R.id.topbar_right)).getChildAt(0).performClick();
        PersonalSettingActivity form = AppDriver.open(more, PersonalSettingActivity.class);
        // The form shows what this device keeps, then what the server has (the lamp): one step at a time.
        assertCardShows(form, R.id.mysetting_product_list, "Desk lamp");

        // Name and signature each open the text screen; enterText types, confirms and returns to
        // the form.
        form.findViewById(R.id.mysetting_base_name_layout).performClick();
        enterText(form, "Gus Grey");
        assertCardShows(form, R.id.mysetting_base_name, "Gus Grey");
        form.findViewById(R.id.mysetting_signature_layout).performClick();
        enterText(form, "Always on");
        assertCardShows(form, R.id.mysetting_signature, "Always on");
        form.findViewById(R.id.mysetting_base_sex_layout).performClick();
        SelectItemActivity sex = AppDriver.open(form, SelectItemActivity.class);
        AppDriver.pick((ListView) sex.findViewById(R.id.select_item_list), sexName(sex, 1));
        AppDriver.tap(sex.findViewById(R.id.topbar_right), sex.getString(R.string.btn_ok));
        AppDriver.back(form, sex);
        assertCardShows(form, R.id.mysetting_base_sex, sexName(form, 1));
        // "Internet services" is stored on the account as industry code "1002".
        form.findViewById(R.id.mysetting_base_industry_layout).performClick();
        IndustryTypeSelectActivity industry = AppDriver.open(form, IndustryTypeSelectActivity.class);
        AppDriver.tap(industry.findViewById(android.R.id.content), "Internet services");
        AppDriver.back(form, industry);
        assertCardShows(form, R.id.mysetting_base_industry, "Internet services");

        // Each sub-list row opens its manager screen, whose btn_push starts a new entry.
        Activity schools = manager(form, R.id.mysetting_school_list, SchoolManagerActivity.class);
        schools.findViewById(R.id.btn_push).performClick();
        VCardSchoolActivity school = AppDriver.open(schools, VCardSchoolActivity.class);
        AppDriver.type(school, R.id.mysetting_school_name, "Art School");
        school.findViewById(R.id.mysetting_school_education).performClick();
        SelectItemActivity education = AppDriver.open(school, EducationSelectActivity.class);
        // Education is confirmed without picking one; the school still saves with just its name.
        AppDriver.tap(education.findViewById(R.id.topbar_right), education.getString(R.string.btn_ok));
        AppDriver.back(school, education);
        // The school editor saves with the top bar button; the company editor below uses btn_save
        // instead.
        saved(form, R.id.mysetting_school_list, schools, school, R.id.topbar_right, school.getString(R.string.btn_save), "Art School");
        Activity companies = manager(form, R.id.mysetting_company_list, CompanyManagerActivity.class);
        companies.findViewById(R.id.btn_push).performClick();
        CompanyActivity company = AppDriver.open(companies, CompanyActivity.class);
        AppDriver.type(company, R.id.mysetting_company_name, "Grey & Co");
        AppDriver.type(company, R.id.mysetting_company_position, "Owner");
        saved(form, R.id.mysetting_company_list, companies, company, R.id.btn_save, company.getString(R.string.btn_save), "Grey & Co");
        // Demand and business editors are text screens, both driven by addInManager.
        addInManager(form, R.id.mysetting_base_demand_list, DemandManagerActivity.class, VCardDemandAcitvity.class, "Needs a van");
        addInManager(form, R.id.mysetting_business_list, BusinessManagerActivity.class, VCardBusinessAcitvity.class, "Sells lamps");
        final Activity products = manager(form, R.id.mysetting_product_list, ProductManagerActivity.class);
        // A long press on the lamp row opens the dialog with the delete entry.
        AppDriver.longPick((ListView) products.findViewById(R.id.vcard_submenu_list), "Desk lamp");
        AppDriver.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), products.getString(R.string.menu_delete));
        AppDriver.waitUntil(() -> !AppDriver.shows(products.findViewById(R.id.vcard_submenu_list), "Desk lamp"));
        // Back through the manager's top bar so the form reloads the product list.
        products.findViewById(R.id.topbar_btn_back).performClick();
        AppDriver.back(form, products);

        // With the lamp deleted, the product list shows its empty text.
        assertCardShows(form, R.id.mysetting_product_list, form.getString(R.string.view_list_empty));
        Account gus = account("13800000071");
        assertEquals("Gus Grey", gus.Name);
        assertEquals("Always on", gus.Signature);
        assertEquals("1002", gus.Industry);
        VCard saved = VCardManager.getInstance().getWebService().getVCardFromService(gus.KeyId);
        // Sex, company and demand are read back through the card web service to confirm the server
        // has them.
        assertEquals(1, saved.getSex());
        assertEquals("Grey & Co", saved.getEnterpriseList().get(0).getName());
        assertEquals("Needs a van", saved.getDemandList().get(0).getContents());
        assertEquals(0, saved.getProductList().size());
    }

    /** On the Me tab I set a new avatar (picked and cropped), view it, and set a new cover picture. */
    @Test
    public void changeMyAvatarAndCover() throws Exception {
        AppDriver.register(server.get(), "13800000081", "Hal", "secret");
        final MainActivity main = AppDriver.logIn("13800000081", "secret");
        final Account hal = account("13800000081");
        // The Me tab builds its view after the click, hence the wait for person_imageview.
        main.findViewById(R.id.tab_item_person).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.person_imageview) != null);
        main.findViewById(R.id.person_imageview).performClick();
        // The head dialog's set entry opens the picture picker; the red picture goes through the
        // crop screen.
        AppDriver.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), main.getString(R.string.menu_head_set));
        choosePictures(main, Color.RED);
        CropImageEx crop = AppDriver.open(main, CropImageEx.class);
        AppDriver.tap(crop.findViewById(R.id.topbar_right), crop.getString(R.string.btn_save));
        AppDriver.back(main, crop);
        // Waits until the head upload is done on the server ("?v=1") and the app's current account
        // shows the same head360.
        AppDriver.waitUntil(() -> hal.HeadUrl.endsWith("?v=1")
                && hal.head360.equals(ImApplication.getInstance().getCurrentAccount().getHead360()));
        // The uploaded head is read from the store at upload/head/<KeyId>.jpg and decoded; the
        // 400x300 picture was saved 360 pixels wide.
        Bitmap head = BitmapFactory.decodeByteArray(server.get().getStore().file("upload/head/" + hal.KeyId + ".jpg"), 0,
                server.get().getStore().file("upload/head/" + hal.KeyId + ".jpg").length);
        assertEquals(360, head.getWidth());

        main.findViewById(R.id.person_imageview).performClick();
        // The watch entry opens the preview with the account's current head URL in the "url"
        // extra.
        AppDriver.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), main.getString(R.string.menu_head_watch));
        Intent preview = AppDriver.nextStarted(main);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(hal.HeadUrl, preview.getStringExtra("url"));

        // A tap on the cover goes straight to the picture picker, with no crop step.
        main.findViewById(R.id.person_blackground).performClick();
        choosePictures(main, Color.GREEN);
        // The account has no cover yet, so any non-empty cover that matches the app counts as new.
        waitForCover(hal, "");

        // The cover again, from the top of my feed (Discover, moments).
        String first = hal.BackgroundImage;
        main.findViewById(R.id.tab_item_find).performClick();
        // From Discover, the share button's moments entry opens my feed, whose header has the same
        // cover view.
        AppDriver.tap(main.findViewById(R.id.discover_btn_share), main.getString(R.string.menu_sharegroup));
        final MyFriendPostListActivity feed = AppDriver.open(main, MyFriendPostListActivity.class);
        AppDriver.waitUntil(() -> feed.findViewById(R.id.person_blackground) != null);
        feed.findViewById(R.id.person_blackground).performClick();
        choosePictures(feed, Color.CYAN);
        waitForCover(hal, first);
    }

    /** Waits until the account has a new cover (not the old one) on the server and in the app. */
    private static void waitForCover(final Account account, final String old) {
        // The new cover must be non-empty, differ from old, and match the app's current account,
        // so both the server and the app have it.
        AppDriver.waitUntil(() -> !account.BackgroundImage.isEmpty() && !account.BackgroundImage.equals(old)
                && account.BackgroundImage.equals(ImApplication.getInstance().getCurrentAccount().getBackgroundImage()));
    }

    /** The text screen the form opened: types the text and taps OK, back to the form. */
    private static void enterText(Activity form, String text) {
        // The form must already have started the text screen; it is opened from that started
        // intent.
        Activity input = AppDriver.open(form, TextInputActivity.class);
        AppDriver.type(input, R.id.text_input_content, text);
        AppDriver.tap(input.findViewById(R.id.topbar_right), input.getString(R.string.btn_ok));
        AppDriver.back(form, input);
    }

    /** Adds an entry of text through the manager screen of the form's sub-list. */
    private static void addInManager(Activity form, int list, Class<? extends Activity> screen, Class<? extends Activity> editor, String text) {
        // Opens the manager for the sub-list, starts a new entry, types it, then saves and checks
        // both lists through saved().
        Activity manager = manager(form, list, screen);
        manager.findViewById(R.id.btn_push).performClick();
        Activity input = AppDriver.open(manager, editor);
        AppDriver.type(input, R.id.text_input_content, text);
        saved(form, list, manager, input, R.id.topbar_right, input.getString(R.string.btn_ok), text);
    }

    /** Taps the form's sub-list and opens its manager screen. */
    private static Activity manager(Activity form, int list, Class<? extends Activity> screen) {
        // The list fills in asynchronously; the wait makes sure row 0 exists before it is clicked.
        final ListView rows = (ListView) form.findViewById(list);
        AppDriver.waitUntil(() -> rows.getChildCount() > 0);
        // Clicking row 0 is how the form opens the manager for that sub-list; the row's own
        // content does not matter.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        return AppDriver.open(form, screen);
    }

    /** Saves the editor the manager opened, sees the manager list the text, and goes back to the form. */
    private static void saved(Activity form, int list, Activity manager, Activity editor, int save, String label, String text) {
        // The editor finishes only after its save succeeds; back then hands control to the
        // manager.
        AppDriver.tap(editor.findViewById(save), label);
        AppDriver.waitUntil(finished(editor));
        AppDriver.back(manager, editor);
        // The manager's list must show the new text before leaving, and the form must show it
        // after.
        assertTrue(AppDriver.shows(manager.findViewById(R.id.vcard_submenu_list), text));
        // Leaving through the manager's top bar back button lets the form reload the sub-list.
        manager.findViewById(R.id.topbar_btn_back).performClick();
        AppDriver.back(form, manager);
        assertCardShows(form, list, text);
    }

    /** Taps add in the sub-list of the block screen, types the text into the text screen it opens and saves it. */
    private static void addText(Activity block, int subList, Class<? extends Activity> screen, String text) {
        // The add button is looked up within the sub-list, because every sub-list has one with the
        // same id.
        block.findViewById(subList).findViewById(R.id.persion_subitem_add).performClick();
        Activity input = AppDriver.open(block, screen);
        AppDriver.type(input, R.id.text_input_content, text);
        AppDriver.tap(input.findViewById(R.id.topbar_right), input.getString(R.string.btn_ok));
        // Waits for the text screen to finish, which happens only after its save, before checking
        // the block.
        AppDriver.waitUntil(finished(input));
        AppDriver.back(block, input);
        assertTrue(AppDriver.shows(block.findViewById(subList), text));
    }

    /** Waits until the screen (reloaded from the server) shows the text in that view. */
    private static void assertCardShows(final Activity card, final int block, final String text) {
        // Polls because the view fills in from the server after the screen returns.
        AppDriver.waitUntil(() -> AppDriver.shows(card.findViewById(block), text));
    }

    /**
     * A condition for waitUntil: true once the screen has called finish, as the edit screens do
     * after a successful save.
     */
    private static Callable<Boolean> finished(final Activity screen) {
        return () -> screen.isFinishing();
    }

    /** I share a person's card with a friend in a chat, and copy its link. */
    @Test
    public void shareACard() throws Exception {
        AppDriver.register(server.get(), "13800000091", "Ivy", "secret");
        AppDriver.register(server.get(), "13800000092", "Jon", "secret");
        AppDriver.register(server.get(), "13800000093", "Kim", "secret");
        final String ivy = account("13800000091").KeyId;
        final String jon = account("13800000092").KeyId;
        // Ivy and Jon become friends in both directions, written into the store while holding its
        // lock; Kim stays a stranger to Ivy.
        synchronized (server.get().getStore()) {
            server.get().getStore().friendsOf(ivy).put(jon, "FriendSearch");
            server.get().getStore().friendsOf(jon).put(ivy, "FriendSearch");
        }
        MainActivity main = AppDriver.logIn("13800000091", "secret");
        // The data service loads Ivy's friends; the wait makes sure Jon is a known friend before
        // the share target list is used.
        AppDriver.startDataService(main);
        AppDriver.waitUntil(() -> ImAccountManager.getInstance().checkFriend(jon));
        String kim = account("13800000093").KeyId;
        PersonnalShowActivity card = card(main, kim, "Kim ");

        AppDriver.pickTopMenu(card, card.getString(R.string.btn_share));
        // Share opens a popup window, read through latestPopup; its chat entry starts the target
        // chooser.
        AppDriver.tap(latestPopup(), card.getString(R.string.btn_share_app_chat));
        final TargetSelectActivity target = AppDriver.open(card, TargetSelectActivity.class);
        // Picking Jon sends the card to him over the IM relay.
        AppDriver.pick((ListView) target.findViewById(R.id.list), "Jon");
        AppDriver.back(card, target);
        String events = relayEvents(jon);
        // Jon's relay events must name Kim, the shared card, and Ivy, the sender.
        assertTrue(events, events.contains(kim) && events.contains(ivy));

        AppDriver.pickTopMenu(card, card.getString(R.string.btn_share));
        // The copy entry puts the card's link on the clipboard.
        AppDriver.tap(latestPopup(), card.getString(R.string.btn_share_copy));
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link starts with the app's base path and names Kim through the userid parameter.
        assertTrue(link, link.startsWith(Config.getBasePath()) && link.contains("userid=" + kim));
    }

    /**
     * The content view of the last popup window the app showed, such as the share menu.
     */
    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** What the IM relay holds for the account (as its IM client would fetch it). */
    private static String relayEvents(String accountId) throws Exception {
        // Polls the relay for the account with a wait of 5000, the way an IM client would fetch
        // its pending events.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://imcloud.vendor.example/relay/poll?account="
                + accountId + "&wait=5000").openConnection();
        // The "\\A" delimiter makes next() read the whole body at once; an empty body gives "".
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** A friend's card offers chat and call; a stranger's follows the owner's settings, which may refuse adding. */
    @Test
    public void theCardsButtonsFollowTheRelationAndTheOwnersSettings() {
        AppDriver.register(server.get(), "13800000101", "Lea", "secret");
        AppDriver.register(server.get(), "13800000102", "Max", "secret");
        AppDriver.register(server.get(), "13800000103", "Ned", "secret");
        String lea = account("13800000101").KeyId;
        final String max = account("13800000102").KeyId;
        Account ned = account("13800000103");
        // Lea and Max become friends; Ned turns off adding, member talk and showing his mobile,
        // all set in the store under its lock.
        synchronized (server.get().getStore()) {
            server.get().getStore().friendsOf(lea).put(max, "FriendSearch");
            server.get().getStore().friendsOf(max).put(lea, "FriendSearch");
            ned.getSetting().CanJoin = "0";
            ned.getSetting().MemberTalk = "0";
            ned.getSetting().ShowMobile = "0";
        }
        MainActivity main = AppDriver.logIn("13800000101", "secret");
        AppDriver.startDataService(main);
        // The friend list must be loaded before Max's card can show the friend relation.
        AppDriver.waitUntil(() -> ImAccountManager.getInstance().checkFriend(max));

        PersonnalShowActivity friend = card(main, max, "Max ");
        // A friend's card shows the friend relationship text and offers call; chat starts the chat
        // screen.
        assertEquals(friend.getString(R.string.vcard_relationship_friend), text(friend, R.id.card_relationship));
        assertTrue(AppDriver.shows(friend.findViewById(R.id.bottombar), friend.getString(R.string.btn_call)));
        AppDriver.tap(friend.findViewById(R.id.bottombar), friend.getString(R.string.btn_chat));
        assertEquals(ChatActivity3.class.getName(), shadowOf(friend).getNextStartedActivity().getComponent().getClassName());

        PersonnalShowActivity stranger = card(main, ned.KeyId, "Ned ");
        // Ned has no company, so the header text is empty.
        assertEquals("", text(stranger, R.id.card_text1));
        // With talk turned off, follow takes the bottom bar and chat is absent, unlike the first
        // test's stranger.
        assertTrue(AppDriver.shows(stranger.findViewById(R.id.bottombar), stranger.getString(R.string.attention)));
        assertFalse(AppDriver.shows(stranger.findViewById(R.id.bottombar), stranger.getString(R.string.btn_chat)));
        // Add friend shows a cannot-add dialog instead of starting the friend-request screen.
        AppDriver.tap(stranger.findViewById(R.id.bottombar), stranger.getString(R.string.btn_addfarend));
        assertEquals(stranger.getString(R.string.tips_cannot_add_friend), AppDriver.dialogText());
        assertNull(shadowOf(stranger).getNextStartedActivity());
    }

    /** Edits that break the screens' rules (no name, a wrong e-mail, no position) are refused and not sent. */
    @Test
    public void editsThatBreakTheRulesAreRefused() {
        AppDriver.register(server.get(), "13800000111", "Olga", "secret");
        MainActivity main = AppDriver.logIn("13800000111", "secret");
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.block_persion).findViewById(R.id.persion_item_btn_edit).performClick();
        VCardBaseEditBlockActivity edit = AppDriver.open(card, VCardBaseEditBlockActivity.class);
        // A name of just a space counts as empty: the save is refused with the empty-name toast.
        AppDriver.type(edit, R.id.vcard_name, " ");
        AppDriver.tap(edit.findViewById(R.id.topbar_right), edit.getString(R.string.btn_save));
        assertEquals(edit.getString(R.string.tips_org_applay_name_emput), ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.block_contact).findViewById(R.id.persion_item_btn_edit).performClick();
        VcardContactsEditManagerActivity contacts = AppDriver.open(card, VcardContactsEditManagerActivity.class);
        contacts.findViewById(R.id.btn_add).performClick();
        List<EditText> rows = inputs(contacts.findViewById(R.id.list), new ArrayList<EditText>());
        // "olga@nowhere" has no dot in its domain and is refused as a bad e-mail.
        rows.get(rows.size() - 1).setText("olga@nowhere");
        AppDriver.tap(contacts.findViewById(R.id.topbar_right), contacts.getString(R.string.btn_save));
        assertEquals(contacts.getString(R.string.tips_email_error), ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.block_company).findViewById(R.id.persion_item_btn_edit).performClick();
        CompanyEditBlockActivity companies = AppDriver.open(card, CompanyEditBlockActivity.class);
        companies.findViewById(R.id.persion_subitem_add).performClick();
        CompanyEditActivity company = AppDriver.open(companies, CompanyEditActivity.class);
        // A company with a name but no position is refused with the position-empty toast.
        AppDriver.type(company, R.id.mysetting_company_name, "Olga Ltd");
        company.findViewById(R.id.btn_save).performClick();
        assertEquals(company.getString(R.string.tips_mysetting_company_position_empty), ShadowToast.getTextOfLatestToast());

        // None of the refused screens finished, so each kept its edits.
        for (Activity screen : new Activity[]{edit, contacts, company}) {
            assertFalse(screen.isFinishing());
        }
        VCard saved = VCardManager.getInstance().getWebService().getVCardFromService(account("13800000111").KeyId);
        // The server still has the registered name, only the mobile contact, and no company:
        // nothing refused was sent.
        assertEquals("Olga", saved.getCName());
        assertEquals(1, saved.getContactList().size());
        assertEquals(0, saved.getEnterpriseList().size());
    }

    /** Opens the card of that account as the app's lists do, once it shows that name. */
    private static PersonnalShowActivity card(MainActivity main, String accountId, final String name) {
        // Opens the card as the app's lists do; the card activity is taken from the intent that
        // call started.
        LinkUtils.openAccountCard(main, accountId);
        final PersonnalShowActivity card = AppDriver.open(main, PersonnalShowActivity.class);
        // The card is ready when the name shows and the bottom bar has its buttons, which depend
        // on the relation and the owner's settings.
        AppDriver.waitUntil(() -> name.equals(text(card, R.id.card_name))
                && ((ViewGroup) card.findViewById(R.id.bottombar_content)).getChildCount() > 0);
        return card;
    }

    /** Me, then "Member center": my own card in edit mode, once it has loaded. */
    private static PersonnalShowActivity myCard(final MainActivity main) {
        // The Me tab builds its list after the click, so the wait comes before the member center
        // entry is tapped.
        main.findViewById(R.id.tab_item_person).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.person_center_listview) != null);
        AppDriver.tap(main.findViewById(R.id.person_center_listview), main.getString(R.string.membercenter));
        final PersonnalShowActivity card = AppDriver.open(main, PersonnalShowActivity.class);
        // The company block shows only once my own card has loaded in edit mode.
        AppDriver.waitUntil(() -> card.findViewById(R.id.block_company).getVisibility() == View.VISIBLE);
        return card;
    }

    /** The picture picker the screen opened returns pictures of the device (files made here). */
    private static void choosePictures(Activity screen, int... colors) throws Exception {
        // The screen must have started the picture picker; its intent is answered below as if
        // pictures were chosen.
        Intent picker = AppDriver.nextStarted(screen);
        assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            // Each color gives a 400x300 bitmap filled with it, saved as a JPEG at quality 90 in
            // the cache dir; the file name comes from the color int, so each color gets its own
            // file.
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = new File(screen.getCacheDir(), "picture" + color + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            paths.add(file.getPath());
        }
        // Returns RESULT_OK with the file paths in the "selectimage" extra to the screen that
        // started the picker.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", paths));
    }

    /**
     * The shown label for a sex code, taken from the app's own formatter so the checks match the
     * screens.
     */
    private static String sexName(Activity activity, int sex) {
        return StringFormatUtils.getInstance(activity).getSexString(sex);
    }

    /**
     * The text of a TextView on the screen; the view with that id must be a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
