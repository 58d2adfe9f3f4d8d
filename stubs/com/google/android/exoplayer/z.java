// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the framework sample source; it reads the file as aa does.
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import com.google.android.exoplayer.j.s;

public final class z extends aa {
    public z(Context context, Uri uri, Map<String, String> headers) {
        // Ignores headers, which the library's source passes on to its extractor.
        super(uri, new s(context, null, null), null, 0, null, null, 0);
    }
}
