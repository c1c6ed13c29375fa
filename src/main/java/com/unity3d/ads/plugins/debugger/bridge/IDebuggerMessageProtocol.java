package com.unity3d.ads.plugins.debugger.bridge;

/**
 * Commands the debugger sends to the game's scripts, in the um://cmd/<name> form its broadcast receiver
 * forwards; a command may carry a query such as ?type=1.
 */
public interface IDebuggerMessageProtocol {
    String CMD_SHOW_LOG = "um://cmd/show_log";
    String CMD_CHANGE_AD_MONITOR_MODE = "um://cmd/change_ad_monitor_mode";
    String CMD_CLOSE_AD_MONITOR = "um://cmd/close_ad_monitor";
    String CMD_READ_MEDIATION_CONFIG = "um://cmd/read_mediation_config";
    String CMD_RELOAD_MEDIATION_CONFIG = "um://cmd/reload_mediation_config";

    void SendMessage(String json, Callback<String> callback);
}
