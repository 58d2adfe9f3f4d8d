/*
 * Drives a step-by-step flow over one source video. The user picks a window in the full range,
 * narrows it to a selection, encodes that selection into a GIF preview by playing it through a
 * recorder, then exports the GIF on a bound pool service and registers it in the media store. The
 * integer mode, moved one step at a time by dispatchModeChange, picks which apply*Step method runs
 * and how seeks, progress reports and player callbacks behave. Player callbacks and view events
 * share the range and selection fields, while encoder events reach the UI thread as TrimHandler
 * messages. release() must be called once the host is done.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;

import daydream.core.data.FotoDirInfo;
import daydream.core.data.FotoDirType;
import daydream.core.data.StorageDirManager;
import daydream.core.util.CoreUtils;
import daydream.command.CommandRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.app.TPoolService;
import kr.co.torsafen.gifcook.billing.BillingManager;
import kr.co.torsafen.gifcook.player.ExtendedVideoListener;
import kr.co.torsafen.gifcook.player.ExtractorRendererBuilder;
import kr.co.torsafen.gifcook.player.VideoPlayer;

/**
 * 동영상에서 특정 위치를 잘라 GIF로 변환해서 저장하기 위한 동작을 관리합니다.
 * 재생할 동영상의 재생, 정지, 탐색, 속도조정 등의 플레이어 동작입니다.
 */
public class GifTrimPresenter implements ExtendedVideoListener {
    /** 잘라내기 범위 선택 모드 */
    private static final int MODE_TRIM = 1;

    /** 인코딩 미리보기 모드 */
    private static final int MODE_ENCODE = 2;

    /** GIF 저장 모드 */
    private static final int MODE_SAVE = 3;

    /** 저장 완료 모드 */
    private static final int MODE_FINISHED = 4;

    /** 잘라내기 미리보기의 기본 재생시간(msec) */
    private static final int DEFAULT_TRIM_MS = 5 * 1000;

    /** 출력할 GIF 프레임의 최대 크기 */
    private static final int MAX_OUTPUT_WIDTH = 480;

    /** 최소 잘라내기 길이(msec) */
    private static final int MIN_TRIM_LENGTH = 300;

    /** 최소 잘라내기 길이 알림에 사용할 단위는 초 시간 형태 */
    private static final float MIN_TRIM_SECONDS = (float)MIN_TRIM_LENGTH / 1000;



    /** 기본 재생 비율 */
    private static final float DEFAULT_PLAYBACK_SPEED = 1.0f;


    /** 현재 플레이어 구동/화면표시 모드 */
    private int mode = 0;

    /** 렌더러 빌더에 전달할 트랙 플래그 */
    private int trackFlags = 9;

    /** 플레이어와 화면에 적용할 현재 재생 비율 */
    private float playbackSpeed = DEFAULT_PLAYBACK_SPEED;

    /** 이전 플레이어의 재생여부 */
    private Boolean lastPlayWhenReady = false;


    /** 원본 파일 전체의 잘라내기 시작 위치(msec) */
    private long rangeStart = 0L;

    /** 원본 파일 전체의 잘라내기 종료 위치(msec) */
    private long rangeEnd = 0L;

    /** 재생 가능한 파일의 전체 범위(종료시간 - 시작시간) */
    private int rangeLength = 0;

    /** 현재 잘라내기를 위해 선택된 기준 위치 */
    private long selectStart = 0L;

    /** 현재 잘라내기를 위해 선택된 종료 위치 */
    private long selectEnd = 0L;


    //------------------------------------------------------------------
    // 플레이어 설정
    //------------------------------------------------------------------

    /** 플레이어 제어 기능 */
    PlayerControls view;

    /** UI 스레드로 메시지를 전달하는 핸들러 */
    Handler uiHandler = new TrimHandler(this);

    ////------------------------------------------------------------------
    //// 인코더
    ////------------------------------------------------------------------

    /** 인코딩 속도 모드 */
    SpeedMode speedMode;

    /** 저장 작업에 전달할 옵션 */
    private boolean pingPong;

    /** 구매 상태이면 워터마크를 넣지 않음 */
    private boolean hwAccelerated;


    /** 인코딩 동작 수행 */
    GifRecorder encoder;

    /** 인코딩이 끝난 파일의 프레임 정보 */
    ArrayList frames;

    //------------------------------------------------------------------
    // 저장
    //------------------------------------------------------------------

    private String destDir;
    /**
     * Released and replaced on each startGifSave; SaveResultDialog releases and clears it when the
     * export finishes.
     */
    GifExporter saver;

    /** 미디어 스토어에 등록된 GIF 파일 URI */
    Uri shareUri;

    //------------------------------------------------------------------
    // 소스파일
    //------------------------------------------------------------------
    private Uri sourceUri;
    private String fileName;

    //------------------------------------------------------------------
    // 플레이어
    //------------------------------------------------------------------

    VideoPlayer player;
    Surface surface;
    /**
     * Taken from the video track format in onPlayerPrepared, with the rotation limited to
     * multiples of 90, and used to configure a new encoder.
     */
    private int videoWidth, videoHeight, videoRotation;
    /**
     * Reported by onVideoSizeChanged and sent to the view again when the surface is re-enabled.
     */
    private int frameWidth, frameHeight;
    private int frameRotation;
    boolean surfaceEnabled;
    /**
     * Captured in onHostPause so that resume restarts playback only if it was playing.
     */
    private boolean wasPlaying;
    /**
     * Set when a player is created or reports an error, so the next preparePlayer calls prepare()
     * again.
     */
    private boolean needsPrepare;
    /**
     * Null means no pending resume; pauseAndRemember sets it, and onTrimHandleDragged uses it once
     * and clears it.
     */
    private Boolean resumeAfterSeek;
    /**
     * Saved by releasePlayer and reportProgress, and used as the start position when preparePlayer
     * creates a new player.
     */
    private long currentPosition;


    //---------------------------------------------------------------
    // Android Service 연동
    //---------------------------------------------------------------
    /** 저장 작업을 실행할 서비스 */
    TPoolService poolService;

    /** 서비스가 바인딩되어 있는지 여부 */
    private boolean serviceBound = false;

    /** 서비스 연결 콜백 처리 */
    private ServiceConnection serviceConnection = new PoolServiceConnection(this);



    /** 직접 탐색한 직후의 상태 콜백에서 버튼 갱신을 건너뜀 */
    private boolean skipCallback = false;

    //---------------------------------------------------------------
    // 생성자
    //---------------------------------------------------------------

    /**
     * video 소스를 가진 플레이어 제어 인스턴스를 생성합니다.
     */
    public GifTrimPresenter(Uri contentUri, String fileName, String destDir, PlayerControls view) {
        this.sourceUri = contentUri;
        this.fileName = fileName;
        this.destDir = destDir;
        this.view = view;

        // Without a destination, the first root photo folder is used; if none exists, destDir
        // stays null and isOutputAvailable later returns false.
        if (destDir == null) {
            FotoDirInfo[] dirs = StorageDirManager.getInstance(this.view.getContext()).getDirInfos(FotoDirType.FOTO_ROOT, true);
            if (dirs != null && dirs.length > 0) {
                this.destDir = dirs[0].getPath();
            }
        }

        if (view != null) {
            view.setControlsReady(false);
            // Binding happens once, here; release() unbinds. poolService stays null until
            // PoolServiceConnection receives the service.
            bindTranscodeService();
        }

        // Watermark-free output follows the purchase state; applyEncodeStep reads it again on each
        // entry into encode mode.
        hwAccelerated = BillingManager.isPurchased(view.getContext());
    }


    /**
     * 인코딩 파일을 미디어 스토어에 등록합니다.
     */
    Uri insertMediaStoreEntry(String filePath) {
        // Returns null when there is no view or the insert throws; the width and height come from
        // the encoder, so encoder must be set.
        Uri uri = null;

        if (this.view != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                values.put(MediaStore.Images.Media.WIDTH, encoder.getWidth());
                values.put(MediaStore.Images.Media.HEIGHT, encoder.getHeight());

                uri = this.view.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        return uri;
    }

    /**
     * {@link #mode}에 따라 잘라낸 구간 또는 전체 범위 안으로 {@code timeMs}를 제한해 이동합니다.
     */
    private void seekPlayerTo(long timeMs) {
        // Negative targets are dropped; every mode except TRIM falls into case 0 and is clamped to
        // the full range. Example: in trim mode with selection 2000–4000, a request for 5000 seeks
        // to 4000.
        if ((player != null) && (0 <= timeMs)) {
            switch (MODE_TRIM == mode ? MODE_TRIM : 0) {
                case MODE_TRIM:
                    timeMs = CoreUtils.clampLong(timeMs, selectStart, selectEnd);
                    break;

                case 0:
                    timeMs = CoreUtils.clampLong(timeMs, rangeStart, rangeEnd);
                    break;
            }

            player.seekTo(timeMs);
        }
    }

    /**
     * {@code speed}을 플레이어와 화면에 적용합니다. null이면 현재 값을 다시 적용합니다.
     */
    private void applyPlaybackSpeed(Float speed) {
        // Without a player nothing is stored or shown, so the requested speed is lost.
        if (player != null) {
            if (speed != null) {
                this.playbackSpeed = speed;
            }

            this.player.setPlaybackSpeed(this.playbackSpeed);
            view.setSpeed(this.playbackSpeed);
        }
    }

    /** 파일 저장 대상 폴더가 유효한지 여부를 확인합니다. */
    private boolean isOutputAvailable(Context context) {
        // False only when the folder does not exist and StorageDirManager cannot resolve it, or
        // when anything throws; a null destDir makes new File throw, so it also gives false.
        boolean result = true;

        try {
            File file = new File(destDir);
            if ((!file.exists()) && TextUtils.isEmpty(StorageDirManager.getInstance(context).resolveDirPath(destDir))) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }


    //---------------------------------------------------------------
    // 모드 변환 처리
    //---------------------------------------------------------------

    /**
     * 뒤로이동 기능을 수행합니다.
     */
    private boolean applyRewindStep(int step) {
        // step is the mode change from dispatchModeChange, so it is only -1, 0 or +1.
        if (step > 0) {
            this.rangeStart = this.rangeEnd = this.selectStart = this.selectEnd = 0L;
            this.rangeLength = 0;

            this.view.showStep(0, step, null);
             this.applyPlaybackSpeed(DEFAULT_PLAYBACK_SPEED);
        } else if (step < 0) {
            // Going back from trim to the first step: the range widens to the whole duration at
            // default speed, and the selection is kept so playback resumes at its start.
            if (player == null) {
                return true;
            }

            player.setPlayWhenReady(false);
            rangeLength = (int)player.getDuration();
            rangeStart = 0L;
            rangeEnd = rangeLength;
            applyPlaybackSpeed(DEFAULT_PLAYBACK_SPEED);

            player.setPlaybackRange(0L, -1L);
            player.seekTo(selectStart);


            view.showStep(0, step, null);
        }


        // The mode becomes 0 whatever the step, and true is always returned.
        mode = 0;

        return true;
    }


    /** 플레이어를 생성하고 준비 상태로 구성합니다. */
    private void preparePlayer(boolean playWhenReady) {
        // A player is built only when none exists; the new one starts at the position that
        // releasePlayer saved.
        if (this.player == null) {
            this.player = new VideoPlayer(new ExtractorRendererBuilder(view.getContext(), "GIFcook", this.sourceUri, this.trackFlags));
            this.player.addListener(this);
            this.player.seekTo(currentPosition);
            needsPrepare = true;
        }

        // applyPlaybackSpeed(null) puts back the speed saved by releasePlayer, and after an
        // onVideoError this block prepares the same player again.
        if (needsPrepare) {
            this.player.prepare();
            this.applyPlaybackSpeed(null);
            needsPrepare = false;
        }

        // Only modes 0 and 1 render to the screen; in encode mode and later the surface is left
        // alone.
        if ((mode <= MODE_TRIM) && surfaceEnabled && (surface != null)) {
            player.setSurface(surface);
            player.setPlayWhenReady(playWhenReady);

        }
    }

    /**
     * 잘라낼 범위 설정 기능을 수행합니다.
     */
    private boolean applyTrimStep(int step) {
        // Without a player, true is returned and the mode stays unchanged.
        if (player == null) {
            return true;
        }

        // Forward from mode 0: the range and the selection start at the current position and last
        // up to 5 s. Example: at 58000 in a 60000 ms file the end clamps to 60000 (length 2000);
        // at 59800 the length is 200, below 300, so the step fails and the mode stays 0.
        if (step > 0) {
            long start = player.getCurrentPosition();
            long end = CoreUtils.clampLong(start + DEFAULT_TRIM_MS, 0L, player.getDuration());
            int length = (int)(end - start);

            if (!checkMinTrimLength(length)) {
                return false;
            }

            rangeStart = start;
            rangeEnd = end;
            rangeLength = length;
            selectStart = rangeStart;
            selectEnd = rangeEnd;
            applyPlaybackSpeed(DEFAULT_PLAYBACK_SPEED);
            player.setPlaybackRange(selectStart, selectEnd);
            view.showStep(MODE_TRIM, step, true);
        } else if (step <= 0) {
            this.resetEncoder();

            // Coming back from encode, the screen surface is attached again, because
            // applyEncodeStep detached it, and the speed returns to default.
            if (step < 0) {
                player.setPlayWhenReady(false);
                view.showStep(MODE_TRIM, step, null);

                view.setProgressRunning(true, true);
                player.setSurface(surface);
                applyPlaybackSpeed(DEFAULT_PLAYBACK_SPEED);
            } else {
                applyPlaybackSpeed(playbackSpeed);
            }

            player.setPlaybackRange(selectStart, selectEnd);
            player.seekTo(selectStart);

            if (step < 0) {
                player.setPlayWhenReady(true);
            }
        }

        mode = MODE_TRIM;
        return true;
    }


    /** 최소 잘라내기 길이를 확인합니다. */
    private boolean checkMinTrimLength(int length) {
        // MIN_TRIM_SECONDS (0.3) fills the format string; callers stop when this returns false.
        if (length < MIN_TRIM_LENGTH) {
            String message = String.format(this.view.getContext().getString(R.string.too_short_trim_range_fmt), MIN_TRIM_SECONDS);
            view.showMessage(true, message, 0, false);
            return false;
        }

        return true;
    }

    /**
     * 인코딩을 위한 화면갱신/미리보기를 시작합니다.
     */
    private boolean applyEncodeStep(int step) {
        if (player == null) {
            return true;
        }

        if (step <= 0) {
            // Back from save: the last encoded preview is shown again without re-encoding.
            if (step < 0) {
                if (encoder != null) {
                    view.showPreview(encoder.getPath(), speedMode.getInfo(), frames);
                }

                view.showStep(MODE_ENCODE, step, null);
                mode = MODE_ENCODE;
            } else {
                player.setPlayWhenReady(false);
                player.seekTo(selectStart);

                if ((encoder != null) && (view != null)) {
                    view.showPreview(null, null, null);
                }

                this.startPreview();
            }

            return true;
        }

        // Forward from trim. Example: a selection of 1000–1200 gives 200 ms, below 300, so a
        // message appears, false is returned and the mode stays TRIM.
        int length = (int)(selectEnd - selectStart);
        if (!checkMinTrimLength(length)) {
            return false;
        }

        mode = MODE_ENCODE;
        player.setPlayWhenReady(false);
        player.seekTo(selectStart);
        // The player is detached from the screen before encoding, and TrimHandler reattaches it
        // when encoding completes.
        player.setSurface(null);

        view.setProgressRunning(true, false);
        view.showStep(MODE_ENCODE, step, null);

        // Each entry into encode mode resets the options to Fast without ping-pong.
        this.speedMode = SpeedMode.Fast;
        this.pingPong = false;

        hwAccelerated = BillingManager.isPurchased(view.getContext());

        view.setSpeedMode(this.speedMode, this.pingPong, hwAccelerated);
        view.setControlsVisible(true, !hwAccelerated);

        startPreview();
        return true;
    }

    /**
     * GIF 저장 기능 동작을 수행합니다.
     */
    private boolean applySaveStep(int step) {
        if (player == null) {
            return true;
        }

        if (step > 0) {
            startGifSave();
            mode = MODE_SAVE;
            view.showStep(MODE_SAVE, step, null);
        }

        return true;
    }


    /**
     * Clears the preview and removes the encoder's media store entry; the encoder object itself is
     * kept so startPreview can reuse it.
     */
    private void resetEncoder() {
        if (view != null) {
            view.showPreview(null, null, null);

            if (encoder != null) {
                encoder.removeFromMediaStore(this.view.getContext());
            }
        }
    }

    /** 인코딩 동작을 시작합니다. */
    private void startPreview() {
        Context context = this.view.getContext();

        if (!isOutputAvailable(context)) {
            view.showMessage(false, null, R.string.failed_create_dest_dir, false);
            return;
        }


        // The first call builds and configures the encoder from the video size, with an output
        // width of at most 480; later calls only move its range, so the size is fixed from the
        // first call.
        if (encoder == null) {
            encoder = new GifRecorder(sourceUri.getPath(), this.destDir, player.getDuration(), selectStart, selectEnd);
            encoder.configure(videoWidth, videoHeight, MAX_OUTPUT_WIDTH, videoRotation);
        } else {
            encoder.removeFromMediaStore(context);
            encoder.setRange(selectStart, selectEnd);
        }

        // Resource 0 means no overlay; otherwise the watermark drawable is drawn.
        encoder.drawOverlay(context.getResources(), hwAccelerated ? 0 : R.drawable.watermark);

        // The preview always uses Normal speed. The chosen speed mode's frameSkip and speedFactor
        // apply only in startGifSave.
        encoder.setSpeed(SpeedMode.Normal.getInfo().speedFactor);

        // A nonzero result from prepare counts as failure; the player is then left untouched.
        if (encoder.prepare(this.view.getContext()) != 0) {
            view.showMessage(true, null, R.string.fail_create_pv, false);
        } else {
            // The player is paused with the range set before the encoder starts, then playback
            // restarts at selectStart. Reaching STATE_ENDED in encode mode makes
            // onPlayerStateChanged call encoder.notifyDone.
            player.setPlayWhenReady(false);
            player.setPlaybackSpeed(0f);
            player.setPlaybackRange(selectStart, selectEnd);
            beginEncoding();
            player.seekTo(selectStart);
            player.setPlayWhenReady(true);
        }
    }

    /** 인코딩 동작을 시작합니다. */
    private void beginEncoding() {
        // A new callback per run, so its one-shot started and done flags reset each time.
        encoder.start(player, new EncoderCallback(this));
    }

    /**
     * GIF 파일 저장을 시작합니다.
     */
    private void startGifSave() {
        // Cleared first so that createShareIntent returns null until this save succeeds.
        shareUri = null;

        if (this.view != null) {
            if (!isOutputAvailable(this.view.getContext())) {
                view.showMessage(false, null, R.string.failed_create_dest_dir, false);
                return;
            }

            SpeedInfo info = speedMode.getInfo();

            if (saver != null) {
                saver.release();
            }

            saver = new GifExporter(sourceUri.getPath(), destDir, encoder.getPath(), frames, info.frameSkip, info.speedFactor);

            // A count from frameIndexAt(-1) that is zero or less stops the save with
            // err_save_gif_1.
            int frameCount = encoder.frameIndexAt(-1);
            if (frameCount <= 0) {
                view.showMessage(true, null, R.string.err_save_gif_1, false);
                return;
            }

            // If the output cannot be opened, the exporter is released, its output is deleted and
            // it is dropped.
            try {
                saver.prepare(this.view.getContext(), frameCount, pingPong);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                view.showMessage(true, null, R.string.err_save_gif_2, false);
                saver.release();
                saver.deleteOutput(this.view.getContext());
                saver = null;
                return ;
            }

            // The dialog, with a maximum of 1, receives the result and finishes the save.
            CommandRunner saveRunner = new CommandRunner(new SaveResultDialog(this, this.view.getContext(), 1, null));

            // With no bound service or no connected instance yet, the exporter is released and
            // nothing is submitted.
            if (!serviceBound || (null == poolService)) {
                saver.release();
                saver = null;
            } else {
                saveRunner.setStep(saver);
                poolService.getPool().submit(saveRunner);
            }
        }
    }

    /**
     * 현재 재생위치를 갱신하고 모드에 따라 지정된 객체에 구간의 위치정보를 설정한 후 반환합니다.
     */
    public int reportProgress(Region progress) {
        // Positions are relative to rangeStart in trim mode. Example: range 10000–15000, selection
        // 11000–14000 and position 12000 give setBounds(2000, 5000, 1000, 4000). Mode 0 reports
        // the absolute position, and later modes report it with -1 as the right edge.
        if (player != null) {
            currentPosition = player.getCurrentPosition();
            int left = (int)currentPosition, right = -1;

            switch (mode) {
                case MODE_TRIM:
                    left = (int)(currentPosition - rangeStart);

                    if ((rangeStart >= 0L) && (rangeEnd > rangeStart) && (rangeLength > 0)) {
                        progress.setBounds(left, rangeLength,
                                (int) (selectStart - rangeStart),
                                (int) (selectEnd - rangeStart));
                    } else {
                        progress.setPoint(rangeLength, left);
                    }

                    break;

                case 0:
                    progress.setPoint(rangeLength, left);
                    break;

                default:
                    progress.setCorners(rangeLength, left, right);
                    break;
            }
        } else {
            // Without a player the region becomes empty, with both selection edges at -1.
            progress.setBounds(0, 0, -1, -1);
        }

        return progress.position;
    }

    /**
     * 저장된 GIF의 URI로 공유 정보를 구성합니다. 저장된 파일이 없으면 null을 반환합니다.
     */
    public Intent createShareIntent() {
        Intent intent;

        if (null == shareUri) {
            intent = null;
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            intent.setType("image/gif");
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return intent;
    }


    //---------------------------------------------------------------
    // ExtendedVideoListener 구현
    //---------------------------------------------------------------

    @Override
    public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
        // Kept so that setVideoEnabled can send the size to the view again after the surface is
        // recreated.
        this.frameWidth = width;
        this.frameHeight = height;
        this.frameRotation = rotationDegrees;
        view.setVideoSize(width, height, rotationDegrees);
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        view.invalidateVideo();
    }

    @Override
    public void onVideoError(Exception e) {
        // The next preparePlayer prepares again; the message appears only if the error came while
        // the player was still preparing.
        needsPrepare = true;

        if (VideoPlayer.STATE_PREPARING == player.getPlaybackState()) {
            view.showMessage(true, null, R.string.could_not_play_file, true);
        }
    }

    /**
     * The surface is dropped and released on every disable, even a repeated one. Each enable
     * builds a new Surface from the current texture.
     */
    public void setVideoEnabled(boolean enabled) {
        // The old surface is captured before the field is cleared, so it can be released at the
        // end.
        Surface old = this.surface;
        if (!enabled) {
            this.surface = null;
        }

        if (enabled != surfaceEnabled) {
            surfaceEnabled = enabled;

            if (enabled) {
                surface = new Surface(view.getSurfaceTexture());

                if (videoWidth > 0 && videoHeight > 0) {
                    view.setVideoSize(frameWidth, frameHeight, frameRotation);
                }
                if ((player != null) && (mode <= MODE_TRIM)) {
                    player.setSurface(surface);
                }
            } else if ((player != null) && (mode <= MODE_TRIM)) {
                player.setPlayWhenReady(false);
                player.clearSurface();
            }
        }

        // Released only after the player has cleared its surface, so the player never holds a
        // released surface.
        if (!enabled && (old != null)) {
            old.release();
        }
    }

    @Override
    public void onPlayerPrepared(boolean playWhenReady, int playbackState) {
        // Buffering or ready means the source opened; any other state is reported as an unplayable
        // file.
        if ((VideoPlayer.STATE_BUFFERING == playbackState) || (VideoPlayer.STATE_READY == playbackState)) {
            view.setControlsReady(true);

            MediaFormat mediaFormat = (player != null) ? player.getTrackFormat(VideoPlayer.RENDERER_VIDEO, 0) : null;

            if (mediaFormat != null) {
                videoWidth = mediaFormat.width;
                videoHeight = mediaFormat.height;
                videoRotation = mediaFormat.rotationDegrees;

                // Unknown rotation (-1) and angles that are not multiples of 90 become 0; for
                // example 45 becomes 0, while 270 is kept.
                if ((-1 == videoRotation) || (0 != (videoRotation % 90))) {
                    videoRotation = 0;
                }

                switch (mode) {
                    // First step: the range is the whole file.
                    case 0: {
                        rangeLength = (int)player.getDuration();
                        rangeEnd = rangeLength;
                        break;
                    }

                    // After the player is recreated in trim mode, the saved selection is restored
                    // only if it is non-empty and inside the duration.
                    case MODE_TRIM: {
                        if ((selectStart < selectEnd) && (selectEnd <= player.getDuration())) {
                            player.setPlaybackRange(selectStart, selectEnd);
                            player.seekTo(selectStart);
                        }

                        break;
                    }
                }
            } else {
                // No video track: the range is cleared and the controls stay disabled.
                rangeStart = rangeEnd = rangeLength = 0;
                view.setControlsReady(false);
            }
        } else {
            videoWidth = videoHeight = videoRotation = 0;
            view.setControlsReady(false);
            view.setProgressRunning(false, false);
            view.showMessage(true, null, R.string.could_not_play_file, false);
        }
    }

    /**
     * Called when a drag on the progress bar ends. A seek drag moves the position; in trim mode,
     * moving a handle sets a new selection relative to rangeStart.
     */
    public void onTrimHandleDragged(boolean seekDragging, int progressRangeMs, int startMs, int endMs) {
        if (player != null) {
            if (mode == 0) {
                seekPlayerTo(rangeStart + progressRangeMs);
            } else if (MODE_TRIM == mode) {
                if (seekDragging) {
                    seekPlayerTo(rangeStart + progressRangeMs);
                } else {
                    if (!checkMinTrimLength(endMs - startMs)) {
                        return;
                    }

                    // Example: rangeStart 10000, startMs 500 and endMs 3500 give the selection
                    // 10500–13500; a handle spread below 300 ms is refused and the old selection
                    // is kept.
                    selectStart = rangeStart + startMs;
                    selectEnd = rangeStart + endMs;

                    long currentPosition = player.getCurrentPosition();
                    player.setPlaybackRange(selectStart, selectEnd);

                    // The position is moved only when it falls outside the new selection.
                    if ((currentPosition < selectStart) || (currentPosition >= selectEnd)) {
                        seekPlayerTo(selectStart);
                    }
                }
            }

            // Resumes only if pauseAndRemember saw the player playing before the drag.
            if (Boolean.TRUE.equals(resumeAfterSeek)) {
                player.setPlayWhenReady(true);
            }

            resumeAfterSeek = null;
        }
    }

    public void onSeekBarMoved(int positionMs, int selectionStart, int selectionEnd) {
    }

    /**
     * Any step is reduced to one mode forward, back or none. Example: in mode 1, step 5 gives mode
     * 2 and applyEncodeStep(1); in mode 0, step -1 gives -1, which matches no case and returns
     * false. MODE_FINISHED only updates the view, leaves the mode field unchanged and returns
     * false.
     */
    public boolean dispatchModeChange(int step, boolean updateView) {
        int mode = this.mode + (step > 0 ? 1 : (step == 0 ? 0 : -1)),
                modeChange = mode - this.mode;
        boolean result = false;

        switch (mode) {
            case 0: {
                result = applyRewindStep(modeChange);
                break;
            }

            case MODE_TRIM: {
                result = applyTrimStep(modeChange);
                break;
            }

            case MODE_ENCODE: {
                result = applyEncodeStep(modeChange);
                break;
            }

            case MODE_SAVE: {
                result = applySaveStep(modeChange);
                break;
            }

            case MODE_FINISHED: {
                if (view != null) {
                    view.showStep(MODE_FINISHED, 0, null);
                }
                break;
            }
        }

        return result;
    }

    public boolean updateEncodeOptions(Context context, SpeedMode speedMode, Boolean pingPong, Boolean hardwareAccelerated) {
        boolean result = false;

        // Ignored outside encode mode; a null argument keeps the current value.
        if (MODE_ENCODE == mode) {
            if (speedMode != null) this.speedMode = speedMode;
            if (pingPong != null) this.pingPong = pingPong.booleanValue();

            if (hardwareAccelerated != null) {
                if (context == null) {
                    return result;
                }

                // Hardware is granted only when requested and purchased. If that matches the
                // current value, false is returned and the view is not updated, although speedMode
                // and pingPong are already stored.
                boolean isPurchased = hardwareAccelerated && BillingManager.isPurchased(context);

                if (isPurchased == this.hwAccelerated) {
                    return result;
                }

                this.hwAccelerated = isPurchased;
            }

            view.setSpeedMode(speedMode, pingPong, hardwareAccelerated);
            result = true;
        }

        return result;
    }

    public void setPlaybackSpeed(float speed) {
        // Only a real change is applied, and it also starts playback if the player is paused.
        if (speed != this.playbackSpeed) {
            applyPlaybackSpeed(speed);

            if (this.player != null) {
                if (!player.isPlaying()) {
                    player.setPlayWhenReady(true);
                }
            }
        }
    }

    /**
     * Call before a drag; onTrimHandleDragged resumes playback from the saved state.
     */
    public void pauseAndRemember() {
        if (player != null) {
            resumeAfterSeek = player.isPlaying();
            player.setPlayWhenReady(false);
        }
    }

    /**
     * 재생/일시 중지 상태를 변경합니다.
     */
    public void setPlaying(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Once a preview exists in encode mode or later, player events no longer drive the
        // controls.
        if (player == null || (MODE_ENCODE <= mode && view.hasPreview())) {
            return;
        }

        // skipCallback swallows the one callback that follows the presenter's own seek or a loop
        // seek by the player.
        if (skipCallback) {
            skipCallback = false;
        } else {
            view.setProgressRunning(false, (VideoPlayer.STATE_BUFFERING == playbackState) || (VideoPlayer.STATE_PREPARING == playbackState));
        }

        // With the same play flag as before, only the end of playback matters here.
        if ((lastPlayWhenReady != null) && (lastPlayWhenReady.booleanValue() == playWhenReady)) {
            if (playWhenReady) {
                if (VideoPlayer.STATE_ENDED == playbackState) {
                    // In encode mode the end of the selection ends the recording; in other modes
                    // playback loops back to rangeStart.
                    if (MODE_ENCODE == mode) {
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        if (encoder != null) {
                            encoder.notifyDone();
                        }
                    } else {
                        skipCallback = true;
                        player.seekTo(rangeStart);
                    }
                }
            }
        } else {
            // A changed play flag updates the icon; in trim mode, playing from the end restarts at
            // the selection start.
            lastPlayWhenReady = playWhenReady;
            view.setPlayPauseIcon(playWhenReady);

            if ((MODE_TRIM == mode) && playWhenReady && (VideoPlayer.STATE_ENDED == playbackState)) {
                skipCallback = true;
                player.seekTo(selectStart);
            }

            view.setSpeed(playbackSpeed);
        }
    }

    @Override
    public void onLoopSeek() {
        // The player seeks by itself when it loops, so the next state callback must not update the
        // progress.
        skipCallback = true;
    }

    /**
     * Example: at 200 ms with offsetMs -500 the target is -300, which seekPlayerTo ignores; other
     * targets are clamped to the active range.
     */
    public void seekBy(int offsetMs) {
        if (player != null) {
            seekPlayerTo(player.getCurrentPosition() + offsetMs);
        }
    }

    public void resume() {
        // Recreates the player if onHostPause released it; in trim mode, applyTrimStep(0) applies
        // the selection and the playback range again.
        preparePlayer(wasPlaying);

        if (MODE_TRIM >= mode) {
            if (MODE_TRIM == mode) {
                applyTrimStep(0);
            }

            view.setProgressRunning(true, true);
        }
    }

    /**
     * Remembers the play state; in modes 0 and 1 the player is released, while encode mode and
     * later keep it for the encoder.
     */
    public void onHostPause() {
        view.setProgressRunning(true, false);

        view.setProgressRunning(false, false);
        if (player != null) {
            wasPlaying = player.isPlaying();

            if (mode < MODE_ENCODE) {
                releasePlayer();
            }
        }
    }

    //---------------------------------------------------------------
    // Getter / Setter
    //---------------------------------------------------------------

    public boolean hasPlayer() {
        return (player != null);
    }

    /**
     * 플레이어 재생 중이면 일시 정지. 재생 중이 아니면 재생합니다.
     */
    public void togglePlayback() {
        if (player != null) {
            boolean wasPlaying = player.isPlaying();
            long currentPosition = player.getCurrentPosition();

            if (wasPlaying) {
                player.setPlayWhenReady(false);

                // Pausing in trim mode ends the selection at the current position.
                switch (mode) {
                    case 0:
                        if (lastPlayWhenReady != null) {
                            view.setControlsReady(true);
                        }
                        break;


                    case MODE_TRIM:
                        // Example: selectStart 1000 and a pause at 1200 give 200 ms, below 300, so
                        // the player stays paused with the old selection and a message.
                        if (!checkMinTrimLength((int)(currentPosition - selectStart))) {
                            return;
                        }

                        selectEnd = currentPosition;
                        player.setPlaybackRange(selectStart, selectEnd);
                        break;
                }
            } else {
                // Within 100 ms of the range end, play starts again from rangeStart rather than
                // ending at once.
                if ((rangeEnd - currentPosition) < 100L) {
                    seekPlayerTo(rangeStart);
                }

                player.setPlayWhenReady(true);
            }

            if ((lastPlayWhenReady != null) && wasPlaying && (mode == 0)) {
                view.setControlsReady(true);
            }
        }
    }

    /**
     * 재생과 로딩 중인 gif 관련 자원을 시스템에 반환합니다. 복구할수 없으므로 다시 재생하려면 각각의 객체를 재생성해야 합니다.
     */
    public void release() {
        // The service is unbound first, then the player, preview, encoder and exporter are
        // released; none of them can be used afterwards.
        unbindTranscodeService();

        releasePlayer();
        resetEncoder();

        if (encoder != null) {
            encoder.release();
            encoder = null;
        }

        if (saver != null) {
            saver.release();
            saver = null;
        }
    }

    /**
     * 인코딩 서비스에 연결합니다.
     */
    private void bindTranscodeService() {
        // serviceBound is set as soon as the bind is requested; poolService is filled in only
        // later by the connection callback.
        if (view != null) {
            Context context = view.getContext();
            Intent intent = new Intent(context, TPoolService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    /**
     * 인코딩 서비스와 연결 해제합니다.
     */
    private void unbindTranscodeService() {
        if (serviceBound && (view != null)) {
            view.getContext().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Saves the position and speed so that preparePlayer and applyPlaybackSpeed(null) can restore
     * them on a new player.
     */
    private void releasePlayer() {
        if (player != null) {
            currentPosition = player.getCurrentPosition();
            playbackSpeed = player.getPlaybackSpeed();
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }
}
