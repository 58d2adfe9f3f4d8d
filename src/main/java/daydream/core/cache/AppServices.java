/*
 * Accessors for application-wide services and platform objects. CacheApp implements them and
 * creates each service on its first call. ItemLoader, for one, reaches the task executor and app
 * context through this interface.
 */
package daydream.core.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import daydream.core.data.Database;
import daydream.core.data.DiskCache;
import daydream.core.data.DownloadCache;
import daydream.core.data.StorageDirManager;
import daydream.core.task.TaskExecutor;

/**
 * Application-wide services.
 */
public interface AppServices {

	StorageDirManager getStorageDirManager();

	DiskCache getDiskCache();

	DownloadCache getDownloadCache();
	Database getDatabase();

	TaskExecutor getTaskExecutor();

	Context getAppContext();
	ContentResolver getContentResolver();

	Looper getMainLooper();
	Resources getResources();
}
