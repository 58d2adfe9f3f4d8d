/*
 * Loads an image straight from a URI. requestImage returns a CachedBitmapLoader whose decodeBitmap
 * opens the URI through the content resolver and decodes it, skipping the disk cache. The item
 * reports the MIME type it was given and media type 2, the bit MediaUris uses for images.
 */
package daydream.core.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import daydream.core.cache.AppServices;
import daydream.core.task.CancelChecker;
import daydream.core.task.LoadTask;
import daydream.core.util.CoreUtils;

/**
 * An image given by a URI (content, file or android.resource) rather than a MediaStore row, such
 * as the app's guide GIF.
 */
public class UriItem extends CacheItem {
    private final AppServices services;
    private final Uri uri;
    private final String mimeType;

    public UriItem(ImageSource path, AppServices services, Uri uri, String mimeType) {
        super(path, nextVersionNumber());
        this.services = services;
        this.uri = uri;
        this.mimeType = mimeType;
    }

    @Override
    public LoadTask requestImage(int type) {
        return new CachedBitmapLoader(services, getSource(), 0, type, getTargetSize(type)) {
            @Override
            public Bitmap decodeBitmap(CancelChecker checker, int targetType) {
                InputStream in = null;
                try {
                    in = services.getContentResolver().openInputStream(uri);
                    // Decodes at full size whatever targetType asks for. A null stream or any
                    // exception gives a null bitmap, and the stream is closed in every case.
                    return in == null ? null : BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                } finally {
                    CoreUtils.closeQuietly(in);
                }
            }

            @Override
            protected boolean useDiskCache() {
                // Returning false keeps these decodes out of the disk cache.
                return false;
            }
        };
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public Uri getContentUri() {
        return uri;
    }

    @Override
    public int getMediaType() {
        return 2;
    }
}
