package kr.co.torsafen.gifcook.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import daydream.core.util.AppConfig;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TrialPrefsTest {
	private static final long PERIOD = 599895753L;

	@Test
	public void checkTrialRules() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = TrialPrefs.getPrefs(ctx);

		// No stored time: allowed, and the period starts now.
		assertTrue(TrialPrefs.checkTrial(ctx));
		long started = prefs.getLong("af.fr_tm", 0);
		assertEquals(System.currentTimeMillis(), started);

		// Inside it the promo flag gives one extra pass, only when trialEnabled; then refused.
		assertEquals(AppConfig.trialEnabled, TrialPrefs.checkTrial(ctx));
		assertEquals(AppConfig.trialEnabled, prefs.getBoolean("rch_p_for_m", false));
		assertFalse(TrialPrefs.checkTrial(ctx));

		// A clock earlier than the stored time: allowed, restarted at now.
		prefs.edit().putLong("af.fr_tm", started + 3600000L).commit();
		assertTrue(TrialPrefs.checkTrial(ctx));
		assertEquals(started, prefs.getLong("af.fr_tm", 0));

		// At the period's end still refused; a gap past it: allowed and restarted.
		ShadowSystemClock.advanceBy(Duration.ofMillis(PERIOD));
		assertFalse(TrialPrefs.checkTrial(ctx));
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		assertTrue(TrialPrefs.checkTrial(ctx));
		assertFalse(TrialPrefs.checkTrial(ctx));
	}
}
