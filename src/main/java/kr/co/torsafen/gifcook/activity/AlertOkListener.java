/*
 * Confirms the pending JavaScript alert when the dialog's OK button is clicked, letting the page's
 * script continue past its alert call.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertOkListener implements DialogInterface.OnClickListener {
    final AlertChromeClient owner;
    final JsResult result;

    AlertOkListener(AlertChromeClient alertChromeClient, JsResult jsResult) {
        this.owner = alertChromeClient;
        this.result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.result.confirm();
    }
}
