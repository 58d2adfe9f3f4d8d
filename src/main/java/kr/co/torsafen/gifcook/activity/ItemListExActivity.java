/*
 * Shows a grid of media items from one media set, with a full-screen pager viewer over it. In
 * create mode it lets the user pick a video whose output folder decides the next screen.
 * loadFolder points one shared ImageCache at the chosen set, and startLoading/stopLoading attach
 * and detach this activity as its listener. The cache callbacks (onContentChanged, onSizeChanged,
 * onLoadingFinished) attach the cache to the grid through loadItems and stop the progress wheel. A
 * grid tap goes through isSelectable, which feeds the same cache to the pager; back closes the
 * pager again.
 */
package kr.co.torsafen.gifcook.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Toast;

import daydream.core.cache.CacheListener;
import daydream.core.cache.ImageCache;
import daydream.core.common.AppInitializer;
import daydream.core.data.AbstractMediaSource;
import daydream.core.data.CacheItem;
import daydream.core.data.Database;
import daydream.core.data.FotoDirInfo;
import daydream.core.data.FotoDirType;
import daydream.core.data.ImageSource;
import daydream.core.data.StorageDirManager;
import daydream.core.util.AppConfig;
import daydream.core.util.CoreUtils;
import daydream.graphics.pool.BitmapPool;
import daydream.lib.list.SpacingDecoration;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.adapter.AlbumAdapter;
import kr.co.torsafen.gifcook.adapter.PhotoPagerAdapter;
import kr.co.torsafen.gifcook.adapter.SelectionListener;
import kr.co.torsafen.gifcook.adapter.SetSpinnerAdapter;
import kr.co.torsafen.gifcook.ui.DepthPageTransformer;
import kr.co.torsafen.gifcook.ui.DialogFactory;
import kr.co.torsafen.gifcook.ui.ViewHelper;
import kr.co.torsafen.gifcook.widget.FotoViewPager;
import kr.co.torsafen.gifcook.widget.NotifialbleCompatSpinner;
import kr.co.torsafen.gifcook.widget.WheelProgressView;

public class ItemListExActivity extends BaseAdActivity
        implements AdapterView.OnItemSelectedListener,
        SelectionListener,
        CacheListener {

    /**
     * Request code that onActivityResult matches to tell the storage-access screen's result apart
     * from any other result.
     */
    private static final int REQUEST_GET_STORAGE_PERMISSION = 10;
    /**
     * What-code of the hide message that scheduleHide keeps at most once in the handler queue;
     * package-visible so other classes in this package can refer to it.
     */
    static final int MSG_HIDE = 1;
    private static final int MODE_VIEW = 2;
    private static final int MODE_EDIT = 3;

    // media set paths to browse.
    private static final String VIDEO_DIR = "/local/video";
    /**
     * Default set path for view mode when the intent gives no top path; create mode browses
     * VIDEO_DIR instead.
     */
    private static final String IMAGE_DIR = "/local/image";

    /**
     * Extra keys written by createIntent and read back in onCreate.
     */
    private static final String KEY_TOP_PATH = "top.path";
    private static final String KEY_CREATE_MODE = "create.mode";
    private static final String KEY_SET_ID_TO_LOAD = "set.path.toload";

    /**
     * Created in onCreate and set to null in onDestroy; scheduleHide checks for null, so cache
     * callbacks that arrive after destruction queue nothing.
     */
    private ItemListHandler handler;

    private WheelProgressView progressView;

    /**
     * One cache serves every folder switch and both adapters. loadFolder creates it on the first
     * call and afterwards only swaps its provider; onDestroy destroys it.
     */
    private ImageCache imageCache;
    /**
     * Parent path whose children are the sets; loadFolder resolves a set id against it with
     * getChild.
     */
    private ImageSource mediaPath;

    private RecyclerView gridView;
    private AlbumAdapter gridAdapter;

    FotoViewPager imagePager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Backdrop behind the pager that setViewerVisible fades in and out.
     */
    View fullBackground;
    View bottomIconBack;

    /**
     * Only assigned by setupFolderSpinner, which runs in create mode; in view mode the spinner row
     * is hidden and these stay null.
     */
    NotifialbleCompatSpinner folderNavSpinner;
    SetSpinnerAdapter folderAdapter;

    // This is the entry point of getting a video file to convert it to a gif.
    private boolean createMode = false;

    /**
     * loaded turns true once the grid is attached to the cache. firstLoadDone turns true once the
     * first load completes. loadFolder clears both so the next set goes through the same steps.
     */
    private boolean loaded = false;
    private boolean firstLoadDone = false;
    boolean pendingOpen = false;

    // Get a video file to convert.
    private Uri pendingUri;

    /**
     * Attaches the cache to the grid once per set, guarded by loaded. Whichever of
     * onContentChanged or onLoadingFinished arrives first calls it. loadFolder resets the flag so
     * the next set attaches again.
     */
    private void loadItems() {
        if (!loaded) {
            loaded = true;
            gridAdapter.setCache(imageCache);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * itemToLoad is always written, so an intent built here always carries KEY_SET_ID_TO_LOAD.
     */
    public static Intent createIntent(
            Activity activity, boolean createMode, String topPath, long itemToLoad) {
        Intent intent = new Intent(activity, ItemListExActivity.class);
        // createMode decides in onCreate between browsing VIDEO_DIR with a folder spinner and
        // opening topPath directly.
        intent.putExtra(KEY_CREATE_MODE, createMode);
        intent.putExtra(KEY_TOP_PATH, topPath);
        intent.putExtra(KEY_SET_ID_TO_LOAD, itemToLoad);
        return intent;
    }

    /**
     * With a topPath it asks the manager for the root dir matching that path; otherwise it takes
     * the first root in the list. Returns null when nothing is found or the list is null or empty,
     * and callers treat an empty result as having no output folder.
     */
    private String findFolderPath(StorageDirManager storageMgr, String topPath, boolean treeAllowed) {
        FotoDirInfo dir = null;
        if (!TextUtils.isEmpty(topPath)) {
            dir = storageMgr.getDirInfo(
                    FotoDirType.FOTO_ROOT, this, null, topPath, null, treeAllowed);
        } else {
            // if null, use the first path among the list.
            FotoDirInfo[] list = storageMgr.getDirInfos(FotoDirType.FOTO_ROOT, treeAllowed);
            if (list != null && list.length > 0) {
                dir = list[0];
            }
        }

        return (dir != null ? dir.getPath() : null);
    }

    /**
     * Switches the screen to the child set with the given id, in a fixed order: detach and stop
     * the cache, reset both load flags, detach the cache from the grid, point the cache at the new
     * set, then restart loading. If the database has no media source for that path, nothing
     * changes.
     */
    private void loadFolder(long id) {
        ImageSource path = mediaPath.getChild(id);
        AbstractMediaSource media = Database.getInstance(this).getMediaSource(path);
        if (media != null) {
            // Read before stopLoading, which leaves imageCache non-null; it only decides between
            // reusing the cache and creating one.
            boolean running = (imageCache != null);

            // if running, stop loading.
            stopLoading();

            loaded = false;
            firstLoadDone = false;
            if (gridAdapter != null) {
                // In order not to give modified information to a next media set.
                gridAdapter.setCache(null);

                // In order to clear previous pending items.
                gridAdapter.notifyDataSetChanged();
            }

            if (running) {
                imageCache.setProvider(media);
            } else {
                imageCache = new ImageCache(0, media, 1000);
            }
            imageCache.updateWindow(0, 100);

            // gridAdapter is null only before initGridView. Here the hide message is queued 7000
            // ms ahead, replacing any earlier one, and the wheel spins until onLoadFinished stops
            // it.
            if (gridAdapter != null) {
                scheduleHide(7000);
                showProgress();
            }

            // Re-registers this activity as listener, which stopLoading removed above.
            startLoading();
        }
    }

    /**
     * Create mode only. Fills the spinner with the sets under topPath and selects the one matching
     * itemToLoad, or position 0 when none was given. Selection changes reach
     * onItemSelected(AdapterView...), which calls loadFolder.
     */
    private void setupFolderSpinner(String topPath, Long itemToLoad) {
        folderNavSpinner = (NotifialbleCompatSpinner) findViewById(R.id.folderNavSpinner);
        folderAdapter = new SetSpinnerAdapter(this, topPath, new ItemListDataListener(this));
        folderNavSpinner.setNotifyListener(new ItemListSpinnerListener(this));

        int selectedDir = 0;
        if (itemToLoad != null) {
            // A negative position means the id is not listed; the check below then skips
            // setSelection.
            selectedDir = folderAdapter.findPositionById(itemToLoad.longValue());
        }

        folderNavSpinner.setOnItemSelectedListener(this);
        folderNavSpinner.setAdapter(folderAdapter);

        // Anything thrown by setSelection is printed and swallowed so onCreate carries on.
        if (selectedDir >= 0) {
            try {
                folderNavSpinner.setSelection(selectedDir);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        } else {
            if (!folderAdapter.hasChanged()) {
            }
        }
    }

    /**
     * Builds the GIF-screen intent but shows a warning dialog first; the dialog listener receives
     * that intent and errorOnPath. With no output path, it falls back to the first root folder
     * that allows trees.
     */
    void openVideoWithPermission(
            String outputPath, boolean treeNeeded, Uri videoUri) {
        if (TextUtils.isEmpty(outputPath)) {
            StorageDirManager storageMgr = StorageDirManager.getInstance(this);
            outputPath = findFolderPath(storageMgr, null, true);
        }

        // it means it can't find valid storage path.
        boolean errorOnPath = TextUtils.isEmpty(outputPath);
        // treeNeeded only counts on KitKat, that is at least KitKat and below Lollipop, where the
        // external SD warning is chosen. For example, on Lollipop noPermission is false even when
        // treeNeeded is true, so the internal-storage text is shown.
        boolean noPermission = (treeNeeded && AppConfig.AT_LEAST_KITKAT && !AppConfig.AT_LEAST_LOLLIPOP);

        int warnRes = (noPermission ?
                R.string.ext_sd_warn_kitkat :
                R.string.no_permission_src_stor_saved_intr_stor);

        // Intent to launch the GifFromVideoActivity.
        Intent intent = GifFromVideoActivity.createIntent(this, videoUri, outputPath);
        DialogFactory.showDialog(
                this, android.R.string.ok, warnRes, new ExitDialogListener(this, errorOnPath, intent), 14);
    }

    /**
     * Marks only the current page as zoomed and every other page within the offscreen limit as not
     * zoomed, clamped to valid indexes. Example: current 5, limit 2, 10 items gives 3..7; current
     * 0 gives 0..2; current 9 gives 7..9, since end is clamped to the last index 9.
     */
    final void updateAdjacentPages(int current) {
        int offscreenLimit = imagePager.getOffscreenPageLimit();
        int start = CoreUtils.clampInt(current - offscreenLimit, 0, current);
        int end = CoreUtils.clampInt(current + offscreenLimit, current, pagerAdapter.getItemCount() - 1);
        for (int index = start; index <= end; ++index) {
            pagerAdapter.setItemZoomed(index, current == index);
        }
    }

    /**
     * Showing hides the app bar at once and fades the backdrop from alpha 0 to 1. Hiding sets the
     * pager and bottom bar visibility at once and fades from 1 to 0. Either way the fade takes 500
     * ms, and the animation listener receives toVisible for the end of the fade.
     */
    private void setViewerVisible(int toVisible) {
        float from = 0f, to = 1f;
        if (toVisible == View.VISIBLE) {
            findViewById(R.id.appBar).setVisibility(View.GONE);
        } else {
            imagePager.setVisibility(toVisible);
            bottomIconBack.setVisibility(toVisible);
            from = 1f;
            to = 0f;
        }

        Animation aniObj = new AlphaAnimation(from, to);
        aniObj.setDuration(500L);
        aniObj.setAnimationListener(new ItemListAnimationListener(this, toVisible));
        fullBackground.startAnimation(aniObj);
    }

    /**
     * The message carries this activity as its obj. After onDestroy nulls handler, calls queue
     * nothing.
     */
    final void scheduleHide(int delayMillis) {
        if (handler != null) {
            // It is to guarantee that there is just one message.
            handler.removeMessages(MSG_HIDE);

            // Send now or after the delay.
            Message message = handler.obtainMessage(MSG_HIDE, this);
            if (delayMillis <= 0) {
                handler.sendMessage(message);
            } else {
                handler.sendMessageDelayed(message, delayMillis);
            }
        }
    }

    /**
     * Three-column grid with 1 dp spacing. The adapter reports taps back through SelectionListener
     * and has no cache until loadItems attaches one.
     */
    private void initGridView() {
        gridView = (RecyclerView) ViewHelper.findView(this, R.id.srcListView);
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(new GridLayoutManager(this, 3));
        gridView.addItemDecoration(new SpacingDecoration(AppInitializer.dpToPx(1)));

        gridAdapter = new AlbumAdapter(gridView, this);
        gridAdapter.setLoadCallback(new ItemListCallback(this));
        gridView.setAdapter(gridAdapter);
    }

    /**
     * The pager adapter gets its data only in isSelectable, so the pager has no adapter until the
     * first grid tap opens the viewer.
     */
    private void initViewer() {
        imagePager = (FotoViewPager) ViewHelper.findView(this, R.id.imgPager);
        fullBackground = ViewHelper.findView(this, R.id.fullBackground);
        bottomIconBack = ViewHelper.findView(this, R.id.bottomIconBack);

        // To share the current media.
        ViewHelper.findView(this, R.id.imgShare).setOnClickListener(
                new ItemListClickListener(this));

        pagerAdapter = new PhotoPagerAdapter(new ToggleVisibilityListener(this));

        imagePager.addOnPageChangeListener(new ItemListPageListener(this));

        imagePager.setPageTransformer(true, new DepthPageTransformer());
    }

    /**
     * Shares the page on screen through a chooser. A null share intent does nothing, and a failure
     * to start the chooser shows a short toast instead.
     */
    final void shareCurrentItem() {
        int index = imagePager.getCurrentItem();
        Intent intent = pagerAdapter.createShareIntent(index);
        if (intent != null) {
            try {
                String title = getString(R.string.share_media_title);
                startActivity(Intent.createChooser(intent, title));
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.error_on_external_app, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both this and hideProgress check isSpinning, so repeated calls neither restart nor re-stop
     * the wheel.
     */
    final void showProgress() {
        if (progressView != null && !progressView.isSpinning()) {
            progressView.spin();
        }
    }

    final void hideProgress() {
        if (progressView != null && progressView.isSpinning()) {
            progressView.stopSpinning();
        }
    }

    /**
     * Called from onResume and at the end of loadFolder; it does nothing until a cache exists.
     */
    private void startLoading() {
        if (imageCache != null) {
            // The listener is set before loading starts so early callbacks reach this activity.
            // stopLoading clears it.
            imageCache.setListener(this);
            imageCache.startLoading();
        }
    }

    /**
     * Called from onPause, from onDestroy and before switching sets in loadFolder.
     */
    private void stopLoading() {
        if (imageCache != null) {
            // In order to prevent it from calling back to itself from the image cache.
            imageCache.setListener(null);
            imageCache.stopLoading();
        }
    }

    /**
     * Once firstLoadDone is set, later size changes take the immediate scheduleHide(0) path.
     */
    private void onLoadFinished() {
        hideProgress();
        if (!firstLoadDone) {
            firstLoadDone = true;
        }
    }

    /**
     * Always passes the new count to the adapter. Only after the grid is attached does it end the
     * first load. That happens when the count equals the layout manager's findLastVisibleItemPosition().
     */
    @Override
    public void onSizeChanged(int id, int count) {
        if (gridView != null && gridAdapter != null) {
            gridAdapter.notifyItemChanged(count);

            if (loaded) {
                if (firstLoadDone) {
                    scheduleHide(0);
                } else {
                    GridLayoutManager layoutManager = (GridLayoutManager) gridView.getLayoutManager();
                    // Example: if the last visible cell is position 11, a count of 11 ends the
                    // first load; other counts leave it to onLoadingFinished.
                    if (count == layoutManager.findLastVisibleItemPosition()) {
                        onLoadFinished();
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingStarted(int id, long generation) {
        // nop
    }

    /**
     * If no content callback attached the grid before loading ended, it is attached here, so the
     * grid shows the set by the end of loading at the latest.
     */
    @Override
    public void onLoadingFinished(int id, boolean failed, long generation) {
        hideProgress();
        if (gridAdapter != null && gridView != null) {
            if (loaded) {
                onLoadFinished();
            } else {
                loadItems();
                onLoadFinished();
            }
        }
    }

    /**
     * Create-mode pick of a video, with three outcomes. A set on storage with a file path and tree
     * access resolves a folder under filePath and goes through the permission screen. The same set
     * without tree access gets no path and goes to the warning dialog. Anything else resolves a
     * tree-capable folder and launches directly, and an empty result there also goes to the
     * dialog.
     */
    @Override
    public void onItemSelected(
            Uri uri, String filePath, boolean outOfStorage, boolean treeAllowed) {
        if (createMode && uri != null) {
            String path;
            boolean needPermission = true;
            StorageDirManager storageMgr = StorageDirManager.getInstance(this);
            if (!outOfStorage && filePath != null) {
                if (storageMgr.isTreeAvailable(treeAllowed)) {
                    path = findFolderPath(storageMgr, filePath, false);
                } else {
                    needPermission = false;
                    path = null;
                }
            } else {
                path = findFolderPath(storageMgr, filePath, true);
                needPermission = false;
            }

            // No output folder found: warn the user first.
            if (TextUtils.isEmpty(path)) {
                openVideoWithPermission(null, treeAllowed, uri);
            } else {
                Intent intent = GifFromVideoActivity.createIntent(this, uri, path);
                if (needPermission) {
                    // If the output path is in external drive,
                    // check the permission before going on.
                    pendingUri = uri;
                    intent = GetStoragePermissionActivity.createIntent(this, intent);
                    startActivityForResult(intent, REQUEST_GET_STORAGE_PERMISSION);
                } else {
                    // Launch GifFromVideoActivity directly.
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * The first change attaches the cache; later ones refresh the whole grid and send the hide
     * message at once.
     */
    @Override
    public void onContentChanged(int id, int generation) {
        if (gridAdapter != null) {
            if (!loaded) {
                loadItems();
            } else {
                gridAdapter.notifyDataSetChanged();
                scheduleHide(0);
            }
        }
    }

    /**
     * Returns false in create mode, so the viewer never opens there. Otherwise it points the pager
     * at the grid's cache and shows it at the tapped position. The first time it sets the start
     * item before attaching the adapter; after that it moves to the item.
     */
    @Override
    public boolean isSelectable(int position) {
        if (createMode) {
            return false;
        }

        if (imageCache == null) {
            // for some reason, the image cache hasn't been prepared.
            // pass it for now.
            return true;
        }

        fullBackground.setVisibility(View.VISIBLE);

        pagerAdapter.setMediaSet(imageCache);
        pagerAdapter.setActive(true);
        if (imagePager.getAdapter() != pagerAdapter) {
            imagePager.setCurItemBeforeInitialLoad(position);
            imagePager.setAdapter(pagerAdapter);
        } else {
            imagePager.setCurrentItem(position);
        }

        setViewerVisible(View.VISIBLE);
        return true;
    }

    /**
     * The permission screen returns the intent to start as its data. pendingUri is cleared before
     * use so a second result cannot reuse it. A cancel, a missing result or a result without a
     * data URI posts a retry with the saved video.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_GET_STORAGE_PERMISSION == requestCode) {
            Uri videoUri = pendingUri;
            pendingUri = null;
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                if (videoUri != null) {
                    // It has some permission problem.
                    // Resume the option selection once again.
                    handler.post(new ItemListDelayedLoad(this, videoUri));
                }
            } else {
                startActivity(data);
                if (createMode) {
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * While the viewer is shown, back closes it and scrolls the grid to the page that was on
     * screen instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        if (imagePager.getVisibility() == View.VISIBLE) {
            int index = imagePager.getCurrentItem();
            // In order to prevent from showing the pager and current holder,
            // which is currently transparent.
            pagerAdapter.setActive(false);

            gridView.scrollToPosition(index);

            setViewerVisible(View.GONE);
            handled = true;
        }

        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * Grid and viewer are built before any set is loaded, because loadFolder relies on gridAdapter
     * to start the progress wheel. Create mode browses VIDEO_DIR with the spinner; view mode hides
     * the spinner and loads one set from topPath or IMAGE_DIR.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setupAdBanner(R.layout.activity_src_list_ex);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        handler = new ItemListHandler();
        progressView = (WheelProgressView) findViewById(R.id.wheelProgress);
        // Starts idle; loadFolder spins it when a set begins loading.
        progressView.stopSpinning();

        initGridView();
        initViewer();

        Long itemToLoad = null;
        Intent intent = getIntent();
        String topPath = intent.getStringExtra(KEY_TOP_PATH);
        createMode = intent.getBooleanExtra(KEY_CREATE_MODE, false);
        if (intent.hasExtra(KEY_SET_ID_TO_LOAD)) {
            // hasExtra is checked first, so itemToLoad stays null when the extra is absent rather
            // than taking the 0 default.
            itemToLoad = intent.getLongExtra(KEY_SET_ID_TO_LOAD, 0);
        }

        if (createMode) {
            mediaPath = ImageSource.fromString(VIDEO_DIR);

            // make folderNavSpinner of view selection to be active.
            setupFolderSpinner(topPath, itemToLoad);
        } else {
            boolean specified = !TextUtils.isEmpty(topPath);
            if (!specified) {
                topPath = IMAGE_DIR;
            }
            mediaPath = ImageSource.fromString(topPath);

            // hide the spinner view.
            View spinnerParent = findViewById(R.id.spinnerParent);
            spinnerParent.setVisibility(View.GONE);

            // load folder data directly
            loadFolder((specified ? 0 : itemToLoad.longValue()));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            int title = (createMode ? R.string.select_video : R.string.view_gifs);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaching before destroying the cache keeps callbacks from arriving during teardown.
        stopLoading();

        if (gridAdapter != null) {
            gridAdapter.release();
        }
        gridAdapter = null;

        if (imageCache != null) {
            imageCache.destroy();
            imageCache = null;
        }

        handler.removeCallbacksAndMessages(null);
        handler = null;
        gridView = null;

        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // The spinner item id is the set id that loadFolder resolves under mediaPath.
        if (position >= 0) {
            loadFolder(id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
        //nop
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        // Handle item selection.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * Stops the cache and empties the shared item and bitmap pools; onResume only calls
     * startLoading again.
     */
    @Override
    protected void onPause() {
        // stop loading.
        stopLoading();

        super.onPause();

        // Release the cached items.
        CacheItem.pool().releaseAll();

        // Clear the bitmap pool.
        BitmapPool.getInstance().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        startLoading();
    }
}
