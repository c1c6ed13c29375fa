/*
 * Full-screen events plus the earned reward, which may lack label and amount when only completion
 * is reported.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;

public interface UnityRewardCallback extends UnityFullScreenCallback {
    void OnUserEarnedReward(String placementId, Reward reward, ExtraParams extraParams);
}
