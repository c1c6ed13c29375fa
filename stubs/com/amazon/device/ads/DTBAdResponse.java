// Stand-in for Amazon APS's DTBAdResponse: a bid, for the sizes and slots it was asked for.
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> adSizes;

    DTBAdResponse(DTBAdSize[] adSizes) {
        this.adSizes = Arrays.asList(adSizes);
    }

    public List<DTBAdSize> getAdSizes() {
        return adSizes;
    }
}
