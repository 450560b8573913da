/*
 * Keeps profession labels through a ProfessionLabelDal and an in-memory map from label code to
 * label for the current language. init must run before any cache lookup: it clears the map, runs
 * the file version check, then fills the map from storage. updateData replaces the stored rows
 * from CommonService and rebuilds the map from the server list. getShowListFromCache resolves
 * display values for VCardLabel items from that map.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.adapter.ISelect;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.ProfessionLabelDal;
import com.valdevio.im.dataFramework.model.ProfessionLabel;
import com.valdevio.im.dataFramework.model.VCardLabel;
import com.valdevio.im.dataFramework.model.list.ProfessionLabelList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.CommonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * desc:职业相关标签管理类
 */
public class ProfessionLabelManager extends ManagerBase<ProfessionLabel> {
    private ProfessionLabelDal dal;
    private static ProfessionLabelManager instance;
    /**
     * Keyed by label code; a later item with the same code overwrites the earlier one, and an
     * absent code reads back as an empty string.
     */
    private HashMap<String, ProfessionLabel> cacher;

    public static ProfessionLabelManager getInstance() {
        if (instance == null)
            instance = new ProfessionLabelManager(AppManager.getContext());
        return instance;

    }

    private ProfessionLabelManager(Context context) {
        super(context);
        this.servicePath = Config.getCommonPath();
        this.cacher = new HashMap<>();

    }

    public CommonService getWebService() {
        return CommonService.getInstance();
    }

    @Override
    protected DalBase<ProfessionLabel> createDal(Context context) {
        dal = new ProfessionLabelDal(context);
        return dal;
    }

    public ProfessionLabelList getAllList() {
        return (ProfessionLabelList) dal.getList("Language=? order by Sort ",
                new String[]{getImApplication().getLanguageCode()});
    }

    public void init() {
        cacher.clear();
        initDefaultData();
        ProfessionLabelList tempList = getAllList();
        for (ProfessionLabel item : tempList) {
            cacher.put(item.getCode(), item);
        }
    }

    /**
     * 初始化默认数据
     */
    public void initDefaultData() {
        int version = getImApplication().getSetting().getProfessionLabelVersion();
        // The stored version goes to readDataFromFile with the ProfessionLabel.txt name, and the
        // setting is rewritten only when the returned version differs.
        int checkVersion = dal.readDataFromFile("ProfessionLabel.txt", version);
        if (checkVersion != version)
            getImApplication().getSetting().setProfessionLabelVersion(checkVersion);

    }

    public ProfessionLabelList getList(String parentCode) {
        // A null parent code is treated as empty, so passing null asks for rows stored with an
        // empty ParentId.
        parentCode = parentCode == null ? "" : parentCode;
        return (ProfessionLabelList) dal.getList("ParentId=? and Language=? order by Sort ",
                new String[]{parentCode, getImApplication().getLanguageCode()});
    }

    /**
     * 从服务器更新数据
     *
     * @return
     */
    public boolean updateData() {
        boolean res = false;
        ProfessionLabelList list = getWebService().getProfessionLabelListFromService();
        if (list != null) {
            updateList(list);
            cacher.clear();
            String language = getImApplication().getLanguageCode();
            for (ProfessionLabel item : list) {
                // Only labels in the current language enter the cache, though updateList received
                // the whole list in every language.
                if (language.equals(item.getLanguage()))
                    cacher.put(item.getCode(), item);

            }
            res = true;
        }
        return res;
    }

    /**
     * 从标签缓存区获取对应的值
     *
     * @param code
     * @return
     */
    public String getValueFromCache(String code) {
        ProfessionLabel item = cacher.get(code);
        return item == null ? "" : item.getValue();
    }

    public List<ISelect> getShowListFromCache(List<VCardLabel> list) {
        List<ISelect> resList = new ArrayList<>();
        if (list != null && !list.isEmpty())
            for (VCardLabel item : list) {
                // The incoming VCardLabel objects are changed in place: each gets its value from
                // the cache, and a code missing from the cache gets an empty value; the returned
                // list holds those same objects.
                item.setValue(getValueFromCache(item.getCode()));
                resList.add(item);
            }
        return resList;
    }

}
