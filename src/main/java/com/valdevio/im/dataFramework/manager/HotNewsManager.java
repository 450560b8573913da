/*
 * Fetches the hot news list from CommonService, replaces the locally stored list with it, and can
 * announce the new list by broadcast.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.HotNewsDal;
import com.valdevio.im.dataFramework.model.HotNews;
import com.valdevio.im.dataFramework.model.list.HotNewsList;
import com.valdevio.im.dataFramework.webService.CommonService;
import com.valdevio.im.util.BroadcastHelper;

public class HotNewsManager extends ManagerBase<HotNews>{
	
	private static HotNewsManager instance;
	public static HotNewsManager getInstance() {
		if(instance==null){
			instance = new HotNewsManager(AppManager.getContext());
		}
		return instance;
	}
	
	private HotNewsManager(Context context) {
		super(context);
	}

	@Override
	protected DalBase<HotNews> createDal(Context context) {
		return new HotNewsDal(context);
	}

	public CommonService getWebService(){
		return CommonService.getInstance();
	}

    /**
     * A null list from the service leaves the stored rows untouched and is returned as is.
     * Otherwise the stored rows are replaced and, when sendBroad is set, the list is broadcast.
     */
    public HotNewsList updateList(boolean sendBroad) {
        HotNewsList list = getWebService().getHotnews();
        if (list != null) {
            dal.deleteAndAddList(list);
            if (sendBroad) sendChangeBroadcast(list);
        }
        return list;
    }

    private void sendChangeBroadcast(HotNewsList list) {
        Intent intent = new Intent("com.valdevio.im.INTENT_HOTNEWS_CHANGE");
        // The list itself travels as the hotnews_list extra, so receivers do not have to read the
        // database.
        intent.putExtra("hotnews_list", list);
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

}
