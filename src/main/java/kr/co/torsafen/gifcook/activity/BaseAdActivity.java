/*
 * Acts as a base activity that can show a banner ad and stops early when storage read permission
 * is missing. Subclasses call setupAdBanner with their layout; it picks an ad unit id by layout
 * and attaches a FacebookAdBanner to the adContainer view. The lifecycle overrides then forward
 * pause, resume and destroy to that banner. If permission is required and not granted, onCreate
 * relaunches the package's main activity instead of creating this one.
 */
package kr.co.torsafen.gifcook.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import daydream.core.util.AppConfig;

import java.util.Iterator;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.ads.AdBanner;
import kr.co.torsafen.gifcook.ads.FacebookAdBanner;

public class BaseAdActivity extends android.support.v7.app.AppCompatActivity {
    protected AdBanner adController;

    protected void setupAdBanner(int layoutId) {
        int adIdRes;
        setContentView(layoutId);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.adContainer);
        if (viewGroup != null) {
            // Only activity_src_list_ex gets the media-list ad unit; every other layout uses the
            // start-screen unit.
            switch (layoutId) {
                case R.layout.activity_src_list_ex:
                    adIdRes = R.string.google_banner_ad_id_4_medialist_act;
                    break;
                default:
                    adIdRes = R.string.google_banner_ad_id_4_start_act;
                    break;
            }
            // Without an adContainer in the layout no banner is made and adController stays null,
            // which the lifecycle overrides check.
            this.adController = new FacebookAdBanner(viewGroup);
            this.adController.load(this, adIdRes);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // When permission is missing super.onCreate is skipped, because relaunchMainActivity ends
        // the process.
        if (needsStoragePermission() && !AppConfig.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            relaunchMainActivity();
        } else {
            super.onCreate(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.adController != null) {
            this.adController.destroy();
            this.adController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (this.adController != null) {
            this.adController.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resume runs super first and pause runs the banner first, so the banner is active only
        // while the activity is resumed.
        super.onResume();
        if (this.adController != null) {
            this.adController.onResume();
        }
    }

    protected void relaunchMainActivity() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // NEW_TASK with CLEAR_TASK starts the chosen activity in a fresh task with the old
        // activities removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String packageName = getPackageName();
        Iterator<ResolveInfo> it = getPackageManager().queryIntentActivities(intent, 0).iterator();
        boolean found = false;
        while (true) {
            if (it.hasNext()) {
                ActivityInfo activityInfo = it.next().activityInfo;
                // The first resolved activity from this package wins; activities from other
                // packages that match the intent are skipped.
                if (activityInfo.packageName.equals(packageName)) {
                    intent.setComponent(new ComponentName(packageName, activityInfo.name));
                    found = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (found) {
            startActivity(intent);
            finish();
        }
        // The process exits whether or not a launch target was found.
        Runtime.getRuntime().exit(0);
    }

    /**
     * Subclasses override this to return false when they can run without storage permission.
     */
    protected boolean needsStoragePermission() {
        return true;
    }
}
