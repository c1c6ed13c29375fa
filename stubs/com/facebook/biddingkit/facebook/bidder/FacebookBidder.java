// Stand-in for Bidding Kit's (com.facebook.biddingkit) FacebookBidder: bids for a placement at the price set for it.
package com.facebook.biddingkit.facebook.bidder;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookBidder {
    private static final Map<String, Double> sBidPrices = new ConcurrentHashMap<>();
    private final Builder mBuilder;

    /**
     * The bid the auction makes for a placement, in cents CPM (150 is $1.50 per thousand); the
     * test or example sets it. A placement without one gets no bid.
     */
    public static void setBidPrice(String placementId, double priceCents) {
        sBidPrices.put(placementId, priceCents);
    }

    private FacebookBidder(Builder builder) {
        mBuilder = builder;
    }

    /** Blocking, as the request to the bidding server is: call it off the main thread. Null when no bid. */
    public BidWithNotification retrieveBidWithNotificationCompleted() {
        Log.i("BiddingKit", "bid request " + mBuilder.placementId + " " + mBuilder.format + " test:" + mBuilder.testMode);
        final Double price = sBidPrices.get(mBuilder.placementId);
        if (price == null || TextUtils.isEmpty(mBuilder.bidderToken)) {
            return null;
        }
        return new BidWithNotification(mBuilder.placementId, mBuilder.format, price);
    }

    public static class Builder {
        private final String placementId;
        private final FacebookAdBidFormat format;
        private final String bidderToken;
        private boolean testMode;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidderToken) {
            this.placementId = placementId;
            this.format = format;
            this.bidderToken = bidderToken;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public FacebookBidder buildWithNotifier() {
            return new FacebookBidder(this);
        }
    }
}
