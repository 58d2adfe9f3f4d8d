/*
 * Wraps MediaStore's external Files table, where one query can cover images and videos together.
 * appendMediaTypeFilter builds the media_type part of a selection. queryBucket puts that part in
 * parentheses after a bucket_id test, runs the query newest first and keeps only the first row.
 */
package daydream.core.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import daydream.core.util.CoreUtils;

/**
 * MediaStore's Files table, which holds images and videos together with their media_type and
 * bucket_id, and the queries on it that sources share.
 */
public class MediaUris {
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    public static Uri getContentUri() {
        return FILES_URI;
    }

    /**
     * Appends the media_type terms for the type bits: 2 images (media_type 1), 4 videos
     * (media_type 3), joined by OR. No bit appends nothing.
     */
    public static StringBuilder appendMediaTypeFilter(StringBuilder where, int mediaTypeBits) {
        boolean any = false;
        // Bits 6 give "media_type=1 OR media_type=3"; bit 4 alone gives only the video term,
        // because any is still false when it is reached.
        if ((mediaTypeBits & 2) != 0) {
            where.append("media_type").append('=').append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            any = true;
        }
        if ((mediaTypeBits & 4) != 0) {
            if (any) {
                where.append(" OR ");
            }
            where.append("media_type").append('=').append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        return where;
    }

    /**
     * Reads the bucket's display name and the path of its newest file of the given types. A bucket
     * with no such file gives a BucketInfo with no path and no name.
     */
    public static BucketInfo queryBucket(ContentResolver resolver, int bucketId, int mediaType) {
        BucketInfo info = new BucketInfo();
        // The parentheses keep an OR between the two type terms from escaping the AND, so both
        // types stay limited to this bucket.
        StringBuilder where = new StringBuilder(64).append("bucket_id").append(" = ? AND (");
        appendMediaTypeFilter(where, mediaType).append(')');
        Cursor cursor = null;
        try {
            // The bucket id is passed as a selection argument string. Sorting by date taken, then
            // by higher _id for ties, puts the newest file in the first row.
            cursor = resolver.query(FILES_URI, new String[]{"_data", "bucket_display_name"},
                    where.toString(), new String[]{String.valueOf(bucketId)}, "datetaken DESC, _id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                info.path = cursor.getString(0);
                info.name = cursor.getString(1);
            }
        } finally {
            CoreUtils.closeCursorQuietly(cursor);
        }
        return info;
    }
}
