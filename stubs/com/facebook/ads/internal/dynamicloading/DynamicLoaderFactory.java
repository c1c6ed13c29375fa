// Stand-in for Audience Network's DynamicLoaderFactory: only the bidder token provider, which makes the token on the device.
package com.facebook.ads.internal.dynamicloading;

import android.content.Context;
import android.util.Base64;

public final class DynamicLoaderFactory {

    public static DynamicLoader makeLoader(Context context) {
        return new DynamicLoader();
    }

    public static final class DynamicLoader {
        public BidderTokenProviderApi createBidderTokenProviderApi() {
            return new BidderTokenProviderApi();
        }
    }

    public static final class BidderTokenProviderApi {
        /** Blocking in the SDK, so asked for off the main thread: the app's package and the time it was made. */
        public String getBidderToken(Context context) {
            final String token = context.getPackageName() + ":" + System.currentTimeMillis();
            return Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
        }
    }
}
