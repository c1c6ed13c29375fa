/*
 * Interstitials report through the full-screen callback's events alone, adding none of their own.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;

public interface UnityInterstitialCallback extends UnityFullScreenCallback {
}
