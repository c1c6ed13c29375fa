/*
 * Interstitial ads report exactly the full-screen events, adding nothing of their own.
 */
package com.unity3d.ads.plugins.transform;

public interface UnityInterstitialCallback2 extends UnityFullScreenCallback2 {
}
