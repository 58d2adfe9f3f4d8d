// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the Uri data source, opening a file path or a content Uri.
package com.google.android.exoplayer.j;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;

import java.io.File;
import java.io.IOException;

public final class s {
    private final Context context;

    public s(Context context, Object transferListener, String userAgent) {
        this.context = context;
    }

    /** Opens the Uri for reading (used by the sample source). */
    public SeekableByteChannel open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return NIOUtils.readableChannel(new File(uri.getPath()));
        }
        // Every other scheme lands here, so http fails, unlike DefaultUriDataSource, which streams
        // it.
        ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
        return new FileChannelWrapper(new ParcelFileDescriptor.AutoCloseInputStream(fd).getChannel());
    }
}
