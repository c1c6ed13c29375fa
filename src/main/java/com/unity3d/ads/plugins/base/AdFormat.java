/*
 * The three ad kinds: banner, interstitial and rewarded.
 */
package com.unity3d.ads.plugins.base;

public enum AdFormat {
    Banner,
    Interstitial,
    Reward
}
