/*
 * Declares the store operations a billing wrapper offers. It covers connecting with a license key,
 * checking the connection and subscription validity, and querying or restoring purchases. It also
 * covers fetching product details split into in-app and subscription ids, acknowledging or
 * consuming a purchase token, and starting a purchase. Each asynchronous operation reports back
 * through its own callback interface rather than a return value.
 */
package com.dorrinex.purchasing;

public interface IPurchaseController {

    /**
     * 检查是否已连接
     * */
    boolean isConnected();

    /**
     * 检查订阅是否已订阅且有效
     */
    boolean isSubscriptionValid(final String productId);

    /**
     * 初始化商店
     * */
    void init(String licenseKey, final IConnectionCallback callback);

    /**
     * 恢复购买（查询已完成的订单）
     * */
    void restorePurchases(final IRestoreCallback callback);

    /**
     * 查询购买商品
     * */
    void queryPurchases(String productType, IQueryPurchaseCallback callback);

    /**
     * 查询商品具体信息。
     * @param inAppSkuIds        一次性商品id（BillingClient.ProductType.INAPP）
     * @param subscriptionSkuIds 订阅商品id（BillingClient.ProductType.SUBS）
     */
    void queryProductDetails(
            final String[] inAppSkuIds,
            final String[] subscriptionSkuIds,
            final IQuerySkuDetailCallback callback);


    /**
     * 确认购买一个商品。仅用于非消耗类型的商品
     * */
    void acknowledgePurchase(
            final String productId,
            final String purchaseToken,
            final IAcknowledgeCallback callback);

    /**
     * 消耗商品，并回调是否消耗成功。仅用于可多次购买的消耗品种类型
     * 所有已完成的订单，如果不消耗则不可以再次购买
     * */
    void consumePurchase(
            final String productId,
            final String purchaseToken,
            final IAcknowledgeCallback callback);

    /**
     * 购买商品
     * */
    void purchaseProduct(final String productId, final IPurchaseCallback callback);
}
