/*
 * Immutable holder for a tree URI with its volume id and relative folder path, all stored as given
 * without parsing.
 */
package daydream.core.data;

import android.net.Uri;

/**
 * A document tree URI taken apart: the volume id ("primary" or the SD card's id such as
 * "1234-5678") and the tree's folder relative to the volume root ("" for the root itself).
 */
public class TreeUriHolder {
    public final Uri uri;
    public final String volumeId;
    public final String path;

    public TreeUriHolder(Uri uri, String volumeId, String path) {
        this.uri = uri;
        this.volumeId = volumeId;
        this.path = path;
    }
}
