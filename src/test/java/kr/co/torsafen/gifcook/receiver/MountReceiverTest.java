/*
 * Checks under Robolectric that a media-mounted broadcast makes StorageDirManager report the new
 * card. The manager must start with no external path, SdCard.mount() then supplies a card
 * directory, the manifest must route ACTION_MEDIA_MOUNTED to MountReceiver, and calling its
 * onReceive must set the manager's external path to the card's path. The SdCard shadow and the
 * instrumented AppConfig package come from the class's Config.
 */
package kr.co.torsafen.gifcook.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import daydream.core.data.StorageDirManager;
import kr.co.torsafen.gifcook.activity.GetStoragePermissionActivityTest.SdCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCard.class, instrumentedPackages = "daydream.core.util.AppConfig")
public class MountReceiverTest {

    @Test
    public void aMountedCardIsListedAfterTheBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        StorageDirManager manager = StorageDirManager.getInstance(app);
        assertNull(manager.getExternalPath());

        File card = SdCard.mount();
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card));
        // The system hands the broadcast to the receiver the manifest names for it.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(mounted, 0);
        // Only the first resolved receiver is checked, so MountReceiver must come first for this
        // action; get(0) throws if nothing resolves.
        assertEquals(MountReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new MountReceiver().onReceive(app, mounted);
        assertEquals(card.getPath(), manager.getExternalPath());
    }
}
