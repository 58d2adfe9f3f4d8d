/*
 * Turns a chosen video into a GIF through a series of screen steps, acting as the view for
 * GifTrimPresenter. onCreate binds the views with click listeners and tags, then builds the
 * presenter from the launching intent. Clicks, back presses and time bar drags go to the
 * presenter. The presenter calls back through the PlayerControls methods to switch steps, show the
 * preview, sync the option checks and report encode progress. The busy flag and doneCheck's
 * checked state together decide which clicks get through. The presenter is released either at the
 * finish step or in onDestroy, whichever comes first.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import daydream.core.util.CoreUtils;
import kr.co.torsafen.foto.scheduler.EffectDrawable;
import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.adapter.ShareAdapter;
import kr.co.torsafen.gifcook.billing.BillingManager;
import kr.co.torsafen.gifcook.player.FotoTextureView;
import kr.co.torsafen.gifcook.player.GetPosTimebar;
import kr.co.torsafen.gifcook.player.TimebarListener;
import kr.co.torsafen.gifcook.ui.PopupDialog;
import kr.co.torsafen.gifcook.widget.ClrCheckTextView;
import kr.co.torsafen.gifcook.widget.ProgressDialogHelper;
import kr.co.torsafen.gifcook.widget.WheelProgressView;
import kr.co.torsafen.gifcook.widget.WrapContentGridView;

/**
 * Hosts a step-by-step flow from video to GIF: 0 and 1 pick the trim range, 2 previews the GIF
 * with its options, 3 shows share targets and 4 finishes. The GifTrimPresenter drives the flow and
 * calls back through PlayerControls and TimebarListener.
 */
public class GifFromVideoActivity extends BaseActivity implements TextureView.SurfaceTextureListener,
        View.OnClickListener, PlayerControls, TimebarListener {
    /**
     * Intent extra key. createIntent writes it only for a non-empty destDir, so otherwise onCreate
     * hands the presenter the null that getStringExtra returns for a missing extra.
     */
    private static final String EXTRA_DEST_DIR = "dest.dir";
    /**
     * Product id passed to the purchase dialog, and compared in onActivityResult with the source
     * extra of the returned intent.
     */
    private static final String WATERMARK_PRODUCT_ID = "p.dwm";
    /**
     * onActivityResult only handles results with this request code itself. Any other code goes to
     * the superclass.
     */
    private static final int REQUEST_PURCHASE = 10;
    /**
     * Thumbnail size and grid spacing handed to ShareAdapter when the share grid is built.
     */
    private static final int THUMB_SIZE = 48;
    private static final int GRID_SPACING = 7;
    /**
     * Duration given to every BottomViewAnimator that showStep starts.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * Step index that showStep handles by releasing the presenter and finishing, with no
     * animation.
     */
    private static final int STEP_FINISH = 4;

    /**
     * Set true at the start of every step change in showStep. While it is true, back and every
     * control except close are ignored.
     */
    boolean busy = false;
    /**
     * Created while the activity is constructed, so its posts run on that thread's looper.
     */
    final Handler handler = new Handler();
    /**
     * Posted by setProgressRunning(true, true). Stopping uses removeCallbacksAndMessages(null),
     * which drops every pending post on this handler, not only this one.
     */
    final Runnable seekRunnable = new VideoProgressTask(this);

    /**
     * Video surface. Its texture callbacks switch presenter video on and off, and tapping it
     * toggles playback like the play button.
     */
    private FotoTextureView playTexture;
    private ImageView playPauseButton;
    /**
     * Receives the playback position and selection on each updateSeekPosition call.
     */
    GetPosTimebar timeBar;
    /**
     * Non-null only while the encode overlay is showing.
     */
    private ProgressDialogHelper progressOverlay;
    /**
     * Shows the GIF preview as an EffectDrawable. When the view is absent, showPreview returns
     * false.
     */
    private ImageView previewImage;

    /**
     * Filled once, the first time the preview stub is inflated. Each entry is tagged with its
     * SpeedMode, which updateSpeedChecks compares against.
     */
    private ArrayList speedViews = new ArrayList(SpeedMode.values().length);
    /**
     * Its checked state, set by setControlsReady, gates every click other than back and close.
     */
    ClrCheckTextView doneCheck;

    /**
     * Set to null after release, which is why most calls check it first.
     */
    GifTrimPresenter presenter;

    /**
     * Tracks whether seek updates are posted, so setProgressRunning acts only on a real change.
     */
    private boolean seeking = false;
    /**
     * Three rate views tagged with boxed floats 1, 0.3 and 0.1. setSpeed checks the one whose tag
     * equals the current rate.
     */
    private ArrayList playbackRateViews;

    /**
     * Last toast shown, kept so showToast can cancel it before showing the next.
     */
    private Toast toast;

    /**
     * Reused on every updateSeekPosition call. reportProgress fills its length and selection
     * fields, which then go to the time bar.
     */
    private Region timeRange = new Region();
    TextView stepDesc;
    private WheelProgressView wheelProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_from_video);
        Intent intent = getIntent();

        // Bound with a null listener, so it only gets the view reference and takes no clicks.
        stepDesc = (TextView) bindClick(R.id.stepDesc, null, null);

        bindClick(R.id.imgBack, this, null);
        bindClick(R.id.imgClose, this, null);
        doneCheck = (ClrCheckTextView) bindClick(R.id.tvDone, this, null);
        playPauseButton = (ImageView) bindClick(R.id.imgPlayPause, this, null);
        bindClick(R.id.imgSeekRew, this, null);
        bindClick(R.id.imgSeekFF, this, null);

        // The tags are autoboxed Float values, which onClick unboxes with a float cast and
        // setSpeed compares.
        playbackRateViews = new ArrayList(4);
        playbackRateViews.add(bindClick(R.id.tvSpeed10, this, 1f));
        playbackRateViews.add(bindClick(R.id.tvSpeed03, this, .3f));
        playbackRateViews.add(bindClick(R.id.tvSpeed01, this, .1f));

        playTexture = (FotoTextureView) bindClick(R.id.playTexture, this, null);
        playTexture.setSurfaceTextureListener(this);
        timeBar = (GetPosTimebar) bindClick(R.id.timeBar, null, null);
        timeBar.setListener(this);

        wheelProgress = (WheelProgressView) findViewById(R.id.wheelProgress);
        previewImage = (ImageView) findViewById(R.id.previewScreen);
        // Passes the intent's data URI, its type (null unless set), the optional destination
        // directory, and this activity as the callback target.
        presenter = new GifTrimPresenter(intent.getData(), intent.getType(),
                intent.getStringExtra(EXTRA_DEST_DIR), this);
    }
    /**
     * Looks up the view by id and, when found, sets the listener and any non-null tag. A null tag
     * leaves the existing tag alone. Returns null when the id is not in the current layout, so
     * callers casting the result must be ready for null.
     */
    private Object bindClick(int id, View.OnClickListener clickListener, Object tag) {
        View v = findViewById(id);
        if (v != null) {
            v.setOnClickListener(clickListener);
            if (tag != null) {
                v.setTag(tag);
            }
        }
        return v;
    }

    /**
     * The check on tagId, a view inside the stub's layout, keeps the stub from being inflated
     * twice; once inflated, a ViewStub is removed from the hierarchy. The speed and option views
     * are bound only for the preview stub, and only while speedViews is still empty.
     */
    private void inflateStubIfMissing(int tagId, int stubId) {
        if (findViewById(tagId) == null) {
            ViewStub viewStub = (ViewStub) findViewById(stubId);
            viewStub.inflate();

            if (R.id.previewStub == stubId && speedViews.size() <= 0) {
                speedViews.add(bindClick(R.id.speedSlow, this, SpeedMode.Slow));
                speedViews.add(bindClick(R.id.speedNormal, this, SpeedMode.Normal));
                speedViews.add(bindClick(R.id.speedFast, this, SpeedMode.Fast));
                speedViews.add(bindClick(R.id.speedFaster, this, SpeedMode.Faster));
                speedViews.add(bindClick(R.id.speedStopMotion, this, SpeedMode.StopMotion));
                bindClick(R.id.tvAddRVS, this, null);
                bindClick(R.id.tvDelWM, this, null);
            }
        }
    }

    /**
     * Runs each time step 3 is shown, so a fresh ShareAdapter is built each time. The column count
     * is the adapter's item count passed through CoreUtils.clampInt with bounds 0 and 4. Item taps
     * go to ShareItemClickListener.
     */
    private void setupShareGrid() {
        WrapContentGridView targetApps = (WrapContentGridView) findViewById(R.id.shareAppGrid);
        if (targetApps != null) {
            ShareAdapter adapter = new ShareAdapter(this, THUMB_SIZE, GRID_SPACING, "image/gif");
            targetApps.setAdapter(adapter);
            targetApps.setColumnWidth(adapter.getContentWidth());
            targetApps.setNumColumns(CoreUtils.clampInt(adapter.getCount(), 0, 4));
            targetApps.setOnItemClickListener(new ShareItemClickListener(this));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (presenter != null) {
            presenter.setVideoEnabled(true);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (presenter != null) {
            presenter.setVideoEnabled(false);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onBackPressed() {
        if (presenter != null && (busy || presenter.dispatchModeChange(-1, true))) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imgBack:
                if (!busy) {
                    onBackPressed();
                }
                break;

            case R.id.imgClose:
                // Close ends the flow even while busy.
                finishStep();
                break;

            default:
                // Because of this gate, the tvDone case below only runs when tvDone is checked.
                // doneCheck's state comes from setControlsReady.
                if (busy || !doneCheck.isChecked()) {
                    return;
                }
                switch (id) {
                case R.id.imgPlayPause:
                case R.id.playTexture:
                    if (presenter != null) {
                        presenter.togglePlayback();
                    }
                    break;

                case R.id.imgSeekFF:
                    if (presenter != null) {
                        // Both seek buttons move the playback position by 1000 in their own
                        // direction.
                        presenter.seekBy(1000);
                    }
                    break;

                case R.id.imgSeekRew:
                    if (presenter != null) {
                        presenter.seekBy(-1000);
                    }
                    break;

                case R.id.tvSpeed10:
                case R.id.tvSpeed03:
                case R.id.tvSpeed01:
                    if (presenter != null) {
                        // The cast unboxes the Float tag set in onCreate.
                        presenter.setPlaybackSpeed((float) v.getTag());
                    }
                    break;

                case R.id.tvDone:
                    if (presenter != null) {
                        // The gate above means isChecked is true here, so the presenter is always
                        // asked to move forward.
                        presenter.dispatchModeChange(1, ((ClrCheckTextView) v).isChecked());
                    }
                    break;

                case R.id.speedSlow:
                case R.id.speedNormal:
                case R.id.speedFast:
                case R.id.speedFaster:
                case R.id.speedStopMotion:
                    if (presenter != null) {
                        // The tag is the SpeedMode bound when the preview stub was inflated. The
                        // other two options are passed as null.
                        presenter.updateEncodeOptions(this, (SpeedMode) v.getTag(), null, null);
                    }
                    break;

                case R.id.tvAddRVS:
                    if ((v instanceof ClrCheckTextView) && presenter != null) {
                        // Sends the opposite of the current check as the requested reverse value.
                        // The view's own check is not toggled here.
                        presenter.updateEncodeOptions(this, null, !((ClrCheckTextView) v).isChecked(), null);
                    }
                    break;

                case R.id.tvDelWM:
                    if (v.isEnabled() && (v instanceof ClrCheckTextView) && presenter != null) {
                        // The requested watermark-removal state, the opposite of the current
                        // check.
                        Boolean wmChecked = Boolean.valueOf(!((ClrCheckTextView) v).isChecked());
                        // removing the watermark requires a purchase first
                        if (!wmChecked || !showPurchaseDialog(WATERMARK_PRODUCT_ID)) {
                            presenter.updateEncodeOptions(this, null, null, wmChecked);
                            if (presenter != null) {
                                presenter.dispatchModeChange(0, true);
                            }
                        }
                    }
                    break;
                }
        }
    }

    /**
     * Returns true when a dialog was shown because the purchase is not owned, and false when it is
     * already owned. PurchaseLaunchCallback gets the product id to act on the dialog's buttons.
     */
    private boolean showPurchaseDialog(String productId) {
        if (!BillingManager.isPurchased(this)) {
            PopupDialog dlg = new PopupDialog(this);
            dlg.setButtonTexts(R.string.purchase_del_wm, R.string.later);
            dlg.setContent(false, R.string.title_for_notice, R.string.description_del_wm, null);
            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setListener(new PurchaseLaunchCallback(this, productId));
            dlg.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The conditions are checked in order, so the presenter's option update runs only for an
        // OK result from the watermark product. Its result decides whether the view is updated.
        if (requestCode == REQUEST_PURCHASE) {
            if (RESULT_OK == resultCode &&
                    WATERMARK_PRODUCT_ID.equals(GifCookPurchaseActivity.getSourceExtra(data)) &&
                    presenter.updateEncodeOptions(this, null, null, Boolean.TRUE)) {
                ClrCheckTextView delWM = (ClrCheckTextView) findViewById(R.id.tvDelWM);
                if (delWM != null) {
                    delWM.setChecked(true);
                    // Disabling the view makes later clicks on it fail the isEnabled check in
                    // onClick, so the purchased option cannot be switched back off.
                    delWM.setEnabled(false);
                }
                if (presenter != null) {
                    presenter.dispatchModeChange(0, true);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            presenter.resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At M and below this is the main resume point. Above M it resumes again only when the
        // presenter reports no player, for example one dropped since onStart.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || presenter != null && !presenter.hasPlayer()) {
            presenter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            presenter.onHostPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            presenter.onHostPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        busy = false;
        super.onDestroy();
    }

    /**
     * Only data and the optional destination are set. With no type, onCreate passes null from
     * getType unless the caller adds one.
     */
    public static Intent createIntent(Context context, Uri uri, String destDir) {
        Intent intent = new Intent(context, GifFromVideoActivity.class);
        intent.setData(uri);
        if (!TextUtils.isEmpty(destDir)) {
            intent.putExtra(EXTRA_DEST_DIR, destDir);
        }
        return intent;
    }

    @Override
    public void setControlsVisible(boolean addRVSVisible, boolean delWMVisible) {
        ClrCheckTextView addRVS = (ClrCheckTextView) findViewById(R.id.tvAddRVS);
        if (addRVS != null) {
            addRVS.setEnabled(addRVSVisible);
        }
        ClrCheckTextView delWM = (ClrCheckTextView) findViewById(R.id.tvDelWM);
        if (delWM != null) {
            delWM.setEnabled(delWMVisible);
        }
    }

    @Override
    public boolean showPreview(String filePath, SpeedInfo info, List segments) {
        if (previewImage == null) {
            return false;
        }
        try {
            recyclePreviewDrawable();
            if (!TextUtils.isEmpty(filePath)) {
                EffectDrawable d = new EffectDrawable(filePath);
                if (info != null) {
                    d.setFrameSkip(info.frameSkip);
                    if (info.speedFactor > 0) {
                        d.setSpeedFactor(info.speedFactor);
                    }
                }
                if (segments != null) {
                    d.setSegments(segments);
                    ClrCheckTextView addRVS = (ClrCheckTextView) findViewById(R.id.tvAddRVS);
                    if (addRVS != null && addRVS.isEnabled()) {
                        applyDrawableOptions(d, addRVS.isChecked());
                    }
                }
                previewImage.setImageDrawable(d);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The drawable is detached from the view before its animation is stopped and it is recycled,
     * so the view never holds a recycled drawable.
     */
    private void recyclePreviewDrawable() {
        if (previewImage != null && (previewImage.getDrawable() instanceof EffectDrawable)) {
            EffectDrawable d = (EffectDrawable) previewImage.getDrawable();
            previewImage.setImageDrawable(null);
            d.stopAnimation();
            d.recycle();
        }
    }

    @Override
    public void setPlayPauseIcon(boolean playing) {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(playing ? R.drawable.gm_btn_pause : R.drawable.gm_btn_play);
        }
    }

    /**
     * With seekUpdates true, running starts or stops seek updates. With false, it starts or stops
     * the wheel spinner. Each changes only on an actual transition.
     */
    @Override
    public void setProgressRunning(boolean seekUpdates, boolean running) {
        if (seekUpdates) {
            if (handler != null && running != seeking) {
                seeking = running;
                if (running) {
                    handler.post(seekRunnable);
                } else {
                    // stop seek updates
                    handler.removeCallbacksAndMessages(null);
                }
            }
        } else {
            if (wheelProgress != null && wheelProgress.isSpinning() != running) {
                if (running) {
                    // Changes the spinner only when its current state differs from the requested
                    // one.
                    wheelProgress.spin();
                } else {
                    wheelProgress.stopSpinning();
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onDragEnd(boolean barTouched, int positionMs, int selectionStart, int selectionEnd) {
        if (presenter != null) {
            presenter.onTrimHandleDragged(barTouched, positionMs, selectionStart, selectionEnd);
        }
        // Every drag end restarts seek updates, if they are not already running.
        setProgressRunning(true, true);
    }

    @Override
    public void setEncodeProgressVisible(boolean visible) {
        if (visible) {
            // At most one overlay exists. setEncodeProgress feeds its progress and does nothing once it
            // is dismissed.
            if (progressOverlay == null) {
                progressOverlay = new ProgressDialogHelper();
                progressOverlay.show(this);
            }
        } else if (progressOverlay != null) {
            progressOverlay.dismiss();
            progressOverlay = null;
        }
    }

    @Override
    public void setVideoSize(int w, int h, int screenAngle) {
        // Passes the video dimensions and angle to the texture view for its layout.
        playTexture.setVideoSize(w, h, screenAngle);
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return playTexture.getSurfaceTexture();
    }

    @Override
    public boolean hasPreview() {
        // True only while the preview shows an EffectDrawable, that is, after showPreview
        // succeeded and before recycling.
        return previewImage != null && previewImage.getDrawable() instanceof EffectDrawable;
    }

    @Override
    public void setSpeedMode(SpeedMode mode, Boolean addRVS, Boolean delWM) {
        if (mode != null) {
            updateSpeedChecks(null, mode);
            applySpeedPreset(mode);
        }
        if (addRVS != null) {
            ClrCheckTextView addRVSView = (ClrCheckTextView) findViewById(R.id.tvAddRVS);
            if (addRVSView != null && addRVSView.isEnabled()) {
                addRVSView.setChecked(addRVS);
                applyDrawableOptions(null, addRVS);
            }
        }
        if (delWM != null) {
            ClrCheckTextView delWMTable = (ClrCheckTextView) findViewById(R.id.tvDelWM);
            if (delWMTable != null && delWMTable.isEnabled()) {
                delWMTable.setChecked(delWM);
            }
        }
    }

    /**
     * Unlike showPreview, this sets speedFactor even when it is zero or negative.
     */
    private void applySpeedPreset(SpeedMode mode) {
        Drawable source = previewImage.getDrawable();
        if (source instanceof EffectDrawable) {
            EffectDrawable d = (EffectDrawable) source;
            SpeedInfo info = mode.getInfo();
            d.setFrameSkip(info.frameSkip);
            d.setSpeedFactor(info.speedFactor);
        }
    }

    @Override
    public void setControlsReady(boolean ready) {
        if (doneCheck != null) {
            doneCheck.setChecked(ready);
        }
    }

    @Override
    public void showStep(int step, int direction, Boolean toBottom) {
        busy = true;
        if (step == 0) {
            (new BottomViewAnimator(this, direction))
                    .setVisibilityTargets(null, null)
                    .setEndState(false)
                    .setMessages(R.string.get_start_step_desc, R.string.next)
                    .start(ANIMATION_DURATION);
        } else if (1 == step) {
            recyclePreviewDrawable();
            (new BottomViewAnimator(this, direction))
                    .setVisibilityTargets(new int[] { R.id.makeGifOptions, R.id.previewScreen }, new int[] { R.id.timeBar, R.id.playTexture, R.id.videoControl })
                    .setEndState(true)
                    .setMessages(R.string.get_end_step_desc, R.string.next)
                    .start(ANIMATION_DURATION);
        } else if (2 == step) {
            inflateStubIfMissing(R.id.makeGifOptions, R.id.previewStub);
            (new BottomViewAnimator(this, direction))
                    .setVisibilityTargets(new int[] { R.id.playTexture, R.id.videoControl, R.id.shareAppRoot },
                            new int[] { R.id.makeGifOptions, R.id.previewScreen, R.id.tvDone })
                    .setMessages(R.string.preview_step_desc, R.string.save)
                    .start(ANIMATION_DURATION);
        } else if (3 == step) {
            inflateStubIfMissing(R.id.shareAppRoot, R.id.shareViewStub);
            setupShareGrid();
            (new BottomViewAnimator(this, direction))
                    .setVisibilityTargets(new int[] { R.id.makeGifOptions, R.id.playTexture, R.id.tvDone },
                            new int[] { R.id.shareAppRoot })
                    .setMessages(R.string.share_step_desc, 0)
                    .start(ANIMATION_DURATION);
        } else if (STEP_FINISH == step) {
            // The presenter is released and set to null before finish, so onDestroy does not
            // release it a second time.
            if (presenter != null) {
                presenter.release();
                presenter = null;
            }
            finish();
            busy = false;
        }
    }

    /**
     * A non-null selectedItem wins, checking only that view. Otherwise each view is checked when
     * its SpeedMode tag equals mode. With both null, nothing changes.
     */
    private void updateSpeedChecks(View selectedItem, SpeedMode mode) {
        for (Object o : speedViews) {
            ClrCheckTextView v = (ClrCheckTextView) o;
            if (selectedItem != null) {
                v.setChecked(v == selectedItem);
            } else if (mode != null) {
                v.setChecked(mode.equals(v.getTag()));
            }
        }
    }

    @Override
    public void onDragStart() {
        // On a drag start, seek updates stop and playback pauses with its position remembered.
        setProgressRunning(true, false);
        if (presenter != null) {
            presenter.pauseAndRemember();
        }
    }

    @Override
    public void onDragMove(int positionMs, int selectionStart, int selectionEnd) {
        if (presenter != null) {
            presenter.onSeekBarMoved(positionMs, selectionStart, selectionEnd);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != requestedOrientation) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public void showMessage(boolean asSnackbar, String message, int messageRes, final boolean finishOnDismiss) {
        // With asSnackbar false a short toast is shown. With true a Snackbar stays until dismissed,
        // with the message text or else the resource.
        if (!asSnackbar) {
            showToast(message, messageRes);
        } else {
            View content = findViewById(android.R.id.content);
            if (content != null) {
                final Snackbar snackbar;
                if (TextUtils.isEmpty(message)) {
                    snackbar = Snackbar.make(content, messageRes, Snackbar.LENGTH_INDEFINITE);
                } else {
                    snackbar = Snackbar.make(content, message, Snackbar.LENGTH_INDEFINITE);
                }
                View snackbarView = snackbar.getView(); /* Get the Snackbar's layout view */
                // Light grey background with black message text. OK dismisses through
                // VideoClickListener, and finishOnDismiss adds VideoSnackbarCallback.
                snackbarView.setBackgroundColor(0xFFE5E5E5);
                ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.BLACK);
                if (finishOnDismiss) {
                    snackbar.setCallback(new VideoSnackbarCallback(this));
                }
                snackbar.setAction(android.R.string.ok, new VideoClickListener(this)).show();
            } else {
                // With no content view, finishOnDismiss ends the flow at once.
                if (finishOnDismiss) {
                    finishStep();
                }
            }
        }
    }

    @Override
    public void invalidateVideo() {
        // Redraws the video view when the presenter asks for it.
        if (playTexture != null) { // just in case
            playTexture.invalidate();
        }
    }

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    private void showToast(String message, int messageRes) {
        // The previous toast is cancelled so messages don't queue up. The message text is preferred
        // over the resource message.
        if (toast != null) {
            toast.cancel();
        }
        if (!TextUtils.isEmpty(message)) {
            toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(getApplicationContext(), messageRes, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * With a null d, it falls back to the preview's current EffectDrawable and returns when there
     * is none. The animation is stopped before the direction changes, then restarted.
     */
    private void applyDrawableOptions(EffectDrawable d, boolean reverse) {
        if (d == null) {
            Drawable source = previewImage.getDrawable();
            if (source instanceof EffectDrawable) {
                d = (EffectDrawable) source;
            } else {
                return;
            }
        }
        if (d != null) {
            d.stopAnimation();
            d.setReverse(reverse);
            d.setAnimating(true);
        }
    }

    @Override
    public void setSpeed(float value) {
        for (Object o : playbackRateViews) {
            ClrCheckTextView view = (ClrCheckTextView) o;
            if (view != null) {
                Object tag = view.getTag();
                float rate;
                if (tag instanceof Float) {
                    rate = ((Float) tag).floatValue();
                } else {
                    rate = 0;
                }
                if (value == rate) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            }
        }
    }

    @Override
    public void setEncodeProgress(int percent) {
        if (progressOverlay != null) {
            progressOverlay.setProgress(percent);
        }
    }

    /**
     * Called by the close button, and by showMessage when there is no content view to show a
     * Snackbar in.
     */
    final void finishStep() {
        // Goes through showStep so releasing and finishing happen in one place.
        showStep(STEP_FINISH, 0, null);
    }

    final long updateSeekPosition() {
        // Stays 0 once the presenter is released. Otherwise reportProgress fills timeRange and
        // returns the position passed to the time bar.
        long result = 0;
        if (presenter != null) {
            int position = presenter.reportProgress(timeRange);
            timeBar.setTimeRange(position, timeRange.length, timeRange.selectionStart, timeRange.selectionEnd);
            result = position;
        }
        return result;
    }
}
