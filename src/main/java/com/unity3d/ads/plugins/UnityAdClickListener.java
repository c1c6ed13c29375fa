/*
 * Told when the ad of a placement is clicked, with the event's key/value details.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.IUnityCallback;

public interface UnityAdClickListener extends IUnityCallback {
    void OnAdClicked(String placementId, ExtraParams extraParams);
}
