/*
 * Reward client base that adds the single-ad client interface; both constructors only forward
 * their callback, leaving format and conversion to the reward base.
 */
package com.unity3d.ads.plugins.reward;

import com.unity3d.ads.plugins.base.ISingleAdClient;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

public abstract class BaseSingleRewardClient extends BaseRewardClient implements ISingleAdClient {

    public BaseSingleRewardClient(UnityFullScreenCallback2 callback) {
        super(callback);
    }

    public BaseSingleRewardClient(UnityFullScreenCallback callback) {
        super(callback);
    }
}
