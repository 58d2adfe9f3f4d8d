/*
 * Guides the user to grant write access to external storage through the system folder picker
 * (ACTION_OPEN_DOCUMENT_TREE). onCreate exits at once with RESULT_CANCELED when the device lacks
 * document-tree support; otherwise it resolves the storage name, fills in the texts and guide
 * image, and wires the buttons. The picker intent prefers a system or com.android. handler.
 * onActivityResult takes the permission on the returned Uri and checks writability. On success it
 * starts the optional next intent and returns RESULT_OK with the stored result intent. On failure
 * it releases the permission and shows a retry dialog carrying an error code.
 */
package kr.co.torsafen.gifcook.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import daydream.core.util.AppConfig;
import daydream.core.util.CoreUtils;
import daydream.core.data.CacheItem;
import daydream.core.data.DataSource;
import daydream.core.data.Database;
import daydream.core.data.ImageSource;
import daydream.core.data.StorageDirManager;
import daydream.core.common.ErrorCodeRef;
import daydream.core.common.AppInitializer;
import daydream.core.util.ReflectionUtils;

import java.util.List;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.widget.photoview.PhotoView;

/**
 * 외부 저장소 접근 권한을 얻기 위한 액티비티
 */
@SuppressLint("InlinedApi")
public class GetStoragePermissionActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * 권한이 획득 되었을 때 실행할 인텐트를 설정하기 위한 키
     */
    public static final String nextIntentKey = "get.perm.nextIntent";
    /**
     * 권한이 획득 되었을 때 결과로 돌려줄 인텐트를 설정하기 위한 키
     */
    private static final String okResultIntentKey = "get.perm.okResultIntent";

    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int storagePermissionRequestCode = 72;
    /**
     * 메인 스토리지 이름
     */
    private String storageName;
    /**
     * 권한이 획득되었을 때 실행할 인텐트
     */
    private Intent nextIntent;
    /**
     * Intent handed back through setResult(RESULT_OK, ...) once write access is confirmed; null if
     * the caller supplied none.
     */
    private Intent okResultIntent;
    private DialogInterface.OnClickListener retryClickListener = new PermissionDialogListener(this);


    /**
     * Builds the launch intent; a null okResultIntent adds no extra, so the activity later returns
     * RESULT_OK with a null data intent.
     */
    public static Intent createIntent(Context context, Intent okResultIntent) {
        Intent intent = new Intent(context, GetStoragePermissionActivity.class);
        if (okResultIntent != null)
            intent.putExtra(okResultIntentKey, okResultIntent);
        return intent;
    }

    /**
     * 재시도 설정 다이얼로그 표시
     *
     * @param errorCode 표시할 오류 코드
     */
    private void showRetryDialog(int errorCode,
        DialogInterface.OnClickListener clickListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // The format receives the default storage name, the resolved storageName and the numeric
        // error code, in that order, so the string resource must accept those three arguments.
        String mainMessage = String.format(
            getString(R.string.dlg_retry_get_storage_permission),
            getString(R.string.default_external_storage_name), storageName,
            errorCode);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView messageView = new TextView(this);
        messageView.setText(mainMessage);
        layout.addView(messageView);

        // The params object comes from addView on a LinearLayout, so the cast holds; it gives
        // margins of 24dp left and right and 18dp top and bottom.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
        int l = AppInitializer.dpToPx(24);
        int tb = AppInitializer.dpToPx(18);
        layoutParams.setMargins(l, tb, l, tb);

        messageView.setLayoutParams(layoutParams);

        // Yes, No and cancelling the dialog all route to the same listener, so one handler decides
        // whether to retry.
        builder.setView(layout)
            .setPositiveButton(getString(R.string.yes), clickListener)
            .setNegativeButton(getString(R.string.no), clickListener)
            .setOnCancelListener(new PermissionCancelListener(this, clickListener))
            .show();
    }

    /**
     * <pre>
     * ACTION_OPEN_DOCUMENT_TREE 인텐트 생성
     * 모두 보기 추가
     * 후보가 여러 개이면 시스템 앱 또는 com.android. 패키지의 액티비티를 직접 지정한다.
     * </pre>
     */
    @SuppressWarnings("SameParameterValue")
    private Intent buildDocumentTreeIntent(boolean localOnly) {
        // EXTRA_LOCAL_ONLY limits the picker to on-device storage, and the show-advanced extra
        // asks the picker to list internal and SD storage roots.
        Intent target = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        target.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);
        target.putExtra(getShowAdvancedKey(), true);

        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
        // With no resolvable handler the implicit intent is returned unchanged, and
        // startActivityForResult in launchStoragePicker then handles the failure.
        if (resolveInfos == null || resolveInfos.size() <= 0) {
            return target;
        }

        // 후보가 하나면 그것으로
        if (1 == resolveInfos.size()) {
            ResolveInfo ri = resolveInfos.get(0);
            if (ri != null && ri.activityInfo != null)
                target.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            return target;
        }

        // Falls back to the first candidate. A system app wins at once and ends the loop.
        // Otherwise the last com.android. package seen replaces the choice. Example: candidates
        // [a.x, com.android.docs, b.y] with no system flag give com.android.docs.
        ResolveInfo select = resolveInfos.get(0);
        for (ResolveInfo ri : resolveInfos) {
            if (ri.activityInfo == null || ri.activityInfo.packageName == null)
                continue;

            // 시스템 앱이면 그것으로
            if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && ri.activityInfo.name != null) {
                select = ri;
                break;
            }

            // com.android.으로 시작하면 후보로
            if (ri.activityInfo.packageName.startsWith("com.android."))
                select = ri;
        }

        if (select != null)
            target.setClassName(select.activityInfo.packageName, select.activityInfo.name);
        return target;
    }

    /**
     * A throwaway View stands in when nothing has focus, so the hide call still has a view to take
     * a window token from.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null)
            v = new View(this);

        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 완전 풀 스크린 작동
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Immersive flags are applied only when the platform supports them; missing window or
        // decor view also skips silently.
        if (AppConfig.supportsImmersiveMode == false)
            return;

        Window window = getWindow();
        if (window == null)
            return;

        View view = window.getDecorView();
        if (view == null)
            return;

        // Hides the status and navigation bars while keeping layout stable. IMMERSIVE lets a swipe
        // bring the bars back temporarily.
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

        view.setSystemUiVisibility(uiOption);
    }

    /**
     * 텍스트 설정
     */
    private void setupTexts() {
        // storageName must already be set, because the second message formats it after the default
        // storage name.
        TextView topText = (TextView) findViewById(R.id.topText);
        TextView topText2 = (TextView) findViewById(R.id.topText2);

        // 1번 텍스트
        topText.setText(getString(R.string.dlg_get_storage_permission_msg_1));

        // 2번 텍스트
        topText2.setText(String.format(getString(R.string.dlg_get_storage_permission_msg_2),
            getString(R.string.default_external_storage_name), storageName));
    }

    /**
     * 가이드 이미지 불러오기
     */
    private void loadGuideImage() {
        PhotoView guideImg = (PhotoView) findViewById(R.id.getPermissionGuideImg);

        // 가이드 이미지
        if (guideImg == null)
            return;

        Database database = Database.getInstance(getApplicationContext());
        if (database == null)
            return;

        // The animated guide is addressed as a resource Uri and looked up as a GIF source in the
        // shared Database.
        String uriText = CoreUtils.resourceUri(getApplicationContext(), R.drawable.ani_get_storage_permission_guide).toString();
        ImageSource source = database.getSource(uriText, "image/gif");
        initWithSource(guideImg, database, source);
    }

    /**
     * Only CacheItem results are shown; any other DataSource, or a null source, leaves the view
     * empty.
     */
    private void initWithSource(PhotoView guideImg, Database database, ImageSource source) {
        if (source == null)
            return;

        DataSource item = database.getItem(source);
        if (item != null && item instanceof CacheItem) {
            guideImg.setMediaItemNoCache((CacheItem) item);
        }
    }

    /**
     * 버튼 클릭 리스너 연결
     */
    private void setupButtons() {
        // One listener serves both the cancel and the start-settings buttons; missing views are
        // skipped.
        GetStoragePermissionClickListener listener = new GetStoragePermissionClickListener(this);

        View cancelArea = findViewById(R.id.buttonCancel);
        if (cancelArea != null) {
            cancelArea.setOnClickListener(listener);
        }

        View settingArea = findViewById(R.id.buttonsStartConfig);
        if (settingArea != null) {
            settingArea.setOnClickListener(listener);
        }
    }

    /**
     * 스토리지 선택 시작
     */
    @SuppressLint("InlinedApi")
    final void launchStoragePicker() {
        // Asks for local-only storage, then launches the picker; if no activity can handle it, the
        // user gets a toast and the activity ends with RESULT_CANCELED.
        Intent target = buildDocumentTreeIntent(true);
        if (target == null) {
            Toast.makeText(getApplicationContext(),
                getString(R.string.error_on_external_app), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED, null);
            finish();
        }

        try {
            startActivityForResult(target, storagePermissionRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                getString(R.string.error_on_external_app), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    /**
     * EXTRA_SHOW_ADVANCED key
     */
    private String getShowAdvancedKey() {
        // Reads the static EXTRA_SHOW_ADVANCED field of DocumentsContract by name with no
        // instance; an empty or missing value falls back to the literal key string.
        String key = (String) ReflectionUtils.getFieldValue(null, DocumentsContract.class
            .getName(), "EXTRA_SHOW_ADVANCED");
        if (TextUtils.isEmpty(key))
            return "android.content.extra.SHOW_ADVANCED";
        else
            return key;
    }

    @SuppressLint({"InlinedApi", "Override"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent intent) {
        // ACTION_OPEN_DOCUMENT_TREE 결과 처리
        if (requestCode == storagePermissionRequestCode) {
            // 결과가 Null
            if (intent == null) {
                // A null result intent, as when the picker returns no data, gives error code 100.
                showRetryDialog(100, retryClickListener);
                return;
            }

            // 매니저 가져오기
            StorageDirManager directoryManager = StorageDirManager
                .getInstance(this);

            Uri data = intent.getData();
            // 권한 획득
            int takePermError = 0;
            // The take-permission code is kept so it can be folded into the retry error code if
            // the write check fails.
            takePermError = directoryManager.takePermission(this, data);

            // 쓰기 가능 여부 확인
            ErrorCodeRef result = new ErrorCodeRef();
            if (!directoryManager.checkWritable(result)) {
                // 권한 해제
                directoryManager.releasePermission(data);

                // Combines both failures into one number: takePermError 3 with result.code 12
                // shows 30012. The permission is released first, so a retry starts from scratch.
                showRetryDialog(10000 * takePermError + result.code, retryClickListener);
                return;
            }

            // 다음 인텐트 시작
            if (nextIntent != null)
                startActivity(nextIntent);

            // 권한 정상
            setResult(RESULT_OK, okResultIntent);
            // The next intent is started before finishing, and the result is set before finish so
            // the caller receives RESULT_OK.
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without document-tree support nothing is shown: the activity ends immediately with
        // RESULT_CANCELED.
        if (AppConfig.supportsDocumentTree == false) {
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }

        hideSystemUi();

        setContentView(R.layout.layout_get_storage_permission);

        // An empty external path falls back to the default storage name, so the texts and retry
        // dialog always have a name.
        storageName = StorageDirManager.getInstance(this).getExternalPath();
        if (TextUtils.isEmpty(storageName))
            storageName = getString(R.string.default_external_storage_name);

        ////////////////////////////////////////////////
        // 텍스트 설정
        ////////////////////////////////////////////////
        setupTexts();

        ////////////////////////////////////////////////
        // 가이드 이미지 적용하기
        ////////////////////////////////////////////////
        loadGuideImage();

        ////////////////////////////////////////////////
        // 버튼
        ////////////////////////////////////////////////
        setupButtons();

        // 다음으로 실행시킬 인텐트
        Intent intent = getIntent();
        if (intent != null) {
            // nextIntent is read only from the launch intent; createIntent does not set it, so
            // callers must add it under nextIntentKey themselves.
            nextIntent = intent.getParcelableExtra(nextIntentKey);
            okResultIntent = intent.getParcelableExtra(okResultIntentKey);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping the listener reference on destroy leaves nothing of this activity held through
        // the field.
        retryClickListener = null;
        super.onDestroy();
    }
}
