package com.unity3d.ads.plugins.base;

/**
 * Marks a client whose load results may be reported more than once (see UnityHandler).
 */
public interface ISingleAdClient {
}
