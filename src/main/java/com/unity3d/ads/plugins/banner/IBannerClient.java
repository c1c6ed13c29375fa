/*
 * Banner operations on top of IAdClient, each keyed by unit id, with width, height and position
 * code passed to loadBanner.
 */
package com.unity3d.ads.plugins.banner;

import com.unity3d.ads.plugins.base.IAdClient;

public interface IBannerClient extends IAdClient {
    void setExtraParameter(String unitId, String name, String value);

    void loadBanner(String unitId, int width, int height, int positionCode);

    void showBanner(String unitId);

    void hideBanner(String unitId);

    void destroy(String unitId);

    boolean isReady(String unitId);
}
