// Stand-in for the Unity engine's player class: only the static field that the plug-ins read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's activity; the host (Unity, or the example and tests) sets it. */
    public static Activity currentActivity;
}
