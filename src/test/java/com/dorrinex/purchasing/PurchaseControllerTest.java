/*
 * Drives the PurchaseController singleton against a BillingClient whose product catalogue and held
 * purchases the test fills in, and records every callback the controller makes as a string in Rec.
 * setUp resets all state: it clears the catalogue, the held purchases and the controller's private
 * collections, adds an in-app "coins" and a subscription "vip", then calls init and idles the main
 * looper so the connection completes. Purchases are signed either with keys, whose public key goes
 * to init, or with otherKeys, which does not match, so tests can tell verified purchases from
 * rejected ones. Most results arrive through the main looper, so tests call idle before asserting.
 */
package com.dorrinex.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {
    /**
     * Static, created on the first setUp and reused by every later test in the class.
     */
    private static KeyPair keys, otherKeys;
    /**
     * Receives the connection callbacks from init; rec collects each test's own calls.
     */
    private Rec connection;
    private final Rec rec = new Rec();

    /** Every callback the scripts implement, recorded as "name:args". */
    static class Rec implements IConnectionCallback, IAcknowledgeCallback, IQuerySkuDetailCallback, IPurchaseCallback,
            IQueryPurchaseCallback, IRestoreCallback {
        /**
         * Several interfaces share method names with different parameters, so each overload
         * records a distinct form: onSucceed with nothing, with a product id and token, or with a
         * product type. The capitalised OnLoadData, OnSuccess and OnFailed are the forms the
         * restore test expects.
         */
        final List<String> calls = new ArrayList<>();
        public void onSucceed() { calls.add("onSucceed"); }
        /**
         * Only the code is recorded, so no assertion depends on a message.
         */
        public void onFailed(int code, String message) { calls.add("onFailed:" + code); }
        public void onDisconnected() { calls.add("onDisconnected"); }
        public void onLoadData(IProductMeta m) {
            calls.add("onLoadData:" + String.join(",", m.getProductId(), m.getProductType(), m.getTitle(),
                    m.getFormattedPrice(), m.getPriceCurrencyCode(), "" + m.getPriceAmountMicros()));
        }
        public void onSucceed(String productId, String purchaseToken) { calls.add("onSucceed:" + productId + "," + purchaseToken); }
        public void onCanceled() { calls.add("onCanceled"); }
        public void onSucceed(String productType) { calls.add("onSucceed:" + productType); }
        public void onDataLoad(Purchase purchase) { calls.add("onDataLoad:" + purchase.getPurchaseToken()); }
        public void OnLoadData(String[] ids, Purchase purchase) { calls.add("OnLoadData:" + String.join(",", ids) + "," + purchase.getPurchaseToken()); }
        public void OnSuccess() { calls.add("OnSuccess"); }
        public void OnFailed(int code, String message) { calls.add("OnFailed:" + code); }
    }

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            keys = SecurityTest.keyPair();
            otherKeys = SecurityTest.keyPair();
        }
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.catalogue.clear();
        held().clear();
        // coins is a one-time product at 990000 micros. vip has two pricing phases, and the
        // catalogue test expects the first one, $1.99, to be reported.
        BillingClient.catalogue.add(ProductDetails.inApp("coins", "Coins", "A bag of coins",
                new ProductDetails.OneTimePurchaseOfferDetails("$0.99", "USD", 990_000)));
        BillingClient.catalogue.add(ProductDetails.subs("vip", "VIP", "Monthly VIP", new ProductDetails.SubscriptionOfferDetails(
                "vip-offer", new PricingPhase("$1.99", "USD", 1_990_000), new PricingPhase("$4.99", "USD", 4_990_000))));
        // The singleton's caches survive from test to test, so its three private collections are
        // emptied by reflection; each one is either a Map or a Set.
        for (String name : new String[]{"productsDetailsMap", "purchaseMap", "purchaseConsumptionInProcess"}) {
            Field field = PurchaseController.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(PurchaseController.Instance);
            if (value instanceof Map) ((Map<?, ?>) value).clear(); else ((Set<?>) value).clear();
        }
        connection = new Rec();
        // init runs after the clearing, and idle lets its connection finish, so connection.calls
        // starts with one onSucceed.
        PurchaseController.Instance.init(SecurityTest.publicKey(keys), connection);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    /** A purchase as the store would sign it: only test code holds the private key. */
    private static Purchase purchase(String productId, String token, int state, boolean acknowledged, KeyPair signer) throws Exception {
        // The signature covers exactly this JSON text, so a purchase signed with otherKeys fails
        // verification against the key given to init.
        String json = new JSONObject().put("productId", productId).put("purchaseToken", token)
                .put("purchaseState", state).put("acknowledged", acknowledged).toString();
        return new Purchase(json, SecurityTest.sign(json, signer.getPrivate()));
    }

    /** What the store holds; the stand-in gives no way in, so the test reaches it as only test code may. */
    @SuppressWarnings("unchecked")
    private static List<Purchase> held() throws ReflectiveOperationException {
        // Returns BillingClient's live static purchases list, so hold and remove change what later
        // queries and consumes see.
        Field field = BillingClient.class.getDeclaredField("purchases");
        field.setAccessible(true);
        return (List<Purchase>) field.get(null);
    }

    private static void hold(Purchase... purchases) throws ReflectiveOperationException {
        Collections.addAll(held(), purchases);
    }

    private static void queryProducts() {
        // Loads the catalogue into the controller so purchaseProduct knows coins and vip; this
        // query's own callbacks go to a throwaway Rec.
        PurchaseController.Instance.queryProductDetails(new String[]{"coins"}, new String[]{"vip"}, new Rec());
        idle();
    }

    @Test
    public void connects() {
        assertEquals(List.of("onSucceed"), connection.calls);
        assertTrue(PurchaseController.Instance.isConnected());
    }

    @Test
    public void failedSetupReportsItsCodeAndRetriesWithDoublingBackoff() {
        // Each failed setup reports at once: SERVICE_UNAVAILABLE, SERVICE_TIMEOUT and
        // SERVICE_DISCONNECTED become 1003, 1000 and 1002, and DEVELOPER_ERROR becomes -1.
        PurchaseController.Instance.onBillingSetupFinished(result(BillingResponseCode.SERVICE_UNAVAILABLE));
        PurchaseController.Instance.onBillingSetupFinished(result(BillingResponseCode.SERVICE_TIMEOUT));
        PurchaseController.Instance.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED));
        PurchaseController.Instance.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR));
        assertEquals(List.of("onSucceed", "onFailed:1003", "onFailed:1000", "onFailed:1002", "onFailed:-1"), connection.calls);
        // Main-looper time advances in steps: one reconnect lands at 1000 ms, no other by 1999 ms,
        // and the next exactly at 2000 ms.
        idleFor(1000);
        assertEquals(2, Collections.frequency(connection.calls, "onSucceed"));
        idleFor(999);
        assertEquals(2, Collections.frequency(connection.calls, "onSucceed"));
        idleFor(1);
        assertEquals(3, Collections.frequency(connection.calls, "onSucceed"));
    }

    @Test
    public void droppedConnectionReportsDisconnectedAndReconnects() {
        // A dropped service reports onDisconnected at once and reconnects 1000 ms later.
        PurchaseController.Instance.onBillingServiceDisconnected();
        idleFor(1000);
        assertEquals(List.of("onSucceed", "onDisconnected", "onSucceed"), connection.calls);
    }

    @Test
    public void productDetailsComeFromTheCatalogue() {
        // The unknown id is dropped without an error; results come in-app first, then
        // subscriptions, then a single onSucceed.
        PurchaseController.Instance.queryProductDetails(new String[]{"coins", "unknown"}, new String[]{"vip"}, rec);
        idle();
        assertEquals(List.of("onLoadData:coins,inapp,Coins,$0.99,USD,990000",
                "onLoadData:vip,subs,VIP,$1.99,USD,1990000", "onSucceed"), rec.calls);
    }

    @Test
    public void billingFailuresKeepTheirErrorCode() {
        // Query failures surface as a BillingException on the Task. BILLING_UNAVAILABLE keeps its
        // own ErrorCode for both product and purchase queries, while SERVICE_DISCONNECTED becomes
        // UNKNOWN.
        assertEquals(ErrorCode.BILLING_UNAVAILABLE, failureCode(BillingResponseCode.BILLING_UNAVAILABLE, true));
        assertEquals(ErrorCode.BILLING_UNAVAILABLE, failureCode(BillingResponseCode.BILLING_UNAVAILABLE, false));
        assertEquals(ErrorCode.UNKNOWN, failureCode(BillingResponseCode.SERVICE_DISCONNECTED, true));
        assertEquals(ErrorCode.UNKNOWN, failureCode(BillingResponseCode.SERVICE_DISCONNECTED, false));
        // With no product ids, the query succeeds with an empty result even on a client that fails
        // every call.
        assertTrue(JobHandles.QueryProductDetails(failing(BillingResponseCode.SERVICE_DISCONNECTED), new String[0],
                ProductType.INAPP).getResult().isEmpty());
    }

    private static int failureCode(int responseCode, boolean products) {
        BillingClient client = failing(responseCode);
        Task<?> task = products ? JobHandles.QueryProductDetails(client, new String[]{"coins"}, ProductType.INAPP)
                : JobHandles.QueryPurchases(client, ProductType.INAPP);
        return ((BillingException) task.getException()).code;
    }

    private static BillingClient failing(int responseCode) {
        // Answers every product and purchase query synchronously, with the given code and a null
        // list.
        return new BillingClient(null) {
            @Override
            public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
                listener.onProductDetailsResponse(result(responseCode), null);
            }

            @Override
            public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
                listener.onQueryPurchasesResponse(result(responseCode), null);
            }
        };
    }

    @Test
    public void purchaseFlowEndsUnpaid() {
        queryProducts();
        // An id that no product query returned fails with -1 straight away; the launched flows for
        // coins and vip each end with onCanceled once the looper runs.
        PurchaseController.Instance.purchaseProduct("never-queried", rec);
        PurchaseController.Instance.purchaseProduct("coins", rec);
        PurchaseController.Instance.purchaseProduct("vip", rec);
        idle();
        assertEquals(List.of("onFailed:-1", "onCanceled", "onCanceled"), rec.calls);
    }

    @Test
    public void paidPurchaseIsVerifiedAndCanBeConsumedAtOnce() throws Exception {
        queryProducts();
        PurchaseController.Instance.purchaseProduct("coins", rec);
        Purchase paid = purchase("coins", "t1", 0, false, keys);
        hold(paid);
        // One update carries three purchases, and each gets its own callback in order: t1 verifies
        // and succeeds, t2, signed with otherKeys, fails with 3002, and t3, in state 4, fails with
        // -1. The flow's onCanceled arrives only when the looper runs.
        PurchaseController.Instance.onPurchasesUpdated(result(BillingResponseCode.OK),
                List.of(paid, purchase("coins", "t2", 0, false, otherKeys), purchase("coins", "t3", 4, false, keys)));
        // t1 can be consumed without a purchase query because the verified update already recorded
        // it; its onSucceed arrives after the idle.
        PurchaseController.Instance.consumePurchase("coins", "t1", rec);
        idle();
        assertEquals(List.of("onSucceed:coins,t1", "onFailed:3002", "onFailed:-1", "onCanceled", "onSucceed"), rec.calls);
    }

    @Test
    public void purchaseErrorsMapToErrorCodes() {
        queryProducts();
        PurchaseController.Instance.purchaseProduct("coins", rec);
        // ITEM_ALREADY_OWNED maps to 3005, BILLING_UNAVAILABLE to 3003, DEVELOPER_ERROR to 3001
        // and SERVICE_TIMEOUT to -1; an OK result with a null list also fails with -1. No idle
        // runs, so no onCanceled is recorded.
        for (int code : new int[]{BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.BILLING_UNAVAILABLE,
                BillingResponseCode.DEVELOPER_ERROR, BillingResponseCode.SERVICE_TIMEOUT}) {
            PurchaseController.Instance.onPurchasesUpdated(result(code), null);
        }
        PurchaseController.Instance.onPurchasesUpdated(result(BillingResponseCode.OK), null);
        assertEquals(List.of("onFailed:3005", "onFailed:3003", "onFailed:3001", "onFailed:-1", "onFailed:-1"), rec.calls);
    }

    @Test
    public void queryPurchasesReportsVerifiedPurchasesOfTheType() throws Exception {
        // Only t1 is reported: t2 fails verification and t3 is a subscription, not INAPP; neither
        // one produces a failure callback.
        hold(purchase("coins", "t1", 0, false, keys), purchase("coins", "t2", 0, false, otherKeys),
                purchase("vip", "t3", 0, true, keys));
        PurchaseController.Instance.queryPurchases(ProductType.INAPP, rec);
        idle();
        assertEquals(List.of("onDataLoad:t1", "onSucceed:inapp"), rec.calls);
    }

    @Test
    public void restoreReportsPurchasedVerifiedPurchasesOfBothTypes() throws Exception {
        // Restore covers both types but keeps only verified purchases in state 0, so t2 (state 4)
        // and t3 (otherKeys) are left out; each kept purchase is reported with its product ids.
        hold(purchase("coins", "t1", 0, false, keys), purchase("coins", "t2", 4, false, keys),
                purchase("coins", "t3", 0, false, otherKeys), purchase("vip", "t4", 0, true, keys));
        PurchaseController.Instance.restorePurchases(rec);
        idle();
        assertEquals(List.of("OnLoadData:coins,t1", "OnLoadData:vip,t4", "OnSuccess"), rec.calls);
    }

    @Test
    public void consumeActsOnceOnAKnownPurchase() throws Exception {
        hold(purchase("coins", "t1", 0, false, keys));
        // The query records t1 so that consume can find it.
        PurchaseController.Instance.queryPurchases(ProductType.INAPP, new Rec());
        idle();
        // A consume under the wrong product id fails with 3006. Of two consumes of t1 started
        // before the looper runs, the second fails at once with -1 while the first is still in
        // progress, and the first then succeeds.
        PurchaseController.Instance.consumePurchase("vip", "t1", rec);
        PurchaseController.Instance.consumePurchase("coins", "t1", rec);
        PurchaseController.Instance.consumePurchase("coins", "t1", rec);
        idle();
        // After a successful consume, t1 is forgotten, so this consume fails with 3006 and the
        // store holds nothing.
        PurchaseController.Instance.consumePurchase("coins", "t1", rec);
        assertEquals(List.of("onFailed:3006", "onFailed:-1", "onSucceed", "onFailed:3006"), rec.calls);
        assertTrue(held().isEmpty());
    }

    @Test
    public void acknowledgeMakesTheSubscriptionValid() throws Exception {
        Purchase gone = purchase("vip", "t2", 0, false, keys);
        hold(purchase("vip", "t1", 0, false, keys), gone);
        PurchaseController.Instance.queryPurchases(ProductType.SUBS, new Rec());
        idle();
        // vip is not valid while its purchases are unacknowledged; acknowledging t1 makes it
        // valid.
        assertFalse(PurchaseController.Instance.isSubscriptionValid("vip"));
        PurchaseController.Instance.acknowledgePurchase("vip", "t1", rec);
        idle();
        assertTrue(PurchaseController.Instance.isSubscriptionValid("vip"));
        // A repeated acknowledge of t1 succeeds again, and an unknown token fails with 3006. t2,
        // known from the query but removed from the store, fails with 3005.
        PurchaseController.Instance.acknowledgePurchase("vip", "t1", rec);
        PurchaseController.Instance.acknowledgePurchase("vip", "unknown", rec);
        held().remove(gone);
        PurchaseController.Instance.acknowledgePurchase("vip", "t2", rec);
        idle();
        assertEquals(List.of("onSucceed", "onSucceed", "onFailed:3006", "onFailed:3005"), rec.calls);
    }
}
