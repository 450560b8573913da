/*
 * Keeps values in memory by key, with a size cap and a time-based expiry, and records for each
 * entry when it was last added or read. Adding past the cap evicts the entry touched least
 * recently. checkClear, which CheckDataTask runs, drops entries idle for longer than cacheTime.
 */
package com.valdevio.im.dataFramework.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class DataCacheManager<K, V> {

    private HashMap<K, CacheValue<V>> cache;
    private int cacheCount = 20;
    private long cacheTime = 3 * 60 * 1000; //默认缓存3分钟

    class CheckDataTask extends TimerTask {

        @Override
        public void run() {
            checkClear();
        }

    }

    public DataCacheManager(int cacheCount) {
        this.cacheCount = cacheCount;
        cache = new HashMap<K, CacheValue<V>>();
    }

    public V get(K key) {
        V item = null;
        CacheValue<V> value = cache.get(key);
        if (value != null) {
            // Reading refreshes the entry's timestamp, and both the eviction in add and the expiry
            // in checkClear rely on it.
            value.lastDate = new Date().getTime();
            item = value.item;
        }
        return item;
    }

    public void add(K key, V value) {
        CacheValue<V> item = new CacheValue<V>(value);
        cache.put(key, item);
        // The size is checked after put, so replacing an existing key never grows the map and
        // never evicts; with a cacheCount of 20, the 21st distinct key triggers exactly one
        // removal.
        if (cache.size() > cacheCount) {
            synchronized (this) {
                //超出数量时移除最久未使用的项
                Iterator<Map.Entry<K, CacheValue<V>>> iter = cache.entrySet().iterator();
                K removeKey = null;
                long lastDate = -1l;
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    CacheValue currItem = (CacheValue) entry.getValue();
                    // A negative lastDate means no entry has been seen yet, so the first entry
                    // seeds the minimum; on a tie, the entry met first in iteration order is kept.
                    if (lastDate < 0) {
                        lastDate = currItem.lastDate;
                        removeKey = (K) entry.getKey();
                    } else if (currItem.lastDate < lastDate) {
                        lastDate = currItem.lastDate;
                        removeKey = (K) entry.getKey();
                    }
                }
                cache.remove(removeKey);
            }
        }
    }

    public void remove(String removeKey) {
        cache.remove(removeKey);
    }

    public boolean containsKey(Object key) {
        return cache.containsKey(key);
    }

    private void checkClear() {
        synchronized (this) {
            long date = new Date().getTime();
            // Expired keys are gathered first and removed after the loop, because removing from
            // the map while iterating its entry set would throw ConcurrentModificationException.
            List<K> remove = new ArrayList<K>();
            Iterator<Map.Entry<K, CacheValue<V>>> iter = cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                CacheValue item = (CacheValue) entry.getValue();
                if (date - item.lastDate > cacheTime) {
                    remove.add((K) entry.getKey());
                }
            }
            for (K item : remove) {
                cache.remove(item);
            }
        }
    }

    public void clear() {
        cache.clear();
    }

    private class CacheValue<V> {
        public V item;
        public long lastDate;

        CacheValue(V item) {
            this.item = item;
            lastDate = new Date().getTime();
        }
    }

}
