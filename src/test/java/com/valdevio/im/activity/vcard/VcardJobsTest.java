package com.valdevio.im.activity.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.AccountCardMoreActivity;
import com.valdevio.im.activity.account.AddFriendHandleActivity;
import com.valdevio.im.activity.chat.ChatActivity3;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.VCardBusiness;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.dataFramework.webService.VCardService;
import com.valdevio.im.activity.common.IndustryTypeLableSelectActivity;
import com.valdevio.im.activity.common.EducationSelectActivity;
import com.valdevio.im.activity.common.PictureSelectActivity;
import com.valdevio.im.activity.common.ProfessionSelectActivity;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.activity.common.SexSelectActivity;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.StringFormatUtils;
import com.valdevio.im.widget.attachment.AttachmentEditGridView;
import com.valdevio.im.widget.wavefar.camera.CropImageEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.Account;

/** The business card jobs (VC1 to VC9) through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VcardJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Account account(String mobile) {
        return server.get().getStore().findLogin(mobile);
    }

    /** VC1: another person's card shows its blocks and the buttons a stranger gets; "more" shows the rest. */
    @Test
    public void aPersonsCardShowsItsBlocksButtonsAndMorePage() {
        AppDriver.register(server.get(), "13800000011", "Bob", "secret");
        AppDriver.register(server.get(), "13800000012", "Ann", "secret");
        AppDriver.logIn("13800000011", "secret");
        VCardService cards = VCardManager.getInstance().getWebService();
        VCardCompany company = new VCardCompany();
        company.setName("Acme Ltd");
        company.setOffice("Engineer");
        company.setIsFirst(1);
        assertTrue(cards.saveCompanyToService(company).isSuccess());
        VCardBusiness business = new VCardBusiness();
        business.setVCardId(account("13800000011").KeyId);
        business.setContents("Sells bolts");
        assertTrue(cards.saveBusinessToService(business).isSuccess());
        VcardSchool school = new VcardSchool();
        school.setSchool("Tech School");
        assertTrue(cards.saveSchoolToService(school).isSuccess());
        assertTrue(cards.saveContacts(new String[]{"bob@example.com"}).isSuccess());

        MainActivity main = AppDriver.logIn("13800000012", "secret");
        LinkUtils.openAccountCard(main, account("13800000011").KeyId);
        final PersonnalShowActivity card = Robolectric.buildActivity(PersonnalShowActivity.class,
                AppDriver.nextStarted(main)).setup().get();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.findViewById(R.id.block_company).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Bob ", text(card, R.id.card_name));
        assertEquals("Acme Ltd", text(card, R.id.card_text1));
        assertEquals("Engineer", text(card, R.id.card_industry));
        for (int block : new int[]{R.id.block_sale, R.id.block_contact, R.id.block_profession}) {
            assertEquals(View.VISIBLE, card.findViewById(block).getVisibility());
        }
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_sale), "Sells bolts"));
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_profession), "Tech School"));
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_contact), "bob@example.com"));
        // A stranger who lets members talk and shows a mobile: chat and call below, add and follow above.
        assertTrue(AppDriver.shows(card.findViewById(R.id.bottombar), card.getString(R.string.btn_chat)));
        assertTrue(AppDriver.shows(card.findViewById(R.id.bottombar), card.getString(R.string.btn_call)));

        card.findViewById(R.id.vcard_more).performClick();
        final AccountCardMoreActivity more = Robolectric.buildActivity(AccountCardMoreActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Bob".equals(text(more, R.id.mysetting_base_name));
            }
        });
        assertTrue(AppDriver.shows(more.findViewById(R.id.mysetting_company_list), "Acme Ltd"));
        assertTrue(AppDriver.shows(more.findViewById(R.id.mysetting_business_list), "Sells bolts"));

        AppDriver.pickTopMenu(card, card.getString(R.string.btn_addfarend));
        assertEquals(AddFriendHandleActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        AppDriver.tap(card.findViewById(R.id.bottombar), card.getString(R.string.btn_chat));
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity3.class.getName(), chat.getComponent().getClassName());
        assertEquals(account("13800000011").KeyId, chat.getStringExtra("voip"));
    }

    /** VC2: from Me, member center, I edit my card's name, sex, labels, head and photos, and save it. */
    @Test
    public void editMyBasicCard() throws Exception {
        AppDriver.register(server.get(), "13800000021", "Ann", "secret");
        MainActivity main = AppDriver.logIn("13800000021", "secret");
        final Account ann = account("13800000021");
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.block_persion).findViewById(R.id.persion_item_btn_edit).performClick();
        final VCardBaseEditBlockActivity edit = AppDriver.open(card, VCardBaseEditBlockActivity.class);
        type(edit, R.id.vcard_name, "Ann Lee");
        type(edit, R.id.vcard_ename, "Annie");
        type(edit, R.id.vcard_place, "Shanghai");
        type(edit, R.id.vcard_signature, "Hello there");

        edit.findViewById(R.id.vcard_sex).performClick();
        SexSelectActivity sex = AppDriver.open(edit, SexSelectActivity.class);
        AppDriver.pick((ListView) sex.findViewById(R.id.select_item_list), sexName(sex, 1));
        AppDriver.tap(sex.findViewById(R.id.topbar_right), sex.getString(R.string.btn_ok));
        AppDriver.back(edit, sex);
        assertEquals(sexName(edit, 1), text(edit, R.id.vcard_sex));

        edit.findViewById(R.id.vcard_mysign).performClick();
        VcardLableActivity labels = AppDriver.open(edit, VcardLableActivity.class);
        AppDriver.tap(labels.findViewById(R.id.list), labels.getString(R.string.btn_add));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_content)).setText("Java fan");
        input.findViewById(R.id.dialog_ok).performClick();
        AppDriver.tap(labels.findViewById(R.id.topbar_right), labels.getString(R.string.btn_ok));
        AppDriver.back(edit, labels);
        assertEquals("Java fan", text(edit, R.id.vcard_mysign));

        edit.findViewById(R.id.vcard_head_layout).performClick();
        choosePictures(edit, Color.RED);
        CropImageEx crop = AppDriver.open(edit, CropImageEx.class);
        AppDriver.tap(crop.findViewById(R.id.topbar_right), crop.getString(R.string.btn_save));
        AppDriver.back(edit, crop);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ann.HeadUrl.contains("?v=1");
            }
        });

        AppDriver.tapPosition(edit.findViewById(R.id.vcard_photos), 0);
        choosePictures(edit, Color.BLUE, Color.GREEN);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((AttachmentEditGridView) edit.findViewById(R.id.vcard_photos)).getCount() == 2;
            }
        });
        assertEquals(2, server.get().getStore().attachments(ann.KeyId).size());

        AppDriver.tap(edit.findViewById(R.id.topbar_right), edit.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(edit));
        assertEquals("Ann Lee", ann.Name);
        assertEquals(1, ann.Sex);
        assertEquals("Ann Lee", ann.nickName());
        AppDriver.back(card, edit);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ann Lee Annie".equals(text(card, R.id.card_name));
            }
        });
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_persion), "Java fan"));
        assertTrue(AppDriver.shows(card.findViewById(R.id.block_persion), "Hello there"));
    }

    /** VC3: I add a company (with its industry) to my card, then delete another one. */
    @Test
    public void editMyCompanies() {
        AppDriver.register(server.get(), "13800000031", "Cai", "secret");
        MainActivity main = AppDriver.logIn("13800000031", "secret");
        VCardCompany old = new VCardCompany();
        old.setName("Old Works");
        old.setOffice("Clerk");
        assertTrue(VCardManager.getInstance().getWebService().saveCompanyToService(old).isSuccess());
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.block_company).findViewById(R.id.persion_item_btn_edit).performClick();
        CompanyEditBlockActivity companies = AppDriver.open(card, CompanyEditBlockActivity.class);
        companies.findViewById(R.id.persion_subitem_add).performClick();
        CompanyEditActivity company = AppDriver.open(companies, CompanyEditActivity.class);
        type(company, R.id.mysetting_company_name, "Acme Ltd");
        type(company, R.id.mysetting_company_position, "Engineer");
        type(company, R.id.mysetting_company_email, "cai@acme.example");
        ((CheckBox) company.findViewById(R.id.mysetting_company_isfrist)).setChecked(true);
        company.findViewById(R.id.mysetting_company_industry).performClick();
        final IndustryTypeLableSelectActivity industry = AppDriver.open(company, IndustryTypeLableSelectActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.shows(industry.findViewById(R.id.list), "Information technology");
            }
        });
        AppDriver.tap(industry.findViewById(R.id.list), "Information technology");
        AppDriver.tap(industry.findViewById(R.id.topbar_right), industry.getString(R.string.btn_ok));
        AppDriver.back(company, industry);
        assertEquals("Information technology", text(company, R.id.mysetting_company_industry));
        company.findViewById(R.id.btn_save).performClick();
        AppDriver.waitUntil(finished(company));
        AppDriver.back(companies, company);
        assertTrue(AppDriver.shows(companies.findViewById(R.id.block_company), "Acme Ltd"));

        AppDriver.longTap(companies.findViewById(R.id.block_company), "Old Works");
        AppDriver.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), companies.getString(R.string.menu_delete));
        final View list = companies.findViewById(R.id.block_company);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppDriver.shows(list, "Old Works");
            }
        });
        Account cai = account("13800000031");
        assertEquals("Acme Ltd", cai.EnterpriseName);
        assertEquals("Engineer", cai.Office);
        VCard saved = VCardManager.getInstance().getWebService().getVCardFromService(cai.KeyId);
        assertEquals(1, saved.getEnterpriseList().size());
        assertEquals("10", saved.getEnterpriseList().get(0).getIndustryCode());
        companies.findViewById(R.id.topbar_btn_back).performClick();
        AppDriver.back(card, companies);
        assertCardShows(card, R.id.block_company, "Acme Ltd");
    }

    /** VC4: I add work and a school, and pick my profession and its labels. */
    @Test
    public void editEducationWorkAndProfession() {
        AppDriver.register(server.get(), "13800000041", "Dan", "secret");
        MainActivity main = AppDriver.logIn("13800000041", "secret");
        PersonnalShowActivity card = myCard(main);
        card.findViewById(R.id.block_profession).findViewById(R.id.persion_item_btn_edit).performClick();
        EduEditBlockActivity block = AppDriver.open(card, EduEditBlockActivity.class);

        block.findViewById(R.id.block_work).findViewById(R.id.persion_subitem_add).performClick();
        VCardWorkActivity work = AppDriver.open(block, VCardWorkActivity.class);
        type(work, R.id.vcard_word_company, "Acme Ltd");
        type(work, R.id.vcard_word_profession, "Engineer");
        AppDriver.tap(work.findViewById(R.id.topbar_right), work.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(work));
        AppDriver.back(block, work);

        block.findViewById(R.id.block_edu).findViewById(R.id.persion_subitem_add).performClick();
        VCardSchoolActivity school = AppDriver.open(block, VCardSchoolActivity.class);
        type(school, R.id.mysetting_school_name, "Tech School");
        school.findViewById(R.id.mysetting_school_education).performClick();
        SelectItemActivity education = AppDriver.open(school, EducationSelectActivity.class);
        AppDriver.pick((ListView) education.findViewById(R.id.select_item_list), education.getString(R.string.education_50));
        AppDriver.tap(education.findViewById(R.id.topbar_right), education.getString(R.string.btn_ok));
        AppDriver.back(school, education);
        AppDriver.tap(school.findViewById(R.id.topbar_right), school.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(school));
        AppDriver.back(block, school);

        block.findViewById(R.id.vcard_perfession).performClick();
        final ProfessionSelectActivity profession = AppDriver.open(block, ProfessionSelectActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.shows(profession.findViewById(android.R.id.content), "Software engineer");
            }
        });
        AppDriver.tap(profession.findViewById(android.R.id.content), "Software engineer");
        AppDriver.back(block, profession);
        assertEquals("Software engineer", text(block, R.id.vcard_perfession));
        block.findViewById(R.id.vcard_perfession_lable).performClick();
        final PorfessionLableSelectActivity labels = AppDriver.open(block, PorfessionLableSelectActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.shows(labels.findViewById(R.id.list), "Java");
            }
        });
        AppDriver.tap(labels.findViewById(R.id.list), "Java");
        AppDriver.tap(labels.findViewById(R.id.topbar_right), labels.getString(R.string.btn_ok));
        AppDriver.back(block, labels);
        assertEquals("Java", text(block, R.id.vcard_perfession_lable));
        AppDriver.tap(block.findViewById(R.id.topbar_right), block.getString(R.string.btn_save));
        AppDriver.waitUntil(finished(block));
        AppDriver.back(card, block);

        assertCardShows(card, R.id.block_profession, "Acme Ltd");
        assertCardShows(card, R.id.block_profession, "Tech School");
        assertCardShows(card, R.id.block_persion, "Java");
        Account dan = account("13800000041");
        assertEquals("1001", dan.Profession);
        VCard saved = VCardManager.getInstance().getWebService().getVCardFromService(dan.KeyId);
        assertEquals(50, saved.getSchoolList().get(0).getEducation());
        assertEquals("Engineer", saved.getWorkList().get(0).getProfession());
        assertEquals("L1001-1", saved.getLabelList().get(0).getCode());
    }

    /** Waits until the card (reloaded from the server) shows the text in that block. */
    private static void assertCardShows(final Activity card, final int block, final String text) {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.shows(card.findViewById(block), text);
            }
        });
    }

    private static Callable<Boolean> finished(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    /** Me, then "Member center": my own card in edit mode, once it has loaded. */
    private static PersonnalShowActivity myCard(final MainActivity main) {
        main.findViewById(R.id.tab_item_person).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.person_center_listview) != null;
            }
        });
        AppDriver.tap(main.findViewById(R.id.person_center_listview), main.getString(R.string.membercenter));
        final PersonnalShowActivity card = AppDriver.open(main, PersonnalShowActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.findViewById(R.id.block_company).getVisibility() == View.VISIBLE;
            }
        });
        return card;
    }

    /** The picture picker the screen opened returns pictures of the device (files made here). */
    private static void choosePictures(Activity screen, int... colors) throws Exception {
        Intent picker = AppDriver.nextStarted(screen);
        assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = new File(screen.getCacheDir(), "picture" + color + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            paths.add(file.getPath());
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectimage", paths));
    }

    private static String sexName(Activity activity, int sex) {
        return StringFormatUtils.getInstance(activity).getSexString(sex);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
