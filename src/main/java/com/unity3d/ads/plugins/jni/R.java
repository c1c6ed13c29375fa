package com.unity3d.ads.plugins.jni;

public final class R
{
    private R()
    {
    }
}
