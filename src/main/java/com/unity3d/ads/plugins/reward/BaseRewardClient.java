/*
 * Abstract full-screen client fixed to the Reward ad format that can be built from either callback
 * type and hands one callback to the base client.
 */
package com.unity3d.ads.plugins.reward;

import com.unity3d.ads.plugins.base.AdFormat;
import com.unity3d.ads.plugins.fullscreen.BaseFullScreenClient;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

public abstract class BaseRewardClient extends BaseFullScreenClient implements IRewardClient {

    public BaseRewardClient(UnityFullScreenCallback2 callback) {
        // Converts the second callback type through the transform factory so both constructors end
        // in the same superclass call.
        this(TransformCallbackFactory.transform(callback));
    }

    public BaseRewardClient(UnityFullScreenCallback callback) {
        super(AdFormat.Reward, callback);
    }
}
