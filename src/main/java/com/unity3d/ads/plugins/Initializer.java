package com.unity3d.ads.plugins;

import android.app.Activity;

/**
 * One per ad platform. The game's scripts call Initialize through JNI, which ignores the
 * protected modifier.
 */
public abstract class Initializer {
    protected abstract void Initialize(Activity activity, String appId, InitializedCallback callback);
}
