/*
 * Wraps the Google Play Billing client for a Unity game as one shared instance. It connects to the
 * billing service, loads product details, launches purchases, and tracks purchases so they can be
 * consumed or acknowledged later. Two maps carry state between calls. productsDetailsMap is filled
 * by queryProductDetails and read by purchaseProduct. purchaseMap is filled by queryPurchases and
 * by completed purchase flows, and is read by consumePurchase, acknowledgePurchase and
 * isSubscriptionValid. init must run first, and a failed or lost connection is retried on the main
 * thread with a growing delay.
 */
package com.dorrinex.purchasing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The same object is registered as the client's purchase listener in the constructor and as the
 * connection listener in startConnection, so purchase results and connection changes both arrive
 * here.
 */
public class PurchaseController implements IPurchaseController, PurchasesUpdatedListener, BillingClientStateListener {
    public static final String TAG = "PurchaseController";

    /**
     * Retry delays start at this value and double after each scheduled retry.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * Cap for the doubled delay: 900,000 ms. The delays run 1000, 2000 and so on up to 512,000;
     * the next doubling gives 1,024,000, which is clamped to 900,000.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;
    /**
     * Delay for the next reconnect attempt. Only a successful setup resets it to the start value.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    /**
     * Bound to the main looper, so delayed reconnect attempts run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created eagerly when the class is first initialized, so the constructor reads
     * UnityPlayer.currentActivity at that moment.
     */
    public static final PurchaseController Instance = new PurchaseController();

    private final BillingClient billingClient;
    /**
     * Keyed by product id across both in-app and subscription types. A later query for the same id
     * replaces the earlier entry.
     */
    private final Map<String, ProductDetails> productsDetailsMap = new HashMap<>();
    /**
     * Keyed by purchase token. Entries are removed only after a successful consumption.
     */
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * Holds purchases whose consumeAsync has not yet returned; membership uses Purchase equality.
     */
    private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();

    /**
     * Passed to Security.verifyPurchase for every signature check. It stays null until init is
     * called.
     */
    private String publicKey;
    /**
     * Only one purchase callback is kept: each purchaseProduct call that passes the lookup
     * replaces it, and onPurchasesUpdated reports to whichever callback is current.
     */
    private IPurchaseCallback purchaseCallback;
    private IConnectionCallback connectionCallback;

    private PurchaseController() {
        // Pending purchases are enabled on the client, so a purchase can arrive in a state other
        // than PURCHASED.
        billingClient = BillingClient.newBuilder(getContext())
                                          .enablePendingPurchases()
                                          .setListener(this)
                                          .build();
    }

    @Override
    public void init(String publicKey, IConnectionCallback connectionCallback) {
        this.publicKey = publicKey;
        this.connectionCallback = connectionCallback;
        billingClient.startConnection(this);
    }

    @Override
    public void queryProductDetails(String[] inAppSkuIds, String[] subscriptionSkuIds, IQuerySkuDetailCallback querySkuDetailCallback) {
        Log.d(TAG, "Start queryProductDetails...");
        Task<List<List<ProductDetails>>> productDetailsTask = Tasks.whenAllSuccess(JobHandles.QueryProductDetails(billingClient, inAppSkuIds, BillingClient.ProductType.INAPP),
                                                                                    JobHandles.QueryProductDetails(billingClient, subscriptionSkuIds, BillingClient.ProductType.SUBS));

        productDetailsTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                List<List<ProductDetails>> result = task.getResult();
                if (result.size() > 0) {
                    Log.d(TAG, "Query product detail succeed。");
                    for (List<ProductDetails> productDetails : result) {
                        for (ProductDetails details : productDetails) {
                            String productId = details.getProductId();
                            // Cached before the callback sees it, so purchaseProduct can find the
                            // product as soon as it is reported.
                            productsDetailsMap.put(productId, details);
                            Log.d(TAG, "id：" + productId + ",type =" + details.getProductType());
                            querySkuDetailCallback.onLoadData(new ProductMeta(details));
                        }
                    }
                    querySkuDetailCallback.onSucceed();
                } else {
                    querySkuDetailCallback.onFailed(ErrorCode.UNKNOWN, "商品信息已损坏。");
                }
            } else {
                Exception exception = task.getException();
                String message = "Query product detail failed：" + (exception == null ? "Unknown" : exception.getMessage());
                Log.e(TAG, message);
                // A BillingException carries its own code, which is forwarded; any other exception
                // is reported as UNKNOWN.
                if (exception instanceof BillingException) {
                    querySkuDetailCallback.onFailed(((BillingException)exception).code, message);
                } else {
                    querySkuDetailCallback.onFailed(ErrorCode.UNKNOWN, message);
                }
            }
        });
    }

    @Override
    public void purchaseProduct(String productId, IPurchaseCallback purchaseCallback) {
        // Works only for ids already loaded by queryProductDetails; otherwise it fails at once.
        ProductDetails productDetails = productsDetailsMap.get(productId);
        if (productDetails == null) {
            String message = "发起内购失败：找不到商品信息";
            purchaseCallback.onFailed(ErrorCode.UNKNOWN, message);
            Log.e(TAG, "发起内购失败: + " + message);
            return;
        }
        // Assigned only after the lookup succeeds, so an unknown product id leaves the previous
        // callback in place.
        this.purchaseCallback = purchaseCallback;
        Log.d(TAG, "发起购买商品: " + productDetails.getDescription());
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                         .setProductDetails(productDetails);
        String skuType = productDetails.getProductType();

        // Subscription purchases need an offer token in the flow parameters; in-app products skip
        // this block.
        if (TextUtils.equals(skuType, BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetailsList == null) {
                purchaseCallback.onFailed(ErrorCode.ITEM_UNAVAILABLE, "offer for subscription is null.");
                return;
            }

            // Only the first offer is used.
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                builder.setOfferToken(subscriptionOfferDetails.getOfferToken());
                break;
            }
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(builder.build());

        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // The returned result only says whether the flow was launched. The purchase outcome
        // arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(getContext(), billingFlowParams);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            String message = "发起内购失败" + billingResult.getDebugMessage();
            purchaseCallback.onFailed(ErrorCode.UNKNOWN, message);
            Log.e(TAG, message);
        }
    }

    @Override
    public void consumePurchase(String productId, String purchaseToken, IAcknowledgeCallback acknowledgeCallback) {
        Purchase purchase = purchaseMap.get(purchaseToken);
        if (purchase == null) {
            String message = "未找到购买的指定商品";
            acknowledgeCallback.onFailed(3006, message);
            return;
        }

        List<String> purchaseSkuList = purchase.getProducts();
        boolean flag = false;
        for (String id : purchaseSkuList) {
            if (TextUtils.equals(id, productId)) {
                flag = true;
                break;
            }
        }

        if (!flag) {
            String message = "未找到购买的指定商品";
            acknowledgeCallback.onFailed(3006, message);
            return;
        }

        String orderToken = purchase.getPurchaseToken();
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                              .setPurchaseToken(orderToken)
                                              .build();

        // A second call for the same purchase fails immediately while the first is still running,
        // instead of queuing.
        if (purchaseConsumptionInProcess.contains(purchase)) {
            String message = "消耗订单失败：有进行中的重复订单消耗";
            Log.d(TAG, message);
            acknowledgeCallback.onFailed(ErrorCode.UNKNOWN, message);
            return;
        }

        // Marked before the async call and cleared first in its callback, whatever the result, so
        // a failed consumption can be tried again.
        purchaseConsumptionInProcess.add(purchase);
        billingClient.consumeAsync(consumeParams, (billingResult, consumableToken) -> {
            purchaseConsumptionInProcess.remove(purchase);
            // Process the result.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "消耗订单成功：");
                acknowledgeCallback.onSucceed();
                // Removed only on success. A failed consumption keeps the purchase cached for
                // another attempt.
                purchaseMap.remove(orderToken);
            } else {
                String message = "消耗订单失败：" + billingResult.getDebugMessage();
                Log.e(TAG, message);
                acknowledgeCallback.onFailed(ErrorCode.UNKNOWN, message);
            }
        });
    }

    @Override
    public void acknowledgePurchase(String productId, String purchaseToken, IAcknowledgeCallback acknowledgeCallback) {
        Purchase purchase = purchaseMap.get(purchaseToken);
        if (purchase == null) {
            String message = "未找到购买的指定商品";
            acknowledgeCallback.onFailed(3006, message);
            return;
        }

        List<String> purchaseSkuList = purchase.getProducts();
        boolean flag = false;
        for (String id : purchaseSkuList) {
            if (TextUtils.equals(id, productId)) {
                flag = true;
                break;
            }
        }

        if (!flag) {
            String message = "未找到购买的指定商品";
            acknowledgeCallback.onFailed(3006, message);
            return;
        }

        // A purchase already marked acknowledged reports success without calling the billing
        // client.
        if (purchase.isAcknowledged()) {
            acknowledgeCallback.onSucceed();
            return;
        }

        String orderToken = purchase.getPurchaseToken();
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(orderToken);
        AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
        // The purchaseMap entry is not replaced here, whatever the result.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            int responseCode = billingResult.getResponseCode();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK -> {
                    acknowledgeCallback.onSucceed();
                    Log.v(TAG, "订单验证成功。");
                }
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                    String message = "订单验证失败：物品未拥有。";
                    acknowledgeCallback.onFailed(ErrorCode.ITEM_ALREADY_OWNED, message);
                }
                default -> {
                    String message = "订单验证失败：未知原因。";
                    acknowledgeCallback.onFailed(ErrorCode.UNKNOWN, message);
                    Log.v(TAG, message);
                }
            }
        });
    }

    @Override
    public void queryPurchases(String skuType, IQueryPurchaseCallback queryPurchaseCallback) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                              .setProductType(skuType)
                                              .build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchaseList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchaseList) {
                    if (!isSignatureValid(purchase)) {
                        Log.e(TAG, "QueryPurchases: invalid signature, order skipped.");
                        continue;
                    }
                    purchaseMap.put(purchase.getPurchaseToken(), purchase);
                    queryPurchaseCallback.onDataLoad(purchase);
                }
                Log.i(TAG, "QueryPurchases for type " + skuType + " succeed!");
                queryPurchaseCallback.onSucceed(skuType);
            } else {
                String message = billingResult.getDebugMessage();
                Log.e(TAG, "QueryPurchases failed:" + message);
                queryPurchaseCallback.onFailed(ErrorCode.UNKNOWN, message);
            }
        });
    }

    @Override
    public void restorePurchases(IRestoreCallback restoreCallback) {
        Tasks.<List<Purchase>>whenAllSuccess(JobHandles.QueryPurchases(billingClient, BillingClient.ProductType.INAPP),
                JobHandles.QueryPurchases(billingClient, BillingClient.ProductType.SUBS))
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        List<List<Purchase>> results = task.getResult();

                        for (List<Purchase> result : results) {
                            for (Purchase purchase : result) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (!isSignatureValid(purchase)) {
                                        Log.e(TAG, "恢复购买：非法签名，已跳过订单。");
                                        continue;
                                    }
                                    List<String> productIds = purchase.getProducts();
                                    String[] array = new String[productIds.size()];
                                    productIds.toArray(array);
                                    restoreCallback.OnLoadData(array, purchase);
                                }
                            }
                        }
                        restoreCallback.OnSuccess();
                    } else {
                        Exception exception = task.getException();
                        // Builds the message from the task's exception and forwards a
                        // BillingException code where present.
                        String message = "恢复购买失败：" + exception.getMessage();
                        Log.e(TAG, message);
                        if (exception instanceof BillingException) {
                            restoreCallback.OnFailed(((BillingException)exception).code, message);
                        } else {
                            restoreCallback.OnFailed(ErrorCode.UNKNOWN, message);
                        }
                    }
                });
    }

    @Override
    public boolean isSubscriptionValid(String sku) {
        boolean flag = false;
        for (Purchase purchase : purchaseMap.values()) {
            if (!purchase.isAcknowledged()) {
                continue;
            }

            List<String> purchaseSkuList = purchase.getProducts();
            for (String id : purchaseSkuList) {
                if (id.equals(sku)) {
                    flag = true;
                    break;
                }
            }

            if (flag) {
                break;
            }
        }
        if (flag) {
            Log.e(TAG, "订阅查找结果：生效中");
        } else {
            Log.e(TAG, "订阅查找结果：无效");
        }
        return flag;
    }

    @Override
    public boolean isConnected() {
        // Reflects the client's own readiness, not any stored flag.
        return billingClient.isReady();
    }

    @Override
    public void onBillingServiceDisconnected() {
        String message = "连接已断开。";
        Log.e(TAG, message);
        retryBillingServiceConnectionWithExponentialBackoff();
        if (connectionCallback != null) {
            connectionCallback.onDisconnected();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        String message = null;
        int errorCode = ErrorCode.UNKNOWN;
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                errorCode = ErrorCode.SERVICE_UNAVAILABLE;
                message = "初始化失败：服务不可用";
            }
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                errorCode = ErrorCode.SERVICE_TIMEOUT;
                message = "初始化失败：连接超时";
            }
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                errorCode = ErrorCode.SERVICE_DISCONNECTED;
                message = "初始化失败：连接已断开";
            }
            case BillingClient.BillingResponseCode.OK -> {
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                if (connectionCallback != null) {
                    connectionCallback.onSucceed();
                }
                Log.d(TAG, "初始化完成...");
                return;
            }
            default -> message = "初始化失败：" + billingResult.getDebugMessage();
        }

        retryBillingServiceConnectionWithExponentialBackoff();
        if (connectionCallback != null) {
            connectionCallback.onFailed(errorCode, message);
        }
        Log.e(TAG, message);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.e(TAG, "订单信息更新: " + billingResult.getDebugMessage());

        int responseCode = billingResult.getResponseCode();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK -> {
                // A success with no list is reported as a failure rather than passed on.
                if (list != null) {
                    processPurchaseList(list);
                } else {
                    String message = "购买失败：获取订单列表失败";
                    Log.e(TAG, message);
                    purchaseCallback.onFailed(ErrorCode.UNKNOWN, message);
                }
            }
            case BillingClient.BillingResponseCode.USER_CANCELED -> {
                Log.i(TAG, "用户取消购买");
                purchaseCallback.onCanceled();
            }
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                String message = "购买失败：已拥有此物品";
                Log.i(TAG, message);
                purchaseCallback.onFailed(ErrorCode.ITEM_ALREADY_OWNED, message);
            }
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                String message = "购买失败：当前内购版本不支持";
                Log.i(TAG, message);
                purchaseCallback.onFailed(ErrorCode.BILLING_UNAVAILABLE, message);
            }
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                String message = "购买失败：应用内购参数错误";
                Log.i(TAG, message);
                purchaseCallback.onFailed(ErrorCode.CONFIGURATION_ERROR, message);
            }
            default -> {
                String message = "购买失败：" + billingResult.getDebugMessage();
                Log.i(TAG, message);
                purchaseCallback.onFailed(ErrorCode.UNKNOWN, message);
            }
        }
    }

    /**
     * Handles each purchase on its own, so one list can call the purchase callback several times.
     * A valid PURCHASED entry is cached and reported as a success. A bad signature reports 3002
     * and moves on to the next purchase. Any other state, such as pending, reports -1.
     */
    private void processPurchaseList(List<Purchase> purchases) {
        if (purchases == null) {
            String message = "购买失败：空的订单列表。";
            purchaseCallback.onFailed(-1, message);
            Log.d(TAG, "订单处理失败：空的订单列表。");
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!isSignatureValid(purchase)) {
                    Log.e(TAG, "购买失败：非法签名。");
                    purchaseCallback.onFailed(3002, "购买失败：非法签名。");
                    continue;
                }
                String purchaseToken = purchase.getPurchaseToken();
                purchaseMap.put(purchaseToken, purchase);
                // Only the first product id of the purchase is passed to the callback.
                purchaseCallback.onSucceed(purchase.getProducts().get(0), purchaseToken);
            } else {
                purchaseCallback.onFailed(-1, "购买失败：未知原因。");
            }
        }
    }

    private boolean isSignatureValid(Purchase purchase) {
        // The result of Security.verifyPurchase alone decides whether a purchase is accepted; it
        // receives the stored key, the purchase's original JSON and its signature.
        return Security.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature());
    }

    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // Posts the attempt with the current delay, then doubles the delay for the next call. From
        // 1000 ms, three failures wait 1000, 2000 and 4000 ms.
        handler.postDelayed(() -> {
            billingClient.startConnection(PurchaseController.this);
        }, reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    private Activity getContext() {
        // This Unity activity serves both as the builder context and as the host for the billing
        // flow.
        return UnityPlayer.currentActivity;
    }
}
