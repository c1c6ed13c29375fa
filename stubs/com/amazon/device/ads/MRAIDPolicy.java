// Stand-in for Amazon APS's MRAIDPolicy: how rich-media (MRAID) creatives are handled.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
