/*
 * Tests DocumentTreeAccess on URIs built with DocumentsContract for the external storage
 * authority. The UriPermission grants are built through reflection and the StorageVolume objects
 * by hand. validateTreeUri gives a code for each URI shape: 1 for the file URI and the media
 * content URI, 2 for a plain document URI, 3 for a tree whose id has no colon, and 0 for a tree
 * with a colon and a path. forVolume matches a grant and a parsed tree to one volume. The
 * resulting access maps absolute paths under that volume's root to document URIs below the tree.
 */
package daydream.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric has no SD card and no document provider: the rules that map a granted tree to
 * paths stand in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentTreeAccessTest {
    private static final String AUTHORITY = "com.android.externalstorage.documents";

    private static UriPermission grant(Uri uri, int flags) {
        // The URI, the grant flags and a persisted time of 0 are passed to UriPermission's
        // non-public constructor through reflection.
        return ReflectionHelpers.callConstructor(UriPermission.class,
                ClassParameter.from(Uri.class, uri), ClassParameter.from(int.class, flags),
                ClassParameter.from(long.class, 0L));
    }

    @Test
    public void parsesTreeUrisAndCoversThePathsBelowTheVolumeRoot() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, DocumentTreeAccess.validateTreeUri(Uri.parse("file:///storage/1234-5678")));
        assertEquals(1, DocumentTreeAccess.validateTreeUri(Uri.parse("content://media/tree/1234-5678%3A")));
        assertEquals(2, DocumentTreeAccess.validateTreeUri(
                DocumentsContract.buildDocumentUri(AUTHORITY, "1234-5678:DCIM")));
        assertEquals(3, DocumentTreeAccess.validateTreeUri(
                DocumentsContract.buildTreeDocumentUri(AUTHORITY, "1234-5678")));
        // A content URI that is not a tree parses to null.
        assertNull(DocumentTreeAccess.parseTreeUri(context, Uri.parse("content://media/external")));

        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "1234-5678:DCIM/Fun");
        assertEquals(0, DocumentTreeAccess.validateTreeUri(tree));
        // The tree id splits at its colon into the volume id and the path below it.
        TreeUriHolder holder = DocumentTreeAccess.parseTreeUri(context, tree);
        assertEquals("1234-5678", holder.volumeId);
        assertEquals("DCIM/Fun", holder.path);
        // The two volumes differ in path, in the number passed as 0 or 7, and in the three flags.
        StorageVolume primary = new StorageVolume("/storage/emulated/0", null, 0, true, false, true);
        StorageVolume card = new StorageVolume("/storage/1234-5678", null, 7, false, true, false);

        Uri cardTree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "1234-5678:");
        TreeUriHolder cardRoot = DocumentTreeAccess.parseTreeUri(context, cardTree);
        UriPermission readOnly = grant(cardTree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The card's tree matched against the primary volume gives null: a grant only yields
        // access for the volume whose id it names.
        assertNull(DocumentTreeAccess.forVolume(context, readOnly, cardRoot, primary));

        DocumentTreeAccess access = DocumentTreeAccess.forVolume(context, readOnly, cardRoot, card);
        assertTrue(access.hasAccess());
        // Only the read flag was granted, so the access is not writable.
        assertFalse(access.isWritable());
        assertTrue(access.covers("/storage/1234-5678/"));
        assertTrue(access.covers("/storage/1234-5678/dcim/fun/2020/"));
        // A path on another volume whose id only begins with the same characters is not covered,
        // so the match is not a plain string prefix.
        assertFalse(access.covers("/storage/1234-56789/DCIM/"));
        // A file path becomes the tree URI plus a document id made of the volume id, a colon and
        // the path relative to the volume root. The next check shows that a trailing slash is
        // dropped.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(cardTree, "1234-5678:DCIM/Fun/a.gif").toString(),
                access.getDocumentUri("/storage/1234-5678/DCIM/Fun/a.gif"));
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(cardTree, "1234-5678:DCIM/Fun").toString(),
                access.getDocumentUri("/storage/1234-5678/DCIM/Fun/"));
        // Paths outside the volume give null, as does null itself, and delete on such a path
        // returns false.
        assertNull(access.getDocumentUri("/storage/emulated/0/Music/a.mp3"));
        assertNull(access.getDocumentUri(null));
        assertFalse(access.delete("/storage/emulated/0/Music/a.mp3"));

        // The root of the primary volume covers all of it.
        Uri primaryTree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:");
        DocumentTreeAccess whole = DocumentTreeAccess.forVolume(context,
                grant(primaryTree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
                DocumentTreeAccess.parseTreeUri(context, primaryTree), primary);
        // The combined read and write flags make the access writable.
        assertTrue(whole.isWritable());
        assertTrue(whole.covers("/storage/emulated/0/"));
        // The document id on the primary volume uses the "primary" id from the tree, not the mount
        // path.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(primaryTree, "primary:Movies").toString(),
                whole.getDocumentUri("/storage/emulated/0/Movies"));
    }
}
