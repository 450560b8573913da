package com.valdevio.im.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdevio.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wrapper around a scrolling view (the refreshable view). Pulling down at its top, or
 * up at its bottom, reveals a header or footer; released past the header's height, it stays open
 * in the refreshing state and runs the refresh listener. onRefreshComplete closes it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling at all. */
        DISABLED,
        /** Pull down at the top of the view. */
        PULL_FROM_START,
        /** Pull up at the bottom of the view. */
        PULL_FROM_END,
        /** Both of the above. */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Called for a pull from either end.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Told which end was pulled.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /** The pull distance is divided by this, so the header follows the finger at half speed. */
    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private Mode mode = Mode.PULL_FROM_START;
    private int state = STATE_RESET;
    /** True while the current pull or refresh runs from the start (top) of the view. */
    private boolean fromStart = true;
    private boolean beingDragged = false;
    private float initialY, lastX, lastY;
    private int touchSlop;
    private ValueAnimator scrollAnimator;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int loadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // The negative padding puts header and footer just outside the visible area, and the
        // weighted refreshable view fills exactly what is visible.
        setPadding(0, -loadingHeight, 0, -loadingHeight);
    }

    /**
     * Creates the view that is wrapped, with the attributes of this one.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its first content at its top edge.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the refreshable view shows its last content at its bottom edge.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * Opens the header (or the footer, when only pulling from the end is allowed) in the
     * refreshing state without running the listener, for a load the caller has started itself.
     */
    public final void showRefreshing() {
        if (state != STATE_REFRESHING) {
            fromStart = mode != Mode.PULL_FROM_END;
            setState(STATE_REFRESHING);
        }
    }

    /**
     * Ends the refreshing state and closes the header or footer.
     */
    public final void onRefreshComplete() {
        if (state != STATE_RESET) {
            setState(STATE_RESET);
        }
    }

    /**
     * The labels of the header (includeStart) and/or the footer (includeEnd).
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.layouts.add(headerLayout);
        }
        if (includeEnd) {
            proxy.layouts.add(footerLayout);
        }
        return proxy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    /**
     * Gets the events here when the intercept above took them over, or when no child took the
     * first touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(event);
                }
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        setState(STATE_REFRESHING);
                        callRefreshListener();
                    } else {
                        setState(STATE_RESET);
                    }
                }
                return true;
        }
        return false;
    }

    private void onDown(MotionEvent event) {
        initialY = lastY = event.getY();
        lastX = event.getX();
        beingDragged = false;
    }

    /**
     * A mostly vertical move past the touch slop starts a pull when the view is at the end the
     * move pulls from and the mode allows that end.
     */
    private void checkStartDrag(MotionEvent event) {
        float dy = event.getY() - lastY;
        float dx = event.getX() - lastX;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                fromStart = true;
                beingDragged = true;
            } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                fromStart = false;
                beingDragged = true;
            }
            lastY = event.getY();
            lastX = event.getX();
        }
    }

    /**
     * Follows the finger: scrolls by the pulled distance and switches between the pull and the
     * release label at the header's height.
     */
    private void pullEvent() {
        int height = headerLayout.getLayoutParams().height;
        int scroll;
        if (fromStart) {
            scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
        }
        stopScrollAnimator();
        scrollTo(0, scroll);
        if (scroll != 0) {
            setState(Math.abs(scroll) >= height ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void setState(int newState) {
        state = newState;
        LoadingLayout layout = fromStart ? headerLayout : footerLayout;
        switch (newState) {
            case STATE_RESET:
                headerLayout.reset();
                footerLayout.reset();
                smoothScrollTo(0);
                break;
            case STATE_PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case STATE_RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case STATE_REFRESHING:
                layout.refreshing();
                int height = layout.getLayoutParams().height;
                smoothScrollTo(fromStart ? -height : height);
                break;
        }
    }

    private void smoothScrollTo(int y) {
        stopScrollAnimator();
        if (getScrollY() != y) {
            scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
            scrollAnimator.setDuration(SCROLL_DURATION);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo(0, (Integer) animation.getAnimatedValue());
                }
            });
            scrollAnimator.start();
        }
    }

    private void stopScrollAnimator() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    /**
     * The header or footer: an icon or a spinner beside the state's label and the last-updated
     * label.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private ImageView iv_icon;
        private ProgressBar pb_loading;
        private TextView tv_label;
        private TextView tv_subLabel;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            iv_icon = new ImageView(context);
            iv_icon.setVisibility(GONE);
            pb_loading = new ProgressBar(context);
            pb_loading.setVisibility(GONE);
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            addView(iv_icon, new LayoutParams(size, size));
            addView(pb_loading, new LayoutParams(size, size));
            LinearLayout labels = new LinearLayout(context);
            labels.setOrientation(VERTICAL);
            labels.setGravity(Gravity.CENTER_HORIZONTAL);
            tv_label = new TextView(context);
            tv_subLabel = new TextView(context);
            tv_subLabel.setVisibility(GONE);
            labels.addView(tv_label);
            labels.addView(tv_subLabel);
            addView(labels, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
            releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
            refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
            reset();
        }

        void reset() {
            tv_label.setText(pullLabel);
            pb_loading.setVisibility(GONE);
            iv_icon.setVisibility(iv_icon.getDrawable() != null ? VISIBLE : GONE);
        }

        void pullToRefresh() {
            tv_label.setText(pullLabel);
        }

        void releaseToRefresh() {
            tv_label.setText(releaseLabel);
        }

        void refreshing() {
            tv_label.setText(refreshingLabel);
            iv_icon.setVisibility(GONE);
            pb_loading.setVisibility(VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
            reset();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
            tv_subLabel.setText(lastUpdatedLabel);
            tv_subLabel.setVisibility(lastUpdatedLabel == null || lastUpdatedLabel.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            iv_icon.setImageDrawable(drawable);
            iv_icon.setVisibility(drawable != null && pb_loading.getVisibility() != VISIBLE ? VISIBLE : GONE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            tv_label.setTypeface(tf);
            tv_subLabel.setTypeface(tf);
        }
    }

    /**
     * Hands each setter on to the chosen header and/or footer.
     */
    private static class LoadingLayoutProxy implements ILoadingLayout {

        private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>(2);

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setPullLabel(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setRefreshingLabel(refreshingLabel);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setReleaseLabel(releaseLabel);
            }
        }

        @Override
        public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setLastUpdatedLabel(lastUpdatedLabel);
            }
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            for (LoadingLayout layout : layouts) {
                layout.setLoadingDrawable(drawable);
            }
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            for (LoadingLayout layout : layouts) {
                layout.setTextTypeface(tf);
            }
        }
    }
}
