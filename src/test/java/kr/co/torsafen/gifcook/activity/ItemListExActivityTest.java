/*
 * Drives ItemListExActivity under Robolectric against a stubbed media provider. Each test writes
 * GIF or MP4 files onto the emulated external storage and scans them so the provider lists them.
 * It then opens the activity in browse or create mode through its createIntent factory. Loading
 * runs off the main thread, so assertions come after await, which alternates short real sleeps
 * with idling the main looper until a condition holds. setUp runs before every test: it grants
 * storage permissions, registers the provider, mounts the volume and releases the interned media
 * sets, so one test's items never show up in the next.
 */
package kr.co.torsafen.gifcook.activity;

import static kr.co.torsafen.gifcook.player.VideoPlayerTest.writeVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import daydream.core.cache.CacheApp;
import daydream.core.common.MediaConstants;
import daydream.core.data.FotoDirType;
import daydream.core.data.ImageSource;
import daydream.core.data.StorageDirManager;
import daydream.drawable.ThumbBitmapDrawable;
import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.widget.FotoViewPager;
import kr.co.torsafen.gifcook.widget.RecyclingPagerAdapter;
import kr.co.torsafen.host.MediaProviderStub;
import kr.co.torsafen.host.MediaScanStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = CacheApp.class)
public class ItemListExActivityTest {
    /**
     * A Base64-encoded GIF, decoded once; file() writes these bytes as the whole content of every
     * image file.
     */
    private static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", 0);
    /**
     * The Robolectric application, reused for permission grants, the content resolver and string
     * lookups.
     */
    private Application app;
    /**
     * External storage directory; every path the tests pass to file() is relative to it.
     */
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so every activity opened later already has storage access and never
        // enters a permission request.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // Registers MediaProviderStub under its authority so the activity's media queries and
        // contentUri both reach the same stub.
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaProviderStub.AUTHORITY);
        // The primary volume, mounted, holds the media files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StorageDirManager is a per-application singleton; reloading it after mounting lets it
        // see the primary volume, whose first root folder the create-mode test expects as the
        // editor's output folder.
        StorageDirManager.getInstance(app).reload(app);
        root = Environment.getExternalStorageDirectory();
        // Paths are interned statically and outlive a test's application: unbind the sets used.
        ImageSource.fromString("/local/image/all-item/0").release();
        ImageSource.fromString("/local/video-light").release();
    }

    /** A GIF, or with a duration a video that lasts it. */
    private File file(String path, long modified, long durationMs) throws Exception {
        // For example "Pictures/Fun/g3.gif" becomes root/Pictures/Fun/g3.gif.
        File f = new File(root, path);
        // A positive duration writes an MP4 through writeVideo, which makes the parent folders
        // itself; zero or less writes the GIF bytes and makes the folders here.
        if (durationMs > 0) {
            writeVideo(f, durationMs);
        } else {
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(GIF);
            out.close();
        }
        // Set after the write, since writing the content would otherwise leave the current time as
        // the modification time.
        f.setLastModified(modified);
        return f;
    }

    /**
     * Scans root before building, so only files written before this call have provider rows. A
     * plain Activity is built just to be the context for createIntent, and setup() takes the list
     * activity through create, start and resume.
     */
    private ItemListExActivity open(boolean createMode, String topPath) {
        MediaScanStub.scan(app.getContentResolver(), root);
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = ItemListExActivity.createIntent(start, createMode, topPath, MediaConstants.DEFAULT_SET_ID);
        return Robolectric.buildActivity(ItemListExActivity.class, intent).setup().get();
    }

    /** Loads run on worker threads and report through the main looper. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    /**
     * A DOWN and an UP at the same point (5,5), 50 ms apart, go through the view's own touch
     * handling rather than performClick, as a short finger tap would.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Looks up the provider row whose _data equals the file's absolute path and appends its _id to
     * the external Files URI, giving the content URI a share must carry. The file must have been
     * scanned: with no row, moveToFirst returns false and getString throws.
     */
    private static Uri contentUri(File f) {
        Uri files = MediaStore.Files.getContentUri("external");
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(files,
                new String[]{"_id"}, "_data=?", new String[]{f.getAbsolutePath()}, null);
        c.moveToFirst();
        Uri uri = files.buildUpon().appendPath(c.getString(0)).build();
        c.close();
        return uri;
    }

    @Test
    public void browseShowsEachGifOpensItInThePagerAndBackKeepsTheGridPlace() throws Exception {
        // 24 GIFs, modified at 1,000,000 ms, 2,000,000 ms and so on up to 24,000,000 ms.
        for (int i = 0; i < 24; i++) file("Pictures/Fun/g" + i + ".gif", 1000000L * (i + 1), 0);
        final ItemListExActivity activity = open(false, "/local/image/all-item");
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.srcListView);
        // Waits until all 24 items are in the adapter and the first visible cell has a drawable,
        // so at least one thumbnail has been decoded before the loop checks every visible cell.
        await(() -> grid.getAdapter().getItemCount() == 24 && grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.list_item_album_thumbnail)).getDrawable() != null);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumb = (ImageView) grid.getChildAt(i).findViewById(R.id.list_item_album_thumbnail);
            assertTrue(thumb.getDrawable() instanceof ThumbBitmapDrawable);
        }

        // With the grid still at the top, visible child 1 is adapter item 1, so the pager must
        // open on page 1.
        grid.getChildAt(1).performClick();
        FotoViewPager pager = (FotoViewPager) activity.findViewById(R.id.imgPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.appBar).getVisibility());
        // The app bar hides at once, but the pager only becomes visible after its load, hence the
        // wait.
        await(() -> pager.getVisibility() == View.VISIBLE);
        View bottomBar = activity.findViewById(R.id.bottomIconBack);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        // Page 1's view holder must already have a drawable in its image view before the taps.
        View photo = ((RecyclingPagerAdapter) pager.getAdapter()).getHolder(1).view.findViewById(R.id.imgView);
        assertNotNull(((ImageView) photo).getDrawable());
        // Each tap on the photo toggles the bottom bar: visible, then gone, then visible again.
        tap(photo);
        assertEquals(View.GONE, bottomBar.getVisibility());
        tap(photo);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // Jumps to page 20 without animation; after back, the grid must have scrolled so item 20
        // lies between the first and last visible positions, with the item count still 24.
        pager.setCurrentItem(20, false);
        activity.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        await(() -> activity.findViewById(R.id.appBar).getVisibility() == View.VISIBLE);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() <= 20 && 20 <= layout.findLastVisibleItemPosition());
        assertEquals(24, grid.getAdapter().getItemCount());
    }

    @Test
    public void shareStartsAChooserForTheItemOrToastsWhenNoAppTakesIt() throws Exception {
        // One GIF, so the grid ends up with exactly one child.
        File gif = file("Pictures/Fun/g.gif", 1000000L, 0);
        final ItemListExActivity activity = open(false, "/local/image/all-item");
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.srcListView);
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();

        View share = activity.findViewById(R.id.imgShare);
        share.performClick();
        // getNextStartedActivity removes the intent it returns, so the later share is checked
        // against a fresh record.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        // The stream must be the provider content URI of the file, not a file URI, and the send
        // intent must grant read access to it.
        assertEquals(contentUri(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // resolves an intent, so the second share must take the failure path and show the
        // error_on_external_app toast.
        shadowOf(app).checkActivities(true);
        share.performClick();
        assertEquals(app.getString(R.string.error_on_external_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createModePicksAFolderThenAVideoAndOpensTheEditorWithItsOutputFolder() throws Exception {
        // One 5000 ms video in Movies/Trip; DCIM/Camera holds a (1500 ms, modified 3,000,000) and
        // b (62000 ms, modified 2,000,000).
        file("Movies/Trip/t.mp4", 9000000L, 5000);
        File a = file("DCIM/Camera/a.mp4", 3000000L, 1500);
        file("DCIM/Camera/b.mp4", 2000000L, 62000);
        final ItemListExActivity activity = open(true, "/local/video-light");
        final Spinner spinner = (Spinner) activity.findViewById(R.id.folderNavSpinner);
        // Two folders: Trip comes first, and the Camera folder is listed under the folder_camera
        // string instead of its directory name.
        await(() -> spinner.getCount() == 2);
        assertEquals("Trip", spinner.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.folder_camera), spinner.getAdapter().getItem(1));
        assertTrue("the loaded folder list opens on the first tap", spinner.performClick());

        // Selecting index 1, the Camera folder, loads its two videos into the grid.
        spinner.setSelection(1);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.srcListView);
        // The wait includes the second cell's duration text, so both cells are filled before their
        // texts are read.
        await(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2
                && ((TextView) grid.getChildAt(1).findViewById(R.id.textMovieDuration)).getText().length() > 0);
        // Durations show as minutes:seconds with the seconds cut down: 1500 ms gives "0:01" and
        // 62000 ms gives "1:02". Cell 0 is therefore a, the newer file, which the clicks below
        // rely on.
        assertEquals("0:01", ((TextView) grid.getChildAt(0).findViewById(R.id.textMovieDuration)).getText().toString());
        assertEquals("1:02", ((TextView) grid.getChildAt(1).findViewById(R.id.textMovieDuration)).getText().toString());

        // An internal video: the storage warning, whose OK opens the editor with the first root folder.
        grid.getChildAt(0).performClick();
        // Idled so the warning dialog is showing before its button is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected output folder is the first FOTO_ROOT directory StorageDirManager reports.
        String folder = StorageDirManager.getInstance(app).getDirInfos(FotoDirType.FOTO_ROOT, true)[0].getPath();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifFromVideoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(a), editor.getData());
        assertEquals(folder, editor.getStringExtra("dest.dir"));
        // Starting the editor also finishes the list activity.
        assertTrue(activity.isFinishing());

        // An SD-card video (which Robolectric has no volume for) needs document-tree access first.
        ItemListExActivity sdPick = open(true, "/local/video-light");
        // onItemSelected is called directly, on a new instance, with the same video.
        sdPick.onItemSelected(Uri.fromFile(a), a.getAbsolutePath(), false, true);
        Intent askPermission = shadowOf(sdPick).getNextStartedActivity();
        assertEquals(GetStoragePermissionActivity.class.getName(), askPermission.getComponent().getClassName());
        // The permission screen carries the editor intent under get.perm.okResultIntent; the
        // granted case below hands exactly this intent back.
        Intent okIntent = askPermission.getParcelableExtra("get.perm.okResultIntent");
        assertEquals(GifFromVideoActivity.class.getName(), okIntent.getComponent().getClassName());
        // Without the permission, the warning shows and its OK goes on to the internal folder.
        shadowOf(sdPick).receiveResult(askPermission, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor = shadowOf(sdPick).getNextStartedActivity();
        assertEquals(Uri.fromFile(a), editor.getData());
        assertEquals(folder, editor.getStringExtra("dest.dir"));
        assertTrue(sdPick.isFinishing());

        // With the permission, the editor intent that comes back is started.
        ItemListExActivity granted = open(true, "/local/video-light");
        granted.onItemSelected(Uri.fromFile(a), a.getAbsolutePath(), false, true);
        askPermission = shadowOf(granted).getNextStartedActivity();
        // RESULT_OK comes back with okIntent as its data, and the activity must start that very
        // intent and then finish.
        shadowOf(granted).receiveResult(askPermission, Activity.RESULT_OK, okIntent);
        assertEquals(okIntent, shadowOf(granted).getNextStartedActivity());
        assertTrue(granted.isFinishing());
    }

    @Test
    public void anEmptyDeviceShowsEmptyGridsWithoutCrashing() throws Exception {
        // No files are written, so both modes load from an empty provider.
        final ItemListExActivity browse = open(false, "/local/image/all-item");
        final ItemListExActivity create = open(true, "/local/video-light");
        // 500 ms of looper time lets the empty loads post their results; await then only checks
        // that neither activity finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> !browse.isFinishing() && !create.isFinishing());
        assertEquals(0, ((RecyclerView) browse.findViewById(R.id.srcListView)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.srcListView)).getAdapter().getItemCount());
        assertEquals(0, ((Spinner) create.findViewById(R.id.folderNavSpinner)).getCount());
    }
}
