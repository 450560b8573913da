/*
 * Lays out every adapter item at once inside one inner ViewGroup, with no scrolling or recycling
 * by position, but it still reuses item views across rebinds. A subclass supplies the inner group
 * through CreateViewGroup and a bindView that calls buildViewStart first. For each item, bindView
 * then calls getCacheView, the adapter's getView and addToCacheViews, and it ends with
 * buildViewFinish. The cache holds one CacheItem per adapter view type, and useCount counts how
 * many of its views the current bind has taken. The data-set observer reruns bindView, and clicks
 * report the position read from a view tag.
 */
package com.valdevio.im.widget.adapterView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.valdevio.im.R;

import java.util.ArrayList;

public abstract class AdapterViewBase extends FrameLayout {
    /**
     * One entry per adapter view type, indexed by getItemViewType; null until a non-null adapter
     * is set.
     */
    private CacheItem[] cacheViews;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    protected BaseAdapter adapter;
    private DataSetObserver dataSetObserver;
    /**
     * When true, buildViewFinish removes and releases cached views the last bind did not use; when
     * false they stay cached and go to onClearFreeView.
     */
    private boolean autoRelease = true;

    /**
     * Shared by all item views; it reads the position tag set in the subclass's bindView and
     * passes it as both position and id. It returns false when no listener is set, so the long
     * click is not consumed.
     */
    protected View.OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            if (onItemLongClickListener != null) {
                int positon = (Integer) v.getTag(R.id.adapter_view_position);
                result = onItemLongClickListener.onItemLongClick(AdapterViewBase.this, v, positon, positon);
            }
            return result;
        }
    };

    /**
     * Shared click listener for item views; it does nothing without an item listener.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                int positon = (Integer) v.getTag(R.id.adapter_view_position);
                onItemClickListener.onItemClick(AdapterViewBase.this, v, positon, positon);
            }
        }
    };

    /**
     * Filled by bindView; a subclass may shadow it with a typed field that refers to the same
     * object.
     */
    protected ViewGroup viewGroup;

    public AdapterViewBase(Context context) {
        super(context);
        init(null);
    }

    public AdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AdapterViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Runs from the base constructors, so subclass overrides execute before the subclass's own
     * field initializers; the group created here fills this frame.
     */
    protected void init(AttributeSet attrs) {
        viewGroup = CreateViewGroup();
        addView(viewGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        // The observer is unregistered from the old adapter before the swap, so the old adapter
        // stops triggering binds; one observer instance is created lazily and reused for every
        // adapter.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        if (dataSetObserver == null) {
            dataSetObserver = new AdapterViewDataSetObserver();
        }
        this.adapter = adapter;
        if (adapter != null) {
            // Releases views cached for the old adapter, then sizes a fresh cache to the new
            // adapter's view type count, since types index this array.
            destory();
            cacheViews = new CacheItem[adapter.getViewTypeCount()];
            for (int i = 0; i < cacheViews.length; i++) {
                cacheViews[i] = new CacheItem();
            }
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
        // Runs even with a null adapter; InScrollGridView and InScrollListView then only clear the
        // inner group through buildViewStart.
        bindView();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    protected abstract ViewGroup CreateViewGroup();

    protected void clearViewGroup() {
        viewGroup.removeAllViews();
    }

    protected void addViewToViewGroup(View view) {
        viewGroup.addView(view);
    }

    protected abstract void bindView();

    /**
     * Emptying the group detaches cached views so they can be added again, and resetting useCount
     * makes getCacheView offer each type's views from index 0. cacheViews is null until an adapter
     * is set, hence the check.
     */
    protected void buildViewStart() {
        clearViewGroup();
        if (adapter != null) {
            for (int i = 0; i < cacheViews.length; i++) {
                cacheViews[i].useCount = 0;
            }
        }
    }

    /**
     * Reads cacheViews without a check, so it is only called with an adapter set. Example: a type
     * holding 5 views with useCount 3 loses the views at indexes 4 and 3, removed from the end and
     * each passed to releaseView.
     */
    protected void buildViewFinish() {
        if (autoRelease) {
            for (int i = 0; i < cacheViews.length; i++) {
                CacheItem temp = cacheViews[i];
                while (temp.views.size() > temp.useCount) {
                    releaseView(temp.views.remove(temp.views.size() - 1));
                }
            }
        } else {
            onClearFreeView(cacheViews);
        }
    }

    /**
     * Hook for autoRelease false: it receives the whole cache after a bind, with each item's
     * unused views at indexes from useCount up; the default does nothing.
     */
    public void onClearFreeView(CacheItem[] items){

    }

    /**
     * Releases every cached view but leaves them in the lists.
     */
    public void destory() {
        // nothing is cached until an adapter has been set
        if (cacheViews == null) {
            return;
        }
        for (int i = 0; i < cacheViews.length; i++) {
            for (View v : cacheViews[i].views) {
                releaseView(v);
            }
        }
    }

    /**
     * Only views implementing IDestroy get a destroy call; other views are left as they are.
     */
    private void releaseView(View view) {
        if (view instanceof IDestroy) {
            ((IDestroy) view).destroy();
        }
    }

    /**
     * Runs after getCacheView, so useCount already counts v. If useCount exceeds the list size, no
     * cached view was offered and v is appended, e.g. size 2 and useCount 3 make v index 2.
     * Otherwise the offered view at useCount-1 is released and replaced if the adapter returned another.
     */
    protected void addToCacheViews(int type, View view) {
        if (type > -1 && type < cacheViews.length) {
            CacheItem cacheItem = cacheViews[type];
            if (cacheItem.useCount > cacheItem.views.size()) {
                cacheItem.views.add(view);
            } else {
                if (!cacheItem.views.get(cacheItem.useCount - 1).equals(view)) {
                    releaseView(cacheItem.views.get(cacheItem.useCount - 1));
                    cacheItem.views.set(cacheItem.useCount - 1, view);
                }
            }
        }
    }

    /**
     * Returns the view at index useCount, or null once the bind has used up the cache, and counts
     * the request either way so addToCacheViews knows its slot. Example: with 2 cached views, the
     * third call returns null and makes useCount 3. Out-of-range types give null without counting.
     */
    protected View getCacheView(int type) {
        View view = null;
        if (type > -1 && type < cacheViews.length) {
            CacheItem cacheItem = cacheViews[type];
            if (cacheItem.views.size() > cacheItem.useCount) {
                view = cacheItem.views.get(cacheItem.useCount);
            }
            cacheItem.useCount++;
        }
        return view;
    }

    public Object getItemAtPosition(int position) {
        return (adapter != null ? adapter.getItem(position) : null);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public boolean isAutoRelease() {
        return autoRelease;
    }

    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    /**
     * Any change notification rebuilds the whole content.
     */
    class AdapterViewDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            bindView();
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(AdapterViewBase parent, View view,
                                int position, long id);
    }

    public interface OnItemLongClickListener {
        /**
         * Callback method to be invoked when an item in this view has
         * been clicked and held.
         * <p>
         * Implementers can call getItemAtPosition(position) if they need to
         * access the data associated with the selected item.
         *
         * @param parent   The view where the click happened
         * @param view     The item view that was clicked
         * @param position The position of the view in the list
         * @param id       The id of the item, equal to its position
         */
        boolean onItemLongClick(AdapterViewBase parent, View view, int position, long id);
    }

    /**
     * views holds reusable item views in bind order; useCount is how many of them the current bind
     * has requested.
     */
    public class CacheItem {
        public ArrayList<View> views = new ArrayList<>();
        public int useCount = 0;
    }
}
