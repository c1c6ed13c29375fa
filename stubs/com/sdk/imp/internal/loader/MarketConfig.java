// Stand-in for the Adx SDK's MarketConfig: where ad requests would go; the stand-in sends none.
package com.sdk.imp.internal.loader;

public class MarketConfig {
    public static String WORLD_REQUEST_HOST;
    public static String REQUEST_PATH;
}
