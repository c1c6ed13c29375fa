/*
 * Receives product detail query results as IProductMeta items, plus a success signal or a failure
 * code and message.
 */
package com.dorrinex.purchasing;

public interface IQuerySkuDetailCallback {

    /**
     * 查询到结果数据。可能会被多次调用
     * */
    void onLoadData(IProductMeta meta);

    /**
     * 查询成功后回调
     * */
    void onSucceed();

    /**
     * 查询失败后回调
     * */
    void onFailed(@ErrorCode int code, String message);
}
