// Stand-in for Amazon APS's DTBAdNetwork: the mediation network that carries APS bids.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
