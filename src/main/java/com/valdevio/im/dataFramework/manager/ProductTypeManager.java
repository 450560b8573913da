/*
 * Manages a product type hierarchy stored through a ProductTypeDal, initialized via
 * readDataFromFile on ProductType.txt against a version kept in the app settings, and refreshable
 * from CommonService. Queries filter by the current language code. A row with an empty ParentCode
 * is top-level; any other row names its parent's code. getFullList builds one level with one query
 * per top-level item, while getFullList2 reads all rows once and links any depth through a map.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.widget.TextView;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.ProductTypeDal;
import com.valdevio.im.dataFramework.model.ProductType;
import com.valdevio.im.dataFramework.model.list.ProductTypeList;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dataFramework.webService.CommonService;

import java.util.HashMap;

public class ProductTypeManager extends ManagerBase<ProductType>{
    private static ProductTypeManager instance;
    /**
     * Typed reference to the same DAL returned by createDal, kept so ProductTypeDal-only methods
     * such as readDataFromFile can be called.
     */
    private ProductTypeDal dal;
    public static ProductTypeManager getInstance(){
        if (instance==null)
            instance=new ProductTypeManager(AppManager.getContext());
        return instance;

    }
    private ProductTypeManager(Context context) {
        super(context);
        this.servicePath= Config.getCommonPath();
    }

    public CommonService getWebService(){
        return CommonService.getInstance();
    }

    @Override
    protected DalBase<ProductType> createDal(Context context) {
        dal=new ProductTypeDal(context);
        return dal;
    }
    public void init(){
        initDefaultData();
    }

    /**
     * 初始化默认数据
     */
    public void initDefaultData(){
        int version = getImApplication().getSetting().getProductTypeVersion();
        // The DAL receives the stored version and returns a version; the setting is written only
        // when the two differ.
        int checkVersion=dal.readDataFromFile("ProductType.txt",version);
        if (checkVersion!=version)
            getImApplication().getSetting().setProductTypeVersion(checkVersion);
    }
    public String getValue(String code){
        ProductType item=dal.get(" Language=? and Code=?",new String[]{
                getImApplication().getLanguageCode(),code});
        // A code missing in the current language yields an empty string rather than null.
        return item!=null?item.getValue():"";
    }

    @Override
    public ProductTypeList getList() {
        return (ProductTypeList)dal.getList("Language=?",
                new String[]{getImApplication().getLanguageCode()});
    }
    public ProductTypeList getMainList(){
        // Equality with an empty string matches only empty ParentCode values; under SQL rules a
        // NULL ParentCode would not match, so such a row would be left out.
        return (ProductTypeList)dal.getList("Language=? and ParentCode =''   order by Sort",
                new String[]{getImApplication().getLanguageCode()});
    }
    public ProductTypeList getSubList(String parentCode){
        return (ProductTypeList)dal.getList("Language=? and ParentCode =?   order by Sort",
                new String[]{getImApplication().getLanguageCode(),parentCode});
    }
    public ProductTypeList getSubList(){
        return (ProductTypeList)dal.getList(" Language=? and ParentCode <>'' order by Sort",
                new String[]{getImApplication().getLanguageCode()});
    }
    public ProductTypeList getAllList(){
        return (ProductTypeList)dal.getList(" Language=? order by Sort ",
                new String[]{getImApplication().getLanguageCode()});
    }
    /**
     * 从服务器更新数据
     * @return
     */
    public boolean update(){
        // Returns false only when the service returns null; any list, empty or not, is passed to
        // updateList and reported as success.
        boolean res=false;
        ProductTypeList list=getWebService().getProductListFromService();
        if (list!=null){
            this.updateList(list);
            res=true;
        }
        return res;
    }
    /**
     * 设置编码到控件，转换到编码名称进行显示
     * @param code 编码
     * @param view 显示编码的控件
     */
    public void setShowValue(final String code, final TextView view){
        // The lookup runs off the UI thread and the text is set back on the UI thread; a null view
        // still costs the lookup.
        getImApplication().runOnNoUiThread(new Runnable() {
            @Override
            public void run() {
                final String value=getValue(code);
                if (view!=null){
                    getImApplication().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setText(value);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取完整的树结构
     * @return
     */
    public ProductTypeList getFullList(){
        ProductTypeList list=getMainList();
        // Costs one extra query per top-level item, and only direct children are attached, never
        // grandchildren.
        for(ProductType item:list){
            item.setSubList(getSubList(String.valueOf(item.getCode())));
        }
        return list;
    }
    /**
     * 获取完整的树结构(优化版、不过一次数据库完成树结构)
     * @return
     */
    public ProductTypeList getFullList2(){
        ProductTypeList list=getAllList();
        ProductTypeList resList=new ProductTypeList();
        HashMap<String,ProductTypeList>sbuMap=new HashMap<>();

        // First pass: top-level rows go straight into the result, and every other row is bucketed
        // under its ParentCode, keeping Sort order within each bucket.
        for(ProductType item:list){
            if (item.getParentCode().isEmpty()){
                resList.add(item);
            }else{
                ProductTypeList tempList=sbuMap.get(item.getParentCode());
                if(tempList==null){
                    tempList=new ProductTypeList();
                    sbuMap.put(item.getParentCode(),tempList);
                }
                tempList.add(item);
            }
        }
        // Example: rows A (empty parent), B (parent A) and C (parent B) give the result [A] and
        // the map {A:[B], B:[C]}; the recursion then sets A's sublist to [B] and B's to [C]. A row
        // whose parent code matches no item never reaches the tree.
        for (ProductType item:resList){
            addSubList(item,sbuMap);
        }
        return resList;
    }
    private void addSubList(ProductType item,HashMap<String,ProductTypeList> subMap){
        ProductTypeList tempList=subMap.get(item.getCode());
        if (tempList!=null){
            item.setSubList(tempList);
            for (ProductType subItem:tempList)
                addSubList(subItem,subMap);
        }
    }
}
