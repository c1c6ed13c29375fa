package com.unity3d.ads.plugins.ext;

import com.unity3d.ads.plugins.banner.AdSize;

/**
 * Registered with PluginManager by a platform that can compute the adaptive banner size.
 */
public interface IAdaptiveSizeProvider {
    AdSize Provide();
}
