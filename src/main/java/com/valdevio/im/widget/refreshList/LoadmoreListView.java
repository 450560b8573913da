/*
 * A ListView that adds a header row and a footer row, both inflated from one layout, and uses them
 * as "load earlier" and "load more" triggers. Touch and scroll callbacks decide when a row fires.
 * Firing sets a loading flag, shows the loading text, and after a short delay calls the click
 * listener the caller registered. The caller must then report back through onTopComplete,
 * onBottomComplete or onBottomFail to clear the flag. The isSetup flag gates both rows. The
 * caller's own scroll listener is kept aside and forwarded, because the view registers itself as
 * the real one.
 */
package com.valdevio.im.widget.refreshList;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdevio.im.R;

/**
 * 下拉刷新ListView
 */
public class LoadmoreListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "DropDownListView";

    /**
     * Groups an inflated row with its child views so the header and footer can share setup and
     * update code.
     */
    private static class LoadViewHolder {
        private View main;
        private LinearLayout linearLayout;
        private ProgressBar progressBar;
        private TextView text;
    }

    /**
     * Built once and added as a header, and never removed afterwards, even when top style is
     * turned off.
     */
    private LoadViewHolder topHolder;
    /**
     * Removed and nulled when bottom style goes off, so turning it on again inflates and adds a
     * fresh footer.
     */
    private LoadViewHolder footerHolder;

    private OnDropDownListener onDropDownListener;
    private int headerReleaseMinDistance;
    private boolean isOnTopStyle = true;
    private boolean isOnBottomStyle = true;
    private boolean isAutoLoadOnBottom = true;
    /**
     * Starts false, so until setIsSetup or a complete call sets it, the footer is GONE, the top
     * row is hidden and onScroll never triggers a bottom load.
     */
    private boolean isSetup = false;
    private float headerPaddingTopRate = 1.5f;
    private String loadDefaultText;
    private String loadLoadingText;
    private String loadNoMoreText;
    private boolean hasMore = true;
    /**
     * Set to true by setOnTopListener when it gets a non-null listener, and afterwards only by
     * onTopComplete or setTopHasMore.
     */
    private boolean topHasMore = false ;
    private boolean isShowFooterProgressBar = true;
    private boolean hasReachedTop = true;
    private boolean isOnBottomLoading = false;
    private boolean isOnTopLoading = false;
    private AbsListView.OnScrollListener onScrollListener;
    private View.OnClickListener onTopClickListener;
    private View.OnClickListener onBottomClickListener;

    /**
     * Pixel offset from the list top used by setSelectionFromTop after a top load finishes.
     */
    private int topHeight;
    /**
     * Milliseconds between showing the loading state and calling the listener; bottomDelayTime
     * plays the same role for the footer.
     */
    private long topDelayTime = 300;
    private long bottomDelayTime = 300;

    private Context context;

    private int topHeaderHeight;
    private int currentScrollState;
    /**
     * True when the last move went to a larger Y, meaning the finger dragged downward, and false
     * after a move to a smaller Y.
     */
    private boolean isUpMove = false;

    /**
     * True between a down (or the first move seen) and an up; onTopHandle does nothing while it is
     * set.
     */
    boolean isActionDown = false;
    /**
     * Lets at most one top action run per gesture; cleared on down and on up.
     */
    private boolean ScrollHandled = false;

    /**
     * Holds the Y of the previous move rather than of the down, so direction compares consecutive
     * events.
     */
    private float actionDownPointY;

    public LoadmoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadmoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the XML flags before init so the rows are built with the style chosen in the
        // layout.
        getAttrs(context, attrs);
        init(context);
    }

    public LoadmoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(context, attrs);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        headerReleaseMinDistance = context.getResources().getDimensionPixelSize(R.dimen.drop_down_list_footer_button_height);
        // Copies the footer button height, because the init() call below overwrites
        // headerReleaseMinDistance with the header dimension afterwards.
        topHeight = headerReleaseMinDistance;
        loadDefaultText = context.getString(R.string.drop_down_list_footer_default_text);
        loadLoadingText = context.getString(R.string.drop_down_list_footer_loading_text);
        loadNoMoreText = context.getString(R.string.drop_down_list_footer_no_more_text);

        init();

        // The header is always built here, so it takes adapter position 0 even if top style is
        // off.
        initOnTopStyle();
        initOnBottomStyle();

        // Goes through super because the overridden setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    /**
     * Inflates with the list as parent but without attaching, so the row gets list layout params
     * and is added later as a header or footer.
     */
    private LoadViewHolder buildLoadView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loadmore_list_footer, this, false);
        LoadViewHolder holder = new LoadViewHolder();

        holder.main = view;
        holder.linearLayout = (LinearLayout) view.findViewById(R.id.drop_down_list_footer_layout);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.drop_down_list_footer_progress_bar);
        holder.text = (TextView) view.findViewById(R.id.drop_down_list_footer_button);
        holder.text.setEnabled(true);
        holder.text.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        return holder;
    }

    private void init() {
        headerReleaseMinDistance = context.getResources().getDimensionPixelSize(R.dimen.drop_down_list_header_release_min_distance);
    }

    /**
     * Text priority is loading, then no more, then default. For example, hasMore=false with
     * isOnBottomLoading=true still shows the loading text.
     */
    private void initOnBottomStyle() {
        if (isOnBottomStyle) {
            if (footerHolder == null) {
                footerHolder = buildLoadView();
                footerHolder.main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doOnBottomClick(view);
                    }
                });
                addFooterView(footerHolder.main);
            }

            if (checkBottomShow()) {
                footerHolder.main.setVisibility(View.VISIBLE);
                if (isOnBottomLoading) {
                    footerHolder.text.setText(loadLoadingText); // 改为"正在加载更多"
                    footerHolder.progressBar.setVisibility(View.VISIBLE); // 改为显示进度条
                } else if (!hasMore) {
                    footerHolder.text.setText(loadNoMoreText); // 改为"没有更多"
                    footerHolder.progressBar.setVisibility(View.GONE); // 隐藏进度条
                } else {
                    footerHolder.text.setText(loadDefaultText); // 改为"加载更多"
                    footerHolder.progressBar.setVisibility(View.GONE);
                }
            }else{
                // The footer stays in the list as an entry while GONE, so it still counts in
                // totalItemCount.
                footerHolder.main.setVisibility(View.GONE);
            }
        }else{
            if(footerHolder!=null) {
                removeFooterView(footerHolder.main);
                footerHolder = null;
            }
        }
    }

    /**
     * Only the inner layout is hidden, never the header itself, so header position 0 and the
     * position shifts below stay valid.
     */
    private void initOnTopStyle() {
        if(topHolder==null){
            topHolder = buildLoadView();
            addHeaderView(topHolder.main);
            topHeaderHeight = topHolder.main.getMeasuredHeight();
        }

        if(checkTopShow()){
            topHolder.linearLayout.setVisibility(View.VISIBLE);
        }else{
            topHolder.linearLayout.setVisibility(View.GONE);
        }
    }

    public boolean isOnTopStyle() {
        return isOnTopStyle;
    }

    public void setOnTopStyle(boolean onTopStyle) {
        // Rebuilds only on a real change, so repeating the current value is a no-op.
        if (isOnTopStyle != onTopStyle) {
            isOnTopStyle = onTopStyle;

            initOnTopStyle();
        }
    }

    public boolean isOnBottomStyle() {
        return isOnBottomStyle;
    }

    public void setOnBottomStyle(boolean onBottomStyle) {
        if (isOnBottomStyle != onBottomStyle) {
            isOnBottomStyle = onBottomStyle;

            initOnBottomStyle();
        }
    }

    public boolean isAutoLoadOnBottom() {
        return isAutoLoadOnBottom;
    }

    public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
        isAutoLoadOnBottom = autoLoadOnBottom;
    }

    public boolean isShowFooterProgressBar() {
        return isShowFooterProgressBar;
    }

    public void setShowFooterProgressBar(boolean showFooterProgressBar) {
        isShowFooterProgressBar = showFooterProgressBar;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // When top style is on, jumps to position 1 so the header starts scrolled just above the
        // visible area.
        super.setAdapter(adapter);
        if (isOnTopStyle) {
            setSecondPositionVisible();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * A null listener clears only the field; topHasMore and the header's click listener keep their
     * old values, and row visibility waits for the next initOnTopStyle call.
     */
    public void setOnTopListener(View.OnClickListener listener){
        this.onTopClickListener = listener;
        if(listener!=null){
            this.topHasMore = true;
            if(topHolder != null){
                topHolder.main.setOnClickListener(this.onTopClickListener);
            }
        }
    }

    /**
     * The listener's presence switches bottom style, so passing null removes the footer from the
     * list.
     */
    public void setOnBottomListener(View.OnClickListener listener){
        this.onBottomClickListener = listener;
        if(listener!=null){
            isOnBottomStyle = true;
            initOnBottomStyle();
        }else{
            isOnBottomStyle = false;
            initOnBottomStyle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (!isOnTopStyle) {
            result = super.onTouchEvent(event);
        } else {
            // 顶部加载中时吞掉触摸事件
            if(isOnTopLoading){
                return result;
            }

            hasReachedTop = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isActionDown = true;
                    isUpMove = false;
                    ScrollHandled = false;
                    actionDownPointY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move with no down recorded is treated as the start of the gesture, and
                    // only its Y is saved.
                    if (!isActionDown) {
                        isActionDown = true;
                        actionDownPointY = event.getY();
                        break;
                    }

                    // Uses a 5 px dead zone. From a previous Y of 100, a move to 108 sets
                    // isUpMove, a move to 94 clears it, and a move to 103 leaves it as it was.
                    if((event.getY() - actionDownPointY) > 5){
                        isUpMove = true;
                    }else if((actionDownPointY - event.getY()) > 5){
                        isUpMove = false;
                    }
                    actionDownPointY = event.getY();

                    break;
                case MotionEvent.ACTION_UP:
                    // Cleared before onTopHandle, which returns at once while a touch is in
                    // progress.
                    isActionDown = false;
                    ScrollHandled = false;
                    onTopHandle(getFirstVisiblePosition());

                    break;
            }

            result = super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // bottomStyle
        if(isSetup){
            if (isOnBottomStyle) {
                if(!isOnBottomLoading){
                    if (hasMore) {
                        // Needs the last row visible and the list not starting at row 0. For
                        // example, first=10, visible=5 and total=15 gives 10+5==15, so it loads. A
                        // list that fits on screen from row 0 never auto-loads. Totals include
                        // header and footer rows.
                        if ((firstVisibleItem > 0 && totalItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                            onBottom();
                        }
                    }
                }
            }
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (isOnTopStyle) {
            currentScrollState = scrollState;
            // Checks the top on idle so a fling that ends near the top is handled like a finger
            // release.
            if (currentScrollState == OnScrollListener.SCROLL_STATE_IDLE){
                onTopHandle(getFirstVisiblePosition());
            }
        }

        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }


    /**
     * With position 0 or 1 first visible: if the last move went downward, a top load starts. If
     * instead the header itself is first, the list snaps past it to position 1. Either way it runs
     * once per gesture.
     */
    private void onTopHandle(int firstVisibleItem) {

        if(isActionDown){   // mainStyle 触屏中
            return;
        }

        if (isOnTopStyle) {
            if (isOnTopLoading) {
                return ;
            }

            if(checkTopShow()) {
                if (firstVisibleItem <= 1) {
                    if(!ScrollHandled) {
                        if (isUpMove) {
                            ScrollHandled = true;
                            onTop();
                        } else if (firstVisibleItem == 0) {
                            ScrollHandled = true;
                            setSecondPositionVisible();
                        }
                    }
                }
            }
        }
    }

    private boolean checkTopShow(){
        // All four flags must hold. isAutoLoadOnBottom therefore gates the top row as well.
        return (isOnTopStyle && isAutoLoadOnBottom && topHasMore && isSetup);
    }

    private boolean checkBottomShow(){
        return  isSetup;
    }

    public void onBottom() {
        // Once isOnBottomLoading is set, onScroll stops triggering. It stays set until
        // onBottomComplete or onBottomFail clears it.
        if (isOnBottomStyle && !isOnBottomLoading) {
            isOnBottomLoading = true;
            onBottomBegin();
            postDelayed(new Runnable() {
                public void run() {
                    // The footer may have been removed during the delay, in which case the
                    // listener receives null as its view.
                    doOnBottomClick(footerHolder != null ? footerHolder.main : null);
                }
            }, bottomDelayTime);
        }

    }

    /**
     * Public, so a caller can show the footer's loading state without the listener being called.
     */
    public void onBottomBegin() {
        if (isOnBottomStyle) {
            isOnBottomLoading = true;

            initOnBottomStyle();
        }
    }

    /**
     * Replaces both hasMore and isSetup. Passing isSetup=false hides the footer, and also the top
     * row, once it is next refreshed.
     */
    public void onBottomComplete(boolean hasMore, boolean isSetup) {
        if (isOnBottomStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom) {
                footerHolder.progressBar.setVisibility(View.GONE); // 隐藏进度条
            }
            this.hasMore = hasMore;
            this.isSetup = isSetup;
            this.isOnBottomLoading = false;

            initOnBottomStyle();
        }
    }

    /**
     * Redraws the footer text directly instead of through initOnBottomStyle, and leaves hasMore
     * and isSetup unchanged. A disabled "no more" text later keeps setLoadDefaultText from
     * overwriting it.
     */
    public void onBottomFail() {
        if (isOnBottomStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom) {
                footerHolder.progressBar.setVisibility(View.GONE); // 隐藏进度条
            }

            if (!hasMore) {
                footerHolder.text.setText(loadNoMoreText); // 改为"没有更多"
                footerHolder.text.setEnabled(false);
            }else{
                footerHolder.text.setText(loadDefaultText); // 改为"加载更多"
                footerHolder.text.setEnabled(true);
            }

            this.isOnBottomLoading = false;
        }
    }

    /**
     * Disables the whole header row so its click listener cannot fire a second load while this one
     * runs.
     */
    private void onTopBegin() {
        if (isOnTopStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom) {
                topHolder.progressBar.setVisibility(View.VISIBLE);
            }
            topHolder.text.setText(loadLoadingText); // 显示
            topHolder.main.setEnabled(false);
        }
    }

    public void onTop() {
        if (isOnTopStyle && !isOnTopLoading) {
            isOnTopLoading = true;
            // Scrolls to position 0 to reveal the header before the delayed listener call.
            smoothScrollToPosition(0);
            onTopBegin();
            postDelayed(new Runnable() {
                public void run() {
                    doOnTopClick(topHolder.main);
                }
            }, topDelayTime);
        }
    }

    /**
     * Updates topHasMore and isSetup even when top style is off. When more remains, select is
     * moved one past the header. For example, select=20 becomes 21, which is placed topHeight
     * pixels below the list top.
     */
    public void onTopComplete(int select, boolean cacheHasMore, boolean isSetup) {
        this.topHasMore = cacheHasMore;
        this.isSetup = isSetup;
        if(isOnTopStyle) {
            if (isShowFooterProgressBar && !isAutoLoadOnBottom) {
                topHolder.progressBar.setVisibility(View.GONE); // 隐藏
            }

            if (!topHasMore) {
                topHolder.text.setText(loadNoMoreText); // 改为"没有更多"
                // The header row itself stays disabled from onTopBegin in this branch; only the
                // has-more branch re-enables it.
                topHolder.text.setEnabled(false);
            }else{
                topHolder.text.setText(loadDefaultText); // 改为"加载更多"
                topHolder.text.setEnabled(true);
                topHolder.main.setEnabled(true);
            }

            isOnTopLoading = false;
            if(topHasMore) {
                select++;
            }

            initOnTopStyle();

            setSelectionFromTop(select, topHeight);
        }

    }

    public boolean isSetup() {
        return isSetup;
    }

    /**
     * Refreshes both rows, since isSetup decides whether each is shown.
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

    public void setSecondPositionVisible() {
        // getCount is read from the adapter ListView returns, which wraps the caller's adapter
        // once headers or footers exist. So a list with only the header still counts 1 and jumps
        // to position 1.
        if ((getAdapter() != null) && (getAdapter().getCount() > 0) && (getFirstVisiblePosition() == 0)) {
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
     * Only rows whose text is enabled take the new text, so a row showing "no more" keeps it.
     */
    public void setLoadDefaultText(String loadDefaultText) {
        this.loadDefaultText = loadDefaultText;

        if(topHolder!=null && topHolder.text.isEnabled()){
            topHolder.text.setText(loadDefaultText);
        }
        if(footerHolder!=null && footerHolder.text.isEnabled()){
            footerHolder.text.setText(loadDefaultText);
        }
    }

    public String getLoadingText() {
        return loadLoadingText;
    }

    public void setLoadLoadingText(String loadLoadingText) {
        // Stored only; the new text appears the next time a row is refreshed. The same holds for
        // setLoadNoMoreText.
        this.loadLoadingText = loadLoadingText;
    }

    public String getLoadNoMoreText() {
        return loadNoMoreText;
    }

    public void setLoadNoMoreText(String loadNoMoreText) {
        this.loadNoMoreText = loadNoMoreText;
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        // From XML both styles default to off, while the one-argument constructor keeps the field
        // defaults of on.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.drop_down_list_attr);
        isOnTopStyle = ta.getBoolean(R.styleable.drop_down_list_attr_isOnTopStyle, false);
        isOnBottomStyle = ta.getBoolean(R.styleable.drop_down_list_attr_isOnBottomStyle, false);
        // Defaults to true as the field does, and this flag also gates the top row through
        // checkTopShow.
        isAutoLoadOnBottom = ta.getBoolean(R.styleable.drop_down_list_attr_isAutoLoadOnBottom, true);
        ta.recycle();
    }

    /**
     * Does nothing when no listener is registered, so a top load then waits for onTopComplete with
     * no work done.
     */
    private void doOnTopClick(View view){
        if(onTopClickListener != null){
            onTopClickListener.onClick(view);
        }
    }

    private void doOnBottomClick(View view){
        if(onBottomClickListener != null){
            onBottomClickListener.onClick(view);
        }
    }

    public interface OnDropDownListener {
        void onDropDown();
    }
}
