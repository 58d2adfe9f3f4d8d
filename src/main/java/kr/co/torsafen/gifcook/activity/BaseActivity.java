package kr.co.torsafen.gifcook.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The editor's base: an AppCompat activity (Snackbar and the support dialogs need its theme),
 * without the ad banner and storage guard of BaseAdActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
