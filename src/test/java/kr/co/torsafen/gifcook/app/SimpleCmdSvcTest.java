/*
 * Checks how SimpleCmdSvc's ACTION_CHECK keeps or clears the stored purchase record read by
 * BillingManager.isPurchased. The service is created through Robolectric with one account added,
 * and BillingHelper.setTestPurchase supplies the purchase each check sees. A check runs only when
 * the time stored under af.fr_tm in TrialPrefs is old enough and a network is active, so the test
 * rewrites that time and toggles the network between calls. The four calls depend on each other's
 * stored state and must run in this order. tearDown clears the supplied purchase so later tests
 * see none.
 */
package kr.co.torsafen.gifcook.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import kr.co.torsafen.gifcook.billing.BillingHelper;
import kr.co.torsafen.gifcook.billing.BillingManager;
import kr.co.torsafen.gifcook.billing.Purchase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleCmdSvcTest {
	/**
	 * Hashes the account name's bytes, in the platform default charset, with MD5 and prints them
	 * as unsigned hex. BigInteger drops leading zeros, so the hex can be shorter than 32
	 * characters. The hash goes between "fdp_02:;" and ";" in the sixth constructor argument.
	 */
	static Purchase purchaseFor(String account) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		String hash = new BigInteger(1, md5.digest(account.getBytes())).toString(16);
		return new Purchase("inapp", "item.del.watermark", "GPA.1234", 1500000000000L, 0,
				"fdp_02:;" + hash + ";", "sig");
	}

	@After
	public void tearDown() {
		BillingHelper.setTestPurchase(null);
	}

	@Test
	public void recheckWipesThePurchaseAndRestoresOnlyWhatTheStoreConfirms() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted so the service may list the account added below.
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		SimpleCmdSvc svc = Robolectric.buildService(SimpleCmdSvc.class).create().get();
		shadowOf((AccountManager) svc.getSystemService(Context.ACCOUNT_SERVICE))
				.addAccount(new Account("me@example.com", "com.google"));
		// One intent, reused for all four checks.
		Intent check = new Intent(app, SimpleCmdSvc.class).setAction(SimpleCmdSvc.ACTION_CHECK);

		// The first time: the store confirms a purchase for this device's account, so it is stored.
		BillingHelper.setTestPurchase(purchaseFor("me@example.com"));
		svc.onHandleIntent(check);
		assertTrue(BillingManager.isPurchased(app));

		// Inside the period nothing runs, whatever the store says now.
		BillingHelper.setTestPurchase(null);
		svc.onHandleIntent(check);
		assertTrue(BillingManager.isPurchased(app));

		// Past the period without a network: nothing is wiped.
		SharedPreferences prefs = TrialPrefs.getPrefs(app);
		// Moves the stored time 600,000,000 ms into the past.
		prefs.edit().putLong("af.fr_tm", System.currentTimeMillis() - 600000000L).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored for the last call.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		svc.onHandleIntent(check);
		assertTrue(BillingManager.isPurchased(app));

		// Past it with a network: wiped, and the stand-in store's answer leaves it wiped.
		prefs.edit().putLong("af.fr_tm", System.currentTimeMillis() - 600000000L).commit();
		shadowOf(cm).setActiveNetworkInfo(network);
		svc.onHandleIntent(check);
		assertFalse(BillingManager.isPurchased(app));
	}
}
