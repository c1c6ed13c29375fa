package com.unity3d.ads.plugins.fullscreen;

import com.unity3d.ads.plugins.base.IAdClient;

/**
 * 全屏广告方法
 */
public interface IFullScreenClient extends IAdClient {

    /**
     * 广告是否准备完成
     */
    boolean isReady(String unitId);

    /**
     * 加载广告
     *
     * @param unitId 广告位id
     */
    void load(String unitId);

    /**
     * 显示就绪的广告
     *
     * @param unitId 广告位id
     */
    void show(String unitId);

    /**
     * 销毁广告
     *
     * @param unitId 广告位id
     */
    void destroy(String unitId);

    /**
     * 设置额外参数到广告
     *
     * @param unitId 广告位Id
     * @param key   参数key
     * @param value 参数值
     */
    void setExtraParameter(String unitId, String key, String value);
}
