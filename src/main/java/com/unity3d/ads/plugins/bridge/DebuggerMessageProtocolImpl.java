/*
 * Sends debugger JSON to Unity: SendMessage returns at once, and later, on the Unity main thread,
 * the JSON goes through the message bridge and the reply is passed to the callback if one was
 * given.
 */
package com.unity3d.ads.plugins.bridge;

import com.unity3d.ads.plugins.debugger.bridge.Callback;
import com.unity3d.ads.plugins.debugger.bridge.IDebuggerMessageProtocol;
import com.unity3d.ads.plugins.dispatch.UnityMainHandler;

public class DebuggerMessageProtocolImpl implements IDebuggerMessageProtocol {
    private IMessageBridge messageImpl;

    public DebuggerMessageProtocolImpl(IMessageBridge impl){
        messageImpl = impl;
    }

    @Override
    public void SendMessage(String json, Callback<String> callback) {
        UnityMainHandler.runOnUnityMainThread(() -> {
            String retJson = messageImpl.SendMessage2Unity(json);
            if(callback!=null){
                callback.onResult(retJson);
            }
        });
    }
}
