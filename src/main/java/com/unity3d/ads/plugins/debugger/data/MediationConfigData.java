package com.unity3d.ads.plugins.debugger.data;

/**
 * The game's mediation config as the read command returns it (JSON read with Gson).
 */
public class MediationConfigData {
    private boolean log_on;
    // 0 closed, 1 prefab (visual), 2 normal (console)
    private int ad_monitor_mode;
    private AdConfig ad_config;

    public boolean isLog_on() {
        return log_on;
    }

    public int getAd_monitor_mode() {
        return ad_monitor_mode;
    }

    public void setAd_monitor_mode(int ad_monitor_mode) {
        this.ad_monitor_mode = ad_monitor_mode;
    }

    public AdConfig getAd_config() {
        return ad_config;
    }

    public static class AdConfig {
        private String monitor_file_path;

        public String getMonitor_file_path() {
            return monitor_file_path;
        }
    }
}
