package com.unity3d.ads.plugins.bridge;

/**
 * Implemented by the game's scripts: answers a debugger command with a JSON reply (or null).
 */
public interface IMessageBridge {
    String SendMessage2Unity(String message);
}
