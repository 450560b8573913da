/*
 * Generalised loader that reports through OnLoadListener instead of setting text itself. The
 * public loadData tags the view with its key and wraps it in a ViewAware. The protected overload
 * then either answers a cache hit with onLoaded, or sends onStart with a placeholder from
 * buildEmputItem and queues a LoadDataTask, unless the same key is already pending for that view
 * id. The worker runs the abstract loadData(String) and caches non-null results. deliver forwards
 * a result only while the view id still maps to that key. CallBackRunnable, on the UI thread,
 * checks the view tag again and then calls onLoaded, or onError with a null item.
 */
package com.valdevio.im.util.dataLoader;

import android.text.TextUtils;
import android.view.View;

import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.util.DataCacheManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 数据加载管理器
 */
public abstract class DataLoaderManger {
    public static final int maxCacheSize = 50;

    protected Executor executor;
    protected DataCacheManager<String, Object> cache;
    /**
     * Holds the key each view id is currently waiting for; tasks compare against it to drop stale
     * results.
     */
    protected final Map<Integer, String> cacheKeysForTextAwares = Collections.synchronizedMap(new HashMap<Integer, String>());
    protected final Map<String, HashSet<LoadWorkItem>> workList = Collections.synchronizedMap(new HashMap<String, HashSet<LoadWorkItem>>());

    public DataLoaderManger(Executor executor) {
        this(executor, new DataCacheManager<String, Object>(maxCacheSize));
    }

    public DataLoaderManger(Executor executor, DataCacheManager cache) {
        this.executor = executor;
        this.cache = cache;
    }

    public void clear() {
        cache.clear();
    }

    /**
     * Null items are skipped, so a null from getFromCache always means a miss.
     */
    public void updateCache(String keyId, Object item) {
        if (item != null){
            cache.add(keyId, item);
        }
    }

    public Object getFromCache(String keyId){
        return cache.get(keyId);
    }

    private String getLoadingForView(ViewAware viewAware) {
        return cacheKeysForTextAwares.get(viewAware.getId());
    }

    private void cancelTextViewLoad(int key) {
        cacheKeysForTextAwares.remove(key);
    }

    public void loadData(View view, String keyId, OnLoadListener listener) {
        if (view != null){
            // The tag is set before loading so CallBackRunnable can tell whether the view has
            // since been rebound to another key.
            view.setTag(R.id.dataload_key, keyId);
        }
        loadData(new ViewAware(view), keyId, listener);
    }

    protected void loadData(ViewAware viewAware, String keyId, OnLoadListener listener) {
        if (viewAware != null) {
            // An empty key cancels any pending load and only reports onStart with a placeholder;
            // no task runs.
            if (TextUtils.isEmpty(keyId)) {
                cancelTextViewLoad(viewAware.getId());
                if (listener != null){
                    listener.onStart(viewAware.getView() ,buildEmputItem(keyId));
                }
            } else {
                Object item = cache.get(keyId);
                // A cache hit leaves any older pending entry for this view in place; the tag check
                // in CallBackRunnable drops that older result.
                if (item != null) {
                    if (listener != null){
                        listener.onLoaded(viewAware.getView(), item);
                    }
                } else {
                    if (listener != null){
                        listener.onStart(viewAware.getView(), buildEmputItem(keyId));
                    }
                    String oldKey = cacheKeysForTextAwares.get(viewAware.getId());
                    // Repeating a key that is already pending queues no second task, and the new
                    // listener is not registered: only the first request's listener hears the
                    // result.
                    if (!keyId.equals(oldKey)) {
                        cacheKeysForTextAwares.put(viewAware.getId(), keyId);
                        LoadDataTask loadDataTask = new LoadDataTask(new LoadWorkItem(viewAware, keyId, listener));
                        executor.execute(loadDataTask);
                    }
                }
            }
        }
    }

    /**
     * 创建一个缺省实体, 在加载中会显示在视图上
     */
    protected abstract Object buildEmputItem(String keyId);

    protected abstract Object loadData(String keyId);


    class LoadDataTask implements Runnable {
        private LoadWorkItem loadWorkItem;

        public LoadDataTask(LoadWorkItem loadWorkItem) {
            this.loadWorkItem=loadWorkItem;
        }

        @Override
        public void run() {
            // Any exception from loadData is turned into a null delivery, which the listener sees
            // as onError.
            try {
                Object item = loadData(loadWorkItem.KeyId);
                if (item != null) {
                    cache.add(loadWorkItem.KeyId, item);
                }

                deliver(item);

            }catch (Exception e){
                deliver(null);
            }
        }

        private void deliver(Object item) {
            String newKey = getLoadingForView(loadWorkItem.viewAware);
            if (loadWorkItem.KeyId.equals(newKey)){
                // The entry is cleared before posting, so a new request for the same key can queue
                // another task.
                cancelTextViewLoad(loadWorkItem.viewAware.getId());
                if (loadWorkItem.loadListener != null){
                    // With no listener nothing is posted, but the pending entry is still cleared.
                    AppManager.getImApplication().runOnUiThread(new CallBackRunnable(loadWorkItem, item));
                }
            }
        }
    }

    class CallBackRunnable implements Runnable{
        private LoadWorkItem loadWorkItem;
        private Object item;

        public CallBackRunnable(LoadWorkItem loadWorkItem, Object item) {
            this.loadWorkItem = loadWorkItem;
            this.item=item;
        }

        @Override
        public void run() {
            // If the view now carries a different tag, the callback is skipped. For example, a row
            // bound to "a" and then rebound to "b" ignores the "a" result.
            View view = loadWorkItem.viewAware.getView();
            if (view != null){
                Object key = view.getTag(R.id.dataload_key);
                if (!loadWorkItem.KeyId.equals(key)){
                    return;
                }
            }

            // A null item means the load failed or returned nothing; onError receives that null.
            if (item != null){
                loadWorkItem.loadListener.onLoaded(loadWorkItem.viewAware.getView(),item);
            }else {
                loadWorkItem.loadListener.onError(loadWorkItem.viewAware.getView(),item);
            }
        }
    }

    class LoadItem{
        private String keyId;


    }
}
