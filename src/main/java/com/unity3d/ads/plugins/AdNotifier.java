package com.unity3d.ads.plugins;

/**
 * Bid outcome notices that the game's scripts send to a bidding client.
 */
public interface AdNotifier {
    void notifyWin();

    void notifyLoss();
}
