/*
 * Checks that the constants in IdResources and StringResources equal the ids generated in R, that
 * app_name resolves to non-empty text and that the package name is kr.co.torsafen.gifcook.
 */
package kr.co.torsafen.gifcook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build hands aapt's resources and the manifest to Robolectric, with the resource ids that public.xml pins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void compiledResourcesKeepTheirIdsAndResolve() {
        Context context = RuntimeEnvironment.getApplication();
        // If the two id sets differ, these equalities fail before any lookup.
        assertEquals(IdResources.adContainer, R.id.adContainer);
        assertEquals(StringResources.app_name, R.string.app_name);
        assertFalse(context.getString(R.string.app_name).isEmpty());
        assertEquals("kr.co.torsafen.gifcook", context.getPackageName());
    }
}
