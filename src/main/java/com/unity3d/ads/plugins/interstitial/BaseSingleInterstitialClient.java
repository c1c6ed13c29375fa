/*
 * Interstitial base for clients that also implement ISingleAdClient; both constructors end in
 * BaseInterstitialClient, with the second callback type first converted by
 * TransformCallbackFactory, so the ad format stays Interstitial.
 */
package com.unity3d.ads.plugins.interstitial;

import com.unity3d.ads.plugins.base.ISingleAdClient;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

public abstract class BaseSingleInterstitialClient extends BaseInterstitialClient implements ISingleAdClient
{
    public BaseSingleInterstitialClient(UnityFullScreenCallback2 unityHandler)
    {
        this(TransformCallbackFactory.transform(unityHandler));
    }

    public BaseSingleInterstitialClient(UnityFullScreenCallback unityHandler)
    {
        super(unityHandler);
    }
}
