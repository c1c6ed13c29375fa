/*
 * Error details that a failed bid or load reports to the game.
 */
package com.unity3d.ads.plugins;

public interface IErrorClient {
    int getCode();

    String getMessage();

    String toJsonString();
}
