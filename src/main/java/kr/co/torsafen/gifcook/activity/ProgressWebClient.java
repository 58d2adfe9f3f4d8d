/*
 * Toggles the host activity's progress indicator while pages load, showing it when a page starts
 * and hiding it when the page finishes. Every other callback only delegates to BaseWebViewClient.
 */
package kr.co.torsafen.gifcook.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;

class ProgressWebClient extends BaseWebViewClient {
    final WebViewActivity host;

    ProgressWebClient(WebViewActivity webViewActivity) {
        super(webViewActivity);
        this.host = webViewActivity;
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The indicator is hidden before the base class handles the finished page.
        this.host.setProgressVisible(false);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        this.host.setProgressVisible(true);
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }
}
