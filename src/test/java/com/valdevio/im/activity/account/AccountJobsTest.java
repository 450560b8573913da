/*
 * Drives the app's account flows through its real screens under Robolectric, against a server held
 * by a JUnit rule. Helpers register an account at that server, log in through the welcome and
 * login screens, and walk to the settings screen. Tests chain them by reading each Intent the
 * current screen started (AppDriver.nextStarted) and starting it (AppDriver.start). Server state
 * is read and changed through the rule's store: codes sent, accounts and the required app version.
 * The main looper is idled explicitly wherever posted or delayed work must run before the next
 * step reads views or follows a launch.
 */
package com.valdevio.im.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdevio.im.AppDriver;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.LauncherActivity;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.VerificationSendActivityBase;
import com.valdevio.im.activity.WelcomActivity;
import com.valdevio.im.activity.common.CountrySelectActivity;
import com.valdevio.im.activity.common.PictureSelectActivity;
import com.valdevio.im.activity.common.WebActivity;
import com.valdevio.im.activity.personal.ChangeContactVerificationActivity;
import com.valdevio.im.activity.personal.ChangePasswordActivity;
import com.valdevio.im.activity.personal.PersonSettingActivity;
import com.valdevio.im.activity.personal.PersonSettingSafeActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;
import com.valdevio.im.service.DataService;
import com.valdevio.im.util.PreferenceUtils;
import com.valdevio.im.widget.topBar.TopBarView;
import com.valdevio.im.widget.wavefar.camera.CropImageEx;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.Account;

/** The account jobs, driven through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The same mobile number registers and logs in across the tests. changeTheBoundMobileAndEmail
     * and aMobileNumberOfAnotherAccountIsRefused depend on their second number being different
     * from this one.
     */
    private static final String MOBILE = "13800000011";
    private static final String PASSWORD = "secret";
    /**
     * Serves both as an address to register with and as a new address to bind to an existing
     * account.
     */
    private static final String EMAIL = "ann@example.org";

    /**
     * The rule is an instance field, so JUnit builds a new one for each test method; every test
     * reaches the server through server.get().
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Returns the current test's Robolectric application cast to ImApplication; the cast throws
     * ClassCastException if the test application is another class.
     */
    private static ImApplication app() {
        return (ImApplication) RuntimeEnvironment.getApplication();
    }

    /** Registers, then logs in as a user does on a new device: the welcome screen, then the login screen. */
    private MainActivity loggedIn() {
        // The account must exist at the server before the login screen posts it. The cast at the
        // end throws if a successful login opens anything other than MainActivity.
        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        LoginActivity login = AppDriver.tapAndStart(AppDriver.launch(), R.id.btn_login);
        return (MainActivity) logIn(login, MOBILE, PASSWORD);
    }

    /** Types the account (where the screen asks for it) and password, taps Login and opens the screen that follows. */
    private static Activity logIn(LoginActivityBase login, String account, String password) {
        // The account field is typed into only when it is an EditText; otherwise the screen keeps
        // the value it already shows, as the login screen does after a logout.
        if (login.findViewById(R.id.user_info_account) instanceof EditText) {
            AppDriver.type(login, R.id.user_info_account, account);
        }
        AppDriver.type(login, R.id.user_info_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        // Only a successful login starts a screen; a refused one shows a dialog instead, so this
        // step assumes the credentials are accepted.
        return AppDriver.start(AppDriver.nextStarted(login));
    }

    /** Me tab, then Settings. */
    private static PersonSettingActivity settings(MainActivity main) {
        main.findViewById(R.id.tab_item_person).performClick();
        // Idling runs the tab switch's posted work, so the Me fragment's views exist before the
        // Settings entry is looked up by its text.
        shadowOf(Looper.getMainLooper()).idle();
        // The Settings entry is found by its visible string anywhere in the window, not by an id.
        AppDriver.tap(main.getWindow().getDecorView(), app().getString(R.string.title_setting));
        return AppDriver.start(AppDriver.nextStarted(main));
    }

    /** The screen the launcher shows after its splash, once something has started it. */
    private static Activity launcherShows(Activity from) {
        // Asserts that whatever the previous screen started is the launcher, then builds it.
        Activity launcher = AppDriver.start(AppDriver.nextStarted(from));
        assertTrue(launcher instanceof LauncherActivity);
        // Advances looper time by 2 seconds so the launcher's delayed start runs; a splash delay
        // longer than that would leave nothing started for the following nextStarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return AppDriver.start(AppDriver.nextStarted(launcher));
    }

    /** The server's operators release a version that every app must update to. */
    private void requireVersion(int versionCode) {
        // Reads the stored AppVersion object and sets both the newest version and the mandatory
        // one to the same code. For example, requireVersion(2) makes 2 both current and required,
        // so an app whose code is below 2 must update.
        JsonObject latest = server.get().getStore().object("AppVersion");
        latest.addProperty("VersionCode", versionCode);
        latest.addProperty("MustUpdateVersion", versionCode);
        // The changed object is written back with setObject, so the store holds the change whether
        // object() returns its own copy or a shared one.
        server.get().getStore().setObject("AppVersion", latest);
    }

    private static void pressBack(Activity activity) {
        // Sends both the down and the up event, as a hardware key press does, so a handler that
        // reacts to either one sees it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String text(Activity activity, int id) {
        // Delegates to the Window form, which also serves dialog windows that are not activities.
        return text(activity.getWindow(), id);
    }

    private static String text(Window window, int id) {
        // Throws ClassCastException if the id is not a TextView. An EditText is a TextView, so
        // typed fields can be read as well.
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** The account logs in to the IM relay from another device. */
    private static void relayLogin(String account) throws Exception {
        HttpURLConnection relay = (HttpURLConnection) new URL("http://imcloud.vendor.example/relay/login").openConnection();
        // setDoOutput makes the request a POST. The form body names the account whose existing
        // relay login is to be displaced.
        relay.setDoOutput(true);
        relay.getOutputStream().write(("account=" + account).getBytes(StandardCharsets.UTF_8));
        // getResponseCode completes the request, so this line both sends it and checks that the
        // relay accepted it.
        assertEquals(200, relay.getResponseCode());
    }

    /** A photo in the device's gallery (the media store that the picture picker reads), as a camera app adds one. */
    private static void photoInGallery() throws Exception {
        // Storage is reported as mounted before the row goes into the external images table.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting the row gives the content Uri that the image bytes are then written to.
        Uri photo = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // try-with-resources closes the stream, so the 400x300 red JPEG (quality 90) is complete
        // before any screen queries the media store.
        try (OutputStream out = app().getContentResolver().openOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The launcher routes by what the device holds; a logged-in start runs DataService's background login and data load; a restart ends it. */
    @Test
    public void startRoutesByWhatTheDeviceHolds() {
        // On a fresh install the launcher opens the welcome screen.
        Activity welcome = AppDriver.launch();
        assertTrue(welcome instanceof WelcomActivity);
        assertTrue(AppDriver.tapAndStart(welcome, R.id.btn_login) instanceof LoginActivity);
        // Once the welcome screen has led to the login screen, a restart launches straight into
        // LoginActivity, as the next assertion checks.
        AppDriver.restart();
        assertTrue(AppDriver.launch() instanceof LoginActivity);

        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        // AppDriver.logIn stores the login on the device, and keyId is the server id the web
        // service below needs.
        String keyId = AppDriver.logIn(MOBILE, PASSWORD).getImApplication().getCurrentAccountId();
        AccountSetting changedElsewhere = new AccountSetting();
        changedElsewhere.setFindNotes(0);
        // The setting is changed at the server, not on the phone, so the local account keeps its
        // old value until DataService loads fresh data.
        assertTrue(new ImAccountWebService().saveSettingToService(changedElsewhere, keyId).isSuccess());
        AppDriver.restart();
        // A stored login makes the launcher open MainActivity after the restart.
        final MainActivity main = (MainActivity) AppDriver.launch();
        // Each tab shares the fragment tag "tabFragment", so the check after every click finds the
        // tab's fragment under that one tag and requires it to be visible.
        for (int tab : new int[]{R.id.tab_item_find, R.id.tab_item_message, R.id.tab_item_mail, R.id.tab_item_news, R.id.tab_item_person}) {
            main.findViewById(tab).performClick();
            assertTrue(main.findViewById(tab).isSelected());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("tabFragment").isVisible());
        }
        AppDriver.startDataService(main);
        // The wait ends only when both the server-side setting change above and the stored
        // industry version have reached the phone, which shows that DataService's load ran.
        AppDriver.waitUntil(() -> app().getCurrentAccount().getSetting().getFindNotes() == 0
                && PreferenceUtils.getInstance().getIndustryVersion() == 2);
        // After this restart the stored login still routes the launcher to MainActivity.
        AppDriver.restart();
        assertTrue(AppDriver.launch() instanceof MainActivity);
    }

    /** Register a mobile number, with a country, an avatar from the gallery and the agreement read, with the server's code. */
    @Test
    public void registerWithTheServersCode() throws Exception {
        // The photo goes into the gallery before the picker opens, so the picker's query includes
        // it.
        photoInGallery();
        RegisterActivity register = AppDriver.tapAndStart(AppDriver.launch(), R.id.btn_register);
        WebActivity agreement = AppDriver.tapAndStart(register, R.id.register_agreement_text);
        // Reads the URL the agreement WebView was last asked to load, without any page being
        // fetched.
        String page = shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(Config.getAgreementPath(app()), page);
        // The store is keyed by the URL path without its leading slash; for example, a path such
        // as /a/b.html is looked up as a/b.html.
        assertNotNull(server.get().getStore().file(Uri.parse(page).getPath().substring(1)));

        register.findViewById(R.id.user_info_country).performClick();
        Intent pickCountry = AppDriver.nextStarted(register);
        CountrySelectActivity countries = AppDriver.start(pickCountry);
        // Row 1 of the country list is picked. The row text asserted below, with its two spaces,
        // and the Country value "852" checked at the end both follow from that choice.
        AppDriver.pick((ListView) countries.findViewById(R.id.select_item_list), 1);
        // Finishing the country screen hands its result back to the register screen, which then
        // shows the choice.
        AppDriver.back(register, countries);
        assertEquals("Hong Kong  +852", text(register, R.id.user_info_country));

        register.findViewById(R.id.user_info_icon).performClick();
        Intent pickPicture = AppDriver.nextStarted(register);
        PictureSelectActivity gallery = AppDriver.start(pickPicture);
        GridView photos = (GridView) gallery.findViewById(R.id.id_gridView);
        // The grid is filled asynchronously; the wait requires exactly two entries, one of which
        // is the photo inserted above.
        AppDriver.waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        // getView builds a fresh view for position 1, so the click only works if the adapter
        // attaches its listeners inside getView.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.id_item_image).performClick();
        AppDriver.tap(gallery.getWindow().getDecorView(), app().getString(R.string.btn_ok));
        // Returning the pick to the register screen makes it start the crop screen, which the next
        // line picks up.
        AppDriver.back(register, gallery);
        Intent cropHead = AppDriver.nextStarted(register);
        CropImageEx crop = AppDriver.start(cropHead);
        AppDriver.tap(crop.getWindow().getDecorView(), app().getString(R.string.btn_save));
        // The saved crop becomes the avatar; the HeadUrl check at the end requires the upload to
        // be named after the new account's KeyId.
        AppDriver.back(register, crop);

        AppDriver.type(register, R.id.user_info_name, "Ann");
        AppDriver.type(register, R.id.user_info_account, MOBILE);
        AppDriver.type(register, R.id.user_info_pwd, PASSWORD);
        register.findViewById(R.id.btn_ok).performClick();
        // OK first shows a confirmation dialog; accepting it asks the server for a code and opens
        // the verification screen.
        AppDriver.tapDialogOk();
        RegisterVerificationActivity verification = AppDriver.start(AppDriver.nextStarted(register));
        // The code is read from the server's record of the last code it sent to this number.
        AppDriver.type(verification, R.id.register_code, server.get().lastCode(MOBILE));
        verification.findViewById(R.id.btn_ok).performClick();
        AppDriver.tapDialogOk();
        Activity launcher = AppDriver.start(AppDriver.nextStarted(verification));
        // Verification opens the launcher, which goes on to MainActivity once the account is
        // logged in.
        assertTrue(AppDriver.start(AppDriver.nextStarted(launcher)) instanceof MainActivity);
        Account account = server.get().getStore().findLogin(MOBILE);
        assertEquals("852", account.Country);
        assertTrue(account.HeadUrl.contains(account.KeyId + ".jpg"));
    }

    /** The second registration step, with the details from the step before: OK registers, the alert's OK logs in. */
    @Test
    public void registerOnTheSecondStep() {
        // The extras carry the details the first step would have passed, under the keys that this
        // step reads.
        Intent details = new Intent(app(), RegisterVerification2Activity.class).putExtra("account", MOBILE)
                .putExtra("pwd", PASSWORD).putExtra("name", "Ann").putExtra("country", "86")
                .putExtra("atype", CommonServiceManager.CODETYPE_MOBILE);
        RegisterVerification2Activity step = AppDriver.start(details);
        // No code was requested beforehand, so the test passes only if the server accepts this
        // fixed code for this step.
        AppDriver.type(step, R.id.register_code, "123456");
        step.findViewById(R.id.btn_ok).performClick();
        AppDriver.tapDialogOk();
        // Starting the screen that follows the alert lets the login complete before the server
        // record and the app's current id are compared.
        AppDriver.start(AppDriver.nextStarted(step));
        assertNotNull(server.get().getStore().findLogin(MOBILE));
        assertEquals(server.get().getStore().findLogin(MOBILE).KeyId, app().getCurrentAccountId());
    }

    /** Account and password; a wrong password shows the server's message. */
    @Test
    public void logInWithAccountAndPassword() {
        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        LoginActivity login = AppDriver.tapAndStart(AppDriver.launch(), R.id.btn_login);
        AppDriver.type(login, R.id.user_info_account, MOBILE);
        AppDriver.type(login, R.id.user_info_pwd, "not it");
        login.findViewById(R.id.btn_login).performClick();
        // The dialog shows the server's own message text, not a string resource.
        assertEquals("Wrong password.", AppDriver.dialogText());
        AppDriver.tapDialogOk();
        AppDriver.type(login, R.id.user_info_pwd, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = AppDriver.start(AppDriver.nextStarted(login));
        // The top bar shows the name that was registered at the server.
        assertEquals("Ann", text(main, R.id.topbar_user_name));
        assertTrue(app().isLogined());
    }

    /** The main screen's top bar: its title stands right of the avatar and a long name, not over them. */
    @Test
    public void theMainScreensTitleStandsRightOfTheName() {
        // The long name widens the user block, which tests the layout rule in the Javadoc.
        AppDriver.register(server.get(), MOBILE, "Hana Svoboda-Novakova", PASSWORD);
        MainActivity main = AppDriver.logIn(MOBILE, PASSWORD);
        // Idling runs the pending layout pass so that the view bounds are set.
        shadowOf(Looper.getMainLooper()).idle();
        // getLeft and getRight are relative to each view's parent, so this comparison is
        // meaningful only when both views share the same parent.
        assertTrue(main.findViewById(R.id.topbar_title).getLeft() >= main.findViewById(R.id.topbar_user).getRight());
    }

    /** A code sent by SMS instead of the password; the token the server gives in return is kept for later logins. */
    @Test
    public void logInWithAnSmsCode() {
        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        LoginActivity login = AppDriver.tapAndStart(AppDriver.launch(), R.id.btn_login);
        // Top bar button 0 opens the code login screen.
        AppDriver.tapTopbarButton(login, 0);
        CodeLoginActivity codeLogin = AppDriver.start(AppDriver.nextStarted(login));
        AppDriver.type(codeLogin, R.id.user_info_mobile, MOBILE);
        codeLogin.findViewById(R.id.btn_login).performClick();
        // Accepting the dialog asks the server to send a code by SMS and opens the verification
        // screen.
        AppDriver.tapDialogOk();
        CodeLoginVerificationActivity verification = AppDriver.start(AppDriver.nextStarted(codeLogin));
        assertEquals(MOBILE, text(verification, R.id.user_info_account));
        String code = server.get().lastCode(MOBILE);
        AppDriver.type(verification, R.id.login_code, code);
        verification.findViewById(R.id.btn_login).performClick();
        assertTrue(AppDriver.start(AppDriver.nextStarted(verification)) instanceof MainActivity);
        // The password stored after a code login is not the code itself. The next line checks that
        // it works as a password at the server.
        assertNotEquals(code, app().getLoginPassword());
        assertTrue(new ImAccountWebService().login(MOBILE, app().getLoginPassword(), 0).isSuccess());
    }

    /** A code to the mobile, checked, then a new password; the login screen comes back with the account filled in. */
    @Test
    public void resetAForgottenPassword() {
        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        LoginActivity login = AppDriver.tapAndStart(AppDriver.launch(), R.id.btn_login);
        FindPasswordActivity find = AppDriver.tapAndStart(login, R.id.btn_findpwd);
        AppDriver.type(find, R.id.user_info_account, MOBILE);
        find.findViewById(R.id.btn_ok).performClick();
        AppDriver.tapDialogOk();
        final FindPasswordVerificationActivity verification = AppDriver.start(AppDriver.nextStarted(find));
        AppDriver.type(verification, R.id.register_code, server.get().lastCode(MOBILE));
        verification.findViewById(R.id.btn_ok).performClick();
        // Checking the code reveals the reset section asynchronously; btn_ok then submits the new
        // password instead of the code.
        AppDriver.waitUntil(() -> verification.findViewById(R.id.find_password_reset).getVisibility() == View.VISIBLE);
        AppDriver.type(verification, R.id.user_info_pwd, "new secret");
        AppDriver.type(verification, R.id.user_info_pwd_confirm, "new secret");
        verification.findViewById(R.id.btn_ok).performClick();
        assertEquals(app().getString(R.string.tips_reset_pwd_succeed), AppDriver.dialogText());
        AppDriver.tapDialogOk();
        // Accepting the success dialog reopens the login screen with the account already filled
        // in.
        LoginActivity again = AppDriver.start(AppDriver.nextStarted(verification));
        assertEquals(MOBILE, text(again, R.id.user_info_account));
        assertTrue(logIn(again, MOBILE, "new secret") instanceof MainActivity);
    }

    /** Settings, Account safety, Change password; the app logs out and the new password logs in. */
    @Test
    public void changeThePasswordThenLogInAgain() {
        // loggedIn, then settings, then Account safety, then Change password, with each screen
        // reached by a click.
        PersonSettingSafeActivity safety = AppDriver.tapAndStart(settings(loggedIn()), R.id.llsafe);
        ChangePasswordActivity change = AppDriver.tapAndStart(safety, R.id.llpassword);
        AppDriver.type(change, R.id.pwd_old, PASSWORD);
        AppDriver.type(change, R.id.user_info_pwd, "new secret");
        AppDriver.type(change, R.id.user_info_pwd_confirm, "new secret");
        change.findViewById(R.id.btn_ok).performClick();
        AppDriver.tapDialogOk();
        // Accepting the success dialog logs the app out at once, before any screen changes.
        assertFalse(app().isLogined());
        // The launcher started from the password screen routes a logged-out device with a stored
        // account to LoginActivity2.
        LoginActivity2 login = (LoginActivity2) launcherShows(change);
        assertEquals(MOBILE, text(login, R.id.user_info_account));
        assertTrue(logIn(login, MOBILE, "new secret") instanceof MainActivity);
    }

    /** A new mobile number and a new e-mail address, each with the code sent to it and the password. */
    @Test
    public void changeTheBoundMobileAndEmail() {
        PersonSettingActivity settings = settings(loggedIn());
        String keyId = app().getCurrentAccountId();
        // Each change reopens the safety screen, because a successful change finishes its
        // verification screen and the safety screen it started from is not reused.
        changeContact(AppDriver.tapAndStart(settings, R.id.llsafe), R.id.mobile_layout, "13900000022");
        changeContact(AppDriver.tapAndStart(settings, R.id.llsafe), R.id.emial_layout, EMAIL);
        // A fresh safety screen shows both new values; the stored login account follows the new
        // mobile number as well.
        PersonSettingSafeActivity safety = AppDriver.tapAndStart(settings, R.id.llsafe);
        assertEquals("13900000022", text(safety, R.id.tvphone));
        assertEquals("13900000022", app().getLoginAccount());
        assertEquals(EMAIL, text(safety, R.id.tvemail));
        Account account = server.get().getStore().account(keyId);
        assertEquals("13900000022", account.Mobile);
        assertEquals(EMAIL, account.Email);
    }

    private void changeContact(PersonSettingSafeActivity safety, int row, String contact) {
        // The row opens a screen that sends codes; its account field takes the new mobile number
        // or address.
        VerificationSendActivityBase send = AppDriver.tapAndStart(safety, row);
        AppDriver.type(send, R.id.user_info_account, contact);
        send.findViewById(R.id.btn_ok).performClick();
        AppDriver.tapDialogOk();
        ChangeContactVerificationActivity check = AppDriver.start(AppDriver.nextStarted(send));
        // The code is the one the server sent to the new contact. The current password is required
        // along with it.
        AppDriver.type(check, R.id.register_code, server.get().lastCode(contact));
        AppDriver.type(check, R.id.user_info_pwd, PASSWORD);
        check.findViewById(R.id.btn_ok).performClick();
        AppDriver.tapDialogOk();
        // A successful change finishes the verification screen; a refused one would leave it open.
        assertTrue(check.isFinishing());
    }

    /** Settings, Exit; the IM login and DataService end, and the login screen for the stored account shows. */
    @Test
    public void logOut() {
        MainActivity main = loggedIn();
        // DataService is started so that the logout has a running service to stop.
        AppDriver.startDataService(main);
        PersonSettingActivity settings = settings(main);
        settings.findViewById(R.id.llexit).performClick();
        AppDriver.tapDialogOk();
        assertFalse(app().isLogined());
        // After logout there is no IM chat manager, which shows that the IM session has ended.
        assertNull(ECDevice.getECChatManager());
        // getNextStoppedService returns the first service stopped since the test began, so
        // DataService must be the first one stopped.
        assertEquals(DataService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        LoginActivity2 login = (LoginActivity2) launcherShows(settings);
        assertEquals(MOBILE, text(login, R.id.user_info_account));
    }

    /** The account logs in on another device, the relay drops this login, and the login screen tells why. */
    @Test
    public void kickedOffShowsTheLoginScreenWithItsNotice() throws Exception {
        MainActivity main = loggedIn();
        AppDriver.startDataService(main);
        // The app must be connected to the relay before another login can displace it.
        AppDriver.waitUntil(() -> ECDevice.getECChatManager() != null);
        // The relay login uses the account's server KeyId, not its mobile number.
        relayLogin(app().getCurrentAccountId());
        AppDriver.waitUntil(() -> !app().isLogined());
        assertTrue(launcherShows(main) instanceof LoginActivity2);
        assertEquals(app().getString(R.string.tips_login_in_other_places), AppDriver.dialogText());
    }

    /** The password changed on another device, so DataService's background login at the next start fails. */
    @Test
    public void failedBackgroundLoginShowsTheLoginScreenWithItsNotice() {
        String keyId = loggedIn().getImApplication().getCurrentAccountId();
        // The password is changed at the server using the old one, so the login stored on the
        // phone becomes stale.
        assertTrue(new ImAccountWebService().changePassword(keyId, PASSWORD, "changed elsewhere").isSuccess());
        AppDriver.restart();
        // The stale login still routes the launcher to MainActivity; it fails only when
        // DataService tries it in the background.
        MainActivity main = (MainActivity) AppDriver.launch();
        AppDriver.startDataService(main);
        AppDriver.waitUntil(() -> !app().isLogined());
        assertTrue(launcherShows(main) instanceof LoginActivity2);
        assertEquals(app().getString(R.string.tips_bg_login_error), AppDriver.dialogText());
    }

    /** The server now requires a newer version of the app: DataService's update check logs out and the login screen offers the update. */
    @Test
    public void forcedUpdateShowsTheLoginScreenWithItsNotice() {
        MainActivity main = loggedIn();
        // The required version is raised only after login, so the login itself succeeds and only
        // DataService's check meets the new rule.
        requireVersion(2);
        AppDriver.startDataService(main);
        AppDriver.waitUntil(() -> !app().isLogined());
        assertTrue(launcherShows(main) instanceof LoginActivity2);
        assertEquals(app().getString(R.string.tips_must_update), AppDriver.dialogText());
    }

    /** Back on the login screen asks for a second Back, which closes the app (the launcher, told to finish). */
    @Test
    public void quitWithBackTwice() {
        LoginActivity login = AppDriver.tapAndStart(AppDriver.launch(), R.id.btn_login);
        pressBack(login);
        // The first Back only shows a toast and leaves the screen open.
        assertEquals(app().getString(R.string.tips_more_click_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        pressBack(login);
        assertTrue(login.isFinishing());
        // Finishing the login screen starts the launcher, and the launcher finishes at once,
        // closing the app.
        Activity launcher = AppDriver.start(AppDriver.nextStarted(login));
        assertTrue(launcher.isFinishing());
    }

    // ---- the rules and error paths the jobs rest on

    /** An e-mail address registers too: the code goes to it, and a wrong code shows the server's message. */
    @Test
    public void registerWithAnEmailAddressAfterAWrongCode() {
        RegisterActivity register = AppDriver.tapAndStart(AppDriver.launch(), R.id.btn_register);
        AppDriver.type(register, R.id.user_info_name, "Ann");
        AppDriver.type(register, R.id.user_info_account, EMAIL);
        AppDriver.type(register, R.id.user_info_pwd, PASSWORD);
        register.findViewById(R.id.btn_ok).performClick();
        // The dialog text is the resource string followed directly by the address.
        assertEquals(app().getString(R.string.dialog_sendcode_tips_email) + EMAIL, AppDriver.dialogText());
        AppDriver.tapDialogOk();
        RegisterVerificationActivity verification = AppDriver.start(AppDriver.nextStarted(register));
        // An address instead of a mobile number gives the verification screen its e-mail title.
        assertEquals(app().getString(R.string.register_title_email), ((TopBarView) verification.findViewById(R.id.topbar)).getTitle());
        String code = server.get().lastCode(EMAIL);
        // Prefixing "x" makes the typed code longer than the real one, so it can never match.
        AppDriver.type(verification, R.id.register_code, "x" + code);
        verification.findViewById(R.id.btn_ok).performClick();
        assertEquals("Wrong verification code.", AppDriver.dialogText());
        AppDriver.tapDialogOk();
        AppDriver.type(verification, R.id.register_code, code);
        verification.findViewById(R.id.btn_ok).performClick();
        AppDriver.tapDialogOk();
        // After the correct code, the launcher leads on to MainActivity.
        assertTrue(launcherShows(verification) instanceof MainActivity);
        assertEquals(EMAIL, server.get().getStore().findLogin(EMAIL).Email);
    }

    /** A login from a version older than the server allows is refused, and the login screen offers the new one. */
    @Test
    public void anOutdatedAppIsOfferedTheUpdateAtLogin() {
        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        // The version is raised before login, so the server refuses the login itself.
        requireVersion(2);
        Activity next = AppDriver.tapAndStart(AppDriver.launch(), R.id.btn_login);
        AppDriver.type(next, R.id.user_info_account, MOBILE);
        AppDriver.type(next, R.id.user_info_pwd, PASSWORD);
        next.findViewById(R.id.btn_login).performClick();
        assertEquals("This version of the app is too old: please install the new one.", AppDriver.dialogText());
        // The dialog's OK button is labeled as an update, read through the dialog's own window.
        assertEquals(app().getString(R.string.btn_update_ok), text(AppDriver.dialog().getWindow(), R.id.dialog_ok));
        assertFalse(app().isLogined());
    }

    /** The new mobile number must be no other account's: the server refuses to send it a code. */
    @Test
    public void aMobileNumberOfAnotherAccountIsRefused() {
        // The second number belongs to another account before the logged-in account tries to bind
        // it.
        AppDriver.register(server.get(), "13900000022", "Bob", PASSWORD);
        PersonSettingSafeActivity safety = AppDriver.tapAndStart(settings(loggedIn()), R.id.llsafe);
        VerificationSendActivityBase send = AppDriver.tapAndStart(safety, R.id.mobile_layout);
        AppDriver.type(send, R.id.user_info_account, "13900000022");
        send.findViewById(R.id.btn_ok).performClick();
        AppDriver.tapDialogOk();
        assertEquals("This account is already registered.", AppDriver.dialogText());
        // Nothing was started after the refusal. The earlier nextStarted calls have already
        // consumed the screens started before it.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
