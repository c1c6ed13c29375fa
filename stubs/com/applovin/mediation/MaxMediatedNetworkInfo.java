// Stand-in for AppLovin MAX's MaxMediatedNetworkInfo: a mediated network's adapter and SDK versions.
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getName();

    String getSdkVersion();

    String getAdapterVersion();
}
