/*
 * Generic base for the data managers: each subclass supplies its data-access object through
 * createDal, and the base forwards add, get, delete, update, save, list and count calls to it. It
 * also holds the application object, which is used for current-account lookups.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.ImApplication;
import com.valdevio.im.R;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.IDatabaseAction;
import com.valdevio.im.dataFramework.model.ModelBase;
import com.rj.framework.structs.ResultEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ManagerBase<T extends ModelBase> {

    protected Context mContext;
    private ImApplication imApplication;


    /**
     * Called from the base constructor, before any subclass field initializers or constructor body
     * run, so an implementation can rely only on the passed context.
     */
    protected abstract DalBase<T> createDal(Context context);
    protected DalBase<T> dal;

    public String getFields() {
        return dal.getFields();
    }

    public ManagerBase(Context context)
    {
        // mContext comes from AppManager, while the application object is read from the argument's
        // application context.
        mContext = AppManager.getContext();
        imApplication = (ImApplication) context.getApplicationContext();
        dal = createDal(mContext);
    }

    public void add(T entity){
        dal.add(entity);
    }

    /**
     * String.valueOf turns a null key into the string "null" instead of failing.
     */
    public T get(Object keyId){
        return dal.get(String.valueOf(keyId));
    }

    public boolean delete(Object id){
        return dal.delete(String.valueOf(id));
    }

    public void deleteByIds(String ids){
        dal.deleteByIds(ids);
    }

    public void update(T entity){
        dal.update(entity);
    }

    public List<T> getList(){
        return dal.getList("", null);
    }

    public  List<T> getList(int start, int count){
        return dal.getList("", null, start, count);
    }

    public boolean save(T entity){
        return dal.save(entity);
    }

    public void updateList(List<T> list){dal.deleteAndAddList(list);}

    public void saveList(List<T> list){dal.saveList(list);}

    public long count(){return dal.count("",null);}

    public String getCurrentAccountId(){
        return imApplication.getCurrentAccountId();
    }

    public ImApplication getImApplication(){return imApplication;}


    protected String servicePath;


    public Map<String, String> getBaseParame()
    {
        Map<String, String> parames = new HashMap<String, String>();
        // The value comes from a string resource, so it follows the resource configuration in
        // effect for mContext.
        parames.put("language", mContext.getString(R.string.language));
        parames.put("device", "android");
        return parames;
    }

    public DalBase getDal()
    {
        return dal;
    }

    public List<ResultEx> work(List<IDatabaseAction> list, boolean failCancel){
        return dal.work(list, failCancel);
    }

    public interface onLoadedListener{
        public void onLoad(ModelBase model);
    }

}
