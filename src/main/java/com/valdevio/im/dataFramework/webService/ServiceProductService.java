/*
 * Handles service products in two ways. It builds order and order-detail web page URLs as plain
 * strings without sending any request. It posts list, detail and sign-up queries to the path from
 * Config.getServiceProductPath, reading lists as ServiceProductList, single items as
 * ServiceProduct and sign-up as ServiceProductSignResult.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.valdevio.im.dataFramework.model.list.ServiceProductList;
import com.valdevio.im.dataFramework.model.queryResult.ServiceProductSignResult;
import com.valdevio.im.dataFramework.util.Config;

import java.util.Map;

/**
 * 服务产品服务
 */
public class ServiceProductService extends WebServiceBase {

    public ServiceProductService() {
        this.setServicePath(Config.getServiceProductPath());
    }

    public String getWebOrderUrl(String productId, String accountId) {
        // Builds the query by string concatenation: productId p1 and accountId a1 give
        // "?productId=p1&accountId=a1&language=" followed by the value of getLnaguage. Values are
        // inserted as given, so the caller must supply them already fit for a URL.
        String url = Config.getServiceProductOrderPath() + "?productId=" + productId + "&accountId=" + accountId + "&language=" + getLnaguage();
        return url;
    }

    public String getWebOrderDetailUrl(String orderId, String accountId) {
        // Same pattern as getWebOrderUrl, with orderId against the order detail path.
        String url = Config.getServiceProductOrderDetailPath() + "?orderId=" + orderId + "&accountId=" + accountId + "&language=" + getLnaguage();
        return url;
    }

    /**
     * Paged list filtered by type; start, size and type all go out as decimal strings.
     */
    public ServiceProductList getSeriveProductListFromService(int type, int start, int size) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getserviceproductlist");
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));
        parames.put("type", String.valueOf(type));
        ServiceProductList result = post(parames, ServiceProductList.class);
        return result;
    }

    /**
     * Same type filter without paging, under mode "getallserviceproductlist".
     */
    public ServiceProductList getAllSeriveProductListFromService(int type) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getallserviceproductlist");
        parames.put("type", String.valueOf(type));
        ServiceProductList result = post(parames, ServiceProductList.class);
        return result;
    }


    public ServiceProduct getServiceProductFromService(String keyId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getserviceproduct");
        parames.put("keyId", keyId);
        return post(parames, ServiceProduct.class);
    }

    /**
     * Signs up the signed-in account from getCurrentAccountId for the service product within the
     * given activity.
     */
    public ServiceProductSignResult SignUp(String serviceProductId, String activityId) {
        Map<String, String> parames = getBaseParame();
        parames.put("mode", "signup");
        parames.put("serviceProductId", serviceProductId);
        parames.put("userId", getCurrentAccountId());
        parames.put("activityId", activityId);
        return postResult(parames, ServiceProductSignResult.class);
    }
}
