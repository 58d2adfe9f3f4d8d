/*
 * Sets up the environment in a fixed order and then draws the launched screen. Storage is mounted
 * before the reload so StorageDirManager sees the volume, and the provider is registered before
 * MediaScanStub.scan uses the content resolver. The copy keeps the media folder's own name under
 * the external storage root. Drawing happens only after the main looper has run its queued work,
 * and PICTURE is shared with StartLauncherTest, which reads the same file.
 */
package kr.co.torsafen.gifcook;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import daydream.core.data.StorageDirManager;
import kr.co.torsafen.gifcook.activity.StartActivity;
import kr.co.torsafen.host.MediaProviderStub;
import kr.co.torsafen.host.MediaScanStub;

/**
 * The start command's host (README, "Start"): runs the program in Robolectric as a device would.
 * It marks the external storage mounted, as on a device that holds the media (Robolectric starts
 * with it removed), and has the program read its storage again. It registers the media
 * provider stand-in, copies the media files of the folder named by -Dmedia=DIR (none by default)
 * to the external storage and scans them, grants the storage permissions unless -Dgrant=false,
 * starts StartActivity (the Application is the manifest's GifCookApplication) as a launcher tap
 * would and saves what the window shows to target/start-screen.png. The README's command draws it in Robolectric's native graphics mode
 * (-Drobolectric.graphicsMode=NATIVE); the default legacy mode draws no pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
    public static final File PICTURE = new File("target", "start-screen.png");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageDirManager.getInstance(app).reload(app);
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaProviderStub.AUTHORITY);
        String media = System.getProperty("media", "");
        if (!media.isEmpty()) {
            Path from = new File(media).getAbsoluteFile().toPath();
            Path to = new File(Environment.getExternalStorageDirectory(), from.getFileName().toString()).toPath();
            // Files.walk visits a folder before its contents, so each directory exists before
            // files are copied into it; REPLACE_EXISTING lets a rerun overwrite earlier copies,
            // and try-with-resources closes the stream.
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = to.resolve(from.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            int scanned = MediaScanStub.scan(app.getContentResolver(), Environment.getExternalStorageDirectory());
            System.out.println("Media files scanned: " + scanned);
        }
        // Any value other than exactly "false", including no property at all, grants both
        // permissions.
        if (!"false".equals(System.getProperty("grant"))) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        // Idling the main looper runs the work the activity posted during setup, so the window is
        // drawn in its settled state.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; PNG is lossless, so the quality value
        // 100 below has no effect.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // mkdirs makes the target folder when it is missing.
        PICTURE.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(PICTURE)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved to " + PICTURE.getAbsolutePath());
    }
}
