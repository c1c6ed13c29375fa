/*
 * Rewarded ads report the full-screen events plus one for the earned reward.
 */
package com.unity3d.ads.plugins.transform;

public interface UnityRewardCallback2 extends UnityFullScreenCallback2 {
    void OnUserEarnedReward(String placementId, String label, int amount, String extraJson);
}
