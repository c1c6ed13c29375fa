/*
 * Told when the ad of a placement makes an impression, with the event's details.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.IUnityCallback;

public interface UnityAdImpressionCallback extends IUnityCallback {
    void OnAdImpression(String placementId, ExtraParams extraParams);
}
