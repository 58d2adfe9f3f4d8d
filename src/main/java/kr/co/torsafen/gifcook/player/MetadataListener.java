/*
 * Callback that VideoPlayer.dispatchMetadata invokes with a metadata list while the metadata track
 * is enabled.
 */
package kr.co.torsafen.gifcook.player;

import java.util.List;

public interface MetadataListener {
    void onMetadata(List metadata);
}
