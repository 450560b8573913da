/*
 * Gives service-call classes a shared way to POST form parameters to a URL through HttpUtil2 and
 * turn the JSON reply into a typed object with Gson. Every overload without a url argument sends
 * to servicePath, so setServicePath must be called before those. The post and postShortTime
 * families catch every exception and return null. postThrowError lets a NetWorkException or a Gson
 * error reach the caller. postResult turns a NetWorkException into a fresh result with error code
 * 1. getBaseParame builds the language and device parameters that callers can add their own keys
 * to.
 */
package com.valdevio.im.dataFramework.webService;

import android.content.Context;

import com.google.gson.Gson;
import com.valdevio.im.AppManager;
import com.valdevio.im.R;
import com.valdevio.im.util.LogUtil;
import com.rj.framework.exception.NetWorkException;
import com.rj.framework.net.HttpUtil2;
import com.rj.framework.structs.ResultEx;
import com.rj.framework.util.SystemUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * WebService请求类基础类
 */
public class WebServiceBase {
    private final static String TAG = "WebServiceBase";

    /**
     * Default target for the overloads that take no url; it stays null until setServicePath is
     * called.
     */
    private String servicePath;

    /**
     * 获取当前账号ID
     * @return 当前登录用户ID
     */
    public String getCurrentAccountId(){
        return AppManager.getCurrentAccountId();
    }

    /**
     * 检查网络。
     * @param context
     * @return 是否可上网
     */
    public boolean checkNetwork(Context context){
        return  SystemUtil.isNetworkAvailable(context);
    }

    /**
     * Success and message are changed only when there is no network; when online the caller gets a
     * ResultEx with its default values.
     */
    public ResultEx checkNetworkResultEx(Context context){
        ResultEx resultEx = new ResultEx();
        boolean res = checkNetwork(context);
        if(!res){
            resultEx.setSuccess(false);
            resultEx.setMsg(context.getString(R.string.tips_no_network));
        }
        return resultEx;
    }


    public String getServicePath(){
        return this.servicePath;
    }

    public void setServicePath(String path) {
        this.servicePath = path;
    }

    protected< T > T post(Map<String,String> parames, Class<T> classOfT){
        return post(servicePath, parames, classOfT);
    }

    /**
     * Sends the request, parses the body as classOfT, then logs the request and the reply. Any
     * exception, whether from the network, Gson or the logging, is printed and the method returns
     * null, so null is the only failure signal.
     */
    protected< T > T post(String url, Map<String,String> parames, Class<T> classOfT) {
        T result = null;

        try {
            String resStr = HttpUtil2.postRequest(url, parames);
            Gson gson = new Gson();
            result = gson.fromJson(resStr, classOfT);

            // 调试日志
            StringBuffer sb = new StringBuffer();
            // Rebuilds the parameters as key=value pairs, each followed by '&', for the debug log
            // only; for example {a=1} gives "a=1&".
            if(parames != null) {
                for (String key : parames.keySet()) {
                    sb.append(key).append("=").append(parames.get(key).toString()).append("&");
                }
            }
            LogUtil.d(TAG, "post url:"+ url + "?" + sb.toString());
            LogUtil.d(TAG, "post res:" + resStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Same as post, but it goes through HttpUtil2.postRequestShortTime and does no logging; any
     * exception yields null.
     */
    protected< T > T postShortTime(String url, Map<String,String> parames, Class<T> classOfT){
        T result = null;

        try {
            String resStr = HttpUtil2.postRequestShortTime(url,parames);
            Gson gson = new Gson();
            result = gson.fromJson(resStr,classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected< T > T postShortTime(Map<String,String> parames, Class<T> classOfT){
        return postShortTime(servicePath, parames, classOfT);
    }

    protected< T > T postThrowError(Map<String,String> parames, Class<T> classOfT) throws NetWorkException {
        return postThrowError(servicePath, parames, classOfT);
    }

    /**
     * Unlike post, nothing is caught here: a NetWorkException from the request and any parse error
     * go straight to the caller.
     */
    protected< T > T postThrowError(String url, Map<String,String> parames, Class<T> classOfT) throws NetWorkException {
        String resStr = HttpUtil2.postRequest(url,parames);
        Gson gson = new Gson();
        return gson.fromJson(resStr,classOfT);
    }

    /**
     * These convenience overloads all call the five-argument postResult with shortTime false; this
     * one parses into plain ResultEx.
     */
    protected ResultEx postResult(Map<String, String> parames) {
        return postResult(servicePath, parames, null, ResultEx.class, false);
    }

    protected < T extends ResultEx > T postResult(Map<String,String> parames, Class<T> classOfT) {
        return postResult(servicePath, parames, null, classOfT, false);
    }

    protected < T extends ResultEx > T postResult(Map<String,String> parames, Map<String, File> fileParames, Class<T> classOfT) {
        return postResult(servicePath, parames, fileParames, classOfT, false);
    }

    protected < T extends ResultEx > T postResult(String url, Map<String,String> parames, Map<String, File> fileParames, Class<T> classOfT) {
        return postResult(url, parames, fileParames, classOfT, false);
    }

    /**
     * shortTime selects postRequestShortTime instead of postRequest, and a non-empty fileParames
     * selects the overload that also uploads files. On NetWorkException it returns a new classOfT
     * made by its no-argument constructor with errorCode 1, and does not parse anything. Other
     * exceptions, including ones from newInstance or Gson, are printed and give null.
     */
    protected < T extends ResultEx > T postResult(String url, Map<String,String> parames, Map<String, File> fileParames, Class<T> classOfT, boolean shortTime) {
        T result = null;
        String resStr = null;
        try {
            if(shortTime) {
                try {
                    // An empty file map is handled like null, so a plain form post is sent.
                    if (fileParames != null && fileParames.size() > 0) {
                        resStr = HttpUtil2.postRequestShortTime(url, parames, fileParames);
                    } else {
                        resStr = HttpUtil2.postRequestShortTime(url, parames);
                    }
                } catch (NetWorkException e) {
                    result = classOfT.newInstance();
                    result.setErrorCode(1);
                    return result;
                }
            } else {
                try {
                    if (fileParames != null && fileParames.size() > 0) {
                        resStr = HttpUtil2.postRequest(url, parames, fileParames);
                    } else {
                        resStr = HttpUtil2.postRequest(url, parames);
                    }
                } catch (NetWorkException e) {
                    result = classOfT.newInstance();
                    result.setErrorCode(1);
                    return result;
                }
            }

            Gson gson = new Gson();
            result = gson.fromJson(resStr, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a new map on each call, so callers may add keys freely; the language value comes
     * from the app's string resource.
     */
    public Map<String, String> getBaseParame(){
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("language", getLnaguage());
        parames.put("device", "android");
        return parames;
    }

    public String getLnaguage() {
        return AppManager.getContext().getString(R.string.language);
    }
}
