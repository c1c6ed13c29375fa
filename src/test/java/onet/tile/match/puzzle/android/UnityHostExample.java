/*
 * Plays the host game's side from inside Robolectric. It first sets up the content providers and
 * the current activity, then runs the parts in order: the store, MAX with APS, Facebook, AdMob and
 * Adx, and finally the mediation debugger with the game-state flag. Configuration parameters are
 * set before the initializers that read them. Every callback goes to a printing proxy, so the
 * console output shows what a script would receive. Work posted to the main looper is flushed with
 * `idle` after each step. Work that finishes on other threads is waited for with `waitFor`, which
 * polls.
 */
package onet.tile.match.puzzle.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.dorrinex.analysis.appusage.AppVersion;
import com.dorrinex.analysis.appusage.DeviceId;
import com.dorrinex.purchasing.IConnectionCallback;
import com.dorrinex.purchasing.IProductMeta;
import com.dorrinex.purchasing.IPurchaseCallback;
import com.dorrinex.purchasing.IQuerySkuDetailCallback;
import com.dorrinex.purchasing.IRestoreCallback;
import com.dorrinex.purchasing.PurchaseController;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.game.debugger.StateProvider;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.adx.AdxBannerClientImpl;
import com.unity3d.ads.plugins.adx.AdxInitializer;
import com.unity3d.ads.plugins.aps.ApsInitializer;
import com.unity3d.ads.plugins.bridge.DebuggerMessageProtocolImpl;
import com.unity3d.ads.plugins.bridge.IMessageBridge;
import com.unity3d.ads.plugins.core.InitializerContentProvider;
import com.unity3d.ads.plugins.debugger.MediationDebugger;
import com.unity3d.ads.plugins.debugger.MediationDebuggerActivity;
import com.unity3d.ads.plugins.debugger.bridge.IDebuggerMessageProtocol;
import com.unity3d.ads.plugins.facebook.FacebookBannerClientImpl;
import com.unity3d.ads.plugins.facebook.FacebookInitializer;
import com.unity3d.ads.plugins.facebook.FacebookRewardClientImpl;
import com.unity3d.ads.plugins.google.GoogleAdmobInitializer;
import com.unity3d.ads.plugins.google.GoogleBannerClientImpl;
import com.unity3d.ads.plugins.max.InitializerMetricaContentProvider;
import com.unity3d.ads.plugins.max.MaxBannerClientImpl;
import com.unity3d.ads.plugins.max.MaxInitializer;
import com.unity3d.ads.plugins.max.MaxInterstitialClientImpl;
import com.unity3d.ads.plugins.max.MaxRewardClientImpl;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.player.GameState;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/**
 * Does the game scripts' part, as Unity would: sets the current activity, calls the Java entry
 * points of each part and prints what every callback receives. Run it with
 * mvn -q clean test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Android's part: Robolectric created the Application from the manifest; the providers are set up as at process start.
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Each provider's authority is the application id followed by its class name.
        Robolectric.setupContentProvider(InitializerContentProvider.class, BuildConfig.APPLICATION_ID + ".InitializerContentProvider");
        Robolectric.setupContentProvider(InitializerMetricaContentProvider.class, BuildConfig.APPLICATION_ID + ".InitializerMetricaContentProvider");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The parts reach the activity through this static field, just as the tests set it in
        // their setup.
        UnityPlayer.currentActivity = activity;
        System.out.println("device id " + DeviceId.getDeviceId(activity) + ", version code " + AppVersion.getAppVersionCode());

        store();
        // Android log output goes to the console only during the ad parts; it is turned off again
        // before the debugger part.
        ShadowLog.stream = System.out;
        L.showLog = true;
        PluginManager.SetExtraParameter("configuration", "debug_mode", "true");
        // Style keys 0, 1 and 2 hold the banner, interstitial and rewarded units, and these names
        // match the ads filled further down.
        PluginManager.SetExtraParameter("configuration", "max_ad_units", "{\"0\":[\"banner-unit\"],\"1\":[\"inter-unit\"],\"2\":[\"reward-unit\"]}");
        // Banner margins are keyed by a width_height string that matches the 320x50 banners loaded
        // later.
        PluginManager.SetExtraParameter("banner_margins", "320_50", "0,8,0,8");
        // Must run after the configuration above, because MAX initialization reads it.
        maxAndAps(activity);
        facebookAdmobAdx(activity);
        ShadowLog.stream = null;
        debuggerAndGameState(activity);
    }

    private void store() throws Exception {
        // What the store console holds; the stand-in answers unpaid.
        BillingClient.catalogue.add(ProductDetails.inApp("coins_100", "100 Coins", "A bag of coins",
                new ProductDetails.OneTimePurchaseOfferDetails("$0.99", "USD", 990_000)));
        BillingClient.catalogue.add(ProductDetails.subs("vip_monthly", "VIP", "Monthly VIP",
                new ProductDetails.SubscriptionOfferDetails("vip-monthly-offer",
                        new ProductDetails.PricingPhase("$4.99", "USD", 4_990_000))));
        // A fresh RSA key pair is generated for each run; its public key in X.509 encoding and
        // Base64 is what init takes as the store key.
        String publicKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        PurchaseController store = PurchaseController.Instance;
        store.init(publicKey, script("store", IConnectionCallback.class));
        // The connection result is posted, so the looper must run before querying.
        idle();
        // Prints each product the query returns, then the overall outcome.
        store.queryProductDetails(new String[]{"coins_100"}, new String[]{"vip_monthly"}, new IQuerySkuDetailCallback() {
            public void onLoadData(IProductMeta m) {
                System.out.println("[store] onLoadData " + m.getProductId() + " " + m.getProductType() + " " + m.getTitle()
                        + " " + m.getFormattedPrice() + " " + m.getPriceCurrencyCode() + " " + m.getPriceAmountMicros());
            }

            public void onSucceed() {
                System.out.println("[store] onSucceed");
            }

            public void onFailed(int code, String message) {
                System.out.println("[store] onFailed " + code + " " + message);
            }
        });
        idle();
        store.purchaseProduct("coins_100", script("store", IPurchaseCallback.class));
        idle();
        store.restorePurchases(script("store", IRestoreCallback.class));
        idle();
        // Reports the connection state and whether the subscription counts as valid after the
        // purchase and restore above.
        System.out.println("[store] isConnected " + store.isConnected() + ", vip valid " + store.isSubscriptionValid("vip_monthly"));
    }

    private void maxAndAps(Activity activity) throws Exception {
        // Each initializer's callback is printed under its class name, and its posted result is
        // flushed before the next one starts.
        initialize(new MaxInitializer(), activity, "max-sdk-key");
        initialize(new ApsInitializer(), activity, "aps-app-id");
        // What the networks serve, with the revenue (USD per impression) they report.
        MaxAd.fill("banner-unit", "AppLovin", 0.0015, null);
        MaxAd.fill("inter-unit", "AppLovin", 0.004, null);
        MaxAd.fill("reward-unit", "AppLovin", 0.012, new MaxReward("coins", 10));
        // The banner callbacks print under this name; the interstitial and rewarded clients use
        // their own names.
        MaxBannerClientImpl banner = new MaxBannerClientImpl(script("MAX banner", UnityBannerCallback2.class));
        banner.setExtraParameter("banner-unit", "max_show_scene", "home");
        banner.loadBanner("banner-unit", 320, 50, 1);
        idle();
        banner.showBanner("banner-unit");
        idle();
        // The click is only issued after the show, on the ad the unit actually served.
        MaxAd.served("banner-unit").click();
        idle();
        MaxInterstitialClientImpl interstitial = new MaxInterstitialClientImpl(script("MAX interstitial", UnityInterstitialCallback2.class));
        interstitial.load("inter-unit");
        idle();
        interstitial.show("inter-unit");
        idle();
        MaxAd.served("inter-unit").close();
        idle();
        MaxRewardClientImpl reward = new MaxRewardClientImpl(script("MAX reward", UnityRewardCallback2.class));
        reward.load("reward-unit");
        idle();
        reward.show("reward-unit");
        idle();
        MaxAd.served("reward-unit").close();
        idle();
        // Destroying the banner is followed by an idle so that any callback it posts is printed
        // too.
        banner.destroy("banner-unit");
        idle();
    }

    private void facebookAdmobAdx(Activity activity) throws Exception {
        initialize(new FacebookInitializer(), activity, "fb-app");
        initialize(new GoogleAdmobInitializer(), activity, "admob-app");
        initialize(new AdxInitializer(), activity, "adx-key");
        // The bid prices (cents CPM) and ad values the stand-ins report.
        FacebookBidder.setBidPrice("fb-banner", 150);
        FacebookBidder.setBidPrice("fb-reward", 1250);
        com.google.android.gms.ads.AdView.setAdValue("admob-banner", 1500, "USD");
        com.sdk.api.BannerView.setPrice("adx-banner", 0.25f);

        // One-slot holder shared with the proxies: it holds the name of the load result callback,
        // or null while a load is pending.
        String[] loaded = new String[1];
        UnityBannerCallback2 fbBannerScript = script("Facebook banner", UnityBannerCallback2.class, loaded);
        FacebookBannerClientImpl fbBanner = new FacebookBannerClientImpl(fbBannerScript);
        fbBanner.loadBanner("fb-banner", 320, 50, 1);
        // Facebook loads finish off the main thread, so this polls instead of relying on one idle.
        waitFor(() -> loaded[0] != null);
        fbBanner.showBanner("fb-banner");
        idle();
        fbBanner.notifyWin();
        fbBanner.destroy("fb-banner");
        idle();

        // Cleared so that the wait below sees only the rewarded load, not the banner's earlier
        // result.
        loaded[0] = null;
        FacebookRewardClientImpl fbReward = new FacebookRewardClientImpl(script("Facebook reward", UnityRewardCallback2.class, loaded));
        fbReward.load("fb-reward");
        waitFor(() -> loaded[0] != null);
        System.out.println("[Facebook reward] isReady " + fbReward.isReady("fb-reward"));
        fbReward.show("fb-reward");
        idle();
        // The ad that show put on screen is played to the end and then closed, and the next idle
        // delivers the resulting callbacks.
        RewardedVideoAd.onScreen().watchToEnd();
        RewardedVideoAd.onScreen().close();
        idle();

        GoogleBannerClientImpl admob = new GoogleBannerClientImpl(script("AdMob banner", UnityBannerCallback2.class));
        admob.loadBanner("admob-banner", 320, 50, 0);
        idle();
        admob.showBanner("admob-banner");
        idle();
        admob.destroy("admob-banner");
        idle();

        AdxBannerClientImpl adx = new AdxBannerClientImpl(script("Adx banner", UnityBannerCallback2.class));
        adx.loadBanner("adx-banner", 320, 50, 1);
        idle();
        adx.showBanner("adx-banner");
        idle();
        adx.destroy("adx-banner");
        idle();
    }

    private void debuggerAndGameState(Activity activity) throws Exception {
        File monitorFile = new File(activity.getFilesDir(), "ad_config.json");
        // Answers the read-config command with log on, monitor mode 1 and a monitor file in the
        // app's files directory; every other message gets null.
        IMessageBridge bridge = message -> {
            System.out.println("[debugger] SendMessage2Unity <- " + message);
            return IDebuggerMessageProtocol.CMD_READ_MEDIATION_CONFIG.equals(message)
                    ? "{\"log_on\":true,\"ad_monitor_mode\":1,\"ad_config\":{\"monitor_file_path\":\"" + monitorFile + "\"}}" : null;
        };
        MediationDebugger.getInstance().init(activity, false, new DebuggerMessageProtocolImpl(bridge));
        // The clear_cache command is sent as a broadcast, the way an outside tool would send it.
        activity.sendBroadcast(new Intent("com.unity3d.ads.mediation.debugger").putExtra("cmd", "clear_cache"));
        idle();
        MediationDebugger.getInstance().startDebuggerActivity();
        // The shadow returns the intent that `startDebuggerActivity` fired, and building the
        // activity from it runs the screen's full setup.
        MediationDebuggerActivity screen = Robolectric.buildActivity(MediationDebuggerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Switch logSwitch = screen.findViewById(com.unity3d.ads.plugins.debugger.R.id.switch_log);
        // The log switch only reflects the config's log_on after the bridge reply has been
        // applied, so this polls for it.
        waitFor(logSwitch::isChecked);
        System.out.println("[debugger] screen open, log switch on = " + logSwitch.isChecked());

        // The state provider is registered just before `GameState` needs it, since nothing earlier
        // reads it.
        Robolectric.setupContentProvider(StateProvider.class, "com.game.debugger.state");
        GameState gameState = new GameState(on -> System.out.println("[GameState] OnStateChanged " + on));
        System.out.println("[GameState] SetTurnOn(true) = " + gameState.SetTurnOn(true));
        idle();
        System.out.println("[GameState] IsTurnOn() = " + gameState.IsTurnOn());
    }

    /** Unity's JNI calls the initializers' Initialize whatever its access. */
    private static void initialize(Initializer initializer, Activity activity, String appId) throws Exception {
        // The method is looked up on `Initializer` and made accessible, so the call works whatever
        // access the subclass gives it.
        Method initialize = Initializer.class.getDeclaredMethod("Initialize", Activity.class, String.class, InitializedCallback.class);
        initialize.setAccessible(true);
        String name = initializer.getClass().getSimpleName();
        initialize.invoke(initializer, activity, appId, script(name, InitializedCallback.class));
        idle();
    }

    /** The script's side of a callback, as AndroidJavaProxy builds it: prints each call. */
    private static <T> T script(String name, Class<T> type) {
        // Uses a throwaway holder when the caller does not need to know when a load finishes.
        return script(name, type, new String[1]);
    }

    private static <T> T script(String name, Class<T> type, String[] loaded) {
        // The proxy returns null for every call, so it only fits interfaces whose methods return
        // void or an object; a primitive return type would throw NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Args is null for methods with no parameters; `deepToString` also prints any nested
            // arrays.
            System.out.println("[" + name + "] " + method.getName() + " " + (args == null ? "" : Arrays.deepToString(args)));
            // The prefix match covers every method name that starts with OnAdLoaded; a failed load
            // also counts as a finished load.
            if (method.getName().startsWith("OnAdLoaded") || method.getName().equals("OnAdFailedToLoad")) {
                loaded[0] = method.getName();
            }
            return null;
        }));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Work that the SDKs do on other threads reaches the main looper a little later. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 10 ms, about 2 seconds; after that it returns without failing even
        // if the condition never came true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
