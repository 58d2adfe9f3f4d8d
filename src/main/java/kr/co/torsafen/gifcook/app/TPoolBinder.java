/*
 * Binder handed to clients that bind to TPoolService, giving them the service instance itself
 * through getService.
 */
package kr.co.torsafen.gifcook.app;

import android.os.Binder;

public class TPoolBinder
		extends Binder {
	public TPoolBinder(TPoolService service) {
		this.service = service;
	}

	public TPoolService getService() {
		return service;
	}

	final TPoolService service;
}
