// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the extractor sample source. It reads the video track of an MP4 file with jcodec's demuxer.
package com.google.android.exoplayer;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.j.o;
import com.google.android.exoplayer.j.s;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.SeekableDemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.IOException;

public class aa implements bm, ag {
    private final Uri uri;
    private final s dataSource;
    private SeekableByteChannel channel;
    private SeekableDemuxerTrack track;
    /** Samples before this time are decode-only. */
    long decodeOnlyUntilUs;

    /**
     * Unlike ExoPlayer's ExtractorSampleSource, only the Uri and data source are kept, so load
     * errors reach no listener.
     */
    public aa(Uri uri, s dataSource, o allocator, int requestedBufferSize, Handler eventHandler,
              com.google.android.exoplayer.e.j eventListener, int eventSourceId) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    /** Opens the file and returns its video track's description. */
    DemuxerTrackMeta open() throws IOException {
        if (track == null) {
            channel = dataSource.open(uri);
            // Only an MP4 video track is read, whereas ExtractorSampleSource sniffs the container
            // and exposes every track.
            track = (SeekableDemuxerTrack) MP4Demuxer.createMP4Demuxer(channel).getVideoTrack();
            if (track == null) {
                throw new IOException("no video track: " + uri);
            }
        }
        return track.getMeta();
    }

    /** The next sample, or null at the end of the track. */
    Packet read() throws IOException {
        return track.nextFrame();
    }

    @Override
    public void c(long positionUs) {
        decodeOnlyUntilUs = positionUs;
        try {
            // The sample at positionUs (the last one past the end), then the key frame at or before it.
            track.seek(Math.min(positionUs, (long) (track.getMeta().getTotalDuration() * 1000000) - 1) / 1e6);
            long frame = track.getCurFrame();
            track.gotoFrame(0);
            track.gotoSyncFrame(frame);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        NIOUtils.closeQuietly(channel);
        channel = null;
        track = null;
    }
}
