/*
 * Dialog button handler that closes ItemListExActivity. It first starts the prepared intent unless
 * skipLaunch is true, so the same listener serves both the launch-then-exit and the plain-exit
 * cases.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ExitDialogListener
		implements DialogInterface.OnClickListener {
	ExitDialogListener(ItemListExActivity activity, boolean skipLaunch, Intent intent) {
		this.activity = activity;
		this.skipLaunch = skipLaunch;
		this.intent = intent;
	}

	// Launches the target activity unless skipped, then finishes.
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (!skipLaunch)
			activity.startActivity(intent);
		activity.finish();
	}

	final boolean skipLaunch;
	final Intent intent;
	final ItemListExActivity activity;
}
