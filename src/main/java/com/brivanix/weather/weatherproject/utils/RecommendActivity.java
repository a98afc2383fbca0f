/*
 * Shows the web page named by the "URL" extra, normally passed through launch, in a WebView with
 * JavaScript, cookies and multiple windows on and caching off. Links the page follows load in the
 * same view, and the back key walks its history before the screen closes. onStart and onStop
 * bracket each visible period for the tracker, reporting the screen and how long it stayed shown.
 * Without the extra no page is set up and webView stays null, so later uses of it check for null
 * first.
 */
package com.brivanix.weather.weatherproject.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivanix.weather.weatherproject.R;

import ads.core.AnalyticsTracker;

public class RecommendActivity extends AppCompatActivity {

    private WebView webView;

    private AnalyticsTracker tracker;
    //停留时间打点
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cookies are switched on before the layout and any page load, so the first request can
        // already use them.
        CookieManager cookieManager = CookieManager.getInstance();//WebView自动处理cookie
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);

        setContentView(R.layout.activity_recommend);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("URL");
            if (url != null) {
                webView = (WebView) findViewById(R.id.webview);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportMultipleWindows(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                webView.loadUrl(url);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // The child view is attached inside this one and handed back through the
                        // WebViewTransport in resultMsg; sending the message lets the new window
                        // load into it, and returning true reports that a window was made.
                        WebView newWebView = new WebView(view.getContext());
                        view.addView(newWebView);
                        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                        resultMsg.sendToTarget();
                        return true;
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        if (!TextUtils.isEmpty(title)) {
                            RecommendActivity.this.setTitle(title);
                        }
                    }
                });
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true keeps every link in this view instead of the system's
                        // default handling; from the first link on, the up indicator becomes a
                        // close icon.
                        view.loadUrl(url);
                        getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
                        return true;
                    }
                });
            }
        }

        tracker = new AnalyticsTracker(this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers holding a Context that is not an activity start this
     * screen.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first; only with none left, or with no page set up, does
        // the default handling close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        tracker.trackScreen("推荐");
        // onStop subtracts this value, so a screen visible for 5 seconds reports 5000 ms.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        long time = System.currentTimeMillis();
        tracker.trackTiming("推荐", "打开时间", time - startTime);
        // clearCache(true) also removes the cached disk files, and it runs on every stop.
        if (webView != null) {
            //清除webView缓存
            webView.clearCache(true);
        }
        super.onStop();
    }
}
