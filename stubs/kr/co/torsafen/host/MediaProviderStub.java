// Stand-in for the device's media provider and media scan (host side, tests and the start command only); see README.
package kr.co.torsafen.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric does not have.
 * One SQLite table "files" holds images and videos with MediaStore's columns; the Files, Images and
 * Video URIs of the external volume (with or without a row id) read and write it, the Images and
 * Video ones limited to their media_type. As the real provider does, it takes the bucket id
 * (lower-cased parent path's hashCode) and bucket name from _data, honours the "limit"
 * ("offset,count") query parameter and notifies the three URIs after each change. Tests register it
 * with Robolectric and fill it with MediaScanStub.
 */
public class MediaProviderStub extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final int FILES = 1;
    private static final int FILES_ID = 2;
    private static final int IMAGES = 3;
    private static final int IMAGES_ID = 4;
    private static final int VIDEO = 5;
    private static final int VIDEO_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The volume segment is matched by a wildcard and every volume shares this one table,
        // whereas the device's provider keeps the internal and external volumes in separate
        // databases.
        MATCHER.addURI(AUTHORITY, "*/file", FILES);
        MATCHER.addURI(AUTHORITY, "*/file/#", FILES_ID);
        MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGES_ID);
        MATCHER.addURI(AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(AUTHORITY, "*/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name makes the database in-memory, so each new provider instance starts empty,
        // unlike the device's provider, which keeps its rows in files.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0,"
                        + " bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER DEFAULT 0,"
                        + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                        + " duration INTEGER, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0,"
                        + " latitude REAL, longitude REAL, resolution TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        String where = whereFor(match);
        if (where == null) {
            return null;
        }
        if (!where.isEmpty()) {
            builder.appendWhere(where);
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection,
                argsFor(uri, where, selectionArgs), null, null, sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Always null, where the device's provider answers with the row's MIME type or the
        // directory type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (match == IMAGES) {
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (match == VIDEO) {
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        } else if (match != FILES) {
            return null;
        }
        fillFromPath(row);
        long id = helper.getWritableDatabase().insert("files", null, row);
        if (id < 0) {
            return null;
        }
        notifyChanged();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = whereFor(MATCHER.match(uri));
        if (where == null) {
            return 0;
        }
        ContentValues row = new ContentValues(values);
        fillFromPath(row);
        int count = helper.getWritableDatabase().update("files", row, join(where, selection),
                argsFor(uri, where, selectionArgs));
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = whereFor(MATCHER.match(uri));
        if (where == null) {
            return 0;
        }
        // Only the row goes; the device's provider also deletes the file at _data from storage.
        int count = helper.getWritableDatabase().delete("files", join(where, selection),
                argsFor(uri, where, selectionArgs));
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    /**
     * The rows a URI stands for, as a WHERE term ("" for all), or null for a URI it does not serve.
     * A row URI's id is its one parameter (argsFor).
     */
    private static String whereFor(int match) {
        switch (match) {
            case FILES:
                return "";
            case FILES_ID:
                return "_id=?";
            case IMAGES:
                return "media_type=1";
            case IMAGES_ID:
                return "media_type=1 AND _id=?";
            case VIDEO:
                return "media_type=3";
            case VIDEO_ID:
                return "media_type=3 AND _id=?";
            default:
                return null;
        }
    }

    /**
     * The selection's arguments, after the row id when the URI's term takes it; the term comes
     * first in the WHERE clause.
     */
    private static String[] argsFor(Uri uri, String where, String[] selectionArgs) {
        if (!where.endsWith("?")) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    private static String join(String where, String selection) {
        if (selection == null || selection.isEmpty()) {
            return where.isEmpty() ? null : where;
        }
        return where.isEmpty() ? selection : where + " AND (" + selection + ")";
    }

    /**
     * Derives the name, title and bucket columns from _data, as the device's provider does.
     */
    private static void fillFromPath(ContentValues row) {
        String path = row.getAsString("_data");
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!row.containsKey("_display_name")) {
            row.put("_display_name", file.getName());
        }
        if (!row.containsKey("title")) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            row.put("title", dot > 0 ? name.substring(0, dot) : name);
        }
        File parent = file.getParentFile();
        if (parent != null) {
            row.put("bucket_id", parent.toString().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", parent.getName());
        }
    }

    private void notifyChanged() {
        getContext().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }
}
