package com.unity3d.ads.plugins.transform;

/**
 * The events every ad kind reports to the game's scripts, in values a script reads directly: ads
 * and extras as JSON text (extras may be null), errors as code and message, revenue in micros.
 */
public interface UnityAdCallback2 {
    void OnAdBiddingSuccess(String placementId, String adJson);

    void OnAdBiddingFailure(String placementId, int code, String message);

    void OnAdLoaded(String placementId, String adJson);

    void OnAdFailedToLoad(String placementId, int code, String message);

    void OnAdImpression(String placementId, String extraJson);

    void OnAdPaid(String placementId, long valueMicros, String currencyCode, String extraJson);

    void OnAdClicked(String placementId, String extraJson);
}
