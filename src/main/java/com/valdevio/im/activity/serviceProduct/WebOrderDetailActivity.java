/*
 * Shows an order's detail page in the shared web activity and adds a JavaScript bridge so the page
 * can open a service product in the app.
 */
package com.valdevio.im.activity.serviceProduct;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valdevio.im.activity.common.WebActivity;
import com.valdevio.im.util.LinkUtils;

/**
 * WebView订单详情
 */
public class WebOrderDetailActivity extends WebActivity {

    @Override
    public void init(){
        super.init();
    }

    @Override
     protected void setupWebView(WebView webView){
        super.setupWebView(webView);
        // Pages loaded here can call window.valdevio.gotoProduct(pid) to open a service product.
        webView.addJavascriptInterface(new OrderAction(), "valdevio");
    }

    private class OrderAction{
        @JavascriptInterface
        public void gotoProduct(String pid){
            LinkUtils.openServiceProduct(WebOrderDetailActivity.this, pid);
        }
    }

}
