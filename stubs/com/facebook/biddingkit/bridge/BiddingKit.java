// Stand-in for Bidding Kit's (com.facebook.biddingkit) BiddingKit: start-up has nothing to prepare here.
package com.facebook.biddingkit.bridge;

import android.content.Context;

public class BiddingKit {
    public static void setDebugBuild(boolean debugBuild) {
    }

    public static void init(Context context) {
    }
}
