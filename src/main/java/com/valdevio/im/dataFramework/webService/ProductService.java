/*
 * Queries products for the card service. The instance is bound to Config.getVCardPath, and the two
 * lookups post to that path through post. Product search instead posts to Config.getCommonPath
 * through postThrowError, which can raise NetWorkException.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.exception.NetWorkException;

import java.util.Map;

/**
 * 产品服务
 */
public class ProductService extends WebServiceBase {

    /**
     * 构造函数
     */
    public ProductService() {
        this.setServicePath(Config.getVCardPath());
    }

    /**
     * 产品查询
     *
     * @param keyword
     * @param start
     * @param size
     * @return
     */
    public VCardProductList searchProductService(String keyword, int start, int size) throws NetWorkException {
        // Search does not use the service path set in the constructor; it posts to the common path
        // instead.
        String url = Config.getCommonPath();
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "findproduct");
        parames.put("keyword", keyword);
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));
        // postThrowError declares NetWorkException, so callers of search must handle it. The other
        // methods here declare no checked exception.
        VCardProductList result = postThrowError(url, parames, VCardProductList.class);
        return result;
    }

    /**
     * 获取产品信息
     *
     * @param keyId
     * @param accountId
     * @return
     */
    public VCardProduct getProductFromService(String  keyId, String accountId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getproduct");
        // Uses the keys keyid and userId here, whereas getProductByAccount spells the user key as
        // userid.
        parames.put("keyid", keyId);
        parames.put("userId", accountId);
        VCardProduct result = post(parames, VCardProduct.class);
        return result;
    }

    public VCardProductList getProductByAccount(String accountId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getporductlistbyuserid");
        parames.put("userid", accountId);
        VCardProductList result = post(parames, VCardProductList.class);
        return result;
    }
}
