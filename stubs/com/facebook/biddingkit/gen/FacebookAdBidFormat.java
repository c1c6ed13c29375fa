// Stand-in for Bidding Kit's (com.facebook.biddingkit) FacebookAdBidFormat: the ad formats the plug-in bids for.
package com.facebook.biddingkit.gen;

public enum FacebookAdBidFormat {
    BANNER_320_50, BANNER_HEIGHT_50, BANNER_HEIGHT_90, BANNER_HEIGHT_250, REWARDED_VIDEO
}
