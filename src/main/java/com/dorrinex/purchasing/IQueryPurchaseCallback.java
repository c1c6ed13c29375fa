/*
 * Receives a purchase query outcome: each found Purchase via onDataLoad, a success echoing the
 * queried product type, or a failure code and message.
 */
package com.dorrinex.purchasing;

import com.android.billingclient.api.Purchase;

public interface IQueryPurchaseCallback {

    /**
     * 查询成功回调
     * */
    void onSucceed(String productType);

    /**
     * 查询失败回调
     * */
    void onFailed(@ErrorCode int code, String message);

    /**
     * 查询到结果
     * */
    void onDataLoad(Purchase purchase);
}
