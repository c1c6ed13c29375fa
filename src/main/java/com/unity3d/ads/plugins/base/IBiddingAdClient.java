package com.unity3d.ads.plugins.base;

/**
 * A bidding client can hold back the creative request after a bid until the game's scripts decide.
 */
public interface IBiddingAdClient {
    void setInterceptAdCreativeRequest(String unitId, boolean isInterceptAdCreativeRequest);

    boolean isInterceptAdCreativeRequest(String unitId);

    void notifyLoadAdCreative(String unitId);

    void notifyNotLoadAdCreative(String unitId);
}
