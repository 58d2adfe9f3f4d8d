package kr.co.torsafen.gifcook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start") with its defaults writes the picture of the start screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncherTest extends StartLauncher {
    @Test
    @Override
    public void start() throws Exception {
        PICTURE.delete();
        super.start();
        byte[] png = Files.readAllBytes(PICTURE.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The toolbar StartActivity colours runs along the top of the window.
        assertEquals(0xFF2E2E2E, picture.getPixel(picture.getWidth() / 2, 4));
        assertFalse(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) == 0);
    }
}
