package com.valdevio.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.LoginActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;
import com.valdevio.im.dialog.popMenu.PopMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Drives the app as a user does, for the tests: registers accounts on the stand-in server through
 * the app's own web services, logs in through the login screen, and waits for the app's background
 * work (AsyncTasks, RxJava threads, the IM relay) while running the main looper.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Registers a mobile account with the code the server made; returns the mobile. */
    public static String register(StandInServer server, String mobile, String name, String password) {
        assertTrue(CommonService.getInstance().sendCode(mobile, "86", CommonServiceManager.CODETYPE_MOBILE,
                CommonServiceManager.SENDCODETYPE_REGISTER).isSuccess());
        assertTrue(new ImAccountWebService().register(mobile, password, name, "86",
                CommonServiceManager.CODETYPE_MOBILE, server.lastCode(mobile), "").isSuccess());
        return mobile;
    }

    /** Types the account and password into the login screen, taps Login and opens the main screen. */
    public static MainActivity logIn(String account, String password) {
        // The app rings the default notification sound when something arrives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.user_info_account)).setText(account);
        ((EditText) login.findViewById(R.id.user_info_pwd).findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted(login);
        return start(MainActivity.class, main);
    }

    /** Runs the main looper until the activity starts another one, and returns its intent. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Runs the main looper, giving background threads time, until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertNotNull("timed out", null);
    }

    /**
     * Runs the main looper's due tasks. Robolectric hands an ordered broadcast its pending result
     * on the thread that sends it, so when the app sends two from background threads before the
     * first is delivered, the first receiver's delivery fails with "Broadcast already finished"
     * (on a device each delivery has its own): that delivery is over, and the looper goes on.
     */
    private static void idle() {
        despiteBroadcastRace(() -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** Does the step (which runs the main looper), going on with the looper if a delivery fails as idle() says. */
    private static void despiteBroadcastRace(Runnable step) {
        try {
            step.run();
        } catch (IllegalStateException e) {
            if (!"Broadcast already finished".equals(e.getMessage())) {
                throw e;
            }
            idle();
        }
    }

    /** Starts the screen as Android does (create, start, resume, visible), running the main looper after each step. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        despiteBroadcastRace(controller::create);
        despiteBroadcastRace(controller::start);
        despiteBroadcastRace(() -> controller.postCreate(null));
        despiteBroadcastRace(controller::resume);
        despiteBroadcastRace(controller::visible);
        return controller.get();
    }

    /** Opens the top bar's pop-up menu and picks the item with that title. */
    public static void pickMenu(Activity activity, String title) {
        activity.findViewById(R.id.topbar_btn_menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(((PopMenuItem) menu.getItemAtPosition(i)).getText())) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The text of the dialog shown last if it is one of the app's alerts or confirmations, else null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_content);
        return text == null ? null : text.getText().toString();
    }

    /** Taps OK on the dialog shown last. */
    public static void tapDialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    /** Hands the result the finished screen set back to the screen that started it with that intent. */
    public static void returnResult(Activity started, Activity starter, Intent request) {
        assertTrue(started.isFinishing());
        shadowOf(starter).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }
}
