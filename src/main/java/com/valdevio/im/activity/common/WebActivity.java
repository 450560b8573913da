/*
 * Opens a page in a WebView and lets the user share it. init reads the launch extras: the URL, a
 * title, a tag that may be an Information or AppMsg object, and whether to show the share menu. It
 * then configures the WebView, builds the topbar menu and loads the URL. While pages load, the
 * Chrome client records the page title and touch icon, and after each page finishes a JavaScript
 * bridge copies the cover and description meta tags into a CatchHtml instance. Sharing builds a
 * ShareEntity from these values and the tag, and onActivityResult sends a link, information or app
 * message to a chat object returned under the item extra.
 */
package com.valdevio.im.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.activity.postMessage.PostMessageActivity;
import com.valdevio.im.dataFramework.model.AppMsg;
import com.valdevio.im.dataFramework.model.IChatObject;
import com.valdevio.im.dataFramework.model.Information;
import com.valdevio.im.dataFramework.model.Post;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.ronglian.EC51.IMChattingHelper;
import com.valdevio.im.util.LogUtil;
import com.valdevio.im.util.UrlLinkManager;
import com.valdevio.im.util.share.ShareEntity;
import com.valdevio.im.util.share.ShareUtil;
import com.rj.framework.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 打开webView
 */
public class WebActivity extends ActivityBase {

    /**
     * url
     */
    public static final String PARAME_KEY_URL = "url";

    /**
     * 页面标题
     */
    public static final String PARAME_KEY_TITLE = "title";

    /**
     * 自定义标签 例如 Information 或 AppMsg 对象
     */
    public static final String PARAME_KEY_TAG = "tag";

    /**
     * 是否显示分享菜单
     */
    public static final String PARAME_KEY_SHOW_SHARE_MENU = "showShare";

    private WebView webview;
    private List<PopMenuItem> popMenuItemList;
    /**
     * Current title: the title extra when one was given, otherwise replaced by each title the
     * WebView reports.
     */
    private String pageTitle = "";
    private String pageUrl;//内容地址
    /**
     * Touch icon URL reported by the page; getIconUrl uses it only when no cover image was
     * captured.
     */
    private String iconUrl = "";
    /**
     * Object from PARAME_KEY_TAG; whether it is an Information, an AppMsg or null decides what is
     * shared and which kind of message is sent.
     */
    private Object tag;
    private boolean showShare = true;


    /**
     * 选择分享目标的请求码
     */
    private final static int REQUEST_CODE_SHARE_ACCOUNT = 2000;

    /**
     * When true, titles reported by the page overwrite the toolbar title and pageTitle; setupTitel
     * makes it true exactly when no title extra was passed.
     */
    private boolean autoSetTitel = true;


    private static final String TAG = "WebActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
    }

    protected WebView getWebview() {
        return this.webview;
    }

    @Override
    public void init() {
        super.init();
        // The extras and title are read before the WebView is set up and the URL loaded, because
        // the clients and the share code use these fields.
        this.tag = getIntent().getSerializableExtra(PARAME_KEY_TAG);
        this.showShare = getIntent().getBooleanExtra(PARAME_KEY_SHOW_SHARE_MENU, true);
        setupTitel();
        this.webview = (WebView) findViewById(R.id.webView);
        // 设置webview
        setupWebView(this.webview);
        // 设置菜单
        setupMenu();
        // 加载页面
        loadUrl();
    }

    protected void setTitle(String titel, boolean isAutoSetTitel) {
        // Stores the title and the auto-title flag; an empty title leaves the toolbar text
        // unchanged.
        this.autoSetTitel = isAutoSetTitel;
        this.pageTitle = titel;
        if (!TextUtils.isEmpty(pageTitle)) {
            tb_bopbar.setTitle(pageTitle);
        }
    }

    protected void setupTitel() {
        String title = getIntent().getStringExtra(PARAME_KEY_TITLE);
        // An empty or missing title turns auto-title on, so null gives autoSetTitel true, while a
        // title "News" is shown and kept fixed.
        setTitle(title, TextUtils.isEmpty(title));
    }

    protected boolean openUrl(String url) {
        // Always returns true, so the WebView never follows a link by itself:
        // UrlLinkManager.action gets the first chance, and only when it returns false is the URL
        // loaded here explicitly.
        LogUtil.d(TAG, "url:" + url);
        if (UrlLinkManager.action(this, url) == false) {
            // 不是IM协议，加载网页
            this.webview.loadUrl(url);
        }
        return true;
    }

    protected void setupWebView(WebView webView) {
        webview.getSettings().setJavaScriptEnabled(true);
        // The bridge is assigned to info here, so getIconUrl and getDescription depend on
        // setupWebView having run; pages reach it as window.cacheinfo.
        webview.addJavascriptInterface(info = new CatchHtml(), "cacheinfo");
        webview.getSettings().setUseWideViewPort(true);  //使用宽视口
        webview.getSettings().setSupportZoom(true); //支持缩放
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page finishes, these scripts read the content of the meta tags named
                // cover and description and hand it to the bridge; if a tag is missing the script
                // throws before the setter runs, so the earlier value stays.
                view.loadUrl("javascript:window.cacheinfo.setImageurl(document.getElementsByTagName('meta')['cover'].content);");
                view.loadUrl("javascript:window.cacheinfo.setDescription(document.getElementsByTagName('meta')['description'].content);");
                super.onPageFinished(view, url);
            }
        };
        webview.setWebViewClient(client);
        WebChromeClient chromeClient = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (autoSetTitel) {
                    tb_bopbar.setTitle(title);
                    pageTitle = title;
                }
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
                iconUrl = url;
            }
        };

        webview.setWebChromeClient(chromeClient);
        // Downloads are passed to an app that handles an ACTION_VIEW intent for the file URL,
        // instead of being fetched inside this activity.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    public String getIconUrl() {
        return !TextUtils.isEmpty(info.getImageurl()) ? info.getImageurl() : this.iconUrl;
    }



    public String getDescription(){
        return info.getDescription();
    }

    private CatchHtml info;

    private class CatchHtml {
        private String title = "";
        private String imageurl = "";
        private String description = "";

        public CatchHtml() {

        }

        public void clear() {
            this.title = "";
            this.imageurl = "";
        }

        public String getTitile() {
            return title;
        }

        public String getImageurl() {
            return imageurl;
        }

        @JavascriptInterface
        public void setTitile(String titile) {
            if (titile != null) {
                this.title = titile;
            }
        }

        @JavascriptInterface
        public void setImageurl(String imageurl) {
            if (imageurl != null) {
                this.imageurl = imageurl;
            }
        }

        @JavascriptInterface
        public void setDescription(String description) {
            if (description != null) {
                this.description = description;
            }
        }

        public String getDescription() {
            return description;
        }
    }


    protected void setupMenu() {
        this.popMenuItemList = new ArrayList<PopMenuItem>();
        if(this.showShare) {
            // Key 60 is the value onTopbarMenuItemClick matches for sharing; with showShare false
            // the menu list stays empty.
            this.popMenuItemList.add(new PopMenuItem(this.getString(R.string.btn_share ), 60, -1));//分享
        }

        tb_bopbar.setMenuItems(popMenuItemList);
    }

    @Override
    public void onTopbarMenuItemClick(int key) {
        switch (key) {
            // Builds share data from the captured page values; an Information or AppMsg tag whose
            // isEmptyItem is true is first filled with the page's cover, title and description.
            case 60://分享链接
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setTitle(pageTitle);
                shareEntity.setUrl(pageUrl);
                shareEntity.setShareTitle(this.pageTitle);
                shareEntity.setDescription(this.getDescription());
                if (tag instanceof Information) {
                    Information item = (Information) tag;
                    if (item.isEmptyItem()) {
                        item.setCover(getIconUrl());
                        item.setTitle(pageTitle);
                        item.setDescription(this.getDescription());
                    }
                    shareEntity.setType(ShareUtil.TYPE_INFORMATION);
                    shareEntity.setTag(item);
                } else if (tag instanceof AppMsg) {
                    AppMsg item = (AppMsg) tag;
                    if (item.isEmptyItem()) {
                        item.setCover(getIconUrl());
                        item.setTitle(pageTitle);
                        item.setDescription(this.getDescription());
                    }
                    shareEntity.setType(ShareUtil.TYPE_APPMSG);
                    shareEntity.setTag(item);
                }
                // An empty description falls back to the title, so a page without a description
                // meta tag is shared with its title in both places.
                shareEntity.setImageUrl(getIconUrl());
                if (TextUtils.isEmpty(shareEntity.getDescription())) {
                    shareEntity.setDescription(shareEntity.getTitle());
                }
                ShareUtil shareUtil = new ShareUtil(this, shareEntity, 63);
                shareUtil.show();
                break;
            case 40://复制链接
                // Copies the WebView's current URL, which may differ from pageUrl after
                // navigation; a null or empty URL copies nothing and shows no toast.
                String url = this.webview.getUrl();
                if (url != null && url.isEmpty() == false) {
                    StringHelper.copy(url, this);
                    showToast(this.getString(R.string.copy_success));
                }
                break;
            case 20://发送动态
                Intent intent = new Intent(this, PostMessageActivity.class);
                intent.putExtra("type", Post.TYPE_LINK);
                intent.putExtra("title", this.pageTitle);
                intent.putExtra("url", this.iconUrl);
                intent.putExtra("imageurl", this.webview.getUrl());
                startActivity(intent);
                break;
        }
    }

    protected void loadUrl() {// 加载url
        Intent intent = getIntent();
        // A missing url extra loads nothing and leaves pageUrl null.
        if (intent != null) {
            String url = intent.getStringExtra(PARAME_KEY_URL);
            if (url != null) {
                if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                    // 缺少http头,则添加
                    url = "http://" + url;
                }
                pageUrl = url;
                this.webview.loadUrl(url);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the chat target picked for sharing; the item extra is cast to IChatObject, and a
        // null item sends nothing.
        if (requestCode == REQUEST_CODE_SHARE_ACCOUNT && resultCode == RESULT_OK && data != null) {
            IChatObject item = (IChatObject) data.getSerializableExtra("item");
            if (item != null) {
                // Without a tag a plain link message is sent with the title, first URL and icon; a
                // tag that is neither Information nor AppMsg sends nothing and shows no toast.
                if(tag == null){
                    if (IMChattingHelper.getInstance().sendLinkMessage(this.getImApplication().getCurrentAccount(), item, this.pageTitle,pageUrl,getIconUrl())) {
                        this.showToast(R.string.send_succeed);
                    } else {
                        this.showToast(R.string.send_error);
                    }
                } else if (tag instanceof Information) {
                    Information info = (Information) tag;
                    // As in the share menu, an empty Information is filled from the page before
                    // sending, and the toast reports the send result.
                    if (info.isEmptyItem()) {
                        info.setCover(getIconUrl());
                        info.setTitle(pageTitle);
                        info.setDescription(this.getDescription());
                    }
                    if (IMChattingHelper.getInstance().sendInformationMessage(this.getImApplication().getCurrentAccount(), item, info)) {
                        this.showToast(R.string.send_succeed);
                    } else {
                        this.showToast(R.string.send_error);
                    }
                } else if (tag instanceof AppMsg) {
                    AppMsg appMsg = (AppMsg) tag;
                    if (appMsg.isEmptyItem()) {
                        appMsg.setCover(getIconUrl());
                        appMsg.setTitle(pageTitle);
                        appMsg.setDescription(this.getDescription());
                    }
                    if (IMChattingHelper.getInstance().sendAppMsgMessage(this.getImApplication().getCurrentAccount(), item, appMsg)) {
                        this.showToast(R.string.send_succeed);
                    } else {
                        this.showToast(R.string.send_error);
                    }
                }
            }
        }
    }
}
