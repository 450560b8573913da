/*
 * Network helpers for web-service managers; checkNetworkResultEx turns the SystemUtil check into a
 * ResultEx that carries a localized message when the device is offline.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;

import com.valdevio.im.R;
import com.rj.framework.structs.ResultEx;
import com.rj.framework.util.SystemUtil;

public class WebServiceManagerBase {
    public boolean checkNetwork(Context context) {
        return SystemUtil.isNetworkAvailable(context);
    }

    /**
     * When the network is available, the ResultEx is returned exactly as constructed, so its
     * success flag is whatever ResultEx defaults to.
     */
    public ResultEx checkNetworkResultEx(Context context) {
        ResultEx resultEx = new ResultEx();
        boolean res = checkNetwork(context);
        if (!res) {
            resultEx.setSuccess(false);
            resultEx.setMsg(context.getString(R.string.tips_no_network));
        }
        return resultEx;
    }
}
