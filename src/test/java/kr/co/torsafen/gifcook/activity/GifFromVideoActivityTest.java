/*
 * Robolectric tests that drive the video-to-GIF screen end to end on a two-second clip copied by
 * VideoPlayerTest. open() binds TPoolService, builds the activity with a temporary output folder
 * and hands it a SurfaceTexture. The tests then work the controls by clicking views and waiting on
 * the presenter's player and the activity's busy flag. The screen moves through steps: pick the
 * start, pick the end of a range, show a preview recorded by the presenter's encoder, then save
 * and share. Helpers read the time bar by drawing it onto a canvas, find the snackbar by walking
 * the view tree, and reach the recorder's surface config by reflection.
 */
package kr.co.torsafen.gifcook.activity;

import static kr.co.torsafen.gifcook.activity.GifRecorderTest.describe;
import static kr.co.torsafen.gifcook.player.VideoPlayerTest.copyVideo;
import static kr.co.torsafen.gifcook.player.VideoPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import kr.co.torsafen.foto.scheduler.EffectDrawable;
import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.app.TPoolService;
import kr.co.torsafen.gifcook.app.TrialPrefs;
import kr.co.torsafen.gifcook.billing.BillingManager;
import kr.co.torsafen.gifcook.player.FotoTextureView;
import kr.co.torsafen.gifcook.ui.PopupDialog;
import kr.co.torsafen.gifcook.video.SurfaceConfig;
import kr.co.torsafen.gifcook.widget.ClrCheckTextView;
import kr.co.torsafen.gifcook.widget.SubProgressDialog;
import kr.co.torsafen.gifcook.widget.WrapContentGridView;
import kr.co.torsafen.host.MediaProviderStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GifFromVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so close() can end the lifecycle. open() ends any earlier screen first, so only one
     * screen holds a player at a time.
     */
    private ActivityController<GifFromVideoActivity> screen;
    private GifFromVideoActivity a;
    /**
     * A test may set this before openReady() to point the screen at a folder that cannot be made.
     * Otherwise open() creates a temp directory on first use and reuses it for the rest of the
     * test.
     */
    private File out;

    /** Opens the screen on the video with an output folder, as the system does: service bound, texture ready. */
    private void open(Uri video) throws Exception {
        // Wires bindService for TPoolService to the binder of a service Robolectric creates,
        // before the activity is built.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TPoolService.class),
                Robolectric.setupService(TPoolService.class).onBind(null));
        if (out == null) out = Files.createTempDirectory("out").toFile();
        // Destroys the previous screen, so tests that open twice don't leave two players running.
        close();
        screen = Robolectric.buildActivity(GifFromVideoActivity.class,
                GifFromVideoActivity.createIntent(app, video, out.getPath())).setup();
        a = screen.get();
        // Robolectric never creates the view's texture, so the test supplies one and calls the
        // listener itself with a 64 x 48 size. That size is what the recorded GIF later has.
        SurfaceTexture texture = new SurfaceTexture(0);
        ((FotoTextureView) a.findViewById(R.id.playTexture)).setSurfaceTexture(texture);
        a.onSurfaceTextureAvailable(texture, 64, 48);
    }

    /** Ends the screen, which releases its player. */
    @After
    public void close() {
        if (screen != null) screen.pause().stop().destroy();
    }

    private void openReady() throws Exception {
        open(copyVideo());
        // Every test waits for the done control to become checked before it clicks anything else.
        waitFor(null, () -> a.doneCheck.isChecked());
    }

    private long pos() {
        return a.presenter.player.getCurrentPosition();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** Taps a control and waits for its step animation to end. */
    private void step(int id) throws Exception {
        click(id);
        waitFor(null, () -> !a.busy);
    }

    private void run(int ms) throws Exception {
        // Advances the main looper's clock in 10 ms ticks and sleeps 2 ms per tick, so player
        // threads also get real time. For example, run(500) gives 50 ticks: 500 ms of looper time
        // and at least 100 ms of wall time. Values under 10 run nothing.
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    /** Left, length, selection start and end of the time bar (relative to the range start). */
    private String range() {
        // reportProgress fills the Region with the bar's numbers. On the start step of the 2 s
        // clip they read "0 2000 0 2000".
        Region r = new Region();
        a.presenter.reportProgress(r);
        return r.position + " " + r.length + " " + r.selectionStart + " " + r.selectionEnd;
    }

    /** The time bar as drawn: its texts, then the shown handle's x and y. */
    private String[] timeBar() {
        // A 320 x 72 bitmap backs the canvas. Robolectric's canvas records draw calls as text, and
        // the pattern searches that text.
        Canvas c = new Canvas(Bitmap.createBitmap(320, 72, Bitmap.Config.ARGB_8888));
        a.timeBar.draw(c);
        // The handle bitmap appears in the description with its top-left corner. m.find() must
        // succeed or group() throws, so a bar drawn without a handle fails here.
        Matcher m = Pattern.compile("gm_btn_startend at \\((\\d+),(\\d+)\\)").matcher(shadowOf(c).getDescription());
        m.find();
        // The first two drawn texts are the bar's time labels, for example "0:00:00 0:00:02" for
        // the whole clip.
        return new String[] {shadowOf(c).getDrawnTextEvent(0).text + " " + shadowOf(c).getDrawnTextEvent(1).text,
                m.group(1), m.group(2)};
    }

    /** Drags the shown handle (40 x 28 px) by dx. */
    private void dragHandle(int dx) {
        String[] bar = timeBar();
        // Touches the handle's centre, 20 and 14 px into its 40 x 28 box.
        int x = Integer.parseInt(bar[1]) + 20, y = Integer.parseInt(bar[2]) + 14;
        // A down, one move and an up, in that order, form a single drag. All events share time 0.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x + dx}, {MotionEvent.ACTION_UP, x + dx}}) {
            a.timeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
        }
    }

    private static View snackbar(View v) {
        // Depth-first search for the first SnackbarLayout under v. Returns null when none is
        // shown.
        if (v instanceof Snackbar.SnackbarLayout) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = snackbar(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private String snackbarText() throws Exception {
        // Lets the snackbar's show animation and layout run before the search.
        run(50);
        View bar = snackbar(a.getWindow().getDecorView());
        return bar == null ? null : ((TextView) bar.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * The watermark planes handed to the off-screen surface (Robolectric's legacy canvas draws no
     * pixels, so the recorded frames can't show them here).
     */
    private int[] overlay() throws Exception {
        // encoder is a private field of GifRecorder holding its SurfaceConfig. The tests expect
        // its planes to be null once the watermark is off.
        Field f = GifRecorder.class.getDeclaredField("encoder");
        f.setAccessible(true);
        return ((SurfaceConfig) f.get(a.presenter.encoder)).planes;
    }

    /** Plays at the rate set by the view and returns how far the clock moves in half a second. */
    private long clockPerHalfSecond(int rateView) throws Exception {
        // The tests expect clicking a rate view to keep the clock moving. Waiting for the clock to
        // move and then running 100 ms skips the start-up, so only steady playback is measured.
        click(rateView);
        long start = pos();
        waitFor(null, () -> pos() > start);
        run(100);
        long p = pos();
        run(500);
        assertTrue(((ClrCheckTextView) a.findViewById(rateView)).isChecked());
        // At the first rate checked below, the clock moves about 150 ms per 500 ms of looper time.
        return pos() - p;
    }

    @Test
    public void opensPlaysSeeksAndChangesRate() throws Exception {
        openReady();
        // The copied clip lasts 2000 ms.
        assertEquals(2000, a.presenter.player.getDuration());
        // The time labels update on looper ticks, so they are read after 200 ms.
        run(200);
        assertEquals("0:00:00 0:00:02", timeBar()[0]);

        click(R.id.imgPlayPause);
        assertTrue(a.presenter.player.isPlaying());
        assertEquals(R.drawable.gm_btn_pause, shadowOf(((ImageView) a.findViewById(R.id.imgPlayPause)).getDrawable()).getCreatedFromResId());
        waitFor(null, () -> pos() >= 300);
        click(R.id.imgPlayPause);
        assertFalse(a.presenter.player.isPlaying());
        long p = pos();
        // While paused, each seek button moves the position by exactly 1000 ms.
        click(R.id.imgSeekFF);
        assertEquals(p + 1000, pos());
        run(200);
        assertEquals("0:00:01 0:00:02", timeBar()[0]);
        click(R.id.imgSeekRew);
        assertEquals(p, pos());

        // The third argument is a 40 ms tolerance. The three rate views are expected to move the
        // clock 150, 50 and 500 ms in half a second.
        assertEquals(150, clockPerHalfSecond(R.id.tvSpeed03), 40);
        assertEquals(50, clockPerHalfSecond(R.id.tvSpeed01), 40);
        assertEquals(500, clockPerHalfSecond(R.id.tvSpeed10), 40);
    }

    @Test
    public void trimsARangeAndLoopsInIt() throws Exception {
        openReady();
        // Starting from 1000 ms means the end step meets the clip's end.
        click(R.id.imgSeekFF);
        step(R.id.tvDone);
        // 5 s from 1000 ms, cut at the 2000 ms end: the range is 1000..2000, all of it selected
        assertEquals("0 1000 0 1000", range());
        assertEquals(1000, pos());
        assertTrue(a.presenter.player.isPlaying());
        assertEquals(a.getString(R.string.get_end_step_desc), a.stepDesc.getText().toString());

        // Dragging the end handle 80 px left shortens the selection to somewhere between 300 and
        // 1000 ms. The exact value depends on the bar's scale.
        dragHandle(-80);
        String[] sel = range().split(" ");
        int end = Integer.parseInt(sel[3]);
        assertTrue(end > 300 && end < 1000);
        long[] max = {0};
        // Tracks the highest position seen and stops once the clock falls below it, that is, once
        // the loop has jumped back. The peak must not pass the selection end, and the jump lands
        // at or after the 1000 ms range start.
        waitFor(null, () -> (max[0] = Math.max(max[0], pos())) > pos());
        assertTrue(max[0] <= 1000 + end && pos() >= 1000);

        // A further 300 px would leave less than 0.3 s. The screen refuses it with a snackbar and
        // keeps the earlier end.
        dragHandle(-300);
        assertEquals(a.getString(R.string.too_short_trim_range_fmt, 0.3f), snackbarText());
        assertEquals(end, Integer.parseInt(range().split(" ")[3]));
    }

    private EffectDrawable preview() throws Exception {
        waitFor(null, () -> a.hasPreview());
        return (EffectDrawable) ((ImageView) a.findViewById(R.id.previewScreen)).getDrawable();
    }

    @Test
    public void previewsTheRangeWithWatermarkUnlessPurchased() throws Exception {
        openReady();
        // Two done steps: the first fixes the start, the second fixes the end and leads to the
        // preview recording.
        step(R.id.tvDone);
        step(R.id.tvDone);
        EffectDrawable d = preview();
        String gif = a.presenter.encoder.getPath();
        // The preview GIF is written inside the output folder.
        assertTrue(gif.startsWith(out.getPath()));
        BufferedImage first = ImageIO.read(new File(gif));
        assertEquals(64 + "x" + 48, first.getWidth() + "x" + first.getHeight());
        // The range start's frame may come twice: drawn for the recorder's surface and after the seek.
        String frames = describe(gif);
        // Ten or eleven red frames with any delay, then ten blue frames with delay 20.
        assertTrue(frames, frames.matches("(ff0000/\\d+ ){10,11}(0000ff/20 ?){10}"));
        assertTrue(overlay() != null);
        assertTrue(a.findViewById(R.id.tvDelWM).isEnabled());
        // Robolectric's window stays hidden: the system's "now visible" to the preview view
        ImageView screen = a.findViewById(R.id.previewScreen);
        // Marks the preview view as visible so its drawable can animate. Invalidation is cleared
        // first, so the wait sees a fresh invalidate.
        screen.onVisibilityAggregated(true);
        shadowOf(screen).clearWasInvalidated();
        waitFor(null, () -> shadowOf(screen).wasInvalidated());

        // Each shown frame's delay: 2 recorded frames of 200 ms each at Fast (x2), 1 at Slow (x0.5)
        waitFor(null, () -> d.getDelay() == 100);
        click(R.id.speedSlow);
        assertTrue(((ClrCheckTextView) a.findViewById(R.id.speedSlow)).isChecked());
        waitFor(null, () -> d.getDelay() == 400);
        // tvAddRVS toggles; its checked state is all this test checks.
        click(R.id.tvAddRVS);
        assertTrue(((ClrCheckTextView) a.findViewById(R.id.tvAddRVS)).isChecked());

        // Back returns to the end step, so the next done records the preview again.
        step(R.id.imgBack);
        // Saves an int under "order" through TrialPrefs. After that, the rebuilt preview has no
        // watermark planes and the remove-watermark control is disabled.
        TrialPrefs.saveFrame(app, "order", "order".hashCode() ^ 0x5C619A73);
        step(R.id.tvDone);
        preview();
        assertEquals(null, overlay());
        assertFalse(a.findViewById(R.id.tvDelWM).isEnabled());
    }

    @Test
    public void removeWatermarkNotBoughtKeepsIt() throws Exception {
        openReady();
        step(R.id.tvDone);
        step(R.id.tvDone);
        preview();
        // Not purchased, so the control first shows a notice. OK on it starts the purchase screen
        // for a result with request code 10.
        click(R.id.tvDelWM);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof PopupDialog && notice.isShowing());
        notice.findViewById(R.id.fotoDefaultDlgOK).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);

        // The purchase screen asks for the accounts permission; granted, billing sets up, finds
        // nothing bought and launches the purchase flow, which the stand-in answers as not bought.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The purchase screen is built from the very intent the video screen started, so it
        // carries the same source extra.
        ActivityController<GifCookPurchaseActivity> buy = Robolectric.buildActivity(GifCookPurchaseActivity.class, started.intent).setup();
        GifCookPurchaseActivity p = buy.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions[0]);
        p.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs the queued main-thread work so the failure dialog is up before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed != notice && failed.isShowing());
        assertEquals(p.getString(R.string.purchase_fail_title), ((TextView) failed.findViewById(R.id.textTitle)).getText().toString());
        // The message includes the bracketed code pair returned by the purchase flow.
        assertTrue(((TextView) failed.findViewById(R.id.textMsg)).getText().toString().contains("(300 , -1005)"));
        // Cancel on the failure dialog finishes the purchase screen with RESULT_CANCELED.
        failed.findViewById(R.id.fotoDefaultDlgCancel).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        buy.pause().stop().destroy();

        // Feeds the cancelled result back as the system would. The video screen keeps the
        // watermark and leaves the control enabled and unchecked.
        shadowOf(a).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertFalse(BillingManager.isPurchased(app));
        assertTrue(overlay() != null);
        assertTrue(a.findViewById(R.id.tvDelWM).isEnabled());
        assertFalse(((ClrCheckTextView) a.findViewById(R.id.tvDelWM)).isChecked());
    }

    @Test
    public void savesTheGifAndSharesIt() throws Exception {
        // The media provider stub lets the test query back the MediaStore entry made for the saved
        // file.
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaProviderStub.AUTHORITY);
        PackageInfo app2 = new PackageInfo();
        app2.packageName = "com.whatsapp";
        app2.applicationInfo = new ApplicationInfo();
        app2.applicationInfo.packageName = app2.packageName;
        shadowOf(app.getPackageManager()).installPackage(app2);
        ComponentName share = new ComponentName(app2.packageName, "com.whatsapp.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);

        openReady();
        step(R.id.tvDone);
        step(R.id.tvDone);
        preview();
        String previewGif = a.presenter.encoder.getPath();
        click(R.id.speedNormal);
        click(R.id.tvAddRVS);
        // Seconds since the epoch, taken just before saving. The saved file's name carries a hex
        // seconds stamp that is checked against this value.
        long now = System.currentTimeMillis() / 1000;
        click(R.id.tvDone);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof SubProgressDialog && progress.isShowing());
        // shareUri is set when saving finishes. busy must also clear before the progress dialog is
        // checked.
        waitFor(null, () -> a.presenter.shareUri != null && !a.busy);
        assertFalse(progress.isShowing());

        File[] saved = out.listFiles((dir, name) -> name.matches("red_blue\\.mp4-[0-9A-F]+\\.gif"));
        assertEquals(1, saved.length);
        // Strips everything up to the last "-" and the ".gif" suffix, leaving the hex seconds.
        // They must fall within a minute after the click.
        long secs = Long.parseLong(saved[0].getName().replaceAll(".*-|\\.gif", ""), 16);
        assertTrue(secs >= now && secs - now < 60);
        // Normal keeps every other recorded frame, and reverse plays the ones between back: the
        // colours follow the recording (1 s red, 1 s blue), whose first frame may come twice (drawn
        // for the recorder's surface and again after the seek; GifRecorder refuses only older ones).
        String[] recorded = describe(previewGif).replaceAll("/\\d+", "").split(" ");
        StringBuilder expected = new StringBuilder();
        // Forward half: recorded frames 0, 2, 4 and so on, since Normal keeps every other frame.
        for (int i = 0; i < recorded.length; i += 2) expected.append(recorded[i]).append(' ');
        // Backward half: starts at the last odd index and steps down by 2 to index 1. For example,
        // both 21 and 20 recorded frames give 19, 17, ..., 1.
        for (int i = recorded.length - 1 - recorded.length % 2; i > 0; i -= 2) expected.append(recorded[i]).append(' ');
        assertTrue(describe(previewGif), describe(previewGif).matches("(ff0000/\\d+ ){10,11}(0000ff/20 ?){10}"));
        // Delays are stripped before comparing, so only the colour order is checked.
        assertEquals(expected.toString().trim(), describe(saved[0].getPath()).replaceAll("/\\d+", ""));
        assertEquals(a.getString(R.string.file_saved_in), ShadowToast.getTextOfLatestToast());
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[] {saved[0].getPath()}, null)) {
            assertEquals(1, c.getCount());
        }

        // After saving, the share panel lists the one ACTION_SEND target installed above.
        assertEquals(View.VISIBLE, a.findViewById(R.id.shareAppRoot).getVisibility());
        GridView grid = a.findViewById(R.id.shareAppGrid);
        assertEquals(1, grid.getAdapter().getCount());
        Uri shared = a.presenter.shareUri;
        // Choosing it sends the saved GIF's uri as EXTRA_STREAM to that package, and the screen
        // finishes.
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " image/gif com.whatsapp", sent.getAction() + " " + sent.getType() + " " + sent.getPackage());
        assertEquals(shared, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareGridWidthFollowsANewColumnCount() {
        WrapContentGridView grid = new WrapContentGridView(app);
        // Three items in fixed 50 px columns with no stretch, so the width depends only on the
        // column count.
        grid.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        grid.setColumnWidth(50);
        grid.setStretchMode(GridView.NO_STRETCH);
        int[] widths = new int[2];
        for (int i = 0; i < 2; i++) {
            grid.setNumColumns(2 + i);
            // AT_MOST 1000 lets the grid choose its own width below that bound.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
            grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
            widths[i] = grid.getMeasuredWidth();
        }
        // Going from 2 to 3 columns adds one column width plus one horizontal spacing.
        assertEquals(widths[0] + 50 + grid.getHorizontalSpacing(), widths[1]);
    }

    @Test
    public void backStepsBackCloseLeavesAndBadFileCloses() throws Exception {
        openReady();
        step(R.id.tvDone);
        // Back from the end step returns to the start step and restores the whole 2 s range.
        step(R.id.imgBack);
        assertEquals(a.getString(R.string.get_start_step_desc), a.stepDesc.getText().toString());
        assertEquals("0 2000 0 2000", range());
        // On the start step, system back leaves the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        openReady();
        step(R.id.tvDone);
        // Close leaves from any step; here it is used on the end step.
        click(R.id.imgClose);
        assertTrue(a.isFinishing());

        File bad = new File(out, "bad.mp4");
        // A tiny file that is not a playable video. The screen answers it with a snackbar.
        Files.write(bad.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        open(Uri.fromFile(bad));
        waitFor(null, () -> snackbar(a.getWindow().getDecorView()) != null);
        assertEquals(a.getString(R.string.could_not_play_file), snackbarText());
        // The screen finishes only after the snackbar's action has run, hence the 500 ms run
        // before the check.
        snackbar(a.getWindow().getDecorView()).findViewById(R.id.snackbar_action).performClick();
        run(500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void tooShortAtTheEndAndNoOutputFolder() throws Exception {
        // A path under a regular file, so the output folder can never be created.
        out = new File(Files.createTempFile("plain", ".txt").toFile(), "gifs");
        openReady();
        click(R.id.imgSeekFF);
        // Two seeks reach the 2000 ms end. Done from there would leave no room, so it is refused
        // with the 0.3 s snackbar and the screen stays on the start step.
        click(R.id.imgSeekFF);
        assertEquals(2000, pos());
        click(R.id.tvDone);
        assertEquals(a.getString(R.string.too_short_trim_range_fmt, 0.3f), snackbarText());
        assertFalse(a.busy);
        assertEquals(a.getString(R.string.get_start_step_desc), a.stepDesc.getText().toString());

        // Back at 1000 ms the range is long enough and the flow reaches recording. Recording fails
        // on the folder with a toast and no preview.
        click(R.id.imgSeekRew);
        step(R.id.tvDone);
        step(R.id.tvDone);
        assertEquals(a.getString(R.string.failed_create_dest_dir), ShadowToast.getTextOfLatestToast());
        assertFalse(a.hasPreview());
    }
}
