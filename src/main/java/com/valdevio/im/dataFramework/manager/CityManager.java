/*
 * Serves the city hierarchy for the current language from the local table, which is seeded from a
 * bundled file and refreshed from the common web service. Entries with an empty ParentCode are
 * roots, and every other entry points to its parent by code. Queries filter by the app language
 * and sort by Sort. An in-memory map keyed by code is filled by init and rebuilt by update, and it
 * backs the display lookups. Until init has run, those lookups return empty strings or null.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.widget.TextView;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.CityDal;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.model.City;
import com.valdevio.im.dataFramework.model.list.CityList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.CommonService;

import java.util.HashMap;

public class CityManager extends ManagerBase<City> {

    private static CityManager instance = null;
    /**
     * Left without an initializer on purpose. If createDal is called from the superclass
     * constructor, an initializer here would run afterwards and overwrite the dal it assigned.
     */
    private CityDal dal;
    private String servicePath = Config.getCommonPath();
    private HashMap<String, City> cacher = new HashMap<>();

    public static CityManager getInstance() {
        if (instance == null)
            instance = new CityManager(AppManager.getContext());
        return instance;
    }

    private CityManager(Context context) {
        super(context);
    }

    @Override
    protected DalBase<City> createDal(Context context) {
        dal = new CityDal(context);
        return dal;
    }

    public CommonService getWebService() {
        return CommonService.getInstance();
    }

    /**
     * Rebuilds the cache from scratch. The bundled data is loaded first so a fresh install has
     * rows, then every entry in the current language, roots included, is keyed by code. When two
     * entries share a code, the later one in Sort order wins.
     */
    public void init() {
        cacher.clear();
        initDefaultData();
        CityList tempList = getAllList();
        for (City item : tempList) {
            cacher.put(item.getCode(), item);
        }
    }

    /**
     * The dal receives the stored version and returns the version now in effect. The setting is
     * written only when the two differ, so an unchanged version costs no settings write.
     */
    public void initDefaultData() {
        int version = getImApplication().getSetting().getCityVersion();
        int checkVersion = dal.readDataFromFile("City.txt", version);
        if (checkVersion != version)
            getImApplication().getSetting().setCityVersion(checkVersion);
    }

    public CityList getMainList() {
        return getSubList("");
    }

    public CityList getSubList(String parentId) {
        return (CityList) dal.getList("ParentCode=? and Language=? order by Sort ", new String[]{parentId, getImApplication().getLanguageCode()});
    }

    /**
     * Returns every non-root entry of the current language in one flat list, at any depth.
     */
    public CityList getAllSubList() {
        return (CityList) dal.getList("ParentCode!=? and Language=? order by Sort ", new String[]{"", getImApplication().getLanguageCode()});
    }

    public CityList getAllList() {
        return (CityList) dal.getList(" Language=? order by Sort ", new String[]{getImApplication().getLanguageCode()});
    }

    public String getValue(String code) {
        City item = dal.get("Code=? and Language=?", new String[]{code, getImApplication().getLanguageCode()});
        return item != null ? item.getValue() : "";
    }

    /**
     * Unlike getValue, this reads no table and returns the show name rather than the value. A code
     * that is not cached gives "".
     */
    public String getValueFromCache(String code) {
        City item = cacher.get(code);
        return item == null ? "" : item.getShowName();
    }

    /**
     * Returns false only when the service gives null. Otherwise the server list is stored through
     * updateList and the cache is rebuilt. Afterwards the cache holds only child entries, so root
     * codes no longer resolve from it until init runs again.
     */
    public boolean update() {
        boolean res = false;
        CityList list = getWebService().getCityFromService();
        if (list != null) {
            updateList(list);
            String language = getImApplication().getLanguageCode();
            cacher.clear();

            // Maps each root code to its icon so children can take their parent's icon. For
            // example, a child with ParentCode "A" gets the icon of root "A", and gets null when
            // its parent is not a root in this list.
            HashMap<String, String> mainMap = new HashMap<>();
            for (City item : list) {
                if (item.getParentCode().isEmpty() && language.equals(item.getLanguage())) {
                    mainMap.put(item.getCode(), item.getIcon());
                }
            }
            for (City item : list) {
                if (!item.getParentCode().isEmpty() && language.equals(item.getLanguage())) {
                    item.setIcon(mainMap.get(item.getParentCode()));
                    cacher.put(item.getCode(), item);
                }
            }
            res = true;
        }
        return res;
    }

    /**
     * A null or empty code clears the view. Otherwise the view shows the cached value (not the
     * show name), or is cleared when the code is not cached.
     */
    public void setShowValue(String code, TextView view) {
        if (code == null || code.isEmpty()) {
            view.setText("");
            return;
        }
        City item = cacher.get(code);
        if (item != null) {
            view.setText(item.getValue());
        } else {
            view.setText("");
        }
    }


    public City getItemFromCacher(String code) {
        return cacher.get(code);
    }

    /**
     * Builds the tree with one table query per expanded node, descending until checkIsChild
     * reports a leaf.
     */
    public CityList getFullList() {
        CityList list = getMainList();
        for (City item : list) {
            getSubList(item);
        }
        return list;
    }

    private void getSubList(City item) {
        if (!item.checkIsChild()) {
            item.setSubList(getSubList(item.getCode()));
            for (City subItem : item.getSubList()) {
                getSubList(subItem);
            }
        }
    }

    /**
     * Builds the same tree from a single query by grouping entries under their parent code in
     * memory. Sibling order follows Sort because the list is walked in order. Entries whose parent
     * chain does not reach a root are left out of the result.
     */
    public CityList getFullList2() {
        CityList list = getAllList();
        CityList resList = new CityList();
        HashMap<String, CityList> sbuMap = new HashMap<>();

        for (City item : list) {
            if (item.getParentCode().isEmpty()) {
                resList.add(item);
            } else {
                CityList tempList = sbuMap.get(item.getParentCode());
                if (tempList == null) {
                    tempList = new CityList();
                    sbuMap.put(item.getParentCode(), tempList);
                }
                tempList.add(item);
            }
        }
        for (City item : resList) {
            addSubList(item, sbuMap);
        }
        return resList;
    }

    /**
     * Attaches the children grouped under this code and recurses into them. A node with no group
     * keeps its existing sub list.
     */
    private void addSubList(City item, HashMap<String, CityList> subMap) {
        CityList tempList = subMap.get(item.getCode());
        if (tempList != null) {
            item.setSubList(tempList);
            for (City subItem : tempList) {
                addSubList(subItem, subMap);
            }
        }
    }
}
