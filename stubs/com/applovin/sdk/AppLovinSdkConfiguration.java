// Stand-in for AppLovin's AppLovinSdkConfiguration: what start-up hands its listener (the callers read nothing from it).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
