/*
 * Receives a purchase outcome: the product id and purchase token on success, an error code and
 * message, or a cancel.
 */
package com.dorrinex.purchasing;

public interface IPurchaseCallback {

    /**
     * 支付成功回调
     * */
    void onSucceed(String productId, String purchaseToken);

    /**
     * 支付失败回调
     * */
    void onFailed(@ErrorCode int code, String message);

    /**
     * 支付取消回调
     * */
    void onCanceled();
}
