/*
 * Drives the Database's media sources over files created on emulated external storage and scanned
 * into a stub media provider. The tests cover the list of video folders and its background reload,
 * folder and all-item sources with their file facts, every SortType order with position lookups,
 * the groupers that split a sorted list into labeled groups, and change notification after a
 * single-file scan. Paths such as "/local/video/" plus a bucket select a source. Bucket ids here
 * are the hash of the lower-cased parent folder path, which the sources under test must produce in
 * the same way.
 */
package daydream.core.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static kr.co.torsafen.gifcook.player.VideoPlayerTest.writeVideo;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import daydream.core.cache.CacheApp;
import daydream.core.cache.CacheListener;
import daydream.core.util.CoreUtils;
import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.host.MediaProviderStub;
import kr.co.torsafen.host.MediaScanStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = CacheApp.class)
public class MediaSourcesTest {
    private Application app;
    private ContentResolver resolver;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        root = Environment.getExternalStorageDirectory();
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaProviderStub.AUTHORITY);
    }

    /**
     * Creates a file of the given length without writing data, then sets its modification time, so
     * size and date can be chosen freely. Missing parent folders are created first.
     */
    private File file(String path, long size, long modified) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(f, "rw");
        out.setLength(size);
        out.close();
        f.setLastModified(modified);
        return f;
    }

    private static int bucketOf(File f) {
        // The same rule AppInitializer.getBucketId applies to a parent path with no trailing
        // separator.
        return f.getParent().toLowerCase().hashCode();
    }

    private static String[] names(ArrayList<CacheItem> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = items.get(i).getDisplayName();
        return names;
    }

    @Test
    public void videoLightListsOneEntryPerVideoFolderAndReportsItsScan() throws Exception {
        // Two video folders, one with one file and one with two, plus a GIF folder that the video
        // list must leave out.
        File camera = file("DCIM/Camera/v.mp4", 30, 1000000L);
        File trip = file("Movies/Trip/a.mp4", 10, 3000000L);
        file("Movies/Trip/b.mp4", 20, 2000000L);
        file("Pictures/p.gif", 5, 4000000L);
        // One scan registers all four files in the stub provider.
        MediaScanStub.scan(resolver, root);
        final ArrayList<String> events = new ArrayList<>();
        CacheListener listener = new CacheListener() {
            public void onSizeChanged(int id, int count) { }
            public void onLoadingStarted(int id, long generation) { events.add("started"); }
            public void onLoadingFinished(int id, boolean failed, long generation) { events.add("finished"); }
            public void onContentChanged(int id, int generation) { }
        };

        AbstractMediaSource set = Database.getInstance(app).getMediaSource("/local/video-light");
        // The video-light source is read through LabeledMediaSource for its labels and ids.
        LabeledMediaSource folders = (LabeledMediaSource) set;
        folders.setListener(listener);
        long version = folders.getVersion();
        // The first reload returns a new version and starts a background load, whose start and
        // finish the listener records.
        assertNotEquals(version, folders.reload());
        // Waits about five seconds at most for both events, idling the main looper so that posted
        // callbacks run.
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("[started, finished]", events.toString());
        assertEquals(2, set.getCount());
        // The camera folder is labeled with the folder_camera string rather than its folder name,
        // and it comes second.
        assertEquals("Trip", folders.getLabel(0));
        assertEquals(bucketOf(trip), folders.getItemId(0));
        assertEquals(app.getString(R.string.folder_camera), folders.getLabel(1));
        assertEquals(bucketOf(camera), folders.getItemId(1));
        // A position lookup by a bucket id given as a string finds the camera entry at index 1.
        assertEquals(1, folders.getPosition(null, String.valueOf(bucketOf(camera)), -1));
        // Already scanned and unchanged: the same version, nothing reported.
        assertEquals(set.getVersion(), set.reload());
        assertEquals(2, events.size());
    }

    @Test
    public void folderVideosAndAllGifsCarryTheirFileFacts() throws Exception {
        File a = writeVideo(new File(root, "Movies/Trip/a.mp4"), 1500);
        a.setLastModified(3000000L);
        File b = writeVideo(new File(root, "Movies/Trip/b.mp4"), 2500);
        b.setLastModified(2000000L);
        File gif = file("Pictures/Fun/g.gif", 500, 5000000L);
        file("Pictures/Fun/p.png", 700, 6000000L);
        Database database = Database.getInstance(app);
        // Reads made before the scan find nothing in either source.
        assertEquals(0, database.getMediaSource("/local/image/all-item/1").getCount());
        assertTrue(database.getMediaSource("/local/video/all-item/0").getItems(0, 10).isEmpty());
        MediaScanStub.scan(resolver, root);

        // A folder source is opened by the bucket id of the videos' parent.
        AbstractMediaSource videos = database.getMediaSource("/local/video/" + bucketOf(a));
        assertEquals(2, videos.getCount());
        assertEquals("Trip", videos.getName());
        assertEquals(a.getParent(), videos.getPath());
        ArrayList<CacheItem> items = videos.getItems(0, 10);
        // a.mp4 is both the earlier name and the later date, so either order would give this list.
        assertArrayEquals(new String[]{"a.mp4", "b.mp4"}, names(items));
        CacheItem first = items.get(0);
        assertEquals(a.getAbsolutePath(), first.getFilePath());
        assertEquals("video/mp4", first.getMimeType());
        assertEquals(a.length(), first.getFileSize());
        // The date taken equals the modification time set above.
        assertEquals(3000000L, first.getDateTaken());
        assertEquals(4, first.getMediaType());
        // Details index 9 holds the 1500 passed to writeVideo. Indices 7 and 8 both read 16.
        assertEquals(1500L, first.getDetails().get(9));
        assertEquals(16, first.getDetails().get(7));
        assertEquals(16, first.getDetails().get(8));
        assertEquals(2500L, items.get(1).getDetails().get(9));

        // Of the GIF and the PNG in Pictures/Fun, only the GIF is listed.
        AbstractMediaSource gifs = database.getMediaSource("/local/image/all-item/0");
        items = gifs.getItems(0, 10);
        assertEquals(1, gifs.getCount());
        assertEquals(gif.getAbsolutePath(), items.get(0).getFilePath());
        assertEquals("image/gif", items.get(0).getMimeType());
        assertEquals(500, items.get(0).getFileSize());
        // The source's name is the all_photos string.
        assertEquals(app.getString(R.string.all_photos), gifs.getName());
    }

    @Test
    public void sortTypesOrderAsNamedAndGroupersMapPositions() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.MAY, 10, 12, 0, 0);
        long may10 = day.getTimeInMillis();
        long hour = 3600000L;
        String[] names = {"a.gif", "B.gif", "c.gif", "d.gif"};
        // The sizes are a 2 MB, B 300 KB, c 400 KB and d 6 MB.
        long[] sizes = {2 << 20, 300 << 10, 400 << 10, 6 << 20};
        // Offsets from noon of the base day are a +44 h, B +0, c +72 h and d +56 h, so B is the
        // oldest and c the newest. The same values become the files' modification times.
        long[] taken = {may10 + 44 * hour, may10, may10 + 72 * hour, may10 + 56 * hour};
        // The date_added values are a 100, c 200, d 300 and B 400.
        int[] added = {100, 400, 200, 300};
        File[] files = new File[4];
        for (int i = 0; i < 4; i++) files[i] = file("Pictures/Gifs/" + names[i], sizes[i], taken[i]);
        MediaScanStub.scan(resolver, root);
        for (int i = 0; i < 4; i++) {
            ContentValues values = new ContentValues();
            values.put("date_added", added[i]);
            values.put("datetaken", taken[i]);
            // Writes each file's date_added and datetaken into its provider row, matched by the
            // _data path.
            resolver.update(MediaStore.Files.getContentUri("external"), values, "_data=?", new String[]{files[i].getAbsolutePath()});
        }
        AbstractMediaSource set = Database.getInstance(app).getMediaSource("/local/image/" + bucketOf(files[0]));

        // The rows are indexed by SortType ordinal. In pairs of ascending then descending, they
        // match the order by name ignoring case (a, B, c, d), by size, by date_added and by
        // datetaken.
        String[][] expected = {
                {"a.gif", "B.gif", "c.gif", "d.gif"}, {"d.gif", "c.gif", "B.gif", "a.gif"},
                {"B.gif", "c.gif", "a.gif", "d.gif"}, {"d.gif", "a.gif", "c.gif", "B.gif"},
                {"a.gif", "c.gif", "d.gif", "B.gif"}, {"B.gif", "d.gif", "c.gif", "a.gif"},
                {"B.gif", "a.gif", "d.gif", "c.gif"}, {"c.gif", "d.gif", "a.gif", "B.gif"}};
        AbstractMediaSource all = Database.getInstance(app).getMediaSource("/local/image/all-item/0");
        for (SortType type : SortType.values()) {
            // Each order is set on both the folder source and the all-items source before it is
            // read.
            set.setSortKey(type, null);
            ArrayList<CacheItem> items = set.getItems(0, 10);
            assertArrayEquals(type.name(), expected[type.ordinal()], names(items));
            // Every order finds an item's position, by size too, where there is no key to count by.
            CacheItem third = items.get(2);
            // Position 2 is found from the item's source alone, with no key, even in the size
            // orders.
            assertEquals(type.name(), 2, set.getPosition(third.getSource(), null, 0));
            all.setSortKey(type, null);
            // The all-items source gets the display name as well and must find the same position.
            assertEquals(type.name(), 2, all.getPosition(third.getSource(), third.getDisplayName(), 0));
        }
        // A position asked by key alone, with no item, is not found.
        assertEquals(-1, set.getPosition(null, "c.gif", 0));
        // A folder opened on an exact state sorts newest first, and rows are matched to the ids asked for.
        BucketInfo info = new BucketInfo();
        info.path = files[0].getParent();
        info.state = new ListState();
        info.state.exact = true;
        int bucket = bucketOf(files[0]);
        // Newest first by the times set above gives c, d, a, B, so index 1 is d.gif.
        FotoDirData exact = new FotoDirData(ImageSource.fromString("/local/image/" + bucket), (CacheApp) app, bucket, 2, info);
        CacheItem second = (CacheItem) exact.getItems(1, 1).get(0);
        assertEquals("d.gif", second.getDisplayName());
        assertEquals(1, exact.getPosition(second.getSource(), null, 0));
        // The result array follows the order of the ids asked for: the slot for id 0 is null and
        // the slot for id 4 holds that row.
        CacheItem[] byId = FotoDirData.loadItemsByIds((CacheApp) app, true, false, 0, new ArrayList<>(Arrays.asList(0, 4)));
        assertEquals(null, byId[0]);
        assertEquals("4", byId[1].getSource().getId());

        set.setSortKey(SortType.NameASC, null);
        Sorter byName = set.getGrouper();
        byName.load(set);
        // Four groups, one for each initial letter, with B labeled "B" despite the case mix.
        assertEquals(4, byName.getCount());
        assertEquals("B", byName.getLabel(1));
        // The results fit a list with a header row before each group. Item 2, c.gif, sits at row 5
        // under the third header, and mapPosition(4, 2) gives its group, 2.
        assertEquals(5, byName.mapPosition(1, 2));
        assertEquals(2, byName.mapPosition(4, 2));

        // Names stripped of a prefix are sorted again, in the set's direction.
        set.setSortKey(SortType.NameDESC, null);
        NameGrouper byNameDown = (NameGrouper) set.getGrouper();
        byNameDown.setPrefix("_");
        byNameDown.load(set);
        // None of the names starts with "_", so the groups are still the four letters, now running
        // from D down to A.
        assertEquals("D", byNameDown.getLabel(0));
        assertEquals("A", byNameDown.getLabel(3));

        set.setSortKey(SortType.SizeASC, null);
        Sorter bySize = set.getGrouper();
        bySize.load(set);
        // B.gif and c.gif fall under 500 KB, a.gif between 1 MB and 5 MB, and d.gif above 5 MB. No
        // group is made for the empty range between them.
        assertEquals(3, bySize.getCount());
        assertEquals("Under 500KB", bySize.getLabel(0));
        assertEquals("1MB to 5MB", bySize.getLabel(1));
        assertEquals("5MB to 10MB", bySize.getLabel(2));
        // Counting one header per group, c.gif is at row 2 and a.gif at row 4. mapPosition(2, 4)
        // maps row 4 back to item 2, and mapPosition(4, 1) puts c.gif in group 0.
        assertEquals(2, bySize.mapPosition(1, 1));
        assertEquals(4, bySize.mapPosition(1, 2));
        assertEquals(2, bySize.mapPosition(2, 4));
        assertEquals(0, bySize.mapPosition(4, 1));
        assertEquals(4, bySize.mapPosition(5, 0));

        set.setSortKey(SortType.CreateTimeDESC, null);
        Sorter byDate = set.getGrouper();
        byDate.load(set);
        assertEquals(3, byDate.getCount());
        // Newest first starts with c.gif and then d.gif, and the first two labels are their
        // datetaken days in the locale date format.
        assertEquals(CoreUtils.localeDateFormat().format(new Date(taken[2])), byDate.getLabel(0));
        assertEquals(CoreUtils.localeDateFormat().format(new Date(taken[3])), byDate.getLabel(1));
        assertEquals(4, byDate.mapPosition(1, 2));
        assertEquals(1, byDate.mapPosition(4, 2));
        assertEquals(1, byDate.mapPosition(3, 1));
    }

    @Test
    public void aScannedFileMovesTheVersionCountAndTellsListeners() throws Exception {
        File a = file("Movies/Trip/a.mp4", 10, 3000000L);
        MediaScanStub.scan(resolver, root);
        Database database = Database.getInstance(app);
        AbstractMediaSource videos = database.getMediaSource("/local/video/" + bucketOf(a));
        final int[] calls = new int[1];
        ChangeListener listener = new ChangeListener() {
            // Counts change callbacks; a single-file scan must produce exactly one.
            public void onVersionChanged(int version) { calls[0]++; }
        };
        videos.addChangeListener(listener);
        long version = videos.getVersion();
        assertEquals(1, videos.getCount());
        // Reading the count leaves the version unchanged.
        assertEquals(version, videos.getVersion());

        // The count is checked right after scanFile with no wait, so the listener must be called
        // before scanFile returns.
        MediaScanStub.scanFile(resolver, file("Movies/Trip/b.mp4", 20, 4000000L));

        assertEquals(1, calls[0]);
        assertNotEquals(version, videos.getVersion());
        assertEquals(2, videos.getCount());
        // b.mp4, modified later at 4000000, now comes first, so this folder lists its newest file
        // first.
        assertArrayEquals(new String[]{"b.mp4", "a.mp4"}, names(videos.getItems(0, 10)));
        // Looking up the second item by its source returns 1.
        assertEquals(1, videos.getPosition(videos.getItems(1, 1).get(0).getSource(), null, 0));
        // An item path reads its row; a path no source knows, or a row that is gone, gives null.
        DataSource item = database.getItem(VideoItem.ITEM_PATH.getChild(1));
        // Child 1 of ITEM_PATH reads a.mp4's row, the first file scanned.
        assertEquals(a.getAbsolutePath(), item.getFilePath());
        assertEquals(null, database.getItem(VideoItem.ITEM_PATH.getChild(99)));
        assertEquals(null, database.getItem(ImageSource.fromString("/local/sound/1")));
    }
}
