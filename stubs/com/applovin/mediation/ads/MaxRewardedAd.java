// Stand-in for AppLovin MAX's MaxRewardedAd: the one rewarded ad per unit; its video completes at once and rewards.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();

    private final String adUnitId;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
        this.adUnitId = adUnitId;
    }

    /**
     * The activity is ignored here, though the SDK's rewarded ad uses it.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = sInstances.get(adUnitId);
        if (ad == null) {
            sInstances.put(adUnitId, ad = new MaxRewardedAd(adUnitId));
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onShown(MaxAd shown) {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        handler.post(() -> {
            rewardedListener.onRewardedVideoStarted(shown);
            rewardedListener.onRewardedVideoCompleted(shown);
            if (shown.getReward() != null) {
                rewardedListener.onUserRewarded(shown, shown.getReward());
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        sInstances.remove(adUnitId);
    }
}
