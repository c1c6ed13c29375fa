/*
 * Template for banner clients. Its public final methods record each call on mUnityHandler, run the
 * work on the UI thread through Handler.runOnUiThread, and leave the platform-specific steps to
 * abstract hooks. loadBanner checks for a live activity, calls loadBannerImpl and passes the
 * returned view to the shared BannerLayoutHelper, which keeps it hidden until showBanner attaches
 * it. hideBanner detaches the view, and destroyInternal tears down both the helper and the
 * platform view.
 */
package com.unity3d.ads.plugins.banner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.unity3d.ads.plugins.Handler;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.UnityBannerCallback;
import com.unity3d.ads.plugins.base.AdFormat;
import com.unity3d.ads.plugins.base.BaseAdClient;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.RequestParams;
import com.unity3d.ads.plugins.base.UnityHandler;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseBannerClient extends BaseAdClient implements IBannerClient {

    /**
     * One helper per client, so the client positions at most one banner view at a time, whatever
     * the unit id.
     */
    private final BannerLayoutHelper mLayoutHelper = new BannerLayoutHelper();
    /**
     * Extra parameters per unit id; this class writes to the map only from UI-thread tasks.
     */
    protected final Map<String, Bundle> mExtraParameters = new HashMap<>();
    protected final UnityHandler mUnityHandler;

    public BaseBannerClient(UnityBannerCallback loadCallback) {
        // Built in the constructor from getFormat and getPlatform, so subclass overrides run
        // before the subclass's own fields are set and must not depend on them.
        final RequestParams params = new RequestParams.Builder(getFormat(), getPlatform()).build();
        mUnityHandler = new UnityHandler(this, params, loadCallback);
    }

    public BaseBannerClient(UnityBannerCallback2 loadCallback2) {
        this(TransformCallbackFactory.transform(loadCallback2));
    }

    @Override
    protected AdFormat getFormat() {
        return AdFormat.Banner;
    }

    /**
     * 设置附加参数
     *
     * @param unitId    unit id
     * @param name, 参数名
     * @param value,    参数值
     */
    @Override
    public final void setExtraParameter(String unitId, String name, String value) {
        // The call is recorded on the handler before the checks, so an empty unit id or name is
        // still forwarded there before the exception is thrown.
        mUnityHandler.SetExtraParameter(unitId, name, value);

        if (TextUtils.isEmpty(unitId)) {
            throw new IllegalArgumentException("SetExtraParameter No unitId specified");
        }

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("SetExtraParameter No key specified");
        }
        // Stores the value in the per-unit Bundle, creating it on first use; a repeated name
        // overwrites the earlier value.
        Handler.runOnUiThread(() -> {
            Bundle bundle = mExtraParameters.get(unitId);
            if (bundle == null) {
                mExtraParameters.put(unitId, bundle = new Bundle());
            }
            bundle.putString(name, value);
        });
    }

    /**
     * 加载广告
     *
     * @param unitId       unit id
     * @param width        宽度（dp）
     * @param height;      高度（dp）
     * @param positionCode; 位置
     */
    @Override
    public final void loadBanner(final String unitId, final int width, final int height, final int positionCode) {
        mUnityHandler.CallBannerAdRequest(unitId, width, height, positionCode);

        final Activity activity = PluginManager.getCurrentActivity();
        // With no usable activity, the load fails at once with error -1 and loadBannerImpl is
        // never called.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Activity is invalidate."));
            return;
        }
        Handler.runOnUiThread(() -> loadBannerImpl(activity, unitId, width, height, positionCode, adView -> {
            // A null view is reported as load failure -1; any other view goes to the layout
            // helper, hidden, with the requested dp size and position.
            if (adView == null) {
                mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "adview is null"));
                return;
            }
            mLayoutHelper.preparedView(adView, width, height, positionCode);
        }));
    }

    /**
     * 展示广告
     *
     * @param unitId unit id
     */
    @Override
    public final void showBanner(String unitId) {
        mUnityHandler.CallShowAd(unitId);
        Handler.runOnUiThread(() -> {
            // The attach comes before onBannerShown, so the platform hook runs with the view
            // already in the window.
            mLayoutHelper.attachWindow();
            onBannerShown(unitId);
        });
    }

    /**
     * 隐藏广告
     *
     * @param unitId unit id
     */
    @Override
    public final void hideBanner(String unitId) {
        mUnityHandler.CallHideBanner(unitId);
        Handler.runOnUiThread(() -> {
            mLayoutHelper.detachWindow();
            onBannerHidden(unitId);
        });
    }

    /**
     * 销毁
     *
     * @param unitId unit id
     */
    @Override
    public final void destroyInternal(String unitId) {
        mUnityHandler.CallDestroyAd(unitId);
        Handler.runOnUiThread(() -> {
            // The helper is torn down first, detaching the view before destroyInternalImpl
            // destroys the platform view.
            mLayoutHelper.destroy();
            destroyInternalImpl(unitId);
        });
    }

    @Override
    public final boolean isReady(String unitId) {
        // Always throws UnsupportedOperationException; banner readiness cannot be queried through
        // this method.
        throw new UnsupportedOperationException("Banner not support isReady");
    }

    /**
     * 加载广告
     *
     * @param activity, 前台activity
     * @param unitId    ,unit id
     * @param w,        宽
     * @param h,        高
     * @param positionCode, 位置
     * @param callback, 回调
     */
    protected abstract void loadBannerImpl(Activity activity, String unitId, int w, int h, int positionCode, QueryCallback<View> callback);


    /**
     * 显示广告
     *
     * @param unitId, unit id
     */
    protected abstract void onBannerShown(String unitId);

    /**
     * 隐藏广告
     *
     * @param unitId ,unit id
     */
    protected abstract void onBannerHidden(String unitId);

    /**
     * 销毁
     *
     * @param unitId ,unit id
     */
    protected abstract void destroyInternalImpl(String unitId);

}
