/*
 * Cancel does nothing and both confirm arguments are ignored. The user's answer arrives in
 * GifCookPurchaseActivity's onRequestPermissionsResult with request code 10.
 */
package kr.co.torsafen.gifcook.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import kr.co.torsafen.gifcook.ui.PopupListener;

// Requests the account permission once the popup is confirmed.
class PurchasePermissionCallback implements PopupListener {
	PurchasePermissionCallback(GifCookPurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onConfirmed(boolean cancelled, String message) {
		ActivityCompat.requestPermissions(activity, new String[]{
				Manifest.permission.GET_ACCOUNTS
		}, 10);
	}

	final GifCookPurchaseActivity activity;
}
