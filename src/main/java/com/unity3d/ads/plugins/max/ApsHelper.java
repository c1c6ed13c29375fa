/*
 * Starts an Amazon APS bid for one size and holds the keys shared with the MAX banner flow: one
 * names the APS unit id among extra parameters, two carry the bid outcome.
 */
package com.unity3d.ads.plugins.max;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;

public class ApsHelper
{
    public static final String APS_UNIT_ID_KEY = "aps_unit_id";

    public static final String MAX_APS_PARAM_FOR_FAIL = "amazon_ad_error";

    public static final String MAX_APS_PARAM_FOR_SUCCESS = "amazon_ad_response";

    public static void loadApsBid(DTBAdSize dtbAdSize, DTBAdCallback dtbAdCallback)
    {
        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(dtbAdSize);
        loader.loadAd(dtbAdCallback);
    }
}
