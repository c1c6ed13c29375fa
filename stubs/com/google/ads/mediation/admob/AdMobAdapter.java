// Stand-in for Google Mobile Ads' AdMobAdapter: the class that keys the AdMob network extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
