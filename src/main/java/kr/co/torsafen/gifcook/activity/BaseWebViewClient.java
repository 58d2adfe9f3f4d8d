/*
 * Stores the hosting activity in a final field that subclasses in this package can reach while
 * they handle page events.
 */
package kr.co.torsafen.gifcook.activity;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * Web client bound to the activity that hosts the WebView; subclasses add what they show while
 * pages load.
 */
class BaseWebViewClient extends WebViewClient {
    final Activity activity;

    BaseWebViewClient(Activity activity) {
        this.activity = activity;
    }
}
