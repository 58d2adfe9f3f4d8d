/*
 * Tests GetStoragePermissionActivity against a removable card that the SdCard shadow adds, and
 * answers the document-tree picker with tree URIs built for TREES. setUp mounts the card before
 * reloading StorageDirManager, so each test starts with the card known. The tests cover the
 * screen's texts and cancel, a refused folder tree followed by the accepted card root and the
 * hand-off back to ItemListExActivity, a tree on the primary volume, and a platform without
 * document trees.
 */
package kr.co.torsafen.gifcook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import daydream.core.common.MediaConstants;
import daydream.core.data.StorageDirManager;
import daydream.core.util.AppConfig;
import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.host.MediaProviderStub;

/** Robolectric has no SDK without document trees: AppConfig is instrumented, so its flags can be set. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GetStoragePermissionActivityTest.SdCard.class, instrumentedPackages = "daydream.core.util.AppConfig")
public class GetStoragePermissionActivityTest {
    /**
     * Authority for the tree URIs that pick hands back as the picker's answer.
     */
    private static final String TREES = "com.android.externalstorage.documents";

    /**
     * Robolectric's context lists only the primary files folder: this one adds the folder on a
     * removable card, which counts once mount() sets its state (reset between tests).
     */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCard extends ShadowContextImpl {
        /** The card's root does not exist here, so the app can't write it directly. */
        private static File root() {
            // The card's folder sits in Robolectric's temp directory under sd and is named
            // 1234-5678, like the volume part of the tree ids the tests pick.
            return new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("sd").toFile(), "1234-5678");
        }

        private static File files() {
            return new File(root(), "Android/data/kr.co.torsafen.gifcook/files");
        }

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{getExternalFilesDir(type), files()};
        }

        public static File mount() {
            // The state is set on the card's root and the removable flag on its files folder,
            // which is the path getExternalFilesDirs reports.
            ShadowEnvironment.setExternalStorageState(root(), Environment.MEDIA_MOUNTED);
            ShadowEnvironment.setExternalStorageRemovable(files(), true);
            return root();
        }
    }

    private Application app;
    private File card;
    /**
     * The intent given to createIntent as the screen to go on to; these tests check only the
     * result codes, not this intent.
     */
    private final Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sd/v.mp4"));

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        card = SdCard.mount();
        // The card is mounted before the reload so the manager's view includes it.
        StorageDirManager.getInstance(app).reload(app);
    }

    private GetStoragePermissionActivity open() {
        Intent intent = GetStoragePermissionActivity.createIntent(app, next);
        return Robolectric.buildActivity(GetStoragePermissionActivity.class, intent).setup().get();
    }

    /** Start, then the picker's answer. */
    private static void pick(GetStoragePermissionActivity activity, String treeId) {
        // Clicking the start button must launch ACTION_OPEN_DOCUMENT_TREE for a result with
        // request code 72; the answer then arrives as RESULT_OK with the tree URI as data, as the
        // picker would send it.
        activity.findViewById(R.id.buttonsStartConfig).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(72, picker.requestCode);
        Intent tree = new Intent().setData(DocumentsContract.buildTreeDocumentUri(TREES, treeId));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, tree);
    }

    @Test
    public void opensWithTheCardsMessagesAndGuideAndCancelReturnsCanceled() throws Exception {
        GetStoragePermissionActivity activity = open();
        assertEquals(app.getString(R.string.dlg_get_storage_permission_msg_1),
                ((TextView) activity.findViewById(R.id.topText)).getText().toString());
        assertEquals(String.format(app.getString(R.string.dlg_get_storage_permission_msg_2), "SD card", card.getPath()),
                ((TextView) activity.findViewById(R.id.topText2)).getText().toString());
        ImageView guide = (ImageView) activity.findViewById(R.id.getPermissionGuideImg);
        // The guide image is set asynchronously: up to 300 rounds of a 10 ms sleep, about 3 s,
        // each followed by idling the main looper so that a posted result is applied.
        for (int i = 0; i < 300 && guide.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(120, guide.getDrawable().getIntrinsicWidth());

        activity.findViewById(R.id.buttonCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFolderTreeIsRefusedTheCardsRootIsTakenAndTheListScreenGoesOnWithItsIntent() {
        // Read permission and the media provider are in place before the list screen starts; a
        // plain Activity serves as the context for its intent.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaProviderStub.AUTHORITY);
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        ItemListExActivity list = Robolectric.buildActivity(ItemListExActivity.class, ItemListExActivity.createIntent(
                start, true, "/local/video-light", MediaConstants.DEFAULT_SET_ID)).setup().get();
        File video = new File(card, "DCIM/v.mp4");
        // Selecting a video on the card while it still needs permission makes the list start the
        // permission screen, whose intent is then used to build it.
        list.onItemSelected(Uri.fromFile(video), video.getPath(), false, true);
        Intent ask = shadowOf(list).getNextStartedActivity();
        GetStoragePermissionActivity activity = Robolectric.buildActivity(GetStoragePermissionActivity.class, ask).setup().get();

        assertTrue(StorageDirManager.getInstance(app).needsPermission());
        // A folder of the card gives no access to its root: the retry dialog, and the grant is released.
        pick(activity, "1234-5678:DCIM");
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertTrue(app.getContentResolver().getPersistedUriPermissions().isEmpty());
        // Yes on the retry dialog, then a second pick answers with the card's root, whose tree id
        // ends right after the colon.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(activity, "1234-5678:");
        // Accepting the root hides the guide, persists exactly this tree URI as the first
        // permission and makes the card writable for checkWritable(null).
        assertEquals(View.GONE, activity.findViewById(R.id.getStoragePermissionGuideRoot).getVisibility());
        assertEquals(DocumentsContract.buildTreeDocumentUri(TREES, "1234-5678:"),
                app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(StorageDirManager.getInstance(app).checkWritable(null));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Handing the permission screen's result intent back to the list makes it start
        // GifFromVideoActivity for the chosen video and finish.
        shadowOf(list).receiveResult(ask, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(GifFromVideoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(video), editor.getData());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aTreeOnAnotherVolumeAsksAgainAndCancellingReturnsCanceled() {
        GetStoragePermissionActivity activity = open();
        pick(activity, "primary:");
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        // 520: no access is stored for the card's path; the grant is released again.
        ViewGroup custom = (ViewGroup) retry.findViewById(android.support.v7.appcompat.R.id.custom);
        assertEquals(String.format(app.getString(R.string.dlg_retry_get_storage_permission), "SD card", card.getPath(), 520),
                ((TextView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).getText().toString());
        assertTrue(app.getContentResolver().getPersistedUriPermissions().isEmpty());

        // Yes opens the picker again; cancelling the next retry dialog gives up.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(activity, "primary:");
        // Cancelling dispatches the dialog's cancel listener through a message, so the main looper
        // is idled before checking that the screen finished.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutDocumentTreesTheScreenCancelsAtOnce() {
        // Possible because AppConfig is instrumented; the flag is set before the activity is built
        // so onCreate sees it.
        ReflectionHelpers.setStaticField(AppConfig.class, "supportsDocumentTree", false);
        try {
            GetStoragePermissionActivity activity = Robolectric.buildActivity(GetStoragePermissionActivity.class,
                    GetStoragePermissionActivity.createIntent(app, next)).create().get();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertNull(activity.findViewById(R.id.topText));
        } finally {
            // The flag is restored so later tests that load AppConfig in the same sandbox see
            // document trees supported.
            ReflectionHelpers.setStaticField(AppConfig.class, "supportsDocumentTree", true);
        }
    }
}
