package daydream.core.data;

import java.io.File;

import daydream.core.cache.AppServices;

/**
 * The folder for downloaded files, capped at maxBytes.
 */
public class DownloadCache {
    private final AppServices app;
    private final File dir;
    private final long maxBytes;

    public DownloadCache(AppServices app, File dir, long maxBytes) {
        this.app = app;
        this.dir = dir;
        this.maxBytes = maxBytes;
    }
}
