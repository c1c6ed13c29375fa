/*
 * Told whether a placement's ad loaded: the ad on success, the error otherwise.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.IUnityCallback;

public interface UnityAdLoadCallback extends IUnityCallback {
    void OnAdLoaded(String placementId, IMediationAd mediationAd);

    void OnAdFailedToLoad(String placementId, IErrorClient errorClient);
}
