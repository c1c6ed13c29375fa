package com.dorrinex.purchasing;

/**
 * Price fields can be null or 0 when the product has no offer. Micros means a price of 10.0 is
 * 10000000.
 */
public interface IProductMeta {

    /** 商品ID */
    String getProductId();

    /** 商品标题 */
    String getTitle();

    /** 商品描述 */
    String getDescription();

    /** 商品类型 */
    String getProductType();

    /** 价格（格式化后） - 显示用价格字符串 如：$10.0 */
    String getFormattedPrice();

    /** 价格货币代码 - 如：USD */
    String getPriceCurrencyCode();

    /** 价格（数值，micros单位） */
    long getPriceAmountMicros();
}
