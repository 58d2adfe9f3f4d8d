/*
 * Shows a page's JavaScript alert as a native dialog that cannot be dismissed by cancelling.
 * Returning true makes the WebView wait for the JsResult, which AlertOkListener confirms when OK
 * is pressed.
 */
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
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // The dialog is not cancelable, so OK is the only way out and the JsResult is always
        // confirmed.
        new android.support.v7.app.AlertDialog.Builder(this.host).setTitle("Alert").setMessage(message).setPositiveButton(android.R.string.ok, new AlertOkListener(this, jsResult)).setCancelable(false).create().show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
    }
}
