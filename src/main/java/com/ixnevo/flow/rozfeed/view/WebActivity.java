/*
 * Shows one web page, taken from the "url" extra, in a WebView with a loading overlay and a retry
 * screen. The overlay hides once progress passes 50. Main-frame load errors show a lazily inflated
 * error layout whose refresh button reloads the page, and links with non-http schemes are handed
 * to other apps. Pages that open a new window get a child WebView stacked over the main one in
 * webContainer. The on-screen back button and the system back key share one handler: it walks the
 * child's history, then closes the child, then walks the main history, and finally finishes.
 */
package com.ixnevo.flow.rozfeed.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.base.BaseSwipeBackActivity;
import com.ixnevo.flow.common.bus.BusEvent;
import com.ixnevo.flow.common.click.DebouncedClickListener;
import com.ixnevo.flow.common.image.ImageLoaderProvider;

/**
 * The activity to show WebView.
 */

public class WebActivity extends BaseSwipeBackActivity {
    private WebView webView;
    private ImageView backButton;
    private ViewStub errorStub;
    private LinearLayout errorLayout;
    private ImageView refreshButton;
    private FrameLayout webContainer;
    private FrameLayout loadingView;

    /**
     * Null when no popup is open; set by onCreateWindow and cleared by the back handler or
     * onCloseWindow.
     */
    private WebView childWebView; // 弹窗
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rozfeed_activity_web);
        webView = (WebView) findViewById(R.id.web);
        backButton = (ImageView) findViewById(R.id.iv_back);
        errorStub = (ViewStub) findViewById(R.id.vs_net_error);
        loadingView = (FrameLayout) findViewById(R.id.lay_loading);
        webContainer = (FrameLayout) findViewById(R.id.webView_container);

        ImageView loadingImage = (ImageView) findViewById(R.id.iv_loading);
        // Shows the R.raw.rozbuzz resource in the loading overlay through the image loader.
        ImageLoaderProvider.createImageLoader(this).load(R.raw.rozbuzz, loadingImage);

        // url must be set before configureWebView, which ends by loading it.
        url = getIntent().getStringExtra("url");
        setupBackButton();
        configureWebView(webView);
    }

    /**
     * Applies the same settings and clients to the main view and to popup views, and ends by
     * loading the activity's url into the given view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        // Letting scripts open windows, together with multiple-window support, is what lets
        // onCreateWindow be called for popups.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        // The call needs API 19 and is static, so the debugging flag covers every WebView in the
        // process, not just this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Chrome 调试, only in a debuggable app
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.loadUrl(url);
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A popup is handled first: its own history, then closing it, which uncovers the
                // main page. Only when there is no popup does the main view go back or the
                // activity finish.
                if (childWebView != null) {
                    if (childWebView.canGoBack()) {
                        childWebView.goBack();
                    } else if (childWebView != null) {
                        webContainer.removeView(childWebView);
                        childWebView = null;
                    }
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        WebActivity.this.finish();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() { // 捕获系统返回事件
        // Routes the system back key through the button's handler so both follow the same order.
        backButton.performClick();
    }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // startsWith("http") matches both http and https, which stay in the WebView by
            // returning false. Other schemes, such as tel: or mailto:, go to an ACTION_VIEW
            // intent. true is returned even when no app takes the intent and the exception is only
            // printed.
            if (!url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On API 23 and up the request-based overload below is delivered instead, and its
            // super call passes main-frame errors back into this method. The version check keeps
            // each error on one path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showNetworkError(View.VISIBLE);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failure of the page itself shows the error layout; failed images or scripts
            // leave it hidden.
            if (request.isForMainFrame()) {
                showNetworkError(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error statuses follow the same rule: from Lollipop on, only a main-frame
            // response shows the error layout.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                showNetworkError(View.VISIBLE);
            } else {
                if (request.isForMainFrame()) { //并且是主网页
                    showNetworkError(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // https 证书错误会触发此回调
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Keeps the WebViewClient default, which cancels the request instead of proceeding.
            super.onReceivedSslError(view, handler, error);
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The overlay hides at more than 50 percent rather than at 100. The visibility check
            // makes it change only once per showing, and the retry button makes it visible again.
            if (newProgress > 50 && loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A new WebView is configured like the main one and added last to the FrameLayout, so
            // it draws on top. It is then handed back through the transport in resultMsg;
            // sendToTarget completes the window creation, and true reports that a window was made.
            childWebView = new WebView(WebActivity.this);
            configureWebView(childWebView);
            webContainer.addView(childWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // Removes whatever popup is current, without comparing it with window.
            if (childWebView != null) {
                webContainer.removeView(childWebView);
                childWebView = null;
            }
        }
    }

    @Override
    protected boolean shouldSubscribe() {
        return false;
    }

    @Override
    protected void onEvent(BusEvent event) {
    }

    private void showNetworkError(int visibility) {
        // A ViewStub can be inflated only once, so the views it yields are kept and this check
        // inflates on the first call only.
        if (refreshButton == null || errorLayout == null) {
            View view = errorStub.inflate();
            errorLayout = (LinearLayout) view.findViewById(R.id.network_error);
            refreshButton = (ImageView) view.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry hides the error, shows the overlay again and reloads the original url
                    // in the main view.
                    showNetworkError(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            }));
        }
        errorLayout.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading empty content and clearing history stop the page before the view is detached
            // from its parent. destroy comes last, once the view is out of the hierarchy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
