/*
 * Bound service that owns a TaskExecutor constructed with arguments 1 and 1 and exposes it through
 * getPool. Binding returns a TPoolBinder that leads back to this service.
 */
package kr.co.torsafen.gifcook.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import daydream.core.task.TaskExecutor;

public class TPoolService extends Service {
	public TaskExecutor getPool() {
		return pool;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private final IBinder binder = new TPoolBinder(this);
	private TaskExecutor pool = new TaskExecutor(1, 1);
}
