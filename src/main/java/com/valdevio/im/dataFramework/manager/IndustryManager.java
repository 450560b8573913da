/*
 * Keeps industry entries in a local table by language, plus an in-memory map from code to entry
 * for fast lookups. init() first lets the data layer load Industry.txt against the stored version.
 * It then fills the map from the top-level rows (empty ParentId) and the remaining rows, copying
 * each top-level icon onto its direct children. update() replaces the stored rows with the service
 * list and rebuilds the same map. getFullList and getFullList2 both return nested trees: the first
 * with one query per node, the second from one query grouped in memory.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.widget.TextView;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.IndustryDal;
import com.valdevio.im.dataFramework.model.Industry;
import com.valdevio.im.dataFramework.model.list.IndustryList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.CommonService;

import java.util.HashMap;

public class IndustryManager extends ManagerBase<Industry> {

    private static IndustryManager instance;

    /**
     * Built on the first call with the application context and returned on every later call.
     */
    public static IndustryManager getInstance()
    {
        if (instance == null)
        {
            instance = new IndustryManager(AppManager.getContext());
        }
        return instance;
    }

    private IndustryManager(Context context){
        super(context);
    }

    private String servicePath = Config.getCommonPath();

    public CommonService getWebService()
    {
        return CommonService.getInstance();
    }

    /**
     * Assigned inside createDal, which the base constructor calls before this class's field
     * initializers run; it has no initializer, so that assignment survives.
     */
    private IndustryDal dal;

    @Override
    protected DalBase<Industry> createDal(Context context) {
        dal = new IndustryDal(context);
        return dal;
    }

    /**
     * Maps code to entry; empty until init() or a successful update() fills it.
     */
    private HashMap<String,Industry> cacher = new HashMap<String, Industry>();

    /**
     * Top-level rows go first so their icons are known; mainMap holds only top-level codes, so a
     * row whose parent is itself a child gets a null icon.
     */
    public void init(){
        initDefaultData();
        cacher.clear();
        IndustryList tempList = getMainList();
        HashMap<String,String> mainMap = new HashMap<String, String>();
        for (Industry item: tempList){
            mainMap.put(item.getCode(), item.getIcon());
            cacher.put(item.getCode(), item);
        }
        tempList = getAllSubList();
        for (Industry item: tempList){
            item.setIcon(mainMap.get(item.getParentId()));
            cacher.put(item.getCode(), item);
        }
    }

    public void initDefaultData(){
        int version = getImApplication().getSetting().getIndustryVersion();
        // The data layer returns a version; when it differs from the stored one it is saved, so
        // the next call passes the new value.
        int checkVersion = dal.readDataFromFile("Industry.txt",version);
        if (checkVersion != version){
            getImApplication().getSetting().setIndustryVersion(checkVersion);
        }
    }

    public IndustryList getMainList(){
        return getSubList("");
    }

    public IndustryList getSubList(String parentId){
        return (IndustryList)dal.getList("ParentId=? and Language=? order by Sort ", new String[]{parentId,getImApplication().getLanguageCode()});
    }

    public IndustryList getAllSubList(){
        return (IndustryList)dal.getList("ParentId!=? and Language=? order by Sort ", new String[]{"",getImApplication().getLanguageCode()});
    }

    public IndustryList getAllList(){
        return (IndustryList)dal.getList(" Language=? order by Sort ", new String[]{getImApplication().getLanguageCode()});
    }

    public String getValue(String code){
        Industry item = dal.get("Code=? and Language=?",new String[]{code,getImApplication().getLanguageCode()});
        return item != null ? item.getValue() : "";
    }

    public HashMap<String,String> loadValues(HashMap<String,String> valueCodes){
        if (valueCodes == null) return null;

        return valueCodes;
    }

    /**
     * Reads only the map, so it gives an empty string for unknown codes or before init(); it
     * returns getShowName(), while setShowValue shows getValue().
     */
    public String getValueFromCache(String code){
        Industry item = cacher.get(code);
        return item == null ? "" : item.getShowName();
    }

    /**
     * When the service returns null, it returns false and leaves the table and map untouched;
     * otherwise it replaces the stored rows through updateList before rebuilding the map.
     */
    public boolean update(){
        boolean res = false;
        IndustryList list = getWebService().getIndustryFromService();
        if (list != null){
            updateList(list);
            String language = getImApplication().getLanguageCode();
            // The cache takes only the current language from the service list, keyed by code, so
            // a later entry with the same code replaces an earlier one.
            cacher.clear();
            HashMap<String,String> mainMap = new HashMap<String, String>();
            for (Industry item: list){
                if (item.getParentId().isEmpty() && language.equals(item.getLanguage())){
                    mainMap.put(item.getCode(), item.getIcon());
                }
                if (language.equals(item.getLanguage())){
                    cacher.put(item.getCode(), item);
                }
            }
            // A second pass is needed because a child may come before its parent in the list, and
            // mainMap must be complete first.
            for (Industry item: list){
                if (!item.getParentId().isEmpty() && language.equals(item.getLanguage())){
                    item.setIcon(mainMap.get(item.getParentId()));
                }
            }
            res = true;
        }
        return res;
    }

    public void setShowValue(String code, TextView view){
        if (code != null && !code.isEmpty()) {
            Industry item = cacher.get(code);
            if (item != null) {
                view.setText(item.getValue());
            } else {
                view.setText("");
            }
        }
        else {
            view.setText("");
        }
    }

    public Industry getItemFromCacher(String code){
        return cacher.get(code);
    }

    public IndustryList getFullList(){
        IndustryList list = getMainList();
        for (Industry item :list){
            getSubList(item);
        }
        return list;
    }

    /**
     * Recursion stops at items whose checkIsChild() is true; other items query the rows whose
     * ParentId equals their code.
     */
    private void getSubList(Industry item){
        if (!item.checkIsChild()){
            item.setSubList(getSubList(item.getCode()));
            for (Industry subItem : item.getSubList()){
                getSubList(subItem);
            }
        }
    }

    /**
     * Example: rows A (empty parent), B (parent A) and C (parent B) give the result [A] and the
     * buckets {A:[B], B:[C]}, so A gets [B] and B gets [C]. Rows whose ParentId matches no code
     * are left out, and Sort order is kept within each bucket.
     */
    public IndustryList getFullList2(){
        IndustryList list = getAllList();
        IndustryList resList = new IndustryList();
        HashMap<String, IndustryList> sbuMap = new HashMap<>();
        for (Industry item :list){
            if (item.getParentId().isEmpty()){
                resList.add(item);
            }
            else {
                IndustryList tempList = sbuMap.get(item.getParentId());
                if (tempList == null)
                {
                    tempList = new IndustryList();
                    sbuMap.put(item.getParentId(), tempList);
                }
                tempList.add(item);
            }
        }
        for (Industry item: resList){
            addSubList(item, sbuMap);
        }
        return resList;
    }

    private void addSubList(Industry item, HashMap<String, IndustryList> subMap){
        IndustryList tempList = subMap.get(item.getCode());
        if (tempList != null){
            item.setSubList(tempList);
            for (Industry subItem : tempList){
                addSubList(subItem, subMap);
            }
        }
    }


}
