/*
 * Combines the bidding, load, impression, paid and click callbacks into one type for full-screen
 * ads, and adds the failed-show and close events that only full-screen ads report.
 */
package com.unity3d.ads.plugins.fullscreen;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.UnityAdBiddingCallback;
import com.unity3d.ads.plugins.UnityAdClickListener;
import com.unity3d.ads.plugins.UnityAdImpressionCallback;
import com.unity3d.ads.plugins.UnityAdLoadCallback;
import com.unity3d.ads.plugins.UnityAdPaidListener;
import com.unity3d.ads.plugins.base.ExtraParams;

public interface UnityFullScreenCallback extends UnityAdBiddingCallback, UnityAdLoadCallback,
        UnityAdImpressionCallback, UnityAdPaidListener, UnityAdClickListener {
    /**
     * The script adapter passes the error on as its code and message, so errorClient must not be
     * null.
     */
    void OnAdFailedToShow(String placementId, IErrorClient errorClient);

    void OnAdClosed(String placementId, ExtraParams extraParams);
}
