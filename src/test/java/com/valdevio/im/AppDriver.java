package com.valdevio.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.LoginActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;
import com.valdevio.im.dialog.popMenu.PopMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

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
        // The message sound (the default notification ringtone) plays as a short silent clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_info_account)).setText(account);
        ((EditText) login.findViewById(R.id.user_info_pwd).findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted(login);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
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
                shadowOf(Looper.getMainLooper()).idle();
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

    /** Taps what shows that text under root: the nearest clickable view, or list row, holding it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows \"" + text + "\"", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first shown TextView under root whose text is that text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the top bar's menu and picks the item with that text. */
    public static void topBarMenu(Activity activity, String text) {
        activity.findViewById(R.id.topbar_btn_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(((PopMenuItem) list.getItemAtPosition(i)).getText())) {
                list.performItemClick(null, i, i);
                popup.dismiss();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }
}
