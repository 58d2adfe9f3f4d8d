/*
 * Shows the web page at the URL passed through createIntent. onCreate sets up the WebView with a
 * page client and a chrome client, both given this activity, clears the cache, turns caching off
 * and enables JavaScript. It then loads the URL, or finishes when the view or the URL is missing.
 * setProgressVisible is package-visible so other classes in this package can call it.
 */
package kr.co.torsafen.gifcook.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.widget.WheelProgressView;

public class WebViewActivity extends BaseAdActivity {

    private static final String KEY_URL_TO_OPEN = "url.to.open";
    private WheelProgressView progressView;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL_TO_OPEN, url);
        return intent;
    }

    /**
     * Does nothing when the layout has no progress wheel.
     */
    final void setProgressVisible(boolean visible) {
        if (progressView != null) {
            if (visible) {
                progressView.spin();
            } else {
                progressView.stopSpinning();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView initWebView() {
        WebView webCtrl = (WebView) findViewById(R.id.webView);
        if (webCtrl == null) {
            webCtrl = null;
        } else {

            // set web clients.
            webCtrl.setWebViewClient(new ProgressWebClient(this));
            webCtrl.setWebChromeClient(new AlertChromeClient(this));

            // Clear the current cache.
            webCtrl.clearCache(true);

            // Do not use the cache.
            webCtrl.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Enable JavaScript.
            webCtrl.getSettings().setJavaScriptEnabled(true);

            webCtrl.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webCtrl.freeMemory();
        }

        return webCtrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        progressView = (WheelProgressView) findViewById(R.id.wheelProgress);

        // init the webCtrl.
        WebView webCtrl = initWebView();
        if (webCtrl == null) {
            finish();
        } else {
            String url = getIntent().getStringExtra(KEY_URL_TO_OPEN);
            // A missing or empty URL closes the screen instead of showing a blank page.
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                webCtrl.loadUrl(url);
            }
        }
    }
}
