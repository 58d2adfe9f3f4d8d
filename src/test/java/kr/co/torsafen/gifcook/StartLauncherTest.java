/*
 * Runs the inherited start command with the RobolectricTestRunner that StartLauncher declares, and
 * checks that the saved picture decodes as a bitmap.
 */
package kr.co.torsafen.gifcook;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.file.Files;

import org.junit.Test;

/**
 * The start command (README, "Start") with its defaults writes the picture of the start screen.
 * It runs in the default graphics mode, which every machine has: Robolectric's native graphics
 * has no build for Linux on Arm.
 */
public class StartLauncherTest extends StartLauncher {
    @Test
    @Override
    public void start() throws Exception {
        // Deleting the old picture first means only a file written by this run can pass.
        PICTURE.delete();
        super.start();
        byte[] png = Files.readAllBytes(PICTURE.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(picture);
    }
}
