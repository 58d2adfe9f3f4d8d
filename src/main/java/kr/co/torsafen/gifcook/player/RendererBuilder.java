/*
 * buildRenderers ties the builder to a player, and detachPlayer ends that tie.
 */
package kr.co.torsafen.gifcook.player;

/**
 * Builds the renderers for one player and later detaches from it.
 */
public interface RendererBuilder {
    void buildRenderers(VideoPlayer player);

    void detachPlayer();
}
