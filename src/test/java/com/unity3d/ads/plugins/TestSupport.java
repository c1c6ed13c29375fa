/*
 * Shared fixtures for the plug-in tests. reset uses reflection to put the private static state of
 * AutoInitializer, PluginManager and VersionsCollector, along with UnityPlayer's activity and the
 * log switch, back to a fresh-process state. recorder builds a proxy for a callback interface that
 * appends each call as "name[args]" to a list. Banner and Rewarded are minimal concrete clients
 * that expose their protected handler and extra parameters. Tests call reset in @Before, then
 * build clients with recorders and compare the recorded list.
 */
package com.unity3d.ads.plugins;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.unity3d.ads.plugins.ad.MediationAd;
import com.unity3d.ads.plugins.banner.BaseBannerClient;
import com.unity3d.ads.plugins.base.UnityHandler;
import com.unity3d.ads.plugins.core.AutoInitializer;
import com.unity3d.ads.plugins.reward.BaseRewardClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.player.UnityPlayer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Resets the plug-in's static state; records script callbacks; two minimal platform clients. */
public final class TestSupport {

    public static void reset() throws Exception {
        // Booleans are set to false and the other fields to null. A renamed field makes
        // getDeclaredField throw NoSuchFieldException, so every setUp would fail.
        for (String name : new String[]{"sApplication", "sApplicationContext", "sActivityWeakReference", "isInit"}) {
            Field f = AutoInitializer.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? false : null);
        }
        // The process's context stays, as after the provider's start: Firebase tasks of earlier tests may still reach it.
        Field context = AutoInitializer.class.getDeclaredField("sApplicationContext");
        context.setAccessible(true);
        // This must follow the loop, which has just nulled the same field.
        context.set(null, RuntimeEnvironment.getApplication());
        // Each pair names a class and a static Map field, and the existing map object is emptied,
        // not replaced.
        for (Object[] map : new Object[][]{{PluginManager.class, "sExtraParameters"},
                {PluginManager.class, "sProviders"}, {VersionsCollector.class, "sVersions"}}) {
            Field f = ((Class<?>) map[0]).getDeclaredField((String) map[1]);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
        // Tests that need an activity set one after reset, and the handler tests show that a null
        // activity makes load fail.
        UnityPlayer.currentActivity = null;
        // Logging stays off, so ShadowLog holds only lines from tests that switch it on.
        L.showLog = false;
    }

    /** The game's scripts, as AndroidJavaProxy makes them: each call recorded as "Name[args]". */
    public static <T> T recorder(Class<T> type, List<String> events) {
        // Every method returns null, so it suits only void or reference returns, since a primitive
        // return would fail on unboxing. For a call OnAdLoaded("u", x), where x prints as {}, the
        // recorded string is "OnAdLoaded[u, {}]".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    events.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
    }

    /**
     * Loads synchronously and leaves the show, hide and destroy hooks empty, so any view placement
     * the tests see comes from the base class.
     */
    public static class Banner extends BaseBannerClient {
        public View view;

        public Banner(UnityBannerCallback2 callback) {
            super(callback);
        }

        public UnityHandler handler() {
            return mUnityHandler;
        }

        public String extra(String unitId, String key) {
            // Throws NullPointerException if nothing was ever set for that unit.
            return mExtraParameters.get(unitId).getString(key);
        }

        @Override
        protected String getPlatform() {
            return "Test";
        }

        @Override
        protected void loadBannerImpl(Activity activity, String unitId, int w, int h, int positionCode, QueryCallback<View> callback) {
            // The view is kept in a public field so tests can check its parent and layout params.
            view = new View(activity);
            callback.onResult(view);
            // Reports the load at once with an empty MediationAd, which the script callback sees
            // as "{}".
            mUnityHandler.OnAdLoaded(unitId, MediationAd.create());
        }

        @Override
        protected void onBannerShown(String unitId) {
        }

        @Override
        protected void onBannerHidden(String unitId) {
        }

        @Override
        protected void destroyInternalImpl(String unitId) {
        }
    }

    /**
     * Never reports ready. loadImpl only records the Looper it ran on, so a test can check which
     * thread reached the platform.
     */
    public static class Rewarded extends BaseRewardClient {
        public Looper loadLooper;

        public Rewarded(UnityRewardCallback2 callback) {
            super(callback);
        }

        public UnityHandler handler() {
            return mUnityHandler;
        }

        @Override
        protected String getPlatform() {
            return "Test";
        }

        @Override
        public boolean isReady(String unitId) {
            return false;
        }

        @Override
        protected void loadImpl(Activity activity, String unitId) {
            // This is null when called on a thread that has no Looper.
            loadLooper = Looper.myLooper();
        }

        @Override
        protected void showImpl(Activity activity, String unitId) {
        }

        @Override
        protected void destroyInternalImpl(String unitId) {
        }
    }
}
