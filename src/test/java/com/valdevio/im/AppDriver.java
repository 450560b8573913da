package com.valdevio.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.LoginActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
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

    /**
     * One JVM runs all the tests, each with a new Application, and a singleton made in one test
     * would keep that test's Application, database and caches. Logs out as the app does (the IM
     * login ends), then forgets every singleton of the app and its stand-ins (a static field of
     * a class that holds an instance of it), so the next test's Application makes its own.
     */
    public static void forgetApp() throws Exception {
        if (ImApplication.getInstance() != null) {
            ImApplication.getInstance().logout(0);
        }
        ImageLoader.getInstance().destroy();
        Path classes = Paths.get("target", "classes");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(f -> f.toString().endsWith(".class") && !f.toString().contains("$")).collect(Collectors.toList());
        }
        for (Path file : files) {
            String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            if (!name.matches("com\\.(valdevio|rj|lantavel|yuntongxun)\\..*")) {
                continue;
            }
            Class<?> type = Class.forName(name, false, AppDriver.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType().isAssignableFrom(type)
                        && field.getType() != Object.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Types the account and password into the login screen, taps Login and opens the main screen. */
    public static MainActivity logIn(String account, String password) {
        return logInController(account, password).get();
    }

    /** As logIn, giving the main screen's controller (to pause it as when the user leaves the app). */
    public static ActivityController<MainActivity> logInController(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_info_account)).setText(account);
        ((EditText) login.findViewById(R.id.user_info_pwd).findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted(login);
        return Robolectric.buildActivity(MainActivity.class, main).setup();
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
}
