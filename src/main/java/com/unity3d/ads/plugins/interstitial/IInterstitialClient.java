/*
 * Marks a full-screen client as interstitial and adds nothing to IFullScreenClient.
 */
package com.unity3d.ads.plugins.interstitial;

import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;

public interface IInterstitialClient extends IFullScreenClient {
}
