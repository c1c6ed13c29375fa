/*
 * Gathers every event a banner reports, plus the opening and closing of its detail view.
 */
package com.unity3d.ads.plugins;

public interface UnityBannerCallback extends UnityAdBiddingCallback, UnityAdLoadCallback,
        UnityAdImpressionCallback, UnityAdPaidListener, UnityAdClickListener {
    void OnBannerDetailOpened(String placementId);

    void OnBannerDetailClosed(String placementId);
}
