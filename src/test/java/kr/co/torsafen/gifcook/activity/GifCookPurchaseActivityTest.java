/*
 * Robolectric tests for the purchase screen, opened from the source "p.dwm". Each test builds the
 * activity with one Google account registered, then checks how the screen reacts to the accounts
 * permission and to the purchase set through BillingHelper. The purchase payload embeds the hex
 * MD5 of an account name, so only a purchase made for the device's account is accepted and stored.
 * tearDown clears that static purchase so it cannot carry into another test.
 */
package kr.co.torsafen.gifcook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.app.TrialPrefs;
import kr.co.torsafen.gifcook.billing.BillingHelper;
import kr.co.torsafen.gifcook.billing.BillingManager;
import kr.co.torsafen.gifcook.billing.Purchase;
import kr.co.torsafen.gifcook.ui.PopupDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifCookPurchaseActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Without it BaseAdActivity relaunches the main activity and exits.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		// Runs even when an assertion fails, so a purchase set partway through a test never
		// reaches the next one.
		BillingHelper.setTestPurchase(null);
	}

	/**
	 * setup() drives the activity through create, start and resume, so the account is added first,
	 * while the activity exists but has not yet run. Each call returns a fresh activity.
	 */
	private GifCookPurchaseActivity open() {
		ActivityController<GifCookPurchaseActivity> controller = Robolectric.buildActivity(
				GifCookPurchaseActivity.class, GifCookPurchaseActivity.createIntent(app, "p.dwm"));
		shadowOf((AccountManager) controller.get().getSystemService(Context.ACCOUNT_SERVICE))
				.addAccount(new Account("me@example.com", "com.google"));
		return controller.setup().get();
	}

	/**
	 * The hex comes from treating the 16 digest bytes as one positive number (signum 1), so it
	 * never carries a minus sign. The other fields are fixed, and the signature "sig" is what a
	 * later assertion finds stored.
	 */
	private static Purchase purchaseFor(String account) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		String hash = new BigInteger(1, md5.digest(account.getBytes())).toString(16);
		return new Purchase("inapp", "item.del.watermark", "GPA.1234", 1500000000000L, 0,
				"fdp_02:;" + hash + ";", "sig");
	}

	@Test
	public void deniedAccountsPermissionSaysSoAndFinishes() {
		// GET_ACCOUNTS is not granted in this test, so opening the screen asks for it with request
		// code 10.
		GifCookPurchaseActivity activity = open();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(10, request.requestCode);
		assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);

		// Replies as the system would after a refusal. The screen then shows a toast, finishes and
		// reports RESULT_CANCELED.
		activity.onRequestPermissionsResult(10, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.finish_not_have_permission), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void purchaseForThisAccountIsStoredAndAnotherAccountsIsRefused() throws Exception {
		// Granted before either open(), so both screens reach the purchase check with the
		// permission already held.
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);

		// Another account's payload: refused by the query and again by the purchase flow.
		BillingHelper.setTestPurchase(purchaseFor("other@example.com"));
		GifCookPurchaseActivity activity = open();
		assertFalse(BillingManager.isPurchased(app));
		assertFalse(activity.isFinishing());
		// The refusal shows as a PopupDialog while the screen stays open.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PopupDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// This device's account: stored, and the screen returns RESULT_OK with its source.
		BillingHelper.setTestPurchase(purchaseFor("me@example.com"));
		activity = open();
		assertTrue(BillingManager.isPurchased(app));
		// The purchase's signature is the value stored under PREFS_OI_KEY.
		assertEquals("sig", TrialPrefs.getPrefs(app).getString(TrialPrefs.PREFS_OI_KEY, null));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The source passed to createIntent comes back in the result intent, so the caller can
		// tell which feature asked.
		assertEquals("p.dwm", GifCookPurchaseActivity.getSourceExtra(shadowOf(activity).getResultIntent()));
	}
}
