package com.valdevio.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.LoginActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Opens the top bar's menu of the activity and picks the item with that text. */
    public static void pickTopMenu(Activity activity, String text) {
        activity.findViewById(R.id.topbar_btn_menu).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        pick(list, text);
    }

    /** Taps the item of the list whose row shows that text. */
    public static void pick(AbsListView list, String text) {
        int position = position(list, text);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the item of the list whose row shows that text. */
    public static void longPick(AbsListView list, String text) {
        int position = position(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()),
                position, list.getItemIdAtPosition(position));
    }

    private static int position(AbsListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no item shows " + text);
    }

    /** Taps the first view inside that one (or itself) that shows the text and reacts to a tap. */
    public static void tap(View view, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View found = find(view, text, false);
        if (found == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        found.performClick();
    }

    /** Long-presses the first view inside that one that shows the text and reacts to a long press. */
    public static void longTap(View view, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View found = find(view, text, true);
        if (found == null) {
            throw new AssertionError("nothing to long-press shows " + text);
        }
        found.performLongClick();
    }

    private static View find(View view, String text, boolean longClick) {
        if (has(view, text) && (longClick ? view.isLongClickable() : view.hasOnClickListeners())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text, longClick);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the activity starts that screen, and opens it (created, started, resumed). */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result that the finished screen set back to the screen that started it for a result. */
    public static void back(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps the item at that position of one of the app's own list views (AdapterViewBase) inside the view. */
    public static void tapPosition(View view, int position) {
        View item = item(view, position);
        assertNotNull("no item at " + position, item);
        item.performClick();
    }

    private static View item(View view, int position) {
        if (Integer.valueOf(position).equals(view.getTag(R.id.adapter_view_position))) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View item = item(((android.view.ViewGroup) view).getChildAt(i), position);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** Whether the view, or a text view inside it, shows that text (once the screen is laid out). */
    public static boolean shows(View view, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return has(view, text);
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (has(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
