/*
 * Walks TrialPrefs.checkTrial through its states, reading back the stored time af.fr_tm and the
 * flag rch_p_for_m from TrialPrefs.getPrefs. Each step depends on what the call before it wrote,
 * starting from empty preferences in a fresh Robolectric application.
 */
package kr.co.torsafen.gifcook.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import daydream.core.util.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrialPrefsTest {
	/**
	 * The boundary the test checks: a stored time 60,000 ms inside it is refused, and one 1 ms
	 * beyond it is allowed.
	 */
	private static final long PERIOD = 599895753L;

	@Test
	public void checkTrialRules() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = TrialPrefs.getPrefs(ctx);

		// No stored time: allowed, and the period starts now.
		assertTrue(TrialPrefs.checkTrial(ctx));
		long started = prefs.getLong("af.fr_tm", 0);
		// The first call stored a time within the last minute.
		assertTrue(started > System.currentTimeMillis() - 60000L);

		// Inside it the promo flag gives one extra pass, only when trialEnabled; then refused.
		assertEquals(AppConfig.trialEnabled, TrialPrefs.checkTrial(ctx));
		assertEquals(AppConfig.trialEnabled, prefs.getBoolean("rch_p_for_m", false));
		assertFalse(TrialPrefs.checkTrial(ctx));

		// A clock earlier than the stored time: allowed, restarted at now.
		prefs.edit().putLong("af.fr_tm", started + 3600000L).commit();
		assertTrue(TrialPrefs.checkTrial(ctx));
		// A stored time an hour ahead counts as a clock set back: the call passes and stores an
		// earlier, current time.
		assertTrue(prefs.getLong("af.fr_tm", 0) < started + 3600000L);

		// Near the period's end still refused; a gap past it: allowed and restarted.
		long now = System.currentTimeMillis();
		prefs.edit().putLong("af.fr_tm", now - PERIOD + 60000L).commit();
		assertFalse(TrialPrefs.checkTrial(ctx));
		prefs.edit().putLong("af.fr_tm", now - PERIOD - 1).commit();
		assertTrue(TrialPrefs.checkTrial(ctx));
		// A restart gives no second pass: the very next call is refused.
		assertFalse(TrialPrefs.checkTrial(ctx));
	}
}
