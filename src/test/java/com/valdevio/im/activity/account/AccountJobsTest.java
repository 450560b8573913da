package com.valdevio.im.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.valdevio.im.AppDriver;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.WelcomActivity;
import com.valdevio.im.dataFramework.model.AccountSetting;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;
import com.valdevio.im.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account jobs (jobs.md §2.1, AC1–AC10), driven through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String MOBILE = "13800000011";
    private static final String PASSWORD = "secret";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private static ImApplication app() {
        return (ImApplication) RuntimeEnvironment.getApplication();
    }

    /** AC1: the launcher routes by what the device holds; a logged-in start runs DataService's background login and data load. */
    @Test
    public void startRoutesByWhatTheDeviceHolds() {
        Activity welcome = AppDriver.launch();
        assertTrue(welcome instanceof WelcomActivity);
        assertTrue(AppDriver.tapAndStart(welcome, R.id.btn_login) instanceof LoginActivity);
        AppDriver.restart();
        assertTrue(AppDriver.launch() instanceof LoginActivity);

        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        String keyId = AppDriver.logIn(MOBILE, PASSWORD).getImApplication().getCurrentAccountId();
        AccountSetting changedElsewhere = new AccountSetting();
        changedElsewhere.setFindNotes(0);
        assertTrue(new ImAccountWebService().saveSettingToService(changedElsewhere, keyId).isSuccess());
        AppDriver.restart();
        final MainActivity main = (MainActivity) AppDriver.launch();
        for (int tab : new int[]{R.id.tab_item_find, R.id.tab_item_message, R.id.tab_item_mail, R.id.tab_item_news, R.id.tab_item_person}) {
            main.findViewById(tab).performClick();
            assertTrue(main.findViewById(tab).isSelected());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("tabFragment").isVisible());
        }
        AppDriver.startDataService(main);
        AppDriver.waitUntil(() -> app().getCurrentAccount().getSetting().getFindNotes() == 0
                && PreferenceUtils.getInstance().getIndustryVersion() == 2);
    }

    /** AC3: account and password; a wrong password shows the server's message. */
    @Test
    public void logInWithAccountAndPassword() {
        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        LoginActivity login = AppDriver.start(new android.content.Intent(app(), LoginActivity.class));
        AppDriver.type(login.getWindow().getDecorView(), R.id.user_info_account, MOBILE);
        AppDriver.type(login.findViewById(R.id.user_info_pwd), R.id.et_password, "not it");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Wrong password.", AppDriver.dialogText());
        AppDriver.tapDialogOk();
        AppDriver.type(login.findViewById(R.id.user_info_pwd), R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = AppDriver.start(AppDriver.nextStarted(login));
        assertEquals("Ann", ((android.widget.TextView) main.findViewById(R.id.topbar_user_name)).getText().toString());
        assertTrue(app().isLogined());
    }
}
