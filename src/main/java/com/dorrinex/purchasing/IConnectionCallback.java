package com.dorrinex.purchasing;

/**
 * onFailed receives one of the ErrorCode constants of a failed setup, with a reconnect already
 * scheduled; onDisconnected reports a dropped connection, which is retried the same way.
 */
public interface IConnectionCallback {

    /**
     * 连接成功回调
     * */
    void onSucceed();

    /**
     * 连接失败回调
     * */
    void onFailed(@ErrorCode int code, String message);

    /**
     * 连接断开回调
     * */
    void onDisconnected();
}
