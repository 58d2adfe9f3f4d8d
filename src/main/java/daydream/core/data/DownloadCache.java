/*
 * The constructor takes the services, folder and size limit but keeps none of them.
 */
package daydream.core.data;

import java.io.File;

import daydream.core.cache.AppServices;

/**
 * The cache for downloaded files that CacheApp makes over its download folder; no caller reads
 * from it, so it keeps nothing.
 */
public class DownloadCache {
    public DownloadCache(AppServices app, File dir, long maxBytes) {
    }
}
