// Stand-in for Bidding Kit's (com.facebook.biddingkit) BidWithNotification: a won bid, and its win/loss notices.
package com.facebook.biddingkit.gen;

import android.util.Log;

/**
 * The payload is what the ad loads its creative from: "placementId|format|price". A notice goes to
 * the bidding server in the SDK; here it is logged under the tag BiddingKit.
 */
public class BidWithNotification {
    private final String placementId;
    private final FacebookAdBidFormat format;
    private final double price;

    public BidWithNotification(String placementId, FacebookAdBidFormat format, double price) {
        this.placementId = placementId;
        this.format = format;
        this.price = price;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** In cents, CPM. */
    public double getPrice() {
        return price;
    }

    public String getPayload() {
        return placementId + "|" + format + "|" + price;
    }

    public void notifyWin() {
        Log.i("BiddingKit", "notifyWin " + getPayload());
    }

    public void notifyLoss() {
        Log.i("BiddingKit", "notifyLoss " + getPayload());
    }
}
