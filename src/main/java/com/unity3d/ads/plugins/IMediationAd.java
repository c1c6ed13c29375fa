/*
 * A bid or loaded ad, handed to the game as JSON.
 */
package com.unity3d.ads.plugins;

public interface IMediationAd {
    String toJsonString();
}
