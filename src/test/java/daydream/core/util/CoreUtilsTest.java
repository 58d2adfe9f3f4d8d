/*
 * Checks CoreUtils' path helpers and clamps with examples of their edge cases.
 */
package daydream.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    /**
     * Joins the parent part and the name stored into the NameRef with a bar, so one string shows
     * both results of splitParentPath.
     */
    private static String split(String path, NameRef name) {
        return CoreUtils.splitParentPath(path, name) + "|" + name.name;
    }

    @Test
    public void pathSplittingAndJoining() {
        NameRef name = new NameRef();
        assertEquals("/a|b", split("/a/b", name));
        // A root-level path keeps "/" as its parent, a bare name gets an empty parent, and a
        // trailing separator leaves an empty name with the rest as the parent.
        assertEquals("/|a", split("/a", name));
        assertEquals("|a", split("a", name));
        assertEquals("a|", split("a/", name));
        assertEquals("b", CoreUtils.getFileName("/a/b"));
        assertEquals("a", CoreUtils.getFileName("/a"));
        assertEquals("/a/", CoreUtils.ensureTrailingSeparator("/a"));
        assertEquals("/a/", CoreUtils.ensureTrailingSeparator("/a/"));
        assertEquals("/a", CoreUtils.trimTrailingSeparator("/a/"));
        assertEquals("/", CoreUtils.trimTrailingSeparator("/"));
        assertTrue(CoreUtils.pathsEqual("/a", "/a/"));
        assertFalse(CoreUtils.pathsEqual(null, null));
    }

    @Test
    public void clamps() {
        assertEquals(0, CoreUtils.clampInt(-5, 0, 10));
        assertEquals(10, CoreUtils.clampInt(15, 0, 10));
        assertEquals(7, CoreUtils.clampInt(7, 0, 10));
        // The long extremes check that clampLong compares without wrapping: Long.MAX_VALUE above
        // the top gives the top, and Long.MIN_VALUE below -1 gives -1.
        assertEquals(Long.MAX_VALUE - 1, CoreUtils.clampLong(Long.MAX_VALUE, 0, Long.MAX_VALUE - 1));
        assertEquals(-1L, CoreUtils.clampLong(Long.MIN_VALUE, -1, 1));
        assertEquals(0.5f, CoreUtils.clampFloat(2f, 0f, 0.5f), 0f);
        assertEquals(0f, CoreUtils.clampFloat(-0.1f, 0f, 0.5f), 0f);
    }
}
