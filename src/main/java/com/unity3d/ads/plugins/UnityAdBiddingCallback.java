/*
 * Told the outcome of a bid for a placement: the bid ad, or the error.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.IUnityCallback;

public interface UnityAdBiddingCallback extends IUnityCallback {
    void OnAdBiddingSuccess(String placementId, IMediationAd mediationAd);

    void OnAdBiddingFailure(String placementId, IErrorClient errorClient);
}
