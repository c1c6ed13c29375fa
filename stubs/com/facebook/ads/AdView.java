// Stand-in for Audience Network's (com.facebook.ads) AdView: a banner that loads the creative of a bid payload.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Loads on the main looper. The impression is logged once the loaded banner is shown on screen; a
 * click on the view (performClick) is the user's click.
 */
public class AdView extends View implements Ad {
    private final String mPlacementId;
    private AdViewLoadConfig mConfig;
    private boolean mLoaded;
    private boolean mImpressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        setOnClickListener(v -> {
            if (mLoaded) mConfig.mListener.onAdClicked(this);
        });
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(final AdViewLoadConfig config) {
        mConfig = config;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mConfig != config) return; // destroyed since
            final AdError error = AdError.checkBid(mPlacementId, config.mBid);
            if (error != null) {
                config.mListener.onError(this, error);
                return;
            }
            mLoaded = true;
            config.mListener.onAdLoaded(this);
            logImpressionIfShown();
        });
    }

    public void destroy() {
        mConfig = null;
        mLoaded = false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logImpressionIfShown();
    }

    private void logImpressionIfShown() {
        if (mLoaded && !mImpressionLogged && isShown()) {
            mImpressionLogged = true;
            mConfig.mListener.onLoggingImpression(this);
        }
    }

    public static class AdViewLoadConfig {
        private AdListener mListener;
        private String mBid;

        public AdViewLoadConfig withAdListener(AdListener listener) {
            mListener = listener;
            return this;
        }

        public AdViewLoadConfig withBid(String bidPayload) {
            mBid = bidPayload;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
