/*
 * Shows a service product as a web page plus a bottom bar whose buttons depend on the product's
 * action type. The product arrives either whole under PARAME_ITEM or as an id under PARAME_ID.
 * With only an id, background work fetches the full product and setupShow runs again. menuAction
 * handles calls, chat, web ordering and sign-up. Sign-up runs SignUpTask, which can open
 * SelectItemActivity for a choice and then signs up again with the chosen activity id.
 */
package com.valdevio.im.activity.serviceProduct;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityBase;
import com.valdevio.im.activity.common.SelectItemActivity;
import com.valdevio.im.dataFramework.manager.ServiceProductManager;
import com.valdevio.im.dataFramework.model.ServiceProduct;
import com.valdevio.im.dataFramework.model.queryResult.ActivitySelectItem;
import com.valdevio.im.dataFramework.model.queryResult.ServiceProductSignResult;
import com.valdevio.im.dataFramework.util.Config;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.UrlLinkManager;
import com.valdevio.im.widget.buttonBar.BottomBar;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;
import java.util.List;

public class ServiceProductDetailActivity extends ImActivityBase {

    public static final String PARAME_ID = "id";

    public static final String PARAME_ITEM = "item";

    private static final int MEMU_KEY_CALL = 1000;
    private static final int MEMU_KEY_WAITER = 1001;
    private static final int MEMU_KEY_SIGNUP = 1002;
    private static final int MEMU_KEY_CUSTOMIZED = 1003;



    private WebView webView;

    private BottomBar bottomBar;

    private ServiceProduct item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_product_detail);
        init();
    }

    @Override
    public void init() {
        super.init();
        item = (ServiceProduct)getIntent().getSerializableExtra(PARAME_ITEM);
        // With only an id, item holds a ServiceProduct built from it until doInBackground replaces
        // it. setupShow at the end of init shows that object first.
        if (item == null) {
            String id = getIntent().getStringExtra(PARAME_ID);
            item = new ServiceProduct(id);
            asyncWork();
        }
        webView = (WebView)findViewById(R.id.service_product_webview);
        // This must precede setupShow, because setupShow ends by loading the page into this
        // webView.
        initWebView();

        bottomBar = (BottomBar)findViewById(R.id.bottombar);
        bottomBar.setOnButtonClickListener(new BottomBar.OnButtonClickListener() {
            @Override
            public void onButtonClick(int key) {
                menuAction(key);
            }
        });

        setupShow();
    }

    private void setupShow() {
        // Runs from init and again after each fetch, so the buttons are rebuilt and the page
        // reloaded every time.
        tb_bopbar.setTitle(item.getTitle());

        ArrayList<PopMenuItem> menuItems = new ArrayList<>();

        // ACTION_TYPE_SIGNUP adds a sign-up button and ACTION_TYPE_NETWORK adds a button labelled
        // with getBuyBtnName(); any other type shows only the service and call buttons.
        switch (item.getActionType()) {
            case ServiceProduct.ACTION_TYPE_SIGNUP:
                menuItems.add(new PopMenuItem(getString(R.string.btn_orgactivity_signup), MEMU_KEY_SIGNUP, -1));
                break;
            case ServiceProduct.ACTION_TYPE_NETWORK:
                menuItems.add(new PopMenuItem(item.getBuyBtnName(), MEMU_KEY_CUSTOMIZED, -1));
                break;
        }
        menuItems.add(new PopMenuItem(getString(R.string.btn_service_product_customer_service), MEMU_KEY_WAITER, -1));
        menuItems.add(new PopMenuItem(getString(R.string.btn_service_product_call), MEMU_KEY_CALL, -1));

        bottomBar.setButtonItems(menuItems);

        loadUrl();
    }

    private void menuAction(int key) {
        switch (key) {
            case MEMU_KEY_CALL:
                // An empty phone or customer-service value shows an alert instead of opening the
                // dialer or the chat.
                if (TextUtils.isEmpty(item.getPhone())) {
                    showAlert(R.string.tips_org_service_waiter_tel_empty);
                    return;
                }
                LinkUtils.openCall(this, item.getPhone());
                break;
            case MEMU_KEY_WAITER:
                if (TextUtils.isEmpty(item.getCustomService())) {
                    showAlert(R.string.tips_org_service_waiter_empty);
                    return;
                }
                LinkUtils.openAccountChat(this, item.getCustomService());
                break;
            case MEMU_KEY_SIGNUP:
                showConfirm(getString(R.string.tips_service_product_signup_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SignUpTask().execute();
                    }
                });
                break;
            case MEMU_KEY_CUSTOMIZED:
                // The order page URL combines the product key id and the current account id, and
                // it opens with sharing off.
                String url = ServiceProductManager.getInstance().getWebService()
                        .getWebOrderUrl(item.getKeyId(), getImApplication().getCurrentAccountId());
                Intent intent = new Intent(ServiceProductDetailActivity.this, WebOrderDetailActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("showShare", false);
                startActivity(intent);
                break;
        }
    }

    class SignUpTask extends AsyncTask<String, Void, ServiceProductSignResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected ServiceProductSignResult doInBackground(String... params) {
            // When execute gets no argument, as from the sign-up button, activityId stays empty;
            // the retry from onActivityResult passes one.
            String activityId = "";
            if (params.length > 0) {
                activityId = params[0];
            }
            ServiceProductSignResult resultEx = ServiceProductManager.getInstance().getWebService().SignUp(item.getKeyId(), activityId);
            return resultEx;
        }


        @Override
        protected void onPostExecute(ServiceProductSignResult result) {
            super.onPostExecute(result);
            showProgress(false);


            // There are three outcomes. Success shows an alert. A failed result that carries items
            // opens SelectItemActivity with those items and a required single choice. Anything
            // else, including null, goes to checkResult.
            if (result != null && result.isSuccess()) {
                showAlert(R.string.tips_orgactivity_signup_succeed);
            } else if(result != null && result.getItems()!= null ){
                Intent intent2 = new Intent(ServiceProductDetailActivity.this, SelectItemActivity.class);
                intent2.putExtra("title", getString(R.string.titel_serviceproduct_signup_from));
                intent2.putExtra("items", result.getItems());
                intent2.putExtra("selecttype", SelectItemActivity.SINGLE_SELECT_MUST);
                intent2.putExtra("quitTips",getString(R.string.tips_service_product_quit));
                startActivityForResult(intent2,REQUERY_KEY_SELECT_ACTIVITY);

            }else{
                checkResult(result);
            }
        }
    }

    /**
     * This request code matches the SelectItemActivity launch in SignUpTask.
     */
    public static final int REQUERY_KEY_SELECT_ACTIVITY = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUERY_KEY_SELECT_ACTIVITY == requestCode && resultCode == RESULT_OK){
            List<ActivitySelectItem> activitySelectItemList = (List<ActivitySelectItem>)data.getSerializableExtra("selectitems");
            // Only the first selected item is used, which fits the single-select mode; an empty or
            // missing list does nothing.
            if (activitySelectItemList != null && activitySelectItemList.size()>0){
                new SignUpTask().execute(activitySelectItemList.get(0).getActivityId());
            }
        }
    }


    private void loadUrl() {
        // The key id is appended with no separator, so the configured path must end where the id
        // begins.
        String url = Config.getServiceProductPagePath()+item.getKeyId();
        webView.loadUrl(url);
    }

    private void initWebView() {

        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is sent to openUrl, which returns true, so the WebView never
                // navigates on its own.
                return openUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };
        webView.setWebViewClient(client);

    }




    protected boolean openUrl(String url) {

        // UrlLinkManager gets the URL first. If it declines, the URL is loaded back into this
        // WebView.
        if (!UrlLinkManager.action(this, url)) {
            webView.loadUrl(url);
        }
        return true;
    }


    @Override
    protected ResultEx doInBackground(int action, Object... params) {
        ResultEx resultEx = new ResultEx();
        ServiceProduct newItem = ServiceProductManager.getInstance().getWebService().getServiceProductFromService(item.getKeyId());
        // A null reply keeps the current item and leaves the result unsuccessful. onPostExecute
        // still reruns setupShow.
        if (newItem != null) {
            item = newItem;
            resultEx.setSuccess(true);
        }
        return resultEx;
    }

    @Override
    protected void onPostExecute(int action, ResultEx result) {
        super.onPostExecute(action, result);
        setupShow();
    }
}
