/*
 * IntentService that runs a billing check when it receives ACTION_CHECK. startCheck is gated by
 * busy and TrialPrefs.checkTrial. It then needs an active network and GET_ACCOUNTS, resets the
 * stored frame values, builds a fresh BillingManager with a SimpleCmdCallback and starts setup.
 * Each failure after the gate, and the callback's error or success, ends in stopCheck, which
 * disposes the client and clears busy. busy is volatile because billing callbacks may run on
 * another thread than the worker.
 */
package kr.co.torsafen.gifcook.app;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import daydream.core.util.AppConfig;
import kr.co.torsafen.gifcook.billing.BillingManager;

public class SimpleCmdSvc
		extends IntentService {
	public static final String ACTION_CHECK = "scms.chdw";

	public SimpleCmdSvc() {
		super("scms");
		busy = false;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService("connectivity");
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A connection that is still being made counts as available.
		return info != null && info.isConnectedOrConnecting();
	}

	// Starts the purchase check if allowed.
	private void startCheck() {
		// Short-circuit order matters here: while busy, checkTrial is not called, so its stored
		// start time and promo flag stay untouched.
		if (busy || !TrialPrefs.checkTrial(this))
			return;
		busy = true;
		if (!isNetworkAvailable()) {
			stopCheck();
			return;
		}
		// Runs before the permission test, so the frame value is emptied and id 0 stored even when
		// the check stops right after.
		TrialPrefs.saveFrame(this, "", 0);
		if (!AppConfig.hasPermissions(this, new String[]{
				Manifest.permission.GET_ACCOUNTS
		}))
			stopCheck();
		else {
			// A client left from an earlier run is detached and disposed first. Errors from that
			// cleanup are swallowed so that a new client is still created.
			if (client != null)
				try {
					client.setListener(null);
					client.dispose();
				} catch (Throwable ignored) {
				}
			client = new BillingManager();
			client.setListener(new SimpleCmdCallback(this));
			if (!client.startSetup(this, false))
				stopCheck();
		}
	}

	// Disposes the client and resets the busy flag.
	final void stopCheck() {
		if (client != null) {
			client.setListener(null);
			client.dispose();
			client = null;
		}
		busy = false;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_CHECK.equals(action)) {
			startCheck();
		}
	}

	private BillingManager client;
	private volatile boolean busy;
}
