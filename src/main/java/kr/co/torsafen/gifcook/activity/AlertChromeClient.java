package kr.co.torsafen.gifcook.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AlertChromeClient extends WebChromeClient {
    final WebViewActivity host;

    AlertChromeClient(WebViewActivity webViewActivity) {
        this.host = webViewActivity;
    }

    @Override
    public boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        new android.support.v7.app.ak(this.host).a("Alert").b(str2).a(android.R.string.ok, new AlertOkListener(this, jsResult)).a(false).b().show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
    }
}
