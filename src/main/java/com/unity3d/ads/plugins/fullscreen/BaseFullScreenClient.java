/*
 * Base for full-screen ad clients. The public load, show and destroyInternal methods record each
 * call through a UnityHandler, check the current activity where needed, and then run the subclass
 * hooks on the UI thread. Extra parameters are kept per unit id in bundles that are only touched
 * on the UI thread.
 */
package com.unity3d.ads.plugins.fullscreen;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.unity3d.ads.plugins.Handler;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.base.AdFormat;
import com.unity3d.ads.plugins.base.BaseAdClient;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.RequestParams;
import com.unity3d.ads.plugins.base.UnityHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 全屏客户端实现基类
 */
public abstract class BaseFullScreenClient extends BaseAdClient implements IFullScreenClient {

    /**
     * 广告类型
     */
    private AdFormat mAdFormat;

    /**
     * Built in the constructor from the ad format and getPlatform(). Subclasses report every ad
     * event through it.
     */
    protected final UnityHandler mUnityHandler;

    /**
     * Keyed by unit id, and only written inside Handler.runOnUiThread.
     */
    protected final Map<String, Bundle> mExtraParameters = new HashMap<>();

    public BaseFullScreenClient(AdFormat adFormat, UnityFullScreenCallback unityCallback) {
        mAdFormat = adFormat;
        mUnityHandler = new UnityHandler(this, new RequestParams.Builder(adFormat, getPlatform()).build(), unityCallback);
    }

    @Override
    protected AdFormat getFormat() {
        return mAdFormat;
    }

    @Override
    public final void setExtraParameter(final String unitId, final String key, final String value) {

        // The call is recorded before the arguments are checked, so even a rejected call reaches
        // the handler.
        mUnityHandler.SetExtraParameter(unitId, key, value);

        if (TextUtils.isEmpty(unitId))
                throw new IllegalArgumentException("SetExtraParameter No unitId specified");
        if (TextUtils.isEmpty(key))
            throw new IllegalArgumentException("SetExtraParameter No key specified");

        // A bundle is created on the first use of a unit id. A repeated key overwrites its earlier
        // value.
        Handler.runOnUiThread(() -> {
            Bundle bundle= mExtraParameters.get(unitId);
            if (bundle == null){
                bundle = new Bundle();
                mExtraParameters.put(unitId, bundle);
            }
            bundle.putString(key, value);
        });
    }

    @Override
    public final void load(final String unitId) {

        mUnityHandler.CallFullScreenAdRequest(unitId);
        Activity activity = PluginManager.getCurrentActivity();
        // A missing, finishing or destroyed activity fails the load at once, and no subclass code
        // runs.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            ErrorClient e = ErrorClient.create(-1, "Activity is invalidate.");

            mUnityHandler.OnAdFailedToLoad(unitId, e);
            return;
        }

        // loadImpl always runs on the UI thread, with the activity captured here.
        Handler.runOnUiThread(() -> loadImpl(activity, unitId));
    }

    @Override
    public final void show(final String unitId) {

        mUnityHandler.CallShowAd(unitId);

        Activity activity = PluginManager.getCurrentActivity();
        // Same activity check as in load, reported as a show failure instead.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            ErrorClient e = ErrorClient.create(-1, "Activity is invalidate.");

            mUnityHandler.OnAdFailedToShow(unitId, e);
            return;
        }

        Handler.runOnUiThread(() -> showImpl(activity, unitId));
    }

    /**
     * 加载全屏广告实现方法
     *
     * @param activity 当前activity
     * @param unitId   广告位id
     */
    protected abstract void loadImpl(Activity activity, String unitId);

    /**
     * 显示全屏广告实现方法
     *
     * @param activity 当前activity
     * @param unitId   广告位id
     */
    protected abstract void showImpl(Activity activity, String unitId);

    /**
     * 销毁广告位对应广告实现方法
     *
     * @param unitId 广告位id
     */
    protected abstract void destroyInternalImpl(String unitId);

    @Override
    public final void destroyInternal(String unitId) {
        mUnityHandler.CallDestroyAd(unitId);
        // destroyInternalImpl runs on the UI thread, after the destroy call has been recorded.
        Handler.runOnUiThread(() -> destroyInternalImpl(unitId));
    }
}
