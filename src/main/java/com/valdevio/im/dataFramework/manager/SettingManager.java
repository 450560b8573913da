/*
 * Manages per-target chat settings for the current account. Saves go to the app service first and
 * are stored locally only on success. Reads go through an in-memory cache before querying the
 * local store by account and target id. A lookup can run synchronously, on a background thread
 * with a callback, or as an RxJava Observable, and bulk saves clear the cache and pass the rows on
 * to the session manager.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.SettingItemDal;
import com.valdevio.im.dataFramework.model.ChatSetting;
import com.valdevio.im.dataFramework.model.SettingItem;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.util.DataCacheManager;
import com.valdevio.im.dataFramework.webService.AppService;
import com.rj.framework.structs.ResultEx;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设置管理类
 * 
 * 
 */
public class SettingManager extends ManagerBase<SettingItem> {

	private static SettingManager instance;

	/**
	 * 获取实例
	 * @return
	 */
	public static SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager(AppManager.getContext());
		}
		return instance;
	}

	private SettingItemDal dal;

	public AppService getWebService() {
		return AppService.getInstance();
	}

	private int cacheCount = 50;
	/**
	 * Holds ChatSetting objects keyed by target id and is built with a capacity of cacheCount
	 * (50).
	 */
	private DataCacheManager<String, ChatSetting> cache = new DataCacheManager<>(cacheCount);// 缓存
	private String servicePath = Config.getAppServicePath();

	private SettingManager(Context context) {
		super(context);
	}

	@Override
	protected DalBase<SettingItem> createDal(Context context) {
		this.dal = new SettingItemDal(context);
		return this.dal;
	}

	/**
	 * 保存设置对象到服务端
	 * 
	 * @param item
	 * @return
	 */
	public ResultEx save(ChatSetting item) {
		// Ties the setting to the current account before upload, matching the parentId filter used
		// when it is read back.
		item.setParentId(getCurrentAccountId());
		ResultEx result = getWebService().saveSettingToService(item);
		// On failure nothing is stored or cached; the service result is returned either way.
		if (result.isSuccess()) {// 本地
			super.save(item);
			this.cache.add(item.getTargerId(), item);
		}
		return result;
	}

	/**
	 * 获取对象项的扩展属性
	 * 
	 * @param targerid
	 * @return
	 */
	public ChatSetting getChatSettingItem(String targerid) {
		ChatSetting result;
		ChatSetting chatSetting = this.cache.get(targerid);
		if (chatSetting != null) {
			result = chatSetting;
		} else {
			SettingItem item = this.dal.get("parentId=? and targerId=?", new String[] { getCurrentAccountId(), targerid });
			ChatSetting newSetting = new ChatSetting();
			newSetting.setTargerId(targerid);
			newSetting.loadItem(item);
			// The built object is cached, so the next call for the same target skips the query.
			this.cache.add(targerid, newSetting);
			result = newSetting;
		}
		return result;
	}

	/**
	 * 获取指定对象的设置对象
	 * @param targerid
	 * @param callback
	 */
	public void getChatSettingItem(final String targerid,final OnLoadSettingListent callback) {
		// Both the lookup and the callback run inside the Runnable given to runOnNoUiThread; a
		// null callback still performs the lookup and fills the cache.
		getImApplication().runOnNoUiThread(new Runnable() {
			@Override
			public void run() {
				ChatSetting setting=getChatSettingItem(targerid);
				if(callback!=null) {
					callback.onLoadSetting(setting);
				}
			}
		});
	}

	/**
	 * 加载设置项
	 */
	public interface OnLoadSettingListent{
		/**
		 * 加载设置项回调
		 * @param setting
		 */
		void onLoadSetting(ChatSetting setting);
	}

	/**
	 * 获取设置对象的observable对象
	 * @param targerid
	 * @return
	 */
	public Observable<ChatSetting> getChatSettingObservable(final String targerid){
		return Observable.create(new Observable.OnSubscribe<ChatSetting>() {
			@Override
			public void call(Subscriber<? super ChatSetting> subscriber) {
				ChatSetting setting=getChatSettingItem(targerid);
				subscriber.onNext(setting);
				subscriber.onCompleted();
			}
		}) .subscribeOn(Schedulers.io()) .observeOn(AndroidSchedulers.mainThread());
	}

	@Override
	public void saveList(List<SettingItem> list) {
		super.saveList(list);
		// Cached ChatSettings may no longer match the stored rows, so the cache is emptied and
		// each target is rebuilt on its next lookup.
		this.cache.clear();
		ImSessionManager.getInstance().updateSessions(list);// 更新会话中的设置
	}
}
