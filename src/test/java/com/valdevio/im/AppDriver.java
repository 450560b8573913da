package com.valdevio.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.LoginActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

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

    /** The root views of the windows on screen (screens, dialogs, pop-ups), the latest last. */
    public static List<View> windows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /**
     * Taps a text as a user does, in the latest window that shows it: the nearest view around it
     * that takes a tap, or the list row it is in.
     */
    public static void tapText(String text) {
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            View root = windows.get(w);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 480, root.getMeasuredHeight());
            for (View v = find(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (v.hasOnClickListeners() && v.isShown()) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no '" + text + "' to tap");
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the result a screen finished with to the screen that started it for a result. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Forgets the app's singletons (static fields of their own class) that a test made, as the end
     * of the app's process would: they hold that test's application, account and database, which
     * the next test in this JVM must not see.
     */
    public static void forgetApp() throws Exception {
        ClassLoader loader = AppDriver.class.getClassLoader();
        Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        Path root = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(root.resolve("com"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString();
                Class<?> type = name.endsWith(".class")
                        ? (Class<?>) findLoaded.invoke(loader, name.substring(0, name.length() - 6).replace('/', '.')) : null;
                for (Field field : type == null ? new Field[0] : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
