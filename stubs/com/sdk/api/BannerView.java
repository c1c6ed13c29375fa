// Stand-in for the Adx SDK's BannerView: a banner for a position id, filled at the price set for it.
package com.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads on the main looper; a position id without a price has no fill. The impression comes once
 * the loaded banner is on screen and not paused; a click on the view (performClick) is the user's.
 */
public class BannerView extends View {
    private static final int ERROR_NO_FILL = 3;
    private static final int TYPE_IMAGE = 1;
    private static final Map<String, Float> sPrices = new ConcurrentHashMap<>();
    private String mPosId;
    private boolean mNeedPrepareView;
    private BannerListener mListener;
    private Float mPrice;
    private boolean mPaused;
    private boolean mImpressionReported;

    /** The banner's price for a position id, as a CPM in dollars; the test or example sets it. */
    public static void setPrice(String posId, float price) {
        sPrices.put(posId, price);
    }

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (mPrice != null && mListener != null) mListener.onBannerClicked(this);
        });
    }

    public void setRequestMode(int requestMode) {
    }

    public void setNeedPrepareView(boolean needPrepareView) {
        mNeedPrepareView = needPrepareView;
    }

    public void setPosId(String posId) {
        mPosId = posId;
    }

    public void setBannerAdListener(BannerListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) return; // destroyed
            final Float price = sPrices.get(mPosId);
            if (price == null) {
                mListener.onBannerFailed(this, ERROR_NO_FILL);
                return;
            }
            mPrice = price;
            mListener.onBannerLoaded(this, TYPE_IMAGE);
            if (mNeedPrepareView) mListener.onBannerPrepared(this);
            reportImpressionIfShown();
        });
    }

    public float getPrice() {
        return mPrice == null ? 0f : mPrice;
    }

    public void onResume() {
        mPaused = false;
        reportImpressionIfShown();
    }

    public void onPause() {
        mPaused = true;
    }

    public void destroy() {
        mListener = null;
        mPrice = null;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        reportImpressionIfShown();
    }

    private void reportImpressionIfShown() {
        if (mPrice == null || mPaused || mImpressionReported || !isShown()) return;
        mImpressionReported = true;
        mListener.onBannerImpression(this);
    }

    public interface BannerListener {
        void onBannerLoaded(BannerView bannerView, int type);

        void onBannerFailed(BannerView bannerView, int errorCode);

        void onBannerClicked(BannerView bannerView);

        void onBannerImpression(BannerView bannerView);

        void onBannerPrepared(BannerView bannerView);
    }
}
