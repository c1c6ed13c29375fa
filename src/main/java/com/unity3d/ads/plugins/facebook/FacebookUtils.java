package com.unity3d.ads.plugins.facebook;

import android.text.TextUtils;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.unity3d.ads.plugins.Handler;

final class FacebookUtils {

    /**
     * Audience Network serves a test ad for a placement id written "TYPE#placementId".
     */
    private static final String[] TEST_AD_TYPES = {"IMG_16_9_APP_INSTALL", "IMG_16_9_LINK", "VID_HD_16_9_46S_APP_INSTALL"};

    private FacebookUtils() {
    }

    /**
     * The bid request blocks while it goes to the bidding server, so it runs off the main thread;
     * the answer comes back on the main thread. No bid is a failure.
     */
    static void retrieveBidWithNotificationCompleted(final FacebookBidder bidder, final BidResponseCallback callback) {
        Handler.postWork(() -> {
            final BidWithNotification bid = bidder.retrieveBidWithNotificationCompleted();
            Handler.postMain(() -> {
                if (null != bid) {
                    callback.handleBidResponse(bid);
                } else {
                    callback.handleBidResponseFailure("no bid");
                }
            });
        });
    }

    /**
     * The bid's price is in cents CPM, RevenueAd's in dollars CPM: 150 becomes 1.5.
     */
    static double getRevenueAd(BidWithNotification bid) {
        return bid.getPrice() / 100d;
    }

    static String getTestPlacementId(int testAdType, String placementId) {
        return TEST_AD_TYPES[testAdType] + "#" + placementId;
    }

    /**
     * In test mode the test placement; otherwise the placement the bid was won for, else the unit's own.
     */
    static String selectRequestSdkPlacementId(String unitId, String bidPlacementId, String testPlacementId) {
        if (FacebookCfg.getDefault().isTestMode()) {
            return testPlacementId;
        }
        return TextUtils.isEmpty(bidPlacementId) ? unitId : bidPlacementId;
    }
}
