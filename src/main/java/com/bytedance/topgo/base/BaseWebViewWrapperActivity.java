/*
 * Drives a WebView page inside an activity and turns load callbacks into one of two panels: the
 * page container, or a network-error panel with retry and diagnose actions. onPageStarted grows a
 * progress line toward 80% of the toolbar width. onPageFinished and every failure path then run
 * finishProgressAnimation to sweep it to full width. Both replace the single progressLineAnimator
 * while holding a lock on the activity. setWebviewCookie copies stored HTTP cookies into the
 * WebView cookie store. A bottom-sheet menu is built once and cached, and its actions are static
 * helpers that take the activity and dismiss that cached dialog; onCreateInit must run before any
 * callback because it binds every view they use.
 */
package com.bytedance.topgo.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.network.TopGoHost;
import com.bytedance.topgo.utils.http.CookieJarImpl;
import com.volcengine.corplink.R;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import unnamed.AppConfig;
import unnamed.ClipboardUtils;
import unnamed.DeepLinkRouter;
import unnamed.DialogView;
import unnamed.ProgressLineListener;
import unnamed.ProgressLineStepListener;
import unnamed.SdkUtils;
import unnamed.ToastUtils;
import unnamed.WebViewActivityClickListener;

/**
 * Subclasses supply initViewOnCreate, which runs only after this class has bound its own views in
 * onCreateInit.
 */
public abstract class BaseWebViewWrapperActivity extends BaseWebViewActivity {
    private static String logTag = "BaseWebViewWrapperActivity";
    private LinearLayout ll_net_error;
    private ViewGroup ll_webview;
    private DialogView mMoreDialog;
    private View toolbar;
    /**
     * Set from the launch intent extra show_upload_log; it decides whether the menu shows the
     * upload-log row and its divider.
     */
    private boolean showUploadLog = false;

    private TextView tv_diagnose2;
    private Button btn_retry;

    public static final int INITIAL_STATE = 0;
    public View v_progressline;

    /**
     * The one running progress-line animation; each new animation cancels the current one first,
     * so two animations never drive the line width at once.
     */
    private ValueAnimator progressLineAnimator = null;

    public abstract void initViewOnCreate();

    /**
     * HTTP, SSL and generic load errors all end the same way: the error panel replaces the page
     * and the progress line runs to full width.
     */
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        SdkUtils.logInfo(logTag, "onReceivedHttpError");
        setLoadUrlFail();
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SdkUtils.logInfo(logTag, "onReceivedSslError");
        setLoadUrlFail();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        SdkUtils.logInfo(logTag, "onReceivedError, errorCode = " + errorCode);
        setLoadUrlFail();
    }

    /**
     * Loads every stored cookie that matches currentUrl through a CookieJarImpl built with the two
     * flags as they stand, then passes the list to syncCookie.
     */
    public void setWebviewCookie(String currentUrl) {
        CookieJarImpl cookieJarImpl = new CookieJarImpl(true, false);
        List<Cookie> httpCookies = cookieJarImpl.loadAllCookie(HttpUrl.parse(currentUrl));
        syncCookie(this, httpCookies);
    }


    /**
     * Replaces the whole WebView cookie store with the given list. If a cookie named session (in
     * any case) exists but none sits on the online domain, a copy of it for that domain is
     * appended, keeping its value, path and expiry. For example, [session on domain A] with online
     * domain B becomes [session on A, session on B].
     */
    public void syncCookie(Context context, List<Cookie> cookies) {
        if (cookies == null || cookies.size() < 0) {
            return;
        }

        // An empty list skips the session copy but still reaches the clearing below, so the
        // WebView is left with no cookies.
        if (cookies.size() != 0) {
            Cookie sessionCookie = null;
            Cookie sessionHostOnlyCookie = null;
            String onlineDomain = TopGoHost.getOnlineDomain();
            // When several cookies are named session, the last one in list order is the one kept
            // in each variable.
            for(Cookie cookie : cookies) {
                if (null != onlineDomain && onlineDomain.equals(cookie.domain())) {
                    if ("session".equalsIgnoreCase(cookie.name())) {
                        sessionHostOnlyCookie = cookie;
                    }
                }
                if ("session".equalsIgnoreCase(cookie.name())) {
                    sessionCookie = cookie;
                }
            }

            if (null == sessionHostOnlyCookie && null != sessionCookie) {
                Cookie.Builder sessionBuilder = new Cookie.Builder();
                sessionBuilder.name(sessionCookie.name()).domain(onlineDomain).expiresAt(sessionCookie.expiresAt()).path(sessionCookie.path()).value(sessionCookie.value());
                // A host-only source cookie stays host-only on its copy.
                if (sessionCookie.hostOnly()) {
                    sessionBuilder.hostOnlyDomain(onlineDomain);
                }
                cookies.add(sessionBuilder.build());
            }
        }

        //并布cookie
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        // Session and persistent cookies are both cleared before writing, so afterwards the
        // WebView holds exactly this list.
        cookieManager.removeSessionCookies(null);
        cookieManager.removeAllCookies(null);
        for (int i = 0; i < cookies.size(); i++) {
            Cookie httpCookie = cookies.get(i);
            // Only name=value is written, so path, expiry and flags from the okhttp cookie are not
            // carried into the WebView store.
            String cookieStr = httpCookie.name() + "=" + httpCookie.value();
            String domain = httpCookie.domain();
            // A cookie on either the main or the backup domain is written to both, so pages on
            // either host see it.
            if (TopGoHost.getMainDomain().equalsIgnoreCase(domain) || TopGoHost.getBackupDomain().equalsIgnoreCase(domain)) {
                cookieManager.setCookie(TopGoHost.getMainDomain(), cookieStr);
                cookieManager.setCookie(TopGoHost.getBackupDomain(), cookieStr);
            } else {
                cookieManager.setCookie(domain, cookieStr);
            }
            SdkUtils.logInfo(logTag, "[+] url=" + httpCookie.domain() + ", cookie=" + httpCookie.name());
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Every navigation loads in this same WebView and is reported as handled, so links are never
     * passed on to another app from here.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    public void onPageFinished(WebView view, String url) {
        SdkUtils.logInfo(logTag, "onPageFinished, url = " + url);
        setLoadUrlOk();
        finishProgressAnimation();
    }

    @Override
    public void onUrlInvalidError(String url) {
        setLoadUrlFail();
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        SdkUtils.logInfo(logTag, "onPageStarted, url = " + url);
        mHandler.postDelayed(new LoadTimeoutTask(new ActivityHolder(this), 1), LOAD_TIMEOUT);

        isFinishing();
        // Locks on the activity, the same monitor finishProgressAnimation uses, so starting and
        // finishing animations replace progressLineAnimator one at a time.
        synchronized (this) {
            if (progressLineAnimator != null) {
                progressLineAnimator.cancel();
                progressLineAnimator = null;
            }

            this.v_progressline.setVisibility(View.VISIBLE);

            ValueAnimator anim;

            final ViewGroup.LayoutParams progressLineParams = v_progressline.getLayoutParams();
            // The line is reset to zero width on each page start, so every load animates from the
            // left edge.
            progressLineParams.width = 0;
            v_progressline.requestLayout();

            // Animates to 80% of the toolbar's measured width over one second with a bounce. For
            // example, a 1000 px toolbar runs 0 to 800 px, and finishProgressAnimation covers the
            // last 200 px.
            anim = ValueAnimator.ofInt(progressLineParams.width, (int) (toolbar.getMeasuredWidth() * 0.8));
            progressLineAnimator = anim;
            anim.addUpdateListener(new ProgressLineListener(this, 2));
            anim.setDuration(1000);
            anim.setInterpolator(new BounceInterpolator());
            anim.start();
        }
    }

    /**
     * Empty titles and titles with an http, https or ftp prefix stay out of the toolbar. The flag
     * then picks the panel: false shows the error panel, true shows the page.
     */
    public void onReceivedTitle(WebView view, String title, boolean isLoadBlankPageFinish) {
        SdkUtils.logInfo(logTag, "title");
        if (!TextUtils.isEmpty(title) && !(title.startsWith("http://")) && !(title.startsWith("https://")) && !(title.startsWith("ftp://"))) {
            setToolbar(title, false);
        }
        if(!isLoadBlankPageFinish){
            setLoadUrlFail();
        }else {
            setLoadUrlOk();
        }
    }

    /**
     * The timeout path also lands here. The diagnose link under the error panel appears only when
     * the lgn config switch is enabled.
     */
    public void setLoadUrlFail() {
        ll_webview.setVisibility(View.GONE);
        ll_net_error.setVisibility(View.VISIBLE);
        AppConfig.getInstance();
        boolean isLgnEnable = AppConfig.getBoolean("lgn");
        tv_diagnose2.setVisibility(isLgnEnable ? View.VISIBLE : View.GONE);
        finishProgressAnimation();
    }

    /**
     * Shows the page and hides the error panel; the progress line is left as it is.
     */
    public void setLoadUrlOk() {
        ll_webview.setVisibility(View.VISIBLE);
        ll_net_error.setVisibility(View.GONE);
    }

    public void setLoadUrlAllHide() {
        ll_webview.setVisibility(View.GONE);
        ll_net_error.setVisibility(View.GONE);
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        // The parent setup runs first. The views bound below must exist before any WebView
        // callback, because those callbacks use them directly.
        super.onCreateInit(savedInstanceState);
        ll_webview = findViewById(R.id.ll_webview);
        toolbar = findViewById(R.id.toolbar_root);

        //网络出错
        ll_net_error = (LinearLayout) findViewById(R.id.ll_net_error);
        tv_diagnose2 = (TextView)findViewById(R.id.tv_diagnose2);
        // Each WebViewActivityClickListener is built with its own integer: 0 for diagnose, 1 and 2
        // for toolbar close and more, and 3 to 6 for the menu rows.
        tv_diagnose2.setOnClickListener(new WebViewActivityClickListener(this, 0));
        btn_retry = (Button)findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(new RetryClickListener(this));

        //Toolbar
        findViewById(R.id.toolbar_close).setOnClickListener(new WebViewActivityClickListener(this, 1));
        findViewById(R.id.toolbar_more).setOnClickListener(new WebViewActivityClickListener(this, 2));

        v_progressline = findViewById(R.id.v_progressline);

        // Subclass setup runs after the base views are bound, so it may use them.
        initViewOnCreate();

        Intent intent = getIntent();
        // The menu reads this flag only when the menu is first built.
        showUploadLog = intent.getBooleanExtra("show_upload_log", false);
    }

    /**
     * Runs a JavaScript function in the page by loading a javascript: URL. paramsJson is inserted
     * verbatim as the argument text, so invokeMethod("f", "{\"a\":1}") loads
     * javascript:f({"a":1}).
     */
    public void invokeMethod(String methodName, String paramsJson) {
        SdkUtils.logInfo(logTag, "[+] invokeMethod javascript:" + methodName + "(" + paramsJson + ")");
        loadUrl("javascript:" + methodName + "(" + paramsJson + ")");
    }

    /**
     * Builds the bottom sheet once and caches it in mMoreDialog, and later calls only show the
     * cached dialog. Required children are looked up in turn, with i holding the id being checked,
     * so a missing child gives an exception that names its id. The layout root must be a
     * ConstraintLayout.
     */
    public static void showMoreDialog(BaseWebViewWrapperActivity activity) {
        if (activity.mMoreDialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_sheet_webview_more, null, false);

            int id = R.id.btn_login_bottom_sheet;
            Button btnLogin = ViewBindings.findChildViewById(view, id);
            if (btnLogin != null) {
                id = R.id.ll_login_bottom_sheet;
                LinearLayout llLogin = ViewBindings.findChildViewById(view, id);
                if (llLogin != null) {
                    id = R.id.tv_copy_link;
                    TextView tvCopyLink = ViewBindings.findChildViewById(view, id);
                    if (tvCopyLink != null) {
                        id = R.id.tv_open_browser;
                        TextView tvOpenBrowser = ViewBindings.findChildViewById(view, id);
                        if (tvOpenBrowser != null) {
                            id = R.id.tv_upload_log;
                            TextView tvUploadLog = ViewBindings.findChildViewById(view, id);
                            if (tvUploadLog != null) {
                                id = R.id.v_line2;
                                View vLine2 = ViewBindings.findChildViewById(view, id);
                                if (vLine2 != null) {
                                    ConstraintLayout constraintLayout = (ConstraintLayout) view;
                                    activity.mMoreDialog = new DialogView(activity);
                                    activity.mMoreDialog.setCanceledOnTouchOutside(true);
                                    activity.mMoreDialog.setCancelable(true);
                                    activity.mMoreDialog.setContentView(constraintLayout);
                                    ((ViewGroup) constraintLayout.getParent()).setBackgroundResource(android.R.color.transparent);

                                    // The upload-log row and its divider follow showUploadLog as
                                    // it was when the dialog was built; later changes to the flag
                                    // do not reach a dialog already built.
                                    tvUploadLog.setVisibility(activity.showUploadLog ? View.VISIBLE : View.GONE);
                                    vLine2.setVisibility(activity.showUploadLog ? View.VISIBLE : View.GONE);

                                    tvCopyLink.setOnClickListener(new WebViewActivityClickListener(activity, 3));
                                    tvOpenBrowser.setOnClickListener(new WebViewActivityClickListener(activity, 4));
                                    tvUploadLog.setOnClickListener(new WebViewActivityClickListener(activity, 5));
                                    btnLogin.setOnClickListener(new WebViewActivityClickListener(activity, 6));
                                    activity.mMoreDialog.show();
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        } else {
            activity.mMoreDialog.show();
        }
    }

    /**
     * This helper and the ones below use the dialog that showMoreDialog built; each acts and then
     * dismisses it.
     */
    public static void dismissMoreDialog(BaseWebViewWrapperActivity activity) {
        activity.mMoreDialog.dismiss();
    }

    /**
     * Opens the WebView's current URL in a browser; with no WebView nothing happens, and the menu
     * is not dismissed either.
     */
    public static void openInBrowser(BaseWebViewWrapperActivity activity) {
        if (activity.mWebView != null) {
            activity.openByBrowser(activity.mWebView.getUrl());
            activity.mMoreDialog.dismiss();
        }
    }

    public static void copyPageLink(BaseWebViewWrapperActivity activity) {
        if (activity.mWebView != null) {
            ClipboardUtils.copyText(activity.mWebView.getUrl());
            ToastUtils.show(Toast.LENGTH_SHORT, activity.getString(R.string.apps_tips_link_copied));
            activity.mMoreDialog.dismiss();
        }
    }

    public static void openFeedback(BaseWebViewWrapperActivity activity) {
        // Routes to the feedback screen with from=upload_log, then dismisses the menu.
        DeepLinkRouter.handleDeepLink(activity, "corplink://feedback?from=" + "upload_log", "");
        activity.mMoreDialog.dismiss();
    }

    /**
     * Replaces any running animation with one that runs from the line's current width to the full
     * toolbar width over 500 ms, speeding up. For example, a line stopped at 640 px on a 1000 px
     * toolbar runs 640 to 1000. It is called on page finish and on every failure, so the line
     * always completes.
     */
    public final void finishProgressAnimation() {
        synchronized (this) {
            ValueAnimator anim;
            if (progressLineAnimator != null) {
                progressLineAnimator.cancel();
                progressLineAnimator = null;
            }
            anim = ValueAnimator.ofInt(v_progressline.getLayoutParams().width, toolbar.getMeasuredWidth());
            progressLineAnimator = anim;
            anim.addUpdateListener(new ProgressLineStepListener(toolbar.getMeasuredWidth(), 1, this));
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.start();
        }
    }


}
