/*
 * Sends order requests for the current account to the order service path: each call fills the base
 * parameter map with a mode and a userId from getCurrentAccountId, then returns a parsed
 * OrdersList, a ResultEx or an OrderResult.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.list.OrdersList;
import com.valdevio.im.dataFramework.model.queryResult.OrderResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

public class OrderService extends WebServiceBase{

    /**
     * Public, unlike ImOrganizationWebService, so each new instance sets its own service path from
     * Config.getOrderPath.
     */
    public OrderService(){
        setServicePath(Config.getOrderPath());
    }

    // 获取我的服务订单列表
    public OrdersList getMyOrderList(int start, int size) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "getorderlist");
        parames.put("start", String.valueOf(start));
        parames.put("size", String.valueOf(size));
        parames.put("userId", getCurrentAccountId());

        return post(parames, OrdersList.class);
    }

    // 新增订单服务
    public ResultEx addOrder(String serviceProductId, String remark) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "addorder");
        parames.put("userId", getCurrentAccountId());
        parames.put("serviceProductId", serviceProductId);
        parames.put("remark", remark);

        return postResult(parames);
    }

    // 取消订单
    public OrderResult cancelOrder(String orderid) {

        Map<String, String> parames = getBaseParame();
        parames.put("mode", "cancelorder");
        parames.put("userId", getCurrentAccountId());
        parames.put("orderId", orderid);

        // Uses the typed postResult overload so the cancel reply is read as OrderResult instead of
        // a plain ResultEx.
        return postResult(parames, OrderResult.class);
    }
}
