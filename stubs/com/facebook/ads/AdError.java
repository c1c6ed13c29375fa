// Stand-in for Audience Network's (com.facebook.ads) AdError, and its check of a bid payload handed to an ad.
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    /**
     * Null when the payload is a bid won for the placement; a test placement "TYPE#id" serves the
     * bids of "id". Otherwise the ad has nothing to show: no fill (1001).
     */
    static AdError checkBid(String placementId, String bidPayload) {
        final String id = placementId.substring(placementId.indexOf('#') + 1);
        if (bidPayload == null || !bidPayload.startsWith(id + "|")) {
            return new AdError(1001, "No fill: no bid payload for placement " + placementId);
        }
        return null;
    }
}
