package com.unity3d.ads.plugins;

/**
 * Implemented by the game's scripts.
 */
public interface InitializedCallback {
    void OnInitialized(boolean success);
}
