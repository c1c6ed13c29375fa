/*
 * Banner client base that adds ISingleAdClient. Both constructors end in BaseBannerClient's
 * UnityBannerCallback constructor, and a UnityBannerCallback2 is converted through
 * TransformCallbackFactory first.
 */
package com.unity3d.ads.plugins.banner;

import com.unity3d.ads.plugins.UnityBannerCallback;
import com.unity3d.ads.plugins.base.ISingleAdClient;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;

public abstract class BaseSingleBannerClient extends BaseBannerClient implements ISingleAdClient {
    public BaseSingleBannerClient(UnityBannerCallback2 loadCallback) {
        this(TransformCallbackFactory.transform(loadCallback));
    }

    public BaseSingleBannerClient(UnityBannerCallback loadCallback) {
        super(loadCallback);
    }
}
