/*
 * Static helpers over the app's default SharedPreferences. They read and write two frame values
 * and provide checkTrial, a gate that lets a periodic check run at most once per window plus one
 * extra time. The put helpers take an optional editor, create one from prefs when it is null, and
 * commit synchronously, returning commit's result.
 */
package kr.co.torsafen.gifcook.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import daydream.core.util.AppConfig;

public class TrialPrefs {

	public static final String PREFS_OI_KEY = "af.fr_oi";
	private static final String TRIAL_TIME_KEY = "af.fr_tm";
	private static final String FRAME_KEY = "af.fr";
	private static final String FRAME2_KEY = "af.fr2";
	private static final String PROMO_KEY = "rch_p_for_m";
	private static final long TRIAL_PERIOD_MS = 599895753L; // about 6.9 days

	public static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getStoredFrame(Context context, boolean second) {
		SharedPreferences prefs = getPrefs(context);
		// Returns null if the key was never written.
		return prefs.getString(second ? FRAME2_KEY : FRAME_KEY, null);
	}

	/**
	 * Writes both keys in one commit: value under the first key, and id as decimal text under the
	 * second. For example, id 0 is read back by getStoredFrame(context, true) as "0".
	 */
	public static boolean saveFrame(Context context, String value, int id) {
		String idText = String.valueOf(id);
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(FRAME_KEY, value);
		editor.putString(FRAME2_KEY, idText);
		return editor.commit();
	}

	/**
	 * A caller-supplied editor commits all of its pending edits, not only this key.
	 */
	public static boolean putInt(SharedPreferences prefs, SharedPreferences.Editor editor, String key, int value) {
		if (editor == null)
			editor = prefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean putLong(SharedPreferences prefs, SharedPreferences.Editor editor, String key, long value) {
		if (editor == null)
			editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean putString(SharedPreferences prefs, SharedPreferences.Editor editor, String key, String value) {
		if (editor == null)
			editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static boolean putBoolean(SharedPreferences prefs, SharedPreferences.Editor editor, String key, boolean value) {
		if (editor == null)
			editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.edit();
	}

	// True when no check ran within the period (the time is then reset), or once for the promo flag.
	public static boolean checkTrial(Context context) {
		SharedPreferences prefs = getPrefs(context);
		long started = prefs.getLong(TRIAL_TIME_KEY, 0);
		long now = System.currentTimeMillis();
		// A stored 0 (never set) or a start later than now (clock moved back) falls through and
		// restarts the window. Example: with start at 1,000,000, now = 600,895,753 is still inside
		// because the test uses <=, and one ms later is outside.
		if (started > 0 && now >= started && now - started <= TRIAL_PERIOD_MS) {
			// Inside the window, true is returned only while trialEnabled holds and the promo flag
			// is unset. The flag is then stored, and nothing here clears it, so this extra pass
			// happens once per install and not once per window.
			if (AppConfig.trialEnabled && !prefs.getBoolean(PROMO_KEY, false)) {
				putBoolean(prefs, null, PROMO_KEY, true);
				return true;
			}
			return false;
		}
		// Outside the window, the current time becomes the new start, so calls over the next
		// 599895753 ms take the branch above.
		putLong(prefs, null, TRIAL_TIME_KEY, now);
		return true;
	}

}
