package com.valdevio.im.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.valdevio.im.AppDriver;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.personal.PersonSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The common jobs (jobs.md §2.13, CM1–CM12), driven through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    private static final String MOBILE = "13800000020";
    private static final String PASSWORD = "secret";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private static ImApplication app() {
        return (ImApplication) RuntimeEnvironment.getApplication();
    }

    private MainActivity loggedIn() {
        AppDriver.register(server.get(), MOBILE, "Ann", PASSWORD);
        return AppDriver.logIn(MOBILE, PASSWORD);
    }

    /** Taps the row of the Me tab's menu that shows that text, and returns the screen it starts. */
    private static <T extends android.app.Activity> T meMenu(MainActivity main, int text) {
        main.findViewById(R.id.tab_item_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.tapText(main, app().getString(text));
        return AppDriver.start(AppDriver.nextStarted(main));
    }

    /** CM9: Settings, Check version: the server has a newer one; the device downloads it from the server and the installer is offered it. */
    @Test
    public void checkForAnUpdateDownloadItAndOfferToInstallIt() throws Exception {
        PersonSettingActivity settings = meMenu(loggedIn(), R.string.title_setting);
        JsonObject latest = server.get().getStore().object("AppVersion");
        latest.addProperty("Version", "2.0");
        latest.addProperty("VersionCode", 2);
        server.get().getStore().setObject("AppVersion", latest);
        IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW);
        installer.addCategory(Intent.CATEGORY_DEFAULT);
        installer.addDataType("application/vnd.android.package-archive");
        ComponentName installerScreen = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(installerScreen);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(installerScreen, installer);

        settings.findViewById(R.id.ll_check_version).performClick();
        assertEquals(app().getString(R.string.tips_has_new_version, "2.0"), AppDriver.dialogText());
        AppDriver.tapDialogOk();

        // The device's download manager fetches the package at the link the server gave, then says it is done.
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager device = shadowOf(downloads);
        assertEquals(1, device.getRequestCount());
        long id = app().getSharedPreferences("AppUpdatePreferencess", 0).getLong("downloadId", -1);
        DownloadManager.Request request = device.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals(latest.get("Link").getAsString(), shadowRequest.getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowRequest.getMimeType());
        File apk = new File(shadowRequest.getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertArrayEquals(server.get().getStore().file("download/AppDownload.aspx"), Files.readAllBytes(apk.toPath()));
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
                .setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent offered = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offered.getAction());
        assertEquals("application/vnd.android.package-archive", offered.getType());
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), id), offered.getData());
    }
}
