package com.unity3d.ads.plugins.transform;

/**
 * Implemented by the game's scripts for a banner client.
 */
public interface UnityBannerCallback2 extends UnityAdCallback2 {
    void OnBannerDetailOpened(String placementId);

    void OnBannerDetailClosed(String placementId);
}
