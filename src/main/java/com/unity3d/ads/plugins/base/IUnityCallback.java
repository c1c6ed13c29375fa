package com.unity3d.ads.plugins.base;

/**
 * Marker for every callback a client reports to; UnityHandler casts it per event.
 */
public interface IUnityCallback {
}
