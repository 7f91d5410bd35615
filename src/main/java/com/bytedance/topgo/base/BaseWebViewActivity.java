/*
 * Base of the screens that show a web page. onCreateInit binds the layout's WebView (id webview),
 * turns on JavaScript and DOM storage and routes the WebView's callbacks to the overridable methods
 * below, so a subclass only overrides the ones it needs: shouldInterceptUrlLoading gets every
 * navigation first, then shouldOverrideUrlLoading; onPageStarted/onPageFinished; the three error
 * callbacks (which also set mIsError); onReceivedTitle, told whether the page loaded without an
 * error. loadUrl refuses a malformed address through onUrlInvalidError. The back key walks the
 * page history before it closes the screen.
 */
package com.bytedance.topgo.base;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.volcengine.corplink.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWebViewActivity extends BaseActivity {
    public static String logTag = "BaseWebViewActivity";
    /** How long a page may load before the load counts as timed out. */
    public static final long LOAD_TIMEOUT = 15_000L;

    public WebView mWebView;
    /** Set when the current page failed to load; cleared by each loadUrl, link followed and step back. */
    public boolean mIsError;
    /** Main-thread handler for the page's delayed tasks; cleared when the screen goes. */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The last address given to loadUrl, for a retry. */
    public String mCurrentUrl;

    public void onCreateInit(Bundle savedInstanceState) {
        mWebView = findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new PageClient());
        mWebView.setWebChromeClient(new PageChromeClient());
    }

    /** Loads [url] in the page, or reports it through onUrlInvalidError when it is not an address. */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("javascript:") || URLUtil.isValidUrl(url))) {
            onUrlInvalidError(url);
            return;
        }
        if (!url.startsWith("javascript:")) {
            mCurrentUrl = url;
            mIsError = false;
        }
        mWebView.loadUrl(url);
    }

    /** Opens [url] in the device's browser. */
    public void openByBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(logTag, "no browser for " + url, e);
        }
    }

    public void onUrlInvalidError(String url) {
    }

    /** Returns true when the screen has handled the navigation to [url] itself. */
    public boolean shouldInterceptUrlLoading(WebView view, String url) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    public void onReceivedTitle(WebView view, String title, boolean isLoadBlankPageFinish) {
    }

    /**
     * Grants a page's camera or microphone request for what the app itself may use, and denies it
     * when the app holds none of the requested permissions.
     */
    public static void handlePermissionRequest(Activity activity, PermissionRequest request) {
        List<String> granted = new ArrayList<>();
        for (String resource : request.getResources()) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                granted.add(resource);
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                granted.add(resource);
            }
        }
        if (granted.isEmpty()) {
            request.deny();
        } else {
            request.grant(granted.toArray(new String[0]));
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mIsError = false;
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    private final class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (BaseWebViewActivity.this.shouldInterceptUrlLoading(view, url)) {
                return true;
            }
            return BaseWebViewActivity.this.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (BaseWebViewActivity.this.shouldInterceptUrlLoading(view, url)) {
                return true;
            }
            if (request.isForMainFrame()) {
                mIsError = false;
            }
            return BaseWebViewActivity.this.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            BaseWebViewActivity.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mIsError) {
                BaseWebViewActivity.this.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                mIsError = true;
                BaseWebViewActivity.this.onReceivedError(view, error.getErrorCode(),
                        String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (request.isForMainFrame()) {
                mIsError = true;
                BaseWebViewActivity.this.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            mIsError = true;
            BaseWebViewActivity.this.onReceivedSslError(view, handler, error);
        }
    }

    private final class PageChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            BaseWebViewActivity.this.onReceivedTitle(view, title, !mIsError);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            runOnUiThread(() -> handlePermissionRequest(BaseWebViewActivity.this, request));
        }
    }
}
