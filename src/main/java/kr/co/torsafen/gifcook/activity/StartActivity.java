/*
 * Home screen that enables its two buttons only once storage access is held. onCreate checks
 * without asking; onStart asks through a rationale dialog or the system request, and
 * onRequestPermissionsResult either sets permissionGranted or exits through a snackbar. View GIFs
 * opens the list screen in view mode at once. Create GIF loads the video set and listens to it as
 * a CacheListener. The list then opens in create mode right away if reload reports an unchanged
 * version, or when loading finishes with at least one video.
 */
package kr.co.torsafen.gifcook.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import daydream.core.cache.CacheListener;
import daydream.core.common.AccessResult;
import daydream.core.common.MediaConstants;
import daydream.core.data.AbstractMediaSource;
import daydream.core.data.Database;
import daydream.core.data.LabeledMediaSource;
import daydream.core.util.AppConfig;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.app.SimpleCmdSvc;
import kr.co.torsafen.gifcook.ui.PopupDialog;
import kr.co.torsafen.gifcook.widget.WheelProgressView;

public class StartActivity extends BaseAdActivity
        implements View.OnClickListener, CacheListener {

    private static final String HOME_URL = "http://www.help-page.example";

    /**
     * Request codes used both for the system request and to choose the rationale text and
     * permission list.
     */
    private static final int PERMISSION_GET_ACCOUNTS = 10;
    private static final int PERMISSION_STORAGE = 20;

    /**
     * Gates onClick. It is set by checkPermissions in onCreate and onStart and by a granted system
     * result.
     */
    private boolean permissionGranted = false;

    private WheelProgressView progressView;

    /**
     * Set by loadVideoSet and cleared by openItemList; while non-null, this activity is the set's
     * listener.
     */
    private AbstractMediaSource videoSet;

    /**
     * With exit, finish runs when the snackbar is dismissed, or at once when there is no content
     * view to attach it to.
     */
    private void showSnackbar(int messageId, boolean exit) {
        View root = findViewById(android.R.id.content);

        if (root != null) {
            Snackbar bar = Snackbar.make(root, messageId, Snackbar.LENGTH_LONG);
            if (exit) {
                bar.setCallback(new SnackbarFinishCallback(this));
            }
            bar.setAction(android.R.string.ok, new NoOpClickListener(this)).show();
        } else if (exit) {
            finish();
        }
    }

    /**
     * Shows a non-cancelable dialog whose confirm button sends the system request through
     * PermissionRationaleCallback; nothing is shown while finishing.
     */
    private void showRationale(int requestCode, String[] permissions) {
        if (!isFinishing()) {
            PopupDialog dialog = new PopupDialog(this);

            String content = getString(PERMISSION_GET_ACCOUNTS == requestCode ?
                    R.string.rationale_get_account_perm : R.string.rationale_get_storage_perm);
            dialog.setCancelable(false);
            dialog.setContent(
                    true, getString(R.string.title_for_rationale_to_get_perm), content);
            dialog.setListener(new PermissionRationaleCallback(this, permissions, requestCode));
            dialog.show();
        }
    }

    /**
     * Returns true only when all the permissions are already held. Otherwise it returns false, and
     * with showRationale it also prompts: the accounts request always shows the rationale first,
     * while storage shows it only when the system asks for one on the read permission, else it
     * requests directly. The answer arrives later in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean checkPermissions(int requestCode, boolean showRationale, AccessResult accessResult) {
        String permissions[];
        if (PERMISSION_GET_ACCOUNTS == requestCode) {
            permissions = new String[] {
                    Manifest.permission.GET_ACCOUNTS,
            };
        } else {
            permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }

        boolean granted;
        if (AppConfig.hasPermissions(this, permissions)) {
            // The permissions are already granted.
            granted = true;
        } else if (!showRationale) {
            // Only notify that the permission is not granted.
            granted = false;
        } else {
            // A rationale or a request is shown.
            if (accessResult != null) {
                // Tells onStart that a prompt is on screen, so it waits for the result instead of
                // exiting.
                accessResult.value = true;
            }

            if (PERMISSION_GET_ACCOUNTS == requestCode) {
                showRationale(requestCode, permissions);
                granted = false;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showRationale(requestCode, permissions);
                    granted = false;
                } else {
                    // It launches the permission request to the system directly.
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                    granted = false;
                }
            }
        }

        return granted;
    }

    @Override
    protected boolean needsStoragePermission() {
        // This activity checks the permission by itself.
        return false;
    }

    /**
     * Changes the wheel only when the wanted state differs from its current one.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView == null || visible != progressView.isSpinning()) {
            if (visible) {
                progressView.spin();
            } else {
                progressView.stopSpinning();
            }
        }
    }

    /**
     * Starts the command service with a fixed action each time onCreate runs.
     */
    private void startCmdService() {
        Intent intent = new Intent(this, SimpleCmdSvc.class);
        intent.setAction("scms.chdw");
        startService(intent);
    }

    /**
     * The listener is attached before reload so that a scan ending after reload still reaches
     * onLoadingFinished. If reload returns the same version, the set counts as already scanned and
     * the list opens at once. Sources that are not LabeledMediaSource do nothing.
     */
    private void loadVideoSet() {
        videoSet = Database.getInstance(this).getMediaSource("/local/video-light");
        if (videoSet instanceof LabeledMediaSource) {
            // set listener to wait to be scanned by DS.
            ((LabeledMediaSource) videoSet).setListener(this);

            // To check if it already have been scanned.
            long version = videoSet.getVersion();
            if (videoSet.reload() == version) {
                openItemList();
            }
        }
    }

    private void openItemList() {
        // Create-mode list rooted at the video set's source path with the default set id; the cast
        // below relies on loadVideoSet's instanceof check.
        Intent intent = ItemListExActivity.createIntent(this, true,
                videoSet.getSource().toString(), MediaConstants.DEFAULT_SET_ID);
        if (intent != null) {
            // Stop listening to the videoSet before opening the list screen.
            ((LabeledMediaSource) videoSet).setListener(null);
            videoSet = null;

            startActivity(intent);
        }
    }

    @Override
    public void onSizeChanged(int id, int count) {
        // nop
    }

    @Override
    public void onLoadingStarted(int id, long generation) {
        setProgressVisible(true);
    }

    /**
     * Opens the list only when videoSet is still held and has at least one item; otherwise it
     * shows a snackbar that does not exit.
     */
    @Override
    public void onLoadingFinished(int id, boolean failed, long generation) {
        // reset the progressbar animation.
        setProgressVisible(false);

        if (videoSet != null && videoSet.getCount() > 0) {
            openItemList();
        } else {
            showSnackbar(R.string.no_video_item, false);
        }
    }

    @Override
    public void onContentChanged(int id, int generation) {
        // nop
    }

    @Override
    public void onClick(View view) {
        // Buttons do nothing until the permission is granted.
        if (!permissionGranted) return;

        // View GIFs goes straight to the list in view mode; Create GIF opens it only after the
        // video set is ready.
        switch (view.getId()) {
            case R.id.viewGifs:
                // show GIFs
                Intent intent = ItemListExActivity.createIntent(this, false,
                        "/local/image/all-item", MediaConstants.DEFAULT_SET_ID);
                if (intent != null) {
                    startActivity(intent);
                }

                break;
            case R.id.createGif:
                // load the video set.
                loadVideoSet();
                break;
            default:
            // nop
        }
    }

    /**
     * Only checks access here without prompting; onStart, which runs next, does the asking.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Start the command service.
        startCmdService();

        setupAdBanner(R.layout.activity_start);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(0xFF2E2E2E);
        }

        // remove title.
        setTitle("");

        progressView = (WheelProgressView) findViewById(R.id.wheelProgress);

        int buttons[] = new int[] {
                R.id.viewGifs, R.id.createGif,
        };

        for (int id : buttons) {
            View buttonObj = findViewById(id);
            if (buttonObj != null) {
                buttonObj.setOnClickListener(this);
            }
        }

        permissionGranted = checkPermissions(PERMISSION_STORAGE, false, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // stop showing the progress view.
        setProgressVisible(false);
        // Drops this activity as the set's listener so a scan finishing later does not call back
        // into it.
        if (videoSet instanceof LabeledMediaSource) {
            ((LabeledMediaSource) videoSet).setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.action_help:
                // launch the WebView
                Intent intent = WebViewActivity.createIntent(this, HOME_URL);
                if (intent != null) {
                    startActivity(intent);
                }

                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * Any other request code, or any permission denied, exits through a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (PERMISSION_STORAGE != requestCode ||
                !AppConfig.allGranted(grantResults)) {
            showSnackbar(R.string.finish_not_have_permission, true);
        } else {
            permissionGranted = true;
        }
    }

    /**
     * Runs each time the screen starts while access is missing. When a prompt was shown,
     * result.value is true and the decision is left to onRequestPermissionsResult.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!permissionGranted) {
            AccessResult result = new AccessResult(false);
            permissionGranted = checkPermissions(PERMISSION_STORAGE, true, result);
            if (!permissionGranted && !result.value) {
                showSnackbar(R.string.finish_not_have_permission, true);
            }
        }
    }
}
