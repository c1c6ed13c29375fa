/*
 * Receives restored purchases, each paired with an array of in-app product ids, plus an overall
 * success or a failure code and message.
 */
package com.dorrinex.purchasing;

import com.android.billingclient.api.Purchase;

public interface IRestoreCallback {

    /**
     * 返回结果数据。可能会被多次调用
     * */
    void OnLoadData(String[] IAPProductIds, Purchase purchase);

    /**
     * 成功回调
     * */
    void OnSuccess();

    /**
     * 失败回调
     * */
    void OnFailed(@ErrorCode int code, String message);
}
