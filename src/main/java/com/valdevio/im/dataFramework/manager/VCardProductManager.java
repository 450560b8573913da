/*
 * Keeps products in the local database and in sync with ProductService, storing each product's
 * photos through AttachmentManager under the product's key id. Reads try the disk first and fall
 * back to the server, saving what comes back. A DataLoaderManger runs loads on the application's
 * executor, and updateFromServer refreshes its cache. getMyListObservable also attaches
 * product-comment message counts and deletes tips for products that are no longer in the server
 * list.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.VCardProductDal;
import com.valdevio.im.dataFramework.model.MessageTips;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.valdevio.im.dataFramework.webService.ProductService;
import com.valdevio.im.util.dataLoader.DataLoaderManger;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VCardProductManager extends ManagerBase<VCardProduct>{
    private static VCardProductManager instance;

    /**
     * Source of single products, searches and the current account's product list.
     */
    private ProductService webService = new ProductService();


    /**
     * loadData goes through getItemFromDistAndServer, so the disk is checked before the server.
     * buildEmputItem gives a product that carries only its key id.
     */
    private DataLoaderManger dataLoaderManger
            = new DataLoaderManger(getImApplication().getExecutorService()) {
        @Override
        protected VCardProduct loadData(String productId) {
            return getItemFromDistAndServer(productId);
        }

        @Override
        protected VCardProduct buildEmputItem(String keyId) {
            return new VCardProduct(keyId);
        }
    };


    /**
     * Double-checked creation that locks on ImAccountManager.class; release takes the same lock to
     * clear the instance.
     */
    public static VCardProductManager getInstance(){
        if (instance == null){
            synchronized (ImAccountManager.class){
                if (instance == null){
                    instance =  new VCardProductManager(AppManager.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * After this, the next getInstance call builds a new manager, with a new DAL, web service and
     * loader.
     */
    public static void release(){
        if(instance != null){
            synchronized (ImAccountManager.class){
                instance = null;
            }
        }
    }

    private VCardProductManager(Context context){
        super(context);
    }

    @Override
    protected DalBase<VCardProduct> createDal(Context context) {
        return new VCardProductDal(context);
    }

    public DataLoaderManger getDataLoaderManger() {
        return dataLoaderManger;
    }

    public ProductService getWebService() {
        return webService;
    }


    /**
     * Selects by the UserId column; VCardManager passes the card's account string here.
     */
    public VCardProductList getList(String userId){
        return (VCardProductList) dal.getList("UserId=? ", new String[]{userId});
    }

    /**
     * Deletes all of the user's rows and inserts the list, then replaces each product's photo
     * attachments under that product's key id.
     */
    public void updateList(String userId, List<VCardProduct> list){
        dal.delete("UserId=?", new String[]{userId});
        dal.addList(list);
        // The list is checked for null only before the attachment loop, after it has already been
        // passed to addList.
        if (list != null){
            for (VCardProduct item: list){
                AttachmentManager.getInstance().updateList(item.getKeyId(), item.getPhotos());
            }
        }
    }

    /**
     * The photos are written only after the product row itself is saved, keyed by the product's
     * key id.
     */
    @Override
    public boolean save(VCardProduct item) {
        boolean res = super.save(item);
        if (res){
            AttachmentManager.getInstance().updateList(item.getKeyId(), item.getPhotos());
        }
        return res;
    }

    /**
     * The plain get returns the row without its photos. This fills them in from AttachmentManager,
     * keeping the existing photos when that lookup gives null.
     */
    public VCardProduct getFullItem(String keyId){
        VCardProduct item = super.get(keyId);
        if (item != null){
            AttachmentList list = AttachmentManager.getInstance().getList(keyId);
            if (list != null){
                item.setPhotos(list);
            }
        }
        return item;
    }

    /**
     * A product already on disk is returned without asking the server. Otherwise it is fetched for
     * the current account and saved.
     */
    public VCardProduct getItemFromDistAndServer(String productId){
        VCardProduct item = get(productId);
        if (item == null){
            item = webService.getProductFromService(productId, getCurrentAccountId());
            save(item);
        }
        return item;
    }

    /**
     * Always asks the server. A non-null result is saved and put into the loader cache so later
     * loads see it; null is returned as is and changes nothing.
     */
    public VCardProduct updateFromServer(String productId){
        VCardProduct product = webService.getProductFromService(productId, getCurrentAccountId());
        if (product != null){
            save(product);
            dataLoaderManger.updateCache(product.getKeyId(), product);
        }
        return product;
    }

    /**
     * Emits the stored product with photos when one exists, then whatever updateFromServer
     * returned, which is null when the server has none.
     */
    public Observable<VCardProduct> getAndUpdate(final String productId){
        return Observable.create(new Observable.OnSubscribe<VCardProduct>() {
            @Override
            public void call(Subscriber<? super VCardProduct> subscriber) {
                VCardProduct item = getFullItem(productId);
                if (item != null) {
                    subscriber.onNext(item);
                }
                VCardProduct product = updateFromServer(productId);
                subscriber.onNext(product);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Emits a single value, the server result, which may be null.
     */
    public Observable<VCardProduct> updateFromServerObservable(final String productId){
        return Observable.create(new Observable.OnSubscribe<VCardProduct>() {
            @Override
            public void call(Subscriber<? super VCardProduct> subscriber) {
                VCardProduct product = updateFromServer(productId);
                subscriber.onNext(product);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 搜索，
     * @param keyword
     * @param cursor
     * @return
     */
    public Observable<VCardProductList> searchObservable(final String keyword, final int cursor, final int pageSize){
        // A failure in the search call reaches the subscriber through onError instead of being
        // thrown on the io thread.
        return Observable.create(new Observable.OnSubscribe<VCardProductList>() {
            @Override
            public void call(Subscriber<? super VCardProductList> subscriber) {
                try {
                    VCardProductList eList = getWebService().searchProductService(keyword, cursor, pageSize);
                    subscriber.onNext(eList);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Emits the stored list with message counts first when it is non-empty, then the server list
     * once it is stored. Counts come from loadMessageCount(MessageTips.TYPE_PRODUCT_COMMENT).
     */
    public Observable<VCardProductList> getMyListObservable(){
        return Observable.create(new Observable.OnSubscribe<VCardProductList>() {
            @Override
            public void call(Subscriber<? super VCardProductList> subscriber) {
                // Both lists belong to the current account, so the first emission is the stored
                // copy of what the second one refreshes.
                String accountId = getCurrentAccountId();
                VCardProductList productList =getList(accountId);
                // An empty or missing stored list emits nothing; the subscriber then sees only the
                // server list.
                if (productList != null && productList.size() > 0){
                    HashMap<String, MessageTips> tmpMap = MessageTipsManager.getInstance().loadMessageCount(MessageTips.TYPE_PRODUCT_COMMENT);
                    if (tmpMap != null && tmpMap.size() > 0){
                        for (VCardProduct item : productList) {
                            MessageTips tips = tmpMap.get(item.getKeyId());
                            if (tips != null) {
                                item.setMessageCount(tips.getTipsCount());
                            }
                        }
                    }
                    subscriber.onNext(productList);
                }

                // A null server result skips the second emission, leaves the stored rows and tips
                // as they are, and just completes.
                productList = getWebService().getProductByAccount(accountId);
                if (productList != null) {

                    // The counts are loaded again here because this map is consumed below: matched
                    // entries are removed from it.
                    HashMap<String, MessageTips> tmpMap = MessageTipsManager.getInstance().loadMessageCount(MessageTips.TYPE_PRODUCT_COMMENT);
                    if (tmpMap != null && tmpMap.size() > 0) {
                        for (VCardProduct item : productList) {
                            MessageTips tips = tmpMap.get(item.getKeyId());
                            if (tips != null) {
                                item.setMessageCount(tips.getTipsCount());
                                // 仍在当前列表中的id不删除，剩下的提醒将被删除
                                tmpMap.remove(item.getKeyId());
                            }
                        }
                    }
                    // The stored rows are replaced before the server list is emitted, so getList
                    // returns the server list from now on.
                    updateList(accountId, productList);

                    // Only tips for products that are gone from the server list remain in the map.
                    // For example, leftover tips with key ids p1 and p2 build "p1,p2," and lose
                    // the last comma to become "p1,p2". The size check keeps the buffer non-empty,
                    // so deleteCharAt never gets index -1.
                    if (tmpMap != null && tmpMap.size() > 0){
                        Set<String> keyList = tmpMap.keySet();
                        StringBuffer buffer = new StringBuffer();
                        for (String keyId : keyList ){
                            MessageTips tips = tmpMap.get(keyId);
                            buffer.append(tips.getKeyId()).append(",");
                        }
                        buffer.deleteCharAt(buffer.length()-1);
                        MessageTipsManager.getInstance().deleteByIds(buffer.toString(), MessageTips.TYPE_PRODUCT_COMMENT);
                    }

                    subscriber.onNext(productList);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }



}
