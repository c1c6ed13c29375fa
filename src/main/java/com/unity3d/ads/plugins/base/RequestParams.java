/*
 * Holds an ad format and platform name, fixed at construction and built only through Builder.
 * UnityHandler reads the format to gate banner impressions and passes the whole object to logger
 * creation.
 */
package com.unity3d.ads.plugins.base;

public class RequestParams {
    public final AdFormat mAdFormat;
    public final String mPlatform;

    private RequestParams(AdFormat adFormat, String platform) {
        this.mAdFormat = adFormat;
        this.mPlatform = platform;
    }

    public static class Builder {
        private AdFormat mAdFormat;
        private String mPlatform;

        public Builder(AdFormat adFormat, String platform) {
            this.mAdFormat = adFormat;
            this.mPlatform = platform;
        }

        public RequestParams build() {
            return new RequestParams(
                    mAdFormat,
                    mPlatform
            );
        }
    }
}
