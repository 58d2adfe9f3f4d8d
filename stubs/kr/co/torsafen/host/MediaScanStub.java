// Stand-in for the device's media provider and media scan (host side, tests and the start command only); see README.
package kr.co.torsafen.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in for the device's media scan: walks a folder tree (such as Robolectric's external
 * storage) and inserts a MediaProviderStub row for every image and video file, with its type,
 * size and dates, an image's size from its header and a video's duration and size from its MP4
 * video track, read with jcodec as the player stand-in reads it. Hidden files and folders are
 * skipped.
 */
public final class MediaScanStub {
    private MediaScanStub() {
    }

    /**
     * Scans the tree under root and returns the number of rows inserted.
     */
    public static int scan(ContentResolver resolver, File root) {
        int count = 0;
        File[] files = root.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            // Only dot-names are skipped; a folder holding a .nomedia file is still scanned,
            // unlike on a device, whose scan leaves such folders out.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                count += scan(resolver, file);
            } else if (scanFile(resolver, file)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Inserts the row of one file; false for a file that is not an image or a video.
     */
    public static boolean scanFile(ContentResolver resolver, File file) {
        String mimeType = mimeTypeOf(file.getName());
        if (mimeType == null) {
            return false;
        }
        boolean video = mimeType.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", mimeType);
        values.put("_size", file.length());
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        // Always the file's modified time; the device's scan prefers the date recorded in the
        // photo's or video's metadata.
        values.put("datetaken", file.lastModified());
        if (video) {
            try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
                // Only MP4-family files parse here; WebM and Matroska ones land in the catch with
                // no duration or size, which the device's scan fills in.
                DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta();
                Size size = meta.getVideoCodecMeta().getSize();
                values.put("duration", Math.round(meta.getTotalDuration() * 1000));
                values.put("width", size.getWidth());
                values.put("height", size.getHeight());
            } catch (IOException | RuntimeException e) {
                // Unreadable media keeps the columns empty, as on a device.
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth > 0) {
                values.put("width", options.outWidth);
                values.put("height", options.outHeight);
            }
        }
        resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return true;
    }

    private static String mimeTypeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".3gp")) return "video/3gpp";
        if (lower.endsWith(".webm")) return "video/webm";
        if (lower.endsWith(".mkv")) return "video/x-matroska";
        return null;
    }
}
