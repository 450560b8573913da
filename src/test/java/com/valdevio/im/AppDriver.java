package com.valdevio.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.activity.account.LoginActivity;
import com.valdevio.im.dataFramework.manager.CommonServiceManager;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.dataFramework.webService.ImAccountWebService;
import com.valdevio.im.dataFramework.webService.OrgControlService;
import com.valdevio.im.service.DataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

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
        return logInController(account, password).get();
    }

    /** As logIn, giving the main screen's controller (to pause it as when the user leaves the app). */
    public static ActivityController<MainActivity> logInController(String account, String password) {
        // the device's notification sound, which the app plays when a message comes
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_info_account)).setText(account);
        ((EditText) login.findViewById(R.id.user_info_pwd).findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted(login);
        // the account's data loaded and the IM login made, as the app does after a login
        waitUntil(() -> ((ImApplication) RuntimeEnvironment.getApplication()).isInited());
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /**
     * Starts the app as the launcher icon does (the manifest's launcher intent), lets the splash
     * time pass, and returns the screen it shows then.
     */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return start(nextStarted(launcher));
    }

    /**
     * Ends the app's process and starts it again on the same device, whose preferences, database
     * and files stay: the process's threads, receivers, services and static state end
     * (FreshProcess), and the Application that the manifest names starts anew (a new instance's
     * fields, then onCreate).
     */
    public static void restart() {
        ImApplication app = (ImApplication) RuntimeEnvironment.getApplication();
        app.getExecutorService().shutdownNow();
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
            continue;
        }
        ShadowDialog.reset();
        FreshProcess.reset();
        shadowOf(app).clearRegisteredReceivers();
        try {
            ImApplication fresh = new ImApplication();
            for (Field field : ImApplication.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(app, field.get(fresh));
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        app.onCreate();
    }

    /** Creates and starts the DataService that the activity asked for, as Android does. */
    public static DataService startDataService(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedService()) != null
                && !DataService.class.getName().equals(intent.getComponent().getClassName())) {
            continue;
        }
        assertNotNull("DataService was not started", intent);
        return FreshProcess.running(Robolectric.buildService(DataService.class, intent).create().startCommand(0, 1).get());
    }

    /** Creates, starts and resumes the activity that the intent names, as Android does for a started intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view and returns the screen it starts. */
    public static <T extends Activity> T tapAndStart(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return start(nextStarted(activity));
    }

    /** Taps a row of a list, once the list holds it. */
    public static void pick(final AdapterView<?> list, final int position) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > position;
            }
        });
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Taps the top bar's button of that key (the screens give each button a key). */
    public static void tapTopbarButton(Activity activity, int key) {
        activity.getWindow().getDecorView().findViewWithTag(key).performClick();
    }

    /** Types text into a field of the screen (into a password box's field, for a PasswordInputView). */
    public static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        ((EditText) (field instanceof EditText ? field : field.findViewById(R.id.et_password))).setText(text);
    }

    /** The message of the app's dialog on top (DialogEx), after the looper has run until one shows. */
    public static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    /** Taps OK on the app's dialog on top. */
    public static void tapDialogOk() {
        dialog().findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's dialog on top (DialogEx), once one shows. */
    public static Dialog dialog() {
        final Dialog[] shown = new Dialog[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && dialog.findViewById(R.id.dialog_content) != null) {
                        shown[0] = dialog;
                    }
                }
                return shown[0] != null;
            }
        });
        return shown[0];
    }

    /** Draws what the activity shows into a PNG file. */
    public static void snapshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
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

    /**
     * Waits until the screen's background work is done (ActivityBase runs one task at a time and
     * drops what is asked meanwhile), as a user waits for a form to load before changing it.
     */
    public static void waitForWork(ActivityBase screen) {
        waitUntil(() -> {
            Field task = ActivityBase.class.getDeclaredField("workTask");
            task.setAccessible(true);
            return task.get(screen) == null;
        });
    }

    /** Registers the account (once) and creates an organization it owns through the app's web service. */
    public static standin.Organization createOrganization(StandInServer server, String mobile, String name, String orgName) {
        Store store = server.getStore();
        if (store.findLogin(mobile) == null) {
            register(server, mobile, name, "secret");
        }
        ImOrganization item = new ImOrganization();
        item.setName(orgName);
        item.setType(1);
        item.setDescription("About " + orgName);
        return store.organization(OrgControlService.getInstance().createOrg(store.findLogin(mobile).KeyId, item).getItem().getKeyId());
    }

    /**
     * A 320x240 NV21 camera frame showing the text as a QR code, upside down. zxing seeks the
     * code's three corner squares row by row and stops at the first three it finds: upright, the
     * bottom-left one comes last, and a corner-like pattern in the data (about one random code in
     * sixty) took its place; upside down, the two lower squares come in the same rows.
     */
    public static byte[] cameraFrame(String text) throws Exception {
        byte[] data = new byte[320 * 240 * 3 / 2];
        Arrays.fill(data, (byte) 200);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                data[(y + 20) * 320 + x + 60] = (byte) (matrix.get(matrix.getWidth() - 1 - x, matrix.getHeight() - 1 - y) ? 20 : 230);
            }
        }
        return data;
    }

    /** Runs the main looper, giving background threads time, until the condition holds (20 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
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
        // Laid out as on a phone: a list that is not on screen yet (a tab not chosen) holds no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no item shows " + text);
    }

    /**
     * Taps a text shown inside the view (or the view itself) as a user does: the nearest view
     * around the text that takes a tap, or the list row it is in.
     */
    public static void tap(View view, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View shown = findShown(view, text);
        if (shown == null || !tapAround(shown)) {
            throw new AssertionError("no '" + text + "' to tap");
        }
    }

    /** Long-presses the first view inside that one that shows the text and reacts to a long press. */
    public static void longTap(View view, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View found = findLongClickable(view, text);
        if (found == null) {
            throw new AssertionError("nothing to long-press shows " + text);
        }
        found.performLongClick();
    }

    private static View findLongClickable(View view, String text) {
        if (has(view, text) && view.isLongClickable()) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = findLongClickable(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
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

    /** Taps the item at that position of one of the app's own list views or grids (AdapterViewBase) inside the view. */
    public static void tapPosition(View view, int position) {
        View item = item(view, position);
        assertNotNull("no item at " + position, item);
        item.performClick();
    }

    private static View item(View view, int position) {
        if (Integer.valueOf(position).equals(view.getTag(R.id.adapter_view_position)) && view.hasOnClickListeners()) {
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

    /** The root views of the windows on screen (screens, dialogs, pop-ups), the latest last. */
    public static List<View> windows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /**
     * Taps a text as tap does, in the latest window that shows it (a dialog or pop-up over the
     * screen, else the screen, laid out as on a phone).
     */
    public static void tapShown(String text) {
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            View root = windows.get(w);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 480, root.getMeasuredHeight());
            View shown = findShown(root, text);
            if (shown != null && tapAround(shown)) {
                return;
            }
        }
        throw new AssertionError("no '" + text + "' to tap");
    }

    /** Taps the nearest view from this one up that takes a tap, or the list row it is in; false if none. */
    private static boolean tapAround(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return true;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        return false;
    }

    private static View findShown(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = findShown(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
