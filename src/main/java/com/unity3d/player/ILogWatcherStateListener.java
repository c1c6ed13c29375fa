package com.unity3d.player;

/**
 * Implemented by the game's scripts: hears the log switch kept in the debugger program's provider.
 */
public interface ILogWatcherStateListener {
    void OnStateChanged(boolean turnOn);
}
