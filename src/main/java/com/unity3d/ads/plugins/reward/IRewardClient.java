/*
 * Marks a full-screen client as rewarded and adds nothing to IFullScreenClient.
 */
package com.unity3d.ads.plugins.reward;

import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;

public interface IRewardClient extends IFullScreenClient {
}
