/*
 * Base for ad clients that makes destroy run once: the first call sets the flag and runs the
 * subclass cleanup, and later calls return immediately.
 */
package com.unity3d.ads.plugins.base;

public abstract class BaseAdClient implements IAdClient {
    private boolean isDestroyed;

    @Override
    public final boolean isDestroyed() {
        return isDestroyed;
    }

    public final void destroy(String placementId) {
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;
        destroyInternal(placementId);
    }

    protected abstract void destroyInternal(String placementId);

    protected abstract String getPlatform();

    protected abstract AdFormat getFormat();
}
