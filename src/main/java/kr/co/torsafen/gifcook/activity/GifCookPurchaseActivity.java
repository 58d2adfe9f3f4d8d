/*
 * Runs an in-app purchase. onCreate first needs GET_ACCOUNTS: if it is missing, it shows a
 * rationale dialog or requests it, and onRequestPermissionsResult starts billing when granted or
 * finishes when refused. startPurchase creates a BillingManager wired to the PurchaseAdapter
 * listener, and onActivityResult gives that manager first claim on results. The caller's source
 * tag is echoed back in the result intent so getSourceExtra can read it. onDestroy disposes
 * billing and clears pending handler callbacks.
 */
package kr.co.torsafen.gifcook.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import daydream.core.util.AppConfig;
import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.billing.BillingManager;
import kr.co.torsafen.gifcook.billing.PurchaseListener;
import kr.co.torsafen.gifcook.ui.PopupDialog;
import kr.co.torsafen.gifcook.widget.WheelProgressView;

/**
 * 구매
 * <pre>
 * 1. 권한 검사 (GET_ACCOUNT)
 * 2. 구매 초기화
 * 3. 구매
 * 4. 결과
 * </pre>
 */
public class GifCookPurchaseActivity extends BaseAdActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int accountPermissionRequestCode = 10;

    private WheelProgressView progressView;

    private String source;

    Handler handler;

    BillingManager billingHelper;

    private PurchaseListener billingListener = new PurchaseAdapter(this);

    private static final String sourceKey = "f.sr";

    /**
     * 구매 액티비티 intent 생성
     *
     * @param context 컨텍스트
     * @param source  호출 출처
     * @return intent
     */
    public static Intent createIntent(Context context, String source) {
        Intent intent = new Intent(context, GifCookPurchaseActivity.class);
        if (TextUtils.isEmpty(source) == false)
            intent.putExtra(sourceKey, source);
        return intent;
    }

    /**
     * Formats a point on a new line, e.g. (3, 5) becomes "\n(3 , 5)".
     */
    String formatCoordinates(int x, int y) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n(");
        builder.append(x);
        builder.append(" , ");
        builder.append(y);
        builder.append(")");
        return builder.toString();
    }

    /**
     * The dialog is not cancelable, so the PurchaseCallback listener, told whether the purchase
     * succeeded, is the only way out.
     */
    void showResultDialog(boolean success, String msg) {

        PopupDialog dialog = new PopupDialog(this);
        dialog.setCancelable(false);

        if (success)
            dialog.setContent(true, R.string.purchase_ok_title, R.string.purchase_ok_msg);
        else
            dialog.setContent(false, R.string.purchase_fail_title, R.string.purchase_fail_msg, msg);

        dialog.setListener(new PurchaseCallback(this, success));
        dialog.show();
    }

    /**
     * 결과 intent에서 source 추출
     *
     * @param data result intent
     * @return source
     */
    public static String getSourceExtra(Intent data) {
        return data == null ? null : data.getStringExtra(sourceKey);
    }

    /**
     * A result data intent exists only when a source was supplied at launch; otherwise the result
     * carries null data.
     */
    void finishWithResult(int result) {

        Intent data = null;
        if (source != null) {
            data = new Intent();
            data.putExtra(sourceKey, source);
        }

        setResult(result, data);
        finish();
    }

    void setProgressVisible(boolean visible) {
        if (progressView == null)
            return;

        // Calls spin or stopSpinning only when the requested state differs from the current one.
        if (visible != progressView.isSpinning()) {
            if (visible) {
                progressView.spin();
            } else {
                progressView.stopSpinning();
            }
        }
    }

    /**
     * Posts PurchaseRunnable on the UI handler; after onDestroy clears the handler the call does
     * nothing.
     */
    final void postInit() {
        if (handler != null)
            handler.post(new PurchaseRunnable(this));
    }

    /**
     * 계정 권한 체크
     */
    private boolean checkAccountPermission() {
        // Returns true only if already granted. Otherwise it shows the rationale or fires the
        // system request, and the flow resumes in a callback.
        final String[] perms = {"android.permission.GET_ACCOUNTS"};
        boolean permissionOk = AppConfig.hasPermissions(this, perms);
        if (permissionOk == false) {
            // rationamle인가 체크
            boolean ratinoale = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, perms[0]);
            if (ratinoale == true) {
                showAccountRationale();
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(this, perms, accountPermissionRequestCode);
            }
            return false;
        }
        return true;
    }

    private void showAccountRationale() {
        PopupDialog dialog = new PopupDialog(this);
        String message = this.getString(R.string.rationale_get_account_perm);

        dialog.setCancelable(false);
        dialog.setContent(true, getString(R.string.title_for_rationale_to_get_perm), message);
        dialog.setListener(new PurchasePermissionCallback(this));
        dialog.show();
    }

    private void startPurchase() {
        // 구매 준비
        billingHelper = new BillingManager();
        billingHelper.setListener(billingListener);

        // startSetup is called with this activity and false; a false return finishes without
        // setResult, leaving the default RESULT_CANCELED.
        boolean resultCheck = billingHelper.startSetup(this, false);
        if (resultCheck == false) {
            finish();
        }
    }

    /**
     * 빌링 헬퍼 해제
     */
    private void releaseBilling() {
        // The listener is detached before dispose, and both references are nulled so a repeated
        // call does nothing.
        if (billingHelper != null) {
            billingHelper.setListener(null);
            billingHelper.dispose();
            billingHelper = null;
        }
        billingListener = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data) {

        // The billing manager gets the first chance to consume the result; only unclaimed results,
        // or any result before billing starts, reach the superclass.
        if (billingHelper == null
            || !billingHelper.handleActivityResult(requestCode, resultCode,
            data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);

        progressView = (WheelProgressView) findViewById(R.id.wheelProgress);

        Intent intent = getIntent();
        if (intent != null) {
            source = intent.getStringExtra(sourceKey);
        }

        // 핸들러 가져오기
        handler = new Handler();

        // 계정권한 체크
        if (checkAccountPermission() == false)
            return;

        startPurchase();
    }

    @SuppressLint("Override")
    @Override
    protected void onDestroy() {
        releaseBilling();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {

        if (accountPermissionRequestCode == requestCode) {
            // Any denied entry counts as refusal; the user gets a short toast and the activity
            // finishes.
            boolean success = AppConfig.allGranted(grantResults);
            if (success == true) {
                startPurchase();
            } else {
                Toast.makeText(getApplicationContext(), R.string.finish_not_have_permission, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
