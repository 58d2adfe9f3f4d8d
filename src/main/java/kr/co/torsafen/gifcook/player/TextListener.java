package kr.co.torsafen.gifcook.player;

import java.util.List;

/**
 * Text event callback. (For caption/subtitle.)
 */
public interface TextListener {
    /**
     * An empty list is sent when the text track is disabled.
     */
    void onCues(List cues);
}
