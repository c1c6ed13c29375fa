package com.dorrinex.purchasing;

/**
 * Reports the result of a consume or an acknowledge; onFailed receives one of the ErrorCode constants.
 */
public interface IAcknowledgeCallback {

    /**
     * 成功回调
     * */
    void onSucceed();

    /**
     * 失败回调
     * */
    void onFailed(@ErrorCode int code, String message);
}
