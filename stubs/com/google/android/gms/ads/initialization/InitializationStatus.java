// Stand-in for Google Mobile Ads' InitializationStatus: the plug-in reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
