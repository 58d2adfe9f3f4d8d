/*
 * Callback for AlbumAdapter.onClick: isSelectable gates each click, and onItemSelected receives
 * the resolved Uri, path, flag bit and SD-card capability.
 */
package kr.co.torsafen.gifcook.adapter;

import android.net.Uri;

public interface SelectionListener {
    boolean isSelectable(int position);
    void onItemSelected(Uri uri, String filePath, boolean isFlagged, boolean fromSdcard);
}
