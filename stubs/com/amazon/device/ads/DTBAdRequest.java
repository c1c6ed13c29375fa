// Stand-in for Amazon APS's DTBAdRequest: a bid request for the sizes set on it, answered on the main looper.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /** Bids for the sizes and slots it was given; fails while APS is not registered or nothing was asked for. */
    public void loadAd(DTBAdCallback callback) {
        DTBAdSize[] asked = sizes;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized() || asked.length == 0) {
                callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "APS not registered or no size asked for"));
            } else {
                callback.onSuccess(new DTBAdResponse(asked));
            }
        });
    }
}
