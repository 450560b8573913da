/*
 * Runs a singleton pool of worker threads that download URLs to files through HttpUtil2.downFile
 * and report each result to listeners registered under a key. addDownload records an item in a key
 * map and a queue, and starts a worker if every existing worker is busy. Workers pop items and
 * download them; on failure an item waits in a delay list until the retry delay passes. The
 * mDownloadItems monitor guards both the queue and the delay list, the threadList monitor guards
 * the worker list and workingCount, and the mDownloadMap monitor guards the map and the listener
 * sets. Idle workers exit after several empty polls.
 */
package com.valdevio.im.util;

import com.rj.framework.net.HttpUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class DownloadUtil {

	private int mThreadCount = 5; // 线程数

	private int mMaxTryTime = 3; // 最大的尝试下载次数

	private long mRetryDelay = 2000; // 重新尝试下载文件的延迟时间

	private LinkedList<DownloadItem> mDownloadItems; // 下载列表

	private LinkedList<DownloadItem> mDelayDownloadItems; // 延期下载列表

	private HashMap<String, DownloadItem> mDownloadMap;

	private int watiTime = 5;

	private List<DownloadTreath> threadList;

	private Type mType = Type.LIFO;

	private int workingCount = 0;

	private static Object downloadItemsLock = new Object();
	private static Object delayDownloadItemsLock = new Object();
	private static Object downloadMapLock = new Object();

	public enum Type {
		FIFO, LIFO;
	}

	private DownloadUtil(int threadCount, Type type) {
		init(threadCount, type);
	}

	private static DownloadUtil mInstance;

	public static DownloadUtil getInstance() {
		if (mInstance == null) {
			synchronized (DownloadUtil.class) {
				if (mInstance == null) {
					mInstance = new DownloadUtil(5, Type.LIFO);
				}
			}
		}
		return mInstance;
	}

	/**
	 * threadCount and type apply only when this call creates the instance; later calls return the
	 * existing one unchanged.
	 */
	public static DownloadUtil getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			synchronized (DownloadUtil.class) {
				if (mInstance == null) {
					mInstance = new DownloadUtil(threadCount, type);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Flags every worker to leave its loop after its current item or sleep; items already queued
	 * stay in the queue.
	 */
	public void stop() {
		synchronized (threadList) {
			for (DownloadTreath treath : threadList) {
				treath.runing = false;
			}
		}
	}

	private void init(int threadCount, Type type) {
		threadList = new ArrayList<DownloadTreath>();
		mDownloadItems = new LinkedList<DownloadItem>();
		mDownloadMap = new HashMap<String, DownloadItem>();
		mDelayDownloadItems = new LinkedList<DownloadItem>();
		mThreadCount = threadCount;
		mType = type == null ? Type.LIFO : type;
	}

	/**
	 * Counts the failed attempt and stamps the time the retry delay is measured from; it takes the
	 * mDownloadItems lock because getDownloadItem reads the delay list under that lock.
	 */
	private void addDownload(DownloadItem item) {
		if (item != null)
			synchronized (mDownloadItems) {
				item.tryTime++;
				item.time = new Date().getTime();
				mDelayDownloadItems.add(item);
			}
	}

	public void addDownload(String key, String url, String filename, OnDownloadListener listener) {
		if (url == null || url.isEmpty() || filename == null || filename.isEmpty())
			return;
		synchronized (mDownloadMap) {
			// A repeated key does not queue a second download; its listener joins the pending
			// item's set.
			if (mDownloadMap.containsKey(key)) {
				if (listener != null) {
					DownloadItem item = mDownloadMap.get(key);
					item.onDownloadListeners.add(listener);
				}
				return;
			} else {
				DownloadItem item = new DownloadItem(key, url, filename, listener);
				mDownloadMap.put(key, item);
				synchronized (mDownloadItems) {
					mDownloadItems.add(item);
				}
			}

		}
		// Start another worker only when all existing workers are busy
		synchronized (threadList) {
			// Example: with no workers, 0 >= 0 and 0 < 5, so the first worker starts; with two
			// workers and only one busy, no thread is added.
			if (workingCount >= threadList.size() && threadList.size() < mThreadCount) {
				try {
					DownloadTreath treath = new DownloadTreath();
					threadList.add(treath);
					treath.start();
				} catch (Exception e) {

				}
			}
		}

	}

	class DownloadTreath extends Thread {
		boolean runing = true;
		int waitCount = 0;

		@Override
		public void run() {
			while (runing) {
				DownloadItem item = getDownloadItem();
				if (item != null) {
					synchronized (threadList) {
						workingCount++;
					}
					boolean done = false;
					// If downloadFile throws, the finally removes this worker from threadList and
					// the exception ends the thread.
					try {
						downloadFile(item);
						done = true;
					} finally {
						synchronized (threadList) {
							workingCount--;
							if (!done)
								threadList.remove(this);
						}
					}
				} else {
					if (killThread(this)) {
						runing = false;
					} else {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private DownloadItem getDownloadItem() {
		synchronized (mDownloadItems) {
			if (mDownloadItems.size() <= 0) {
				// Move delayed items whose retry delay has passed back into the queue
				Long now = new Date().getTime();
				int i = 0;
				// Failed items are appended in the order they failed, so the loop moves items from
				// the head while their delay has passed and stops at the first one still waiting;
				// i stays 0 because each removal shifts the next item to index 0.
				while (mDelayDownloadItems.size() > 0) {
					DownloadItem item = mDelayDownloadItems.get(i);
					if ((now - item.time) > mRetryDelay) {
						mDownloadItems.add(item);
						mDelayDownloadItems.remove(item);
						i--;
					} else {
						break;
					}
					i++;
				}
				if (mDownloadItems.size() > 0)
					return mDownloadItems.pop();
				else
					return null;
			} else {
				// pop takes the head and add appends at the tail, so items are served in the order
				// they were added.
				return mDownloadItems.pop();
			}
		}
	}

	private void removeDownloadItem(DownloadItem item) {
		synchronized (mDownloadMap) {
			mDownloadMap.remove(item.key);
		}
	}

	private HashSet<OnDownloadListener> copyListeners(DownloadItem item) {
		synchronized (mDownloadMap) {
			// Copied under the same lock addDownload uses to add listeners, so the callbacks
			// iterate a snapshot even if new listeners arrive meanwhile.
			return new HashSet<OnDownloadListener>(item.onDownloadListeners);
		}
	}

	private void downloadFile(DownloadItem item) {
		int len = HttpUtil2.downFile(item.url, item.filename);
		// A downFile result of 0 or more counts as success.
		if (len > -1) {
			for (OnDownloadListener listener : copyListeners(item)) {
				listener.onSucceed(item.key, item.filename);
			}
			removeDownloadItem(item);
		} else {
			// tryTime starts at 0 and rises only on requeue, so with mMaxTryTime 3 an item is
			// tried four times: failures at 0, 1 and 2 requeue it, and the failure at 3 reports
			// onError.
			if (item.tryTime >= mMaxTryTime) {
				for (OnDownloadListener listener : copyListeners(item)) {
					listener.onError(item.key);
				}
				removeDownloadItem(item);
			} else {
				addDownload(item);
			}
		}
	}

	/**
	 * One pending download. Its mDownloadMap entry is removed only after success or final failure,
	 * so repeat requests for the key merge into it until then.
	 */
	class DownloadItem {
		private String key;
		private String url;
		private String filename;
		private int tryTime = 0;
		private Long time;
		private HashSet<OnDownloadListener> onDownloadListeners;

		public DownloadItem(String key, String url, String filename, OnDownloadListener listener) {
			this.key = key;
			this.url = url;
			this.filename = filename;
			time = new Date().getTime();
			onDownloadListeners = new HashSet<OnDownloadListener>();
			if (listener != null)
				onDownloadListeners.add(listener);
		}
	}

	public static interface OnDownloadListener {
		void onSucceed(String key, String filename);

		void onError(String key);
	}

	private static boolean checkIsWebUrl(String url) {
		return url.toLowerCase().startsWith("http://");
	}

	// An idle worker is removed after waiting watiTime rounds without work
	private boolean killThread(DownloadTreath item) {
		// With watiTime 5, five idle polls return false and the sixth removes the worker unless
		// the queue or the delay list has items.
		if (item.waitCount < watiTime) {
			item.waitCount++;
			return false;
		} else {
			// Both locks are held so the emptiness check and the removal happen as one step
			// relative to addDownload's worker count.
			synchronized (threadList) {
				synchronized (mDownloadItems) {
					if (mDownloadItems.size() > 0 || mDelayDownloadItems.size() > 0)
						return false;
				}
				threadList.remove(item);
			}
			return true;
		}
	}
}
