/*
 * Lets event-forwarding code ask whether an ad client was destroyed before calling back.
 */
package com.unity3d.ads.plugins.base;

public interface IAdClient {
    boolean isDestroyed();
}
