/*
 * Extends ListView with two loading rows built from the same layout: one added as header position
 * 0 for loading earlier items, and one added as footer for loading later ones. The list registers
 * itself as its own scroll listener. It detects the last row coming into view in onScroll, and a
 * pull onto the header at finger release or scroll idle. It then sets a loading flag, shows the
 * loading text and, after a delay, calls the top or bottom click listener. The caller ends each
 * load with the matching complete or fail method, which clears the flag; until then further
 * triggers are ignored. Both rows stay hidden until isSetup becomes true, and also while
 * isAutoLoadOnBottom is false.
 */
package com.valdevio.im.widget.refreshList;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdevio.im.R;

public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "DropDownListView";

    public static final int HEADER_STATUS_CLICK_TO_LOAD = 1;// 点击加载更多
    public static final int HEADER_STATUS_DROP_DOWN_TO_LOAD = 2;// 下拉加载更多
    public static final int HEADER_STATUS_RELEASE_TO_LOAD = 3;// 放开加载更多
    public static final int HEADER_STATUS_LOADING = 4;// 正在加载

    /**
     * These defaults hold for the one-argument constructor; the XML constructors overwrite the
     * first three in getAttrs before init runs, where both styles default to false.
     */
    private boolean isOnTopStyle = true;
    private boolean isOnBottomStyle = true;
    private boolean isAutoLoadOnBottom = true;
    /**
     * Gates both checkTopShow and checkBottomShow, so with the default false the header's inner
     * layout is collapsed and the footer is not attached.
     */
    private boolean isSetup = false;

    private int topHeaderHeight;
    private int headerOriginalHeight;
    private int headerOriginalTopPadding;
    private int headerReleaseMinDistance;
    private float headerPaddingTopRate = 1.5f;
    private int currentHeaderStatus;
    /**
     * 底部数据是否还有更多，默认为有
     */
    private boolean hasMore = true;
    /**
     * Counterpart of hasMore for the header row; when false the header collapses and onTopComplete
     * stops shifting the position it selects.
     */
    private boolean topHasMore = true;

    private boolean isShowFooterProgressBar = true;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;

    // 顶部加载完成后，选中项距顶部的偏移
    private int topHeight;
    private boolean hasReachedTop = false;
    /**
     * Set while a load is in flight and cleared by the complete or fail methods; onBottom and
     * onTop return early while their flag is set, and onTouchEvent consumes every touch while
     * isOnTopLoading is set.
     */
    private boolean isOnBottomLoading = false;
    private boolean isOnTopLoading = false;

    private Context context;
    /**
     * Caller's listener; the overridden setOnScrollListener stores it here, because this list
     * stays registered with the superclass and forwards each callback after its own handling.
     */
    private AbsListView.OnScrollListener onScrollListener;

    private OnDropDownListener onDropDownListener;
    private View.OnClickListener onTopClickListener;
    private View.OnClickListener onBottomClickListener;

    private String loadDefaultText;//结束后加载上还有更多内容
    private String loadLoadingText;
    private String loadNoMoreText;//结束后，没有了

    /**
     * Milliseconds passed to postDelayed between showing the loading text and calling the top or
     * bottom click listener.
     */
    private long topDelayTime = 300;
    private long bottomDelayTime = 300;

    private LoadViewHolder footerHolder;

    private LoadViewHolder topHolder;

    // 为了判断上推还是下拉
    private boolean isUpMove = false;

    // 记录上一次触摸事件的触点Y坐标
    private float actionDownPointY;

    private int currentScrollState;

    /**
     * True from a down event until the next up; onTopHandle does nothing while it is set, so a top
     * load never starts mid-gesture.
     */
    boolean isActionDown = false;

    public DropDownListView(Context context) {
        super(context);
        init(context);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
        init(context);
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(context, attrs);
        init(context);
    }

    /**
     * Views of one inflated loading row; both the header and the footer use this holder.
     */
    private static class LoadViewHolder {
        private View main;
        private LinearLayout linearLayout;
        private ProgressBar progressBar;
        private TextView text;
    }

    /**
     * Inflates the row against this list without attaching it, so addHeaderView or addFooterView
     * can attach it afterwards. In auto-load mode the text is hidden and the progress bar shown
     * from the start, which is why the begin and end methods toggle the bar only when auto-load is
     * off.
     */
    private LoadViewHolder buildLoadView() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.drop_down_list_footer, DropDownListView.this, false);
        LoadViewHolder holder = new LoadViewHolder();
        holder.main = view;
        holder.linearLayout = (LinearLayout) view.findViewById(R.id.drop_down_list_footer_layout);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.drop_down_list_footer_progress_bar);
        holder.text = (TextView) view.findViewById(R.id.drop_down_list_footer_button);
        holder.text.setEnabled(true);
        holder.text.setDrawingCacheBackgroundColor(0);
        if (isAutoLoadOnBottom) {
            holder.text.setVisibility(GONE);
            holder.progressBar.setVisibility(VISIBLE);
        }
        return holder;
    }

    /**
     * Order matters: init() sets topHeight before any load can need it, the header is added before
     * the footer, and the list registers itself last through super, which bypasses the override
     * that would store it as the external listener.
     */
    private void init(Context context) {
        this.context = context;
        this.loadDefaultText = context.getString(R.string.drop_down_list_footer_default_text);
        this.loadLoadingText = context.getString(R.string.drop_down_list_footer_loading_text);
        this.loadNoMoreText = context.getString(R.string.drop_down_list_footer_no_more_text);
        init();
        initOnTopStyle();
        initOnBottomStyle();
        super.setOnScrollListener(this);
    }

    private void init() {
        // The chained assignment gives topHeight the footer button height;
        // headerReleaseMinDistance is then replaced by its own dimension in the next statement.
        topHeight = headerReleaseMinDistance = context.getResources().getDimensionPixelSize(
                R.dimen.drop_down_list_footer_button_height);

        headerReleaseMinDistance = context.getResources().getDimensionPixelSize(
                R.dimen.drop_down_list_header_release_min_distance);

        flipAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);
    }

    /**
     * Creates the footer once, then attaches or removes it according to checkBottomShow. It is
     * re-run whenever hasMore, isSetup or isOnBottomStyle changes through this class.
     */
    private void initOnBottomStyle() {
        if (footerHolder == null)
            footerHolder = buildLoadView();

        if (checkBottomShow())
            addFooterView(footerHolder.main);
        else
            removeFooterView(footerHolder.main);
    }

    /**
     * Adds the header only on the first call, so it stays at list position 0; later calls only
     * collapse or show its inner layout, which keeps row positions stable.
     */
    private void initOnTopStyle() {
        if (topHolder == null) {
            topHolder = buildLoadView();
            addHeaderView(topHolder.main);
            topHeaderHeight = topHolder.main.getMeasuredHeight();
        }
        if (checkTopShow())
            topHolder.linearLayout.setVisibility(View.VISIBLE);
        else
            topHolder.linearLayout.setVisibility(View.GONE);
    }

    public boolean isOnTopStyle() {
        return isOnTopStyle;
    }

    public void setOnTopStyle(boolean isOnTopStyle) {
        if (this.isOnTopStyle != isOnTopStyle) {
            this.isOnTopStyle = isOnTopStyle;
            initOnTopStyle();
        }
    }

    public boolean isOnBottomStyle() {
        return isOnBottomStyle;
    }

    public void setOnBottomStyle(boolean isOnBottomStyle) {
        if (this.isOnBottomStyle != isOnBottomStyle) {
            this.isOnBottomStyle = isOnBottomStyle;
            initOnBottomStyle();
        }
    }

    public boolean isAutoLoadOnBottom() {
        return isAutoLoadOnBottom;
    }

    /**
     * Only stores the flag; it takes effect in the next checkTopShow or checkBottomShow, while
     * rows already built keep the text and progress visibility chosen in buildLoadView.
     */
    public void setAutoLoadOnBottom(boolean isAutoLoadOnBottom) {
        this.isAutoLoadOnBottom = isAutoLoadOnBottom;
    }

    public boolean isShowFooterProgressBar() {
        return isShowFooterProgressBar;
    }

    public void setShowFooterProgressBar(boolean isShowFooterProgressBar) {
        this.isShowFooterProgressBar = isShowFooterProgressBar;
    }

    public TextView getFooterButton() {
        return footerHolder != null ? footerHolder.text : null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // In top style the list then moves to position 1, so the header starts just off screen.
        super.setAdapter(adapter);
        if (isOnTopStyle)
            setSecondPositionVisible();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.onScrollListener = l;
    }

    /**
     * Applied at once when the header exists; onTop also calls this listener after its delay.
     */
    public void setOnTopListener(View.OnClickListener onTopClickListener) {
        this.onTopClickListener = onTopClickListener;
        if (topHolder != null)
            topHolder.main.setOnClickListener(this.onTopClickListener);
    }

    public void setOnBottomListener(View.OnClickListener onBottomListener) {
        this.onBottomClickListener = onBottomListener;
        if (footerHolder != null)
            footerHolder.main.setOnClickListener(this.onBottomClickListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Without the top style, touches go straight to ListView with no pull tracking.
        if (!isOnTopStyle) {
            return super.onTouchEvent(ev);
        }

        // Returning true consumes every event, which freezes scrolling until the top load
        // completes or fails.
        if (isOnTopLoading)
            return true;

        hasReachedTop = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isActionDown = true;
                isUpMove = false;
                ScrollHandled = false;
                actionDownPointY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down, for example when the loading lock ended
                // mid-gesture, only records the starting Y.
                if (!isActionDown) {
                    isActionDown = true;
                    actionDownPointY = ev.getY();
                    break;
                }

                // 计算移动距离
                if (ev.getY() - actionDownPointY > 5) {
                    isUpMove = true;
                } else if (actionDownPointY - ev.getY() > 5) {
                    isUpMove = false;
                }
                actionDownPointY = ev.getY();

                break;
            case MotionEvent.ACTION_UP:
                // Resetting ScrollHandled before onTopHandle lets this release act once; if it
                // does, the idle callback that follows a fling finds the flag set and does
                // nothing.
                isActionDown = false;
                ScrollHandled = false;
                onTopHandle(getFirstVisiblePosition());
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Allows at most one onTopHandle action per gesture; it is reset on down and on up.
     */
    private boolean ScrollHandled = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // firstVisibleItem > 0 keeps a list whose rows all fit on screen from triggering. The end
        // is reached when the last row is visible, for example first 10 + visible 5 == total 15.
        if (checkBottomShow() && firstVisibleItem > 0 && totalItemCount > 0) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                onBottom();
            }
        }

        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state is tracked only in top style; reaching idle re-checks the header, which
        // covers a fling that settles after the finger is lifted.
        if (isOnTopStyle) {
            currentScrollState = scrollState;

            if (currentScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                onTopHandle(getFirstVisiblePosition());
            }
        }

        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Acts only when no finger is down, nothing is loading, the header is enabled and position 0
     * or 1 is first visible. If the last drag step went downward, the top load starts. Otherwise,
     * if the header itself is first, the list jumps to position 1 so a partial pull snaps back.
     */
    private void onTopHandle(int firstVisibleItem) {
        if (!isActionDown && !isOnTopLoading && checkTopShow() && firstVisibleItem <= 1 && !ScrollHandled) {
            if (isUpMove) {
                ScrollHandled = true;
                onTop();
            } else if (firstVisibleItem == 0) {
                ScrollHandled = true;
                setSecondPositionVisible();
            }
        }
    }

    private boolean checkTopShow() {
        // Both checks also require isAutoLoadOnBottom, so turning auto-load off hides the header
        // as well as the footer.
        return isOnTopStyle && isAutoLoadOnBottom && topHasMore && isSetup;
    }

    private boolean checkBottomShow() {
        return isOnBottomStyle && isAutoLoadOnBottom && hasMore && isSetup;
    }

    private void onBottomBegin() {
        if (isOnBottomStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom)
                footerHolder.progressBar.setVisibility(VISIBLE);
            footerHolder.text.setText(loadLoadingText);
            // The root view is disabled so its click listener cannot fire a second load while this
            // one runs.
            footerHolder.main.setEnabled(false);
        }
    }

    /**
     * 滑到底部时，若未在加载中，则显示加载中，并延时回调底部监听
     */
    public void onBottom() {
        // The flag is set before posting, so onScroll calls that arrive at the end during the
        // delay do nothing; the listener receives the footer root view.
        if (isOnBottomStyle && !isOnBottomLoading) {
            isOnBottomLoading = true;
            onBottomBegin();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    doOnBottomClick(footerHolder.main);
                }
            }, bottomDelayTime);
        }
    }

    /**
     * 底部加载完成，还原底部视图
     */
    public void onBottomComplete(boolean hasMore, boolean isSetup) {
        // Text and enabled state are updated first, then hasMore and isSetup are stored.
        // initOnBottomStyle then removes the footer when either is false, and the loading flag is
        // cleared last.
        if (isOnBottomStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom)
                footerHolder.progressBar.setVisibility(GONE);

            if (!hasMore) {
                footerHolder.text.setText(loadNoMoreText);
                footerHolder.text.setEnabled(false);
            } else {
                footerHolder.text.setText(loadDefaultText);
                footerHolder.main.setEnabled(true);
            }

            this.hasMore = hasMore;
            this.isSetup = isSetup;

            initOnBottomStyle();
            isOnBottomLoading = false;
        }
    }

    /**
     * Keeps the stored hasMore and isSetup, restores the text for that state and releases the
     * lock, so reaching the bottom again retries the load.
     */
    public void onBottomFail() {
        if (isOnBottomStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom)
                footerHolder.progressBar.setVisibility(GONE);

            if (!this.hasMore) {
                footerHolder.text.setText(loadNoMoreText);
                footerHolder.text.setEnabled(false);
            } else {
                footerHolder.text.setText(loadDefaultText);
                footerHolder.main.setEnabled(true);
            }

            isOnBottomLoading = false;
        }
    }

    /**
     * 操作开始。
     */
    private void onTopBegin() {
        if (isOnTopStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom)
                topHolder.progressBar.setVisibility(VISIBLE);
            topHolder.text.setText(loadLoadingText);
            topHolder.main.setEnabled(false);
        }
    }

    /**
     * 滑到顶部时，若未在加载中，则显示加载中，并延时回调顶部监听
     */
    public void onTop() {
        // Scrolls back to position 0 so the header is in view while loading; touches are consumed
        // from here until completion.
        if (isOnTopStyle && !isOnTopLoading) {
            isOnTopLoading = true;
            smoothScrollToPosition(0);
            onTopBegin();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    doOnTopClick(topHolder.main);
                }
            }, topDelayTime);
        }
    }

    /**
     * 顶部加载完成，还原顶部视图并定位到指定项
     */
    public void onTopComplete(int select, boolean topHasMore, boolean isSetup) {
        // The flags are stored even when the top style is off, and before the header is
        // re-evaluated below.
        this.topHasMore = topHasMore;
        this.isSetup = isSetup;

        if (isOnTopStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom)
                topHolder.progressBar.setVisibility(GONE);

            if (!this.topHasMore) {
                topHolder.text.setText(loadNoMoreText);
                topHolder.text.setEnabled(false);
            } else {
                topHolder.text.setText(loadDefaultText);
                topHolder.main.setEnabled(true);
            }

            isOnTopLoading = false;

            // With more items still above, the index moves one further, e.g. select 20 becomes 21.
            // setSelectionFromTop then places that row topHeight pixels from the top.
            if (topHasMore)
                select++;

            initOnTopStyle();
            setSelectionFromTop(select, topHeight);
        }
    }

    public void onTopFail() {
        if (isOnTopStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom)
                topHolder.progressBar.setVisibility(GONE);

            if (!this.topHasMore) {
                topHolder.text.setText(loadNoMoreText);
                topHolder.text.setEnabled(false);
            } else {
                topHolder.text.setText(loadDefaultText);
                topHolder.main.setEnabled(true);
            }

            isOnTopLoading = false;

            // If the header is still enabled, the list scrolls to position 1 to tuck it away
            // again.
            if (checkTopShow())
                smoothScrollToPosition(1);
        }
    }

    public boolean isSetup() {
        return isSetup;
    }

    /**
     * Re-evaluates both rows, since isSetup gates each of them.
     */
    public void setIsSetup(boolean isSetup) {
        this.isSetup = isSetup;
        initOnTopStyle();
        initOnBottomStyle();

    }

    public boolean isTopHasMore() {
        return topHasMore;
    }

    public void setTopHasMore(boolean topHasMore) {
        this.topHasMore = topHasMore;
        initOnTopStyle();
    }

    /**
     * Acts only while the list is at its very top, so a list the user has already scrolled is not
     * moved.
     */
    public void setSecondPositionVisible() {
        if (getAdapter() != null && getAdapter().getCount() > 0 && getFirstVisiblePosition() == 0) {
            setSelection(1);
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        initOnBottomStyle();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public float getHeaderPaddingTopRate() {
        return headerPaddingTopRate;
    }

    public void setHeaderPaddingTopRate(float headerPaddingTopRate) {
        this.headerPaddingTopRate = headerPaddingTopRate;
    }

    public int getHeaderReleaseMinDistance() {
        return headerReleaseMinDistance;
    }

    public void setHeaderReleaseMinDistance(int headerReleaseMinDistance) {
        this.headerReleaseMinDistance = headerReleaseMinDistance;
    }

    public String getLoadDefaultText() {
        return loadDefaultText;
    }

    /**
     * Rows whose text is disabled are in the no-more state and keep that text.
     */
    public void setLoadDefaultText(String loadDefaultText) {
        this.loadDefaultText = loadDefaultText;
        if (topHolder != null) {
            if (topHolder.text.isEnabled())
                topHolder.text.setText(loadDefaultText);
        }
        if (footerHolder != null) {
            if (footerHolder.text.isEnabled())
                footerHolder.text.setText(loadDefaultText);
        }
    }

    public String getLoadingText() {
        return loadLoadingText;
    }

    public void setLoadLoadingText(String loadLoadingText) {
        this.loadLoadingText = loadLoadingText;
    }

    public String getLoadNoMoreText() {
        return loadNoMoreText;
    }

    public void setLoadNoMoreText(String loadNoMoreText) {
        this.loadNoMoreText = loadNoMoreText;
    }

    /**
     * Builds measure specs for a detached row. Width comes from getChildMeasureSpec with a zero
     * parent spec and the layout width. Height is exact when the layout gives a positive height,
     * and unspecified otherwise, since WRAP_CONTENT and MATCH_PARENT are negative constants.
     */
    private void measureHeaderLayout(View header) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int headerWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                lp.width);
        int tempHeaderHeight = lp.height;
        int headerHeightSpec;
        if (tempHeaderHeight > 0) {
            headerHeightSpec = MeasureSpec.makeMeasureSpec(tempHeaderHeight,
                    MeasureSpec.EXACTLY);
        } else {
            headerHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        header.measure(headerWidthSpec, headerHeightSpec);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        // The array is recycled after reading.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.drop_down_list_attr);
        // A view inflated from XML gets no top or bottom style unless the attributes ask for it,
        // while auto-load stays on by default.
        this.isOnTopStyle = ta.getBoolean(R.styleable.drop_down_list_attr_isOnTopStyle, false);
        this.isOnBottomStyle = ta.getBoolean(R.styleable.drop_down_list_attr_isOnBottomStyle, false);
        this.isAutoLoadOnBottom = ta.getBoolean(R.styleable.drop_down_list_attr_isAutoLoadOnBottom, true);
        ta.recycle();
    }

    /**
     * The load callbacks reuse the click listeners, passing the header or footer root view;
     * nothing happens when no listener is set.
     */
    private void doOnTopClick(View v) {
        if (onTopClickListener != null)
            onTopClickListener.onClick(v);
    }

    private void doOnBottomClick(View v) {
        if (onBottomClickListener != null)
            onBottomClickListener.onClick(v);
    }

    public interface OnDropDownListener {
        void onDropDown();
    }
}
