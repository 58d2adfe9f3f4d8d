/*
 * Falls back to extracting a native library from the installed APK and loading it by its absolute
 * path.
 */
package kr.co.torsafen.gifcook.ui;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a native library that System.loadLibrary did not find: lib/&lt;abi&gt;/lib&lt;name&gt;&lt;suffix&gt;.so is
 * copied out of the APK into the app's storage and loaded from there.
 */
public class LibraryInstaller {
    private LibraryInstaller() {}

    /**
     * @throws UnsatisfiedLinkError when there is no context or the APK holds no such library for this device
     */
    public static void loadLibrary(Context context, String libName, String suffix) {
        String fileName = "lib" + libName + suffix + ".so";
        if (context == null) {
            throw new UnsatisfiedLinkError(fileName + ": no context");
        }
        // The copy goes to the app's private lib directory and is overwritten on each call.
        File target = new File(context.getDir("lib", Context.MODE_PRIVATE), fileName);
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            // SUPPORTED_ABIS lists the device's ABIs in order of preference, so the first ABI that
            // the APK packs wins.
            for (String abi : Build.SUPPORTED_ABIS) {
                ZipEntry entry = apk.getEntry("lib/" + abi + "/" + fileName);
                if (entry != null) {
                    try (InputStream in = apk.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    System.load(target.getAbsolutePath());
                    return;
                }
            }
        } catch (IOException e) {
            // The IOException is kept as the cause, because this method reports every failure as
            // an UnsatisfiedLinkError.
            throw (UnsatisfiedLinkError) new UnsatisfiedLinkError(fileName).initCause(e);
        }
        // Reached when none of the supported ABIs has the entry.
        throw new UnsatisfiedLinkError(fileName + " not found");
    }
}
