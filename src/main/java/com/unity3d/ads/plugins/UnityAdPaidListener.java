/*
 * Told of revenue an ad of a placement earned: the value in micros with its currency, plus event
 * details.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.IUnityCallback;

public interface UnityAdPaidListener extends IUnityCallback {
    void OnAdPaid(String placementId, AdValue adValue, ExtraParams extraParams);
}
