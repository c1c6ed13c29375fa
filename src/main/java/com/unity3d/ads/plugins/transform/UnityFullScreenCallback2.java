package com.unity3d.ads.plugins.transform;

/**
 * Implemented by the game's scripts for an interstitial or rewarded client.
 */
public interface UnityFullScreenCallback2 extends UnityAdCallback2 {
    void OnAdFailedToShow(String placementId, int code, String message);

    void OnAdClosed(String placementId, String extraJson);
}
