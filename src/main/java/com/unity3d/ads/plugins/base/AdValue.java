package com.unity3d.ads.plugins.base;

/**
 * A paid event's value in micros of the currency; without a currency code it is in USD, as the
 * mediation platforms report revenue.
 */
public class AdValue {
    private final long value;
    private final String currencyCode;

    public AdValue(long micros) {
        this(micros, "USD");
    }

    public AdValue(long micros, String currencyCode) {
        this.value = micros;
        this.currencyCode = currencyCode;
    }

    public long getValue() {
        return value;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
