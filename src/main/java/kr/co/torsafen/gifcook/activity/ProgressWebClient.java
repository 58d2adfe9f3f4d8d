package kr.co.torsafen.gifcook.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Shows the host's progress indicator when a page starts loading and hides it when loading
 * finishes; the other overrides only delegate to the base client.
 */
class ProgressWebClient extends BaseWebViewClient {
    final WebViewActivity host;

    ProgressWebClient(WebViewActivity webViewActivity) {
        super(webViewActivity);
        this.host = webViewActivity;
    }

    @Override
    public void onLoadResource(WebView webView, String str) {
        super.onLoadResource(webView, str);
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        this.host.setProgressVisible(false);
        super.onPageFinished(webView, str);
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        this.host.setProgressVisible(true);
        super.onPageStarted(webView, str, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        super.onReceivedError(webView, i, str, str2);
    }
}
