/*
 * Application that serves as the app-wide AppServices. Each service is built on its first request
 * and the same instance is returned afterwards. The application monitor guards every service
 * except the disk cache, which has its own lock. getContentResolver, getMainLooper and
 * getResources are met by methods Application inherits. onCreate runs the startup steps and builds
 * the storage directory manager eagerly.
 */
package daydream.core.cache;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import daydream.core.data.Database;
import daydream.core.data.DiskCache;
import daydream.core.data.DownloadCache;
import daydream.core.data.StorageDirManager;
import daydream.core.common.AppInitializer;
import daydream.core.task.TaskExecutor;
import kr.co.torsafen.gifcook.ui.AppContext;

import java.io.File;

public class CacheApp extends Application implements AppServices {
	private static final long DOWNLOAD_CACHE_BYTES = 64 * 1024 * 1024;
	private static final String DOWNLOAD_DIR = "download";

	private StorageDirManager storageDirManager;
	private DiskCache diskCache;
	private Database database;
	private DownloadCache downloadCache;
	private TaskExecutor executor;

	/**
	 * The disk cache uses its own lock, so it never waits on the app monitor held by the
	 * other getters.
	 */
	private Object lock = new Object();

	private void preloadAsyncTask() {
		// loads the AsyncTask class on the calling thread
		try {
			Class.forName(AsyncTask.class.getName());
		} catch (ClassNotFoundException e) {
			// that's ok
		}

	}

	/**
	 * The database is opened once, when created; later calls return the open instance.
	 */
	@Override
	public synchronized Database getDatabase() {
		if (database == null) {
			database = new Database(this);
			database.open();
		}
		return database;

	}

	@Override
	public synchronized StorageDirManager getStorageDirManager() {
		if (storageDirManager == null) {
			storageDirManager = new StorageDirManager(this);
			storageDirManager.reload(null);
		}
		return storageDirManager;
	}

	@Override
	public DiskCache getDiskCache() {
		synchronized (lock) {
			if (null == diskCache) {
				diskCache = new DiskCache(getAppContext());
			}
			return diskCache;
		}
	}

	@Override
	public synchronized DownloadCache getDownloadCache() {
		if (downloadCache == null) {
			// The cap is 64 MiB (67108864 bytes). If the directory under the external cache dir
			// cannot be created, this throws instead of returning a cache.
			File dir = new File(getExternalCacheDir(), DOWNLOAD_DIR);
			if (!dir.isDirectory())
				dir.mkdirs();

			if (!dir.isDirectory())
				throw new RuntimeException("fail to create: "
						+ dir.getAbsolutePath());

			downloadCache = new DownloadCache(this, dir,
					DOWNLOAD_CACHE_BYTES);
		}
		return downloadCache;
	}

	@Override
	public synchronized TaskExecutor getTaskExecutor() {
		if (executor == null) {
			executor = new TaskExecutor();
		}
		return executor;
	}

	@Override
	public Context getAppContext() {
		return this;
	}


	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate runs on the main thread, so Class.forName loads and statically initialises the
		// class there.
		preloadAsyncTask();

		AppInitializer.initialize(this);
		AppContext.setAppContext(this);
		getStorageDirManager();
	}
}
