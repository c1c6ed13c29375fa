// Stand-in for Audience Network's (com.facebook.ads) AudienceNetworkAds: start-up has nothing to prepare here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
