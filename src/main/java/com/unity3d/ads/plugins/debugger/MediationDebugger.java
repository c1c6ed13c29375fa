/*
 * Singleton debug controller for the ad mediation plugin. init stores the host Activity and a
 * message bridge, registers a broadcast receiver for debug commands and can start
 * DevicePoseMonitor. Commands from that receiver or from the debugger screen either reach other
 * classes by reflection or go out as command strings over the bridge. The config read back over
 * the bridge is parsed with Gson and cached in mConfig. The monitor-mode methods and
 * saveAndReloadConfig read that cache, so refreshConfig must have delivered a config before they
 * are called.
 */
package com.unity3d.ads.plugins.debugger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.ads.plugins.debugger.bridge.Callback;
import com.unity3d.ads.plugins.debugger.bridge.IDebuggerMessageProtocol;
import com.unity3d.ads.plugins.debugger.data.MediationConfigData;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @description: 聚合SDK信息输出工具类
 */

public class MediationDebugger {

    public static final String TAG = "MDebugger";

    private Activity mCurActivity;

    private volatile boolean isInit = false;

    private OnMediationConfigRefreshListener mListener;

    public void setListener(OnMediationConfigRefreshListener listener) {
        this.mListener = listener;
    }


    private IDebuggerMessageProtocol messageBridge;

    public static MediationDebugger getInstance() {
        return sInstance;
    }

    private final static MediationDebugger sInstance = new MediationDebugger();


    private MediationDebugger() {

    }

    /**
     * Only the first call takes effect: later calls keep the original activity and bridge even if
     * different ones are passed. The receiver is registered on the application context rather than
     * on the activity.
     */
    public void init(Activity activity, boolean initPoseMonitor, IDebuggerMessageProtocol bridge) {
        if (isInit) {
            return;
        }

        mCurActivity = activity;
        messageBridge = bridge;

        registerBroadcastReceiver(activity.getApplicationContext());
        if (initPoseMonitor) {
            DevicePoseMonitor.Instance.init(activity);
        }
        isInit = true;
    }


    /**
     * Sets the static boolean showLog to true by reflection on the class named in the string, so
     * there is no compile-time reference to it; a missing class or field is only logged.
     * CMD_SHOW_LOG is then sent without a callback, or skipped with a log line when no bridge was
     * given.
     */
    public void showLog() {
        try {
            Class clazz = Class.forName("com.unity3d.ads.plugins.utils.L");
            Field showLog = clazz.getDeclaredField("showLog");
            showLog.setAccessible(true);
            showLog.set(null, true);
        } catch (Exception e) {
            Log.i(MediationDebugger.TAG, "showLog=>" + e);
        }
        if (messageBridge == null) {
            Log.i(MediationDebugger.TAG, "showLog => messageBridge is null");
            return;
        }
        messageBridge.SendMessage(IDebuggerMessageProtocol.CMD_SHOW_LOG, null);
    }

    /**
     * Reflection lets this run whether or not the AppLovin SDK is on the classpath. It gets the
     * SDK singleton with the stored activity as Context and calls showMediationDebugger; any
     * failure, including a missing class, is only logged.
     */
    public void showMaxMediationDebugger() {
        try {
            Class clazz = Class.forName("com.applovin.sdk.AppLovinSdk");
            Method getInstance = clazz.getDeclaredMethod("getInstance", Context.class);
            Object instance = getInstance.invoke(null, mCurActivity);

            Method showMediationDebugger = clazz.getDeclaredMethod("showMediationDebugger");
            showMediationDebugger.invoke(instance);
        } catch (Exception e) {
            Log.i(MediationDebugger.TAG, "showMaxMediationDebugger=>" + e);
        }
    }


    private MediationConfigData mConfig;

    //可视化
    public void usePrefabMonitor() {
        // type=1 selects mode 1. The cached mode is set to match straight after sending, without
        // waiting for a reply. The two methods below follow the same pattern with modes 2 and 0.
        sendOperationMessage(IDebuggerMessageProtocol.CMD_CHANGE_AD_MONITOR_MODE + "?type=1", null);
        mConfig.setAd_monitor_mode(1);
    }

    //控制台
    public void useNormalMonitor() {
        sendOperationMessage(IDebuggerMessageProtocol.CMD_CHANGE_AD_MONITOR_MODE + "?type=2", null);
        mConfig.setAd_monitor_mode(2);
    }

    //关闭
    public void closeMonitor() {
        sendOperationMessage(IDebuggerMessageProtocol.CMD_CLOSE_AD_MONITOR, null);
        mConfig.setAd_monitor_mode(0);
    }

    /**
     * Once a config is cached, this returns at once with no request and no listener call. Without
     * a bridge, sendOperationMessage answers the callback with null and Gson.fromJson returns null
     * for it. mConfig then stays null but the listener still fires, so the caller can detect the
     * failure by reading getConfig.
     */
    public void refreshConfig() {
        if (mConfig != null) {
            return;
        }

        sendOperationMessage(IDebuggerMessageProtocol.CMD_READ_MEDIATION_CONFIG, s -> {
            Gson gson = new Gson();
            mConfig = gson.fromJson(s, MediationConfigData.class);
            mListener.onSuccess();
        });
    }

    public MediationConfigData getConfig() {
        return mConfig;
    }

    private void sendOperationMessage(String message, Callback<String> callBack) {
        if (messageBridge == null) {
            Log.i(MediationDebugger.TAG, "showLog => messageBridge is null");
            if (callBack != null) {
                callBack.onResult(null);
            }
            return;
        }
        messageBridge.SendMessage(message, callBack);
    }


    /**
     * The content is written asynchronously to the monitor file path taken from the cached config,
     * so a config must be loaded first. After a successful write, the reload command is sent and
     * success is reported at once; the reload reply is only logged.
     */
    public void saveAndReloadConfig(String content, OnSaveConfigListener onSaveConfigListener) {
        CacheFileUtils.writeAllContentToFileByPathAsync(mConfig.getAd_config().getMonitor_file_path(), content, new CacheFileUtils.WriteFileCallback() {
            @Override
            public void onFinish(File file) {
                sendOperationMessage(IDebuggerMessageProtocol.CMD_RELOAD_MEDIATION_CONFIG, s -> {
                    Log.d(MediationDebugger.TAG, "reloadConfig -> complete");
                });
                onSaveConfigListener.onSuccess();
            }

            @Override
            public void onError() {
                Log.d(MediationDebugger.TAG, "saveConfig -> error");
                onSaveConfigListener.onError();
            }
        });
    }

    public void startDebuggerActivity() {
        MediationDebuggerActivity.start(mCurActivity);
    }


    interface OnMediationConfigRefreshListener {
        void onSuccess();
    }

    interface OnSaveConfigListener {
        void onSuccess();

        void onError();
    }

    /**
     * Only broadcasts with this action, from senders holding the package-prefixed
     * MEDIATION_DEBUGGER permission, reach the receiver. The null handler argument makes onReceive
     * run on the main thread.
     */
    private void registerBroadcastReceiver(Context appContext) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.unity3d.ads.mediation.debugger");
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String cmd = intent.getStringExtra("cmd");
                Log.i(TAG, "cmd => " + cmd);
                if (cmd == null) {
                    return;
                }

                switch (cmd) {
                    case "show_max_debugger":
                        showMaxMediationDebugger();
                        break;
                    case "show_log":
                        showLog();
                        break;
                    default:
                        if (messageBridge == null) {
                            Log.i(MediationDebugger.TAG, "showLog => messageBridge is null");
                        } else {
                            messageBridge.SendMessage("um://cmd/" + cmd, null);
                        }
                        break;
                }

            }
        }, intentFilter, appContext.getPackageName() + ".permission.MEDIATION_DEBUGGER", null);
    }
}
