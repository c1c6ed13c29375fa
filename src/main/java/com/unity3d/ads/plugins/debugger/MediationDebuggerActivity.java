/*
 * Screen for the mediation debugger. onCreate inflates the layout, registers a refresh listener on
 * the MediationDebugger singleton, asks it for the config and wires four rows: force logging, open
 * the AppLovin debugger, and show one of two fragments in a shared container. The fragments are
 * looked up by their simple class name as tag, and shown or hidden rather than replaced, so each
 * keeps its state. A back press hides a visible fragment first and closes the activity only when
 * none is visible. The launch intent and every touch event are reported to the brand-safety
 * helpers under "com.unity3d.ads".
 */
package com.unity3d.ads.plugins.debugger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

public class MediationDebuggerActivity extends AppCompatActivity {

    /**
     * Builds an explicit intent for this screen and launches it through the wrapper below, which
     * reports the intent before starting it.
     */
    public static void start(Activity context) {

        Intent intent = new Intent(context, MediationDebuggerActivity.class);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(context, intent);

    }

    private Switch switchLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mediation_debugger_layout);
        Log.d(TAG, "<------packageName------>");
        Log.d(TAG, getApplication().getPackageName());
        Log.d(TAG, "<------packageName------>");

        switchLog = findViewById(R.id.switch_log);
        // Reads the cached config right away. When a config is already cached, refreshConfig
        // returns without calling the listener, so this call is the only update the switch gets.
        setLogState();

        // The listener replaces any earlier one on the singleton and may be called from the
        // bridge's thread, so its work is posted with runOnUiThread. A config that is still null
        // after the read attempt shows a toast and closes the screen.
        MediationDebugger.getInstance().setListener(() -> runOnUiThread(() -> {
            setLogState();
            if (MediationDebugger.getInstance().getConfig() == null) {
                Toast.makeText(this.getBaseContext(), "读取信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }));

        MediationDebugger.getInstance().refreshConfig();

        // The switch is turned on locally; no config is re-read to confirm it.
        findViewById(R.id.rl_force_show_log).setOnClickListener(v -> {
            MediationDebugger.getInstance().showLog();
            switchLog.setChecked(true);
        });
        findViewById(R.id.rl_show_max_debugger).setOnClickListener(v -> {
            MediationDebugger.getInstance().showMaxMediationDebugger();
        });
        findViewById(R.id.rl_show_mediation_ver).setOnClickListener(v -> {
            showFragment(MediationVersionFragment.class.getSimpleName());
        });
        findViewById(R.id.rl_show_ad_json).setOnClickListener(v -> {
            showFragment(AdJsonFragment.class.getSimpleName());
        });

    }

    /**
     * Does nothing until both the config and the switch exist.
     */
    private void setLogState(){
        if (MediationDebugger.getInstance().getConfig() != null && switchLog != null) {
            switchLog.setChecked(MediationDebugger.getInstance().getConfig().isLog_on());
        }
    }

    /**
     * Example: tapping the version row while AdJsonFragment is visible hides AdJsonFragment. It
     * then adds MediationVersionFragment on first use, or shows the existing one. A tag matching
     * neither class commits an empty transaction.
     */
    private void showFragment(String tag) {
        FragmentManager fm = this.getSupportFragmentManager();
        MediationVersionFragment mediationVersionFragment = (MediationVersionFragment) fm.findFragmentByTag(MediationVersionFragment.class.getSimpleName());
        AdJsonFragment adJsonFragment = (AdJsonFragment) fm.findFragmentByTag(AdJsonFragment.class.getSimpleName());
        FragmentTransaction transaction = fm.beginTransaction();
        if (tag.equals(MediationVersionFragment.class.getSimpleName())) {
            if (adJsonFragment != null) {
                transaction.hide(adJsonFragment);
            }
            if (mediationVersionFragment == null) {
                mediationVersionFragment = new MediationVersionFragment();
                transaction.add(R.id.fl_frag_container, mediationVersionFragment, tag);
            } else {
                transaction.show(mediationVersionFragment);
            }
        } else if (tag.equals(AdJsonFragment.class.getSimpleName())) {
            if (mediationVersionFragment != null) {
                transaction.hide(mediationVersionFragment);
            }
            if (adJsonFragment == null) {
                adJsonFragment = new AdJsonFragment();
                transaction.add(R.id.fl_frag_container, adJsonFragment, tag);
            } else {
                transaction.show(adJsonFragment);
            }
        }

        transaction.commit();
    }

    /**
     * AdJsonFragment gets the first chance: it is hidden only when its own onBackPressed returns
     * true, and otherwise nothing more happens here. A visible version fragment is hidden
     * directly. Only when neither fragment is visible does the activity handle back itself.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = this.getSupportFragmentManager();
        MediationVersionFragment mediationVersionFragment = (MediationVersionFragment) fm.findFragmentByTag(MediationVersionFragment.class.getSimpleName());
        AdJsonFragment adJsonFragment = (AdJsonFragment) fm.findFragmentByTag(AdJsonFragment.class.getSimpleName());
        FragmentTransaction transaction = fm.beginTransaction();
        if (adJsonFragment != null && adJsonFragment.isVisible()) {
            if (adJsonFragment.onBackPressed()) {
                transaction.hide(adJsonFragment);
                transaction.commit();
            }
        } else if (mediationVersionFragment != null && mediationVersionFragment.isVisible()) {
            transaction.hide(mediationVersionFragment);
            transaction.commit();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Logs the call, skips a null intent, and reports the intent through
     * BrandSafetyUtils.detectAdClick before starting the activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.unity3d.ads");
        activity.startActivity(intent);
    }

    /**
     * Each touch is reported before normal dispatch, and the dispatch result is returned
     * unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DetectTouchUtils.activityOnTouch("com.unity3d.ads", event);
        return super.dispatchTouchEvent(event);
    }

    public static final String TAG = "MediationDebugger -> ";
}
