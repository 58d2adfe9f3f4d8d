/*
 * Drives StartActivity, the launcher screen, under Robolectric with the media provider stub
 * registered. start() builds the activity with or without storage permission and drains the main
 * looper, so startup work posted there has run before the test looks. The tests cover the
 * permission request with request code 20, the rationale dialog, the create-GIF flow that waits
 * for the video set before opening ItemListExActivity, and the help menu opening WebViewActivity.
 * Started activities and services are read back from Robolectric's record, and each read removes
 * one entry, so the order of checks matters.
 */
package kr.co.torsafen.gifcook.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import daydream.core.data.AbstractMediaSource;
import daydream.core.data.Database;
import daydream.core.data.ImageSource;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.app.SimpleCmdSvc;
import kr.co.torsafen.gifcook.widget.WheelProgressView;
import kr.co.torsafen.host.MediaProviderStub;
import kr.co.torsafen.host.MediaScanStub;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The order must match what the activity requests, since assertArrayEquals compares element by
     * element.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaProviderStub.AUTHORITY);
    }

    private StartActivity start(boolean granted) {
        // With false nothing is granted, so the activity starts without storage access and takes
        // the request path.
        if (granted) shadowOf(app).grantPermissions(STORAGE);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idles first so a snackbar posted by the last step is showing; returns null when no view with
     * the design library's snackbar_text id is in the hierarchy.
     */
    private static String snackbarText(StartActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Returns null once nothing is left, which the tests use to prove no further activity was
     * started.
     */
    private static Intent nextStarted(StartActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startScreenShowsButtonsAndHouseBanner() {
        StartActivity activity = start(true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(TextUtils.isEmpty(toolbar.getTitle()));
        assertTrue(activity.findViewById(R.id.createGif).isShown());
        assertTrue(activity.findViewById(R.id.viewGifs).isShown());
        ViewGroup slot = activity.findViewById(R.id.adContainer);
        // The ad slot must hold exactly one ImageView that reacts to clicks.
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof ImageView);
        assertTrue(slot.hasOnClickListeners());
        // Startup also starts SimpleCmdSvc, and the action string must match exactly.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SimpleCmdSvc.class.getName(), service.getComponent().getClassName());
        assertEquals("scms.chdw", service.getAction());
    }

    @Test
    public void withoutStoragePermissionTheRequestIsMadeAndDenialExits() {
        StartActivity activity = start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Robolectric records the system permission request as a started activity; reading it here
        // clears it, so the null check below refers only to the viewGifs click.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(activity).getAction());
        activity.findViewById(R.id.viewGifs).performClick();
        assertNull(nextStarted(activity));

        // A denial shows the finish_not_have_permission snackbar but does not finish at once; the
        // activity finishes only once the looper has run on 10 seconds.
        activity.onRequestPermissionsResult(20, STORAGE, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.finish_not_have_permission), snackbarText(activity));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleComesFirstAndGrantEnablesTheButtons() {
        // With a rationale due for READ_EXTERNAL_STORAGE, startup shows the dialog first and
        // requests nothing until its OK is tapped.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        StartActivity activity = start(false);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowDialog.getLatestDialog().findViewById(R.id.fotoDefaultDlgOK).performClick();
        assertEquals(20, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once both are granted, viewGifs opens the list.
        activity.onRequestPermissionsResult(20, STORAGE, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        activity.findViewById(R.id.viewGifs).performClick();
        assertEquals(ItemListExActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /**
     * The click sets the wheel spinning at once; up to 500 rounds of a 10 ms sleep plus a looper
     * drain wait for it to stop. It must then be GONE, and the next started intent, or null, is
     * returned.
     */
    private Intent createGif(StartActivity activity) throws Exception {
        activity.findViewById(R.id.createGif).performClick();
        WheelProgressView wheel = activity.findViewById(R.id.wheelProgress);
        assertTrue(wheel.isSpinning());
        for (int i = 0; i < 500 && wheel.isSpinning(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, wheel.getVisibility());
        return nextStarted(activity);
    }

    @Test
    public void createGifWaitsForTheVideoSetThenOpensItOrSaysNoVideo() throws Exception {
        StartActivity activity = start(true);
        // With no videos scanned, nothing starts and the no_video_item snackbar shows.
        assertNull(createGif(activity));
        assertEquals(activity.getString(R.string.no_video_item), snackbarText(activity));

        File video = new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4");
        video.getParentFile().mkdirs();
        // An empty file is enough, since only its row in the provider after the scan counts.
        assertTrue(video.createNewFile());
        MediaScanStub.scan(app.getContentResolver(), Environment.getExternalStorageDirectory());
        Intent list = createGif(activity);
        assertEquals(ItemListExActivity.class.getName(), list.getComponent().getClassName());
        // The list opens in create mode on the /local/video-light set.
        assertTrue(list.getBooleanExtra("create.mode", false));
        assertEquals("/local/video-light", list.getStringExtra("top.path"));
    }

    @Test
    public void aClosedScreenNoLongerHearsTheVideoScan() throws Exception {
        // a fresh video set, not one an earlier test left behind
        ImageSource.fromString("/local/video-light").release();
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = screen.get();
        assertNull(createGif(activity));
        // The screen is destroyed after its createGif attempt, before any video exists.
        screen.pause().stop().destroy();

        File video = new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4");
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());
        MediaScanStub.scan(app.getContentResolver(), Environment.getExternalStorageDirectory());
        // The video set is reloaded straight from Database, and the loop waits up to 500 rounds
        // for it to count the new file; the destroyed activity must still start nothing.
        AbstractMediaSource videos = Database.getInstance(app).getMediaSource("/local/video-light");
        videos.reload();
        for (int i = 0; i < 500 && videos.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, videos.getCount());
        assertNull(nextStarted(activity));
    }

    @Test
    public void viewGifsOpensTheListInBrowseMode() {
        StartActivity activity = start(true);
        activity.findViewById(R.id.viewGifs).performClick();
        Intent list = nextStarted(activity);
        assertEquals(ItemListExActivity.class.getName(), list.getComponent().getClassName());
        // The default of true in getBooleanExtra makes the check fail if the extra is missing.
        assertFalse(list.getBooleanExtra("create.mode", true));
        assertEquals("/local/image/all-item", list.getStringExtra("top.path"));
    }

    @Test
    public void helpOpensTheWebViewWhosePageLoadShowsProgress() {
        StartActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent help = nextStarted(activity);
        // The help intent is fed to a WebViewActivity built directly, since Robolectric records
        // the start but does not launch it.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
        WebView page = web.findViewById(R.id.webView);
        String url = "http://www.help-page.example";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        WheelProgressView wheel = web.findViewById(R.id.wheelProgress);
        // The client's callbacks are called by hand, since Robolectric loads no page; start must
        // show a spinning wheel and finish must stop and hide it.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, url, null);
        assertTrue(wheel.isSpinning());
        assertEquals(View.VISIBLE, wheel.getVisibility());
        client.onPageFinished(page, url);
        assertFalse(wheel.isSpinning());
        assertEquals(View.GONE, wheel.getVisibility());
    }
}
