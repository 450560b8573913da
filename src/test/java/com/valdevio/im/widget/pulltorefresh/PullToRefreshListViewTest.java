/*
 * Drives a PullToRefreshListView inside an activity with synthetic touch drags and checks when its
 * refresh listeners fire. A listener fires only after a pull past the header or footer, only at
 * ends the mode allows, and not again while refreshing. Scroll offset shows the header (negative)
 * or footer (positive) and returns to 0 after onRefreshComplete. The main looper is idled after
 * each gesture so posted animations settle before asserting.
 */
package com.valdevio.im.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The plain Application keeps Robolectric from starting the app's own application class for these
 * view tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView ptr;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty call list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ptr = new PullToRefreshListView(activity);
        ptr.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        activity.setContentView(ptr);
        // Idling runs layout and anything posted by setContentView, so the view has its size
        // before the first drag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger from y 100 to toY in a few steps, then lifted. */
    private void drag(float toY) {
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves at y = 100 + (toY - 100) * i / 4; for toY 500 they are 200, 300, 400 and
            // 500, so the view sees a gradual pull.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 100 + (toY - 100) * i / 4, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
        // One second of looper time lets the release animation finish, so scrollY is read after it
        // settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aPullDownPastTheHeaderRefreshesUntilRefreshComplete() {
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> v) { calls.add("down"); }
            public void onPullUpToRefresh(PullToRefreshBase<ListView> v) { calls.add("up"); }
        });

        // Released before the header is fully out: nothing runs and the header closes again.
        drag(150);
        assertEquals(0, calls.size());
        assertEquals(0, ptr.getScrollY());

        drag(500);
        assertEquals(Arrays.asList("down"), calls);
        assertTrue(ptr.isRefreshing());
        // A negative scrollY means the header is held open above the list while refreshing.
        assertTrue(ptr.getScrollY() < 0);
        // While refreshing another pull starts nothing.
        drag(500);
        assertEquals(1, calls.size());

        ptr.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ptr.isRefreshing());
        assertEquals(0, ptr.getScrollY());

        // The two rows fit, so the list is also at its end: a pull up loads more.
        drag(-300);
        assertEquals(Arrays.asList("down", "up"), calls);
    }

    @Test
    public void onlyTheEndsTheModeAllowsRunTheListener() {
        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> v) { calls.add("refresh"); }
        });
        drag(500);
        // PULL_FROM_END ignores a pull down from the start.
        assertEquals(0, calls.size());
        drag(-300);
        assertEquals(Arrays.asList("refresh"), calls);
        // A positive scrollY keeps the footer shown below the list.
        assertTrue(ptr.getScrollY() > 0);

        ptr.onRefreshComplete();
        ptr.setMode(PullToRefreshBase.Mode.DISABLED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(-300);
        // With the mode DISABLED the pull reaches no listener, so the count stays at one.
        assertEquals(1, calls.size());
    }
}
