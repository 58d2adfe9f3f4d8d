package kr.co.torsafen.gifcook.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.an;
import com.google.android.exoplayer.au;
import com.google.android.exoplayer.b.r;
import com.google.android.exoplayer.bh;
import com.google.android.exoplayer.br;
import com.google.android.exoplayer.bt;
import com.google.android.exoplayer.bw;
import com.google.android.exoplayer.f.x;
import com.google.android.exoplayer.v;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.torsafen.gifcook.video.SurfaceConfig;

/**
 * Wraps the player and dispatches its events to listeners.
 */
public class VideoPlayer implements an, com.google.android.exoplayer.b.n, bh,
        br, com.google.android.exoplayer.c.c, com.google.android.exoplayer.d.k, com.google.android.exoplayer.e.j,
        x, com.google.android.exoplayer.g.c, com.google.android.exoplayer.i.i, com.google.android.exoplayer.j.f, com.google.android.exoplayer.x {
    /**
     * A state indicating that no media is being played.
     */
    public static final int STATE_IDLE = 1;
    /**
     * A state indicating that the player is being prepared.
     */
    public static final int STATE_PREPARING = 2;
    /**
     * A state indicating that the player is currently unable to play from the
     * current position because it needs to buffer more data.
     */
    public static final int STATE_BUFFERING = 3;
    /**
     * A state indicating that the player is able to play from the current
     * position.
     */
    public static final int STATE_READY = 4;
    /**
     * A state indicating that the player has finished playing the media.
     */
    public static final int STATE_ENDED = 5;
    /**
     * The track index for disabling a renderer.
     */
    public static final int TRACK_DISABLED = -1;
    /**
     * The default track index.
     */
    public static final int TRACK_DEFAULT = 0;
    /**
     * The number of built-in renderers.
     */
    public static final int RENDERER_COUNT = 4;
    /**
     * The index of the video renderer.
     */
    public static final int RENDERER_VIDEO = 0;
    /**
     * The index of the audio renderer.
     */
    public static final int RENDERER_AUDIO = 1;
    /**
     * The index of the text (caption/subtitle) renderer.
     */
    public static final int RENDERER_TEXT = 2;
    /**
     * The index of the metadata renderer.
     */
    public static final int RENDERER_METADATA = 3;
    private static final int DEFAULT_MIN_BUFFER = 1;
    private static final int DEFAULT_MAX_BUFFER = 2;
    private static final int DEFAULT_BUFFER_GROUP = 3;
    final v exoPlayer;
    /**
     * 로컬 리스너
     **/
    private final CopyOnWriteArrayList<VideoListener> listeners;
    /**
     * 플레이어 로딩준비 빌더.
     **/
    private final RendererBuilder rendererBuilder;
    /**
     * 이벤트 콜백 핸들러(msgHandler)
     **/
    private final Handler eventHandler;
    private DecoderErrorListener errorListener;
    private PlayerEventListener debugListener;
    private TextListener textListener;
    private MetadataListener metadataListener;
    private Surface surface;
    private bw videoRenderer;
    private float playbackSpeed = 1;
    private int lastPlaybackState;
    private int rendererBuildingState;
    /**
     * 재생 선택 트랙 인덱스
     * (Selected preparing track index.)
     **/
    private int videoTrackToRestore;
    private boolean backgrounded;
    private boolean playWhenReady;

    public VideoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // The listener is registered and text is disabled before any renderers exist.
        exoPlayer = new v(RENDERER_COUNT, 0, 0);
        exoPlayer.a(this);
        eventHandler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
        lastPlaybackState = STATE_IDLE;
        rendererBuildingState = STATE_IDLE;

        // Disable text initially.
        exoPlayer.b(RENDERER_TEXT, TRACK_DISABLED);
    }

    /**
     * blocking selects exoPlayer.b, otherwise exoPlayer.a. This is a no-op until setRenderers has
     * stored a video renderer.
     */
    private void pushSurface(boolean blocking) {
        if (videoRenderer != null) {
            if (blocking) {
                exoPlayer.b(videoRenderer, 1, surface);
            } else {
                exoPlayer.a(videoRenderer, 1, surface);
            }
        }
    }

    /**
     * Notifies all listeners if the play-when-ready flag or the playback
     * state has changed.
     */
    private void maybeNotifyStateChanged() {
        boolean playWhenReady = this.exoPlayer.c();
        int playbackState = getPlaybackState();
        // Listeners hear only transitions. The cached values are updated after dispatch.
        if ((this.playWhenReady != playWhenReady) || (this.lastPlaybackState != playbackState)) {
            for (VideoListener listener : this.listeners)
                listener.onPlayerStateChanged(playWhenReady, playbackState);

            this.playWhenReady = playWhenReady;
            lastPlaybackState = playbackState;
        }
    }

    /**
     * Tells extended listeners that a loop seek back to the range start follows.
     */
    final void notifyLoopSeek() {
        // Only ExtendedVideoListener instances are called; plain listeners are skipped.
        for (Object listener : listeners) {
            if (listener instanceof ExtendedVideoListener) {
                ((ExtendedVideoListener) listener).onLoopSeek();
            }
        }
    }

    public float setPlaybackSpeed(float speed) {
        // A negative speed resets to 1. The speed is sent only to a PlaybackRenderer. A stored 0
        // is reported as 1, so setPlaybackSpeed(0) sends 0 to the renderer but returns 1.
        if (exoPlayer != null && !(0 > speed)) {
            if ((videoRenderer instanceof PlaybackRenderer)) {
                exoPlayer.a(videoRenderer, PlaybackRenderer.MSG_SET_PLAYBACK_SPEED, Float.valueOf(speed));
                playbackSpeed = speed;
            }
            if (0 == playbackSpeed) playbackSpeed = 1;
        } else playbackSpeed = 1;
        return playbackSpeed;
    }

    /**
     * @param rendererIndex The index of the renderer.
     * @return The number of tracks exposed by the renderer with the given
     * index.
     */
    public int getTrackCount(int rendererIndex) {
        return exoPlayer.a(rendererIndex);
    }

    /**
     * Returns the format of the specified track.
     *
     * @param rendererIndex The renderer index.
     * @param trackIndex    The track index.
     * @return The format of the specified track.
     */
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return exoPlayer.a(rendererIndex, trackIndex);
    }

    @Override
    public void a() {

    }

    @Override
    public void a(int videoWidth, int videoHeight, int rotation, float pixelAspectRatio) {
        for (VideoListener listener : listeners) {
            listener.onVideoSizeChanged(videoWidth, videoHeight, rotation, pixelAspectRatio);
        }
    }

    @Override
    public void a(int count, long elapsedMs) {
        if (debugListener != null)
            debugListener.onDroppedFrames(count, elapsedMs);
    }

    @Override
    public void a(int sourceId, long length, int type, int trigger,
                  r format, long mediaStartTimeMs, long mediaEndTimeMs) {
        if (debugListener != null)
            debugListener.onLoadStarted(sourceId, length, type, trigger, format,
                    mediaStartTimeMs, mediaEndTimeMs);
    }

    @Override
    public void a(int sourceId, long bytesLoaded, int type, int trigger,
                  r format, long mediaStartTimeMs, long mediaEndTimeMs,
                  long elapsedRealtimeMs, long loadDurationMs) {
        if (debugListener != null)
            debugListener.onLoadCompleted(sourceId, bytesLoaded, type, trigger, format,
                    mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
    }

    @Override
    public void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (errorListener != null)
            errorListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
    }

    @Override
    public void a(int sourceId, r format, int trigger,
                  long mediaTimeMs) {
        if (debugListener != null) {
            if (sourceId == RENDERER_VIDEO) {
                debugListener.onVideoFormatEnabled(format, trigger, mediaTimeMs);
            } else if (sourceId == RENDERER_AUDIO) {
                debugListener.onAudioFormatEnabled(format, trigger, mediaTimeMs);
            }
        }
    }

    @Override
    public void a(int sourceId, bt availableRange) {
        if (debugListener != null)
            debugListener.onAvailableRangeChanged(sourceId, availableRange);
    }

    @Override
    public void a(int sourceId, IOException e) {
        if (errorListener != null)
            errorListener.onLoadError(sourceId, e);
    }

    public void seekTo(long positionMs) {
        // Clamps into [0, getDuration()]. When exoPlayer.g() returns -1, every seek goes to 0.
        positionMs = (exoPlayer.g() != -1) ? Math.min(Math.max(0, positionMs), getDuration()) : 0;
        exoPlayer.a(positionMs);
    }

    public void setPlaybackRange(long startMs, long endMs) {
        if (exoPlayer != null && videoRenderer instanceof PlaybackRenderer) {
            // An empty, inverted or negative range falls back to the whole media, 0 to
            // exoPlayer.g().
            if (startMs >= 0 && startMs < endMs)
                exoPlayer.a(videoRenderer, PlaybackRenderer.MSG_SET_PLAYBACK_RANGE, new SeekWindow(this, startMs, endMs));
            else
                exoPlayer.a(videoRenderer, PlaybackRenderer.MSG_SET_PLAYBACK_RANGE, new SeekWindow(this, 0, exoPlayer.g()));
        }
    }

    @Override
    public void a(MediaCodec.CryptoException e) {
        if (errorListener != null)
            errorListener.onCryptoError(e);
    }

    @Override
    public void a(Surface surface) {
        for (VideoListener listener : listeners) {
            listener.onRenderedFirstFrame(surface);
        }
    }

    @Override
    public void a(com.google.android.exoplayer.a.l error) {
        if (errorListener != null)
            errorListener.onAudioTrackInitializationError(error);
    }

    @Override
    public void a(com.google.android.exoplayer.a.n error) {
        if (errorListener != null)
            errorListener.onAudioTrackWriteError(error);
    }

    @Override
    public void a(au auError) {
        if (errorListener != null)
            errorListener.onDecoderInitializationError(auError);
    }

    @Override
    public void a(com.google.android.exoplayer.m error) {
        // Resets to idle without calling maybeNotifyStateChanged. Listeners learn of it only
        // through onPlayerError.
        rendererBuildingState = STATE_IDLE;
        for (VideoListener listener : listeners) {
            listener.onVideoError(error);
        }
    }

    @Override
    public void a(Exception e) {
        if (errorListener != null)
            errorListener.onDrmSessionManagerError(e);
    }

    @Override
    public void a(Object messageData) {
        // The cast is unchecked, so anything other than a List throws ClassCastException.
        dispatchMetadata((List) messageData);
    }

    @Override
    public void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        if (debugListener != null)
            debugListener.onDecoderNameReported(decoderName, elapsedRealtimeMs, initializationDurationMs);
    }

    /**
     * Text 콘텐츠 콜백 전송.
     * (Dispatch text.)
     *
     * @param cues 자막 내용.
     */
    @Override
    public void a(List cues) {
        // Cues are dropped while the text renderer is disabled.
        if (textListener != null && getSelectedTrackIndex(RENDERER_TEXT) != TRACK_DISABLED)
            textListener.onCues(cues);
    }

    /**
     * Text event callback. (For caption/subtitle.)
     */
    public void setTextListener(TextListener listener) {
        textListener = listener;
    }

    /**
     * Metadata event callback.
     */
    public void setMetadataListener(MetadataListener listener) {
        metadataListener = listener;
    }

    /**
     * Only video performance events callback.
     */
    public void setDebugListener(PlayerEventListener listener) {
        debugListener = listener;
    }

    /**
     * Only decoder, codec, initializing events callback.
     */
    public void setErrorListener(DecoderErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Video renderer, play state events callback.
     */
    public void addListener(VideoListener listener) {
        listeners.add(listener);
    }

    public void setBackgrounded(boolean backgrounded) {
        // Going to background remembers the video track, disables it and releases the surface.
        // Returning restores that track but not the surface; setSurface must be called again.
        if (this.backgrounded != backgrounded) {
            this.backgrounded = backgrounded;
            if (backgrounded) {
                videoTrackToRestore = getSelectedTrackIndex(RENDERER_VIDEO);
                setSelectedTrack(RENDERER_VIDEO, TRACK_DISABLED);
                clearSurface();
            } else {
                setSelectedTrack(RENDERER_VIDEO, videoTrackToRestore);
            }
        }
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        maybeNotifyStateChanged();
    }

    public void setOffSurface(boolean blocking, SurfaceConfig config) {
        if (videoRenderer instanceof PlaybackRenderer) {
            if (blocking)
                exoPlayer.b(videoRenderer, PlaybackRenderer.MSG_SET_OFF_SURFACE, config);
            else
                exoPlayer.a(videoRenderer, PlaybackRenderer.MSG_SET_OFF_SURFACE, config);
        }
    }

    /**
     * Every slot must be non-null before handing off, and the array is changed in place. Slot 0 is
     * taken as video, and a surface set earlier is attached now.
     */
    void setRenderers(bw[] renderers, com.google.android.exoplayer.j.e bandwidthMeter) {
        for (int i = 0; i < RENDERER_COUNT; i++) {
            if (renderers[i] == null)
                renderers[i] = new com.google.android.exoplayer.l();    // Replace missing renderers with placeholders.
        }

        videoRenderer = renderers[RENDERER_VIDEO];
        if (surface != null)
            pushSurface(false);

        exoPlayer.a(renderers);
        // Marks that renderers are set. getPlaybackState reports preparing until the player leaves
        // STATE_IDLE.
        rendererBuildingState = STATE_BUFFERING;
    }

    /**
     * Returns the index of the selected track for the renderer with the given
     * index.
     *
     * @param rendererIndex The index of the renderer.
     * @return The selected track, or {@link #TRACK_DISABLED} if the renderer is
     * disabled.
     */
    public int getSelectedTrackIndex(int rendererIndex) {
        return exoPlayer.b(rendererIndex);
    }

    @Override
    public void b() {

    }

    /**
     * Select a track for the renderer with the given index.
     *
     * @param rendererIndex The index of the renderer.
     * @param track         The index of the track.
     */
    public void setSelectedTrack(int rendererIndex, int track) {
        exoPlayer.b(rendererIndex, track);
        // Disabling text sends an empty cue list so shown captions are cleared.
        if (rendererIndex == RENDERER_TEXT && track < 0 && textListener != null) {
            textListener.onCues(Collections.emptyList());
        }
    }

    @Override
    public void b(int sourceId, long bytesLoaded) {

    }

    @Override
    public void b(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    /**
     * Seeks to a relative offset from the current playback position.
     *
     * @param addMs The relative offset from the current position.
     */
    public void seekRelative(long addMs) {
        long currentMs = getCurrentPosition();
        // Same clamp as seekTo. From 5000, adding -8000 gives 0; with duration 10000, adding 8000
        // gives 10000.
        long newMs = (exoPlayer.g() != -1) ? Math.min(Math
                .max(0, currentMs + addMs), getDuration()) : 0;
        exoPlayer.a(newMs);
    }

    /**
     * Sets the {@link Surface} onto which video will be rendered.
     *
     * @param surface The surface.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /**
     * Reports an error to the listeners and returns the player to the idle
     * state.
     */
    void notifyError(Exception e) {
        // errorListener is called first, then every listener. The state is then forced to idle and
        // state listeners are notified.
        if (errorListener != null)
            errorListener.onError(e);
        for (VideoListener listener : listeners) {
            listener.onVideoError(e);
        }
        rendererBuildingState = STATE_IDLE;
        maybeNotifyStateChanged();
    }

    public void dispatchMetadata(List metadata) {
        if (metadataListener != null && getSelectedTrackIndex(RENDERER_METADATA) != TRACK_DISABLED)
            metadataListener.onMetadata(metadata);
    }

    public void removeListener(VideoListener listener) {
        listeners.remove(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.a(playWhenReady);
    }

    @Override
    public void b(boolean playWhenReady, int playbackState) {
        boolean changed = false;
        // Cached state is updated before dispatch. Extended listeners get every call, plain
        // listeners only changes.
        if (this.playWhenReady != playWhenReady || lastPlaybackState != playbackState) {
            this.playWhenReady = playWhenReady;
            lastPlaybackState = playbackState;
            changed = true;
        }
        for (VideoListener listener : listeners) {
            if (listener instanceof ExtendedVideoListener) {
                ((ExtendedVideoListener) listener).onPlayerPrepared(playWhenReady, playbackState);
            } else if (changed) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    /**
     * Gets the {@link Surface} currently being used for playback, or null if no
     * surface has been set or the surface has been cleared.
     */
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void c(int elapsedMs, long bytes, long bitrateEstimate) {
        if (debugListener != null)
            debugListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
    }

    /**
     * Removes any set {@link Surface}.
     */
    public void clearSurface() {
        // The field is cleared first, so null is what reaches the renderer.
        surface = null;
        pushSurface(true);
    }

    /**
     * Whether the video is playing in background or not.
     */
    public boolean isBackgrounded() {
        return backgrounded;
    }

    public void prepare() {
        // Stops only once renderers have been set. It then reports preparing and asks the builder
        // to build fresh renderers again.
        if (rendererBuildingState == STATE_BUFFERING) {
            exoPlayer.e();
        }
        rendererBuilder.detachPlayer();
        videoRenderer = null;
        rendererBuildingState = STATE_PREPARING;
        maybeNotifyStateChanged();

        rendererBuilder.buildRenderers(this);
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void release() {
        rendererBuilder.detachPlayer();
        rendererBuildingState = STATE_IDLE;
        // The surface field is cleared without informing the renderer.
        surface = null;
        exoPlayer.f();
    }

    /**
     * Returns the state of the player.
     *
     * @return One of the {@code STATE} constants defined in this class.
     */
    public int getPlaybackState() {
        if (rendererBuildingState == STATE_PREPARING) {
            return STATE_PREPARING;
        }
        int playbackState = exoPlayer.b();
        // Renderers are set but the player has not left idle, which is reported as preparing.
        if (rendererBuildingState == STATE_BUFFERING && playbackState == STATE_IDLE) {
            // Renderers have been set but the player has not started yet.
            return STATE_PREPARING;
        } else {
            return playbackState;
        }
    }

    /**
     * Stops playback.
     */
    public void stop() {
        exoPlayer.e();
    }

    /**
     * Returns the duration of the current media.
     *
     * @return The duration in milliseconds, or 0 if the duration is
     * unknown.
     */
    public long getDuration() {
        long durationMs = exoPlayer.g();
        // A negative value means unknown and becomes 0.
        return durationMs >= 0 ? durationMs : 0;
    }

    /**
     * Returns the current playback position.
     *
     * @return The position in milliseconds.
     */
    public long getCurrentPosition() {
        // The position is read only when exoPlayer.g() is not -1.
        return (exoPlayer.g() == -1) ? 0 : exoPlayer.h();
    }

    /**
     * Whether the player will automatically start playing when it is prepared
     * and the playback state is {@link #STATE_READY}.
     *
     * @return True if the player will automatically start playing when it is
     * prepared and the playback state is {@link #STATE_READY}. False
     * otherwise.
     */
    public boolean isPlaying() {
        return exoPlayer.c();
    }

    public int getRendererCount() {
        return exoPlayer.j();
    }

    /**
     * Whether it's possible to seek.
     *
     * @return Always true.
     */
    public boolean isSeekable() {
        return true;
    }

    /**
     * Whether it's possible to pause and resume.
     *
     * @return Always true.
     */
    public boolean canPause() {
        return true;
    }

    /**
     * Whether the playback speed can be set.
     *
     * @return Always true.
     */
    public boolean canSetPlaybackSpeed() {
        return true;
    }

    /**
     * The audio session number. Not supported.
     */
    public int getAudioSessionId() {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    Looper getLooper() {
        return exoPlayer.a();
    }

    Handler getHandler() {
        return eventHandler;
    }
}
