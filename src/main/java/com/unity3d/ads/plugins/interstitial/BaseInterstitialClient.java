/*
 * Base for interstitial ad clients: it fixes the full-screen base's ad format to Interstitial, and
 * for the second callback type it converts the handler through TransformCallbackFactory before
 * chaining to the other constructor.
 */
package com.unity3d.ads.plugins.interstitial;

import com.unity3d.ads.plugins.base.AdFormat;
import com.unity3d.ads.plugins.fullscreen.BaseFullScreenClient;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

public abstract class BaseInterstitialClient extends BaseFullScreenClient implements IInterstitialClient
{
    public BaseInterstitialClient(UnityFullScreenCallback2 unityHandler)
    {
        this(TransformCallbackFactory.transform(unityHandler));
    }

    public BaseInterstitialClient(UnityFullScreenCallback unityHandler)
    {
        super(AdFormat.Interstitial, unityHandler);
    }
}
