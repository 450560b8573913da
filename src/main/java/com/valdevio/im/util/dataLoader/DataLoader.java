/*
 * Loads text for views off the calling thread and keeps recent results in a cache. displayText
 * shows a cached value at once, or records which key each view id is waiting for and runs loadData
 * on the executor. LoadDataTask caches non-null results and posts back through the Handler, where
 * SetTextTask applies setShow only if that view id still maps to the same key. The Handler is
 * built in a field initializer, so it binds to the thread that constructs the loader, and that
 * thread must have a Looper.
 */
package com.valdevio.im.util.dataLoader;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.valdevio.im.dataFramework.util.DataCacheManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class DataLoader {
    /**
     * Read only in the constructor, so changing it afterwards does not resize the cache.
     */
    protected int maxCacheSize = 50;
    protected Executor executor;

    protected DataCacheManager<String, Object> cache;

    /**
     * Written on the calling thread and read or removed on the handler thread; the synchronized
     * wrapper makes each single call atomic.
     */
    protected final Map<Integer, String> cacheKeysForTextAwares = Collections.synchronizedMap(new HashMap<Integer, String>());
    private Handler handler = new Handler();

    public DataLoader(Executor executor) {
        this.executor = executor;
        cache = new DataCacheManager<String, Object>(maxCacheSize);
    }

    public void clear() {
        cache.clear();
    }

    private String getLoadingForView(TextViewAware textAware) {
        return cacheKeysForTextAwares.get(textAware.getId());
    }

    private void cancelTextViewLoad(int key) {
        cacheKeysForTextAwares.remove(key);
    }

    public void displayText(TextView textView, String key) {

    }

    protected void displayText(TextViewAware textViewAware, String key) {
        if (textViewAware != null) {
            // An empty key cancels any pending load for the view and blanks its text without
            // touching the cache.
            if (TextUtils.isEmpty(key)) {
                cancelTextViewLoad(textViewAware.getId());
                textViewAware.setText("");
            } else {
                Object item = cache.get(key);
                if (item != null) {
                    cancelTextViewLoad(textViewAware.getId());
                    setShow(textViewAware, item);
                } else {
                    // A newer request for the same view id overwrites the key. If view 7 asks for
                    // "a" and then "b", the late "a" result finds "b" in the map and is not shown.
                    cacheKeysForTextAwares.put(textViewAware.getId(), key);
                    LoadDataTask loadDataTask = new LoadDataTask(textViewAware, key);
                    executor.execute(loadDataTask);
                }
            }
        }
    }

    protected abstract Object loadData(String key);

    protected abstract void setShow(TextViewAware textAware, Object item);


    class LoadDataTask implements Runnable {
        private TextViewAware textViewAware;
        private String key;

        public LoadDataTask(TextViewAware textViewAware, String key) {
            this.textViewAware = textViewAware;
            this.key = key;
        }

        @Override
        public void run() {
            final Object item = loadData(key);
            // A null result is not cached but is still posted, so setShow can receive null when
            // the key still matches.
            if (item != null) {
                cache.add(key, item);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (key.equals(getLoadingForView(textViewAware))) {
                        new SetTextTask(textViewAware, item).run();
                    }
                }
            });
        }
    }

    class SetTextTask implements Runnable {
        private TextViewAware textViewAware;
        private Object item;

        public SetTextTask(TextViewAware textViewAware, Object item) {
            this.textViewAware = textViewAware;
            this.item = item;
        }

        @Override
        public void run() {
            // The mapping is cleared after showing, so a later request for the same view starts
            // fresh.
            setShow(textViewAware, item);
            cancelTextViewLoad(textViewAware.getId());
        }
    }
}
