/*
 * Turns each ad lifecycle callback and each client call into one info line through L. Every public
 * event method passes its placement id, plus an optional message built from its arguments, through
 * the private Log overloads into the four-argument Log. That method adds the format and platform
 * captured at construction and the client's hash code. The bracketed tag comes from the stack:
 * getCallerMethodName finds the event method that started the chain, so renaming an event method
 * changes the tag on its log lines.
 */
package com.unity3d.ads.plugins.log;

import android.text.TextUtils;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.IMediationAd;
import com.unity3d.ads.plugins.base.AdFormat;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.RequestParams;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.utils.L;

import java.util.Arrays;

class AdLogger implements IAdLogger
{
    /**
     * Only its hashCode is used, to tell the lines of different clients apart.
     */
    private final IAdClient adClient;
    private final AdFormat adFormat;
    private final String platform;

    /**
     * Reads the format and platform from params once; later changes to params do not reach the
     * logger.
     */
    public AdLogger(IAdClient client, RequestParams params)
    {
        this.adClient = client;
        adFormat = params.mAdFormat;
        platform = params.mPlatform;
    }

    //region Methods
    @Override
    public void OnBannerDetailClosed(String placementId)
    {
        Log(placementId);
    }

    @Override
    public void OnBannerDetailOpened(String placementId)
    {
        Log(placementId);
    }

    @Override
    public void OnAdBiddingSuccess(String placementId, IMediationAd mediationAd)
    {
        // mediationAd and errorClient are dereferenced in these handlers, so they must be
        // non-null, unlike extraParams, which is null-checked below.
        Log(placementId, mediationAd.toJsonString());
    }

    @Override
    public void OnAdBiddingFailure(String placementId, IErrorClient errorClient)
    {
        Log(placementId, errorClient.toJsonString());
    }

    @Override
    public void OnAdLoaded(String placementId, IMediationAd mediationAd)
    {
        Log(placementId, mediationAd.toJsonString());
    }

    @Override
    public void OnAdFailedToLoad(String placementId, IErrorClient errorClient)
    {
        Log(placementId, errorClient.toJsonString());
    }

    @Override
    public void OnAdFailedToShow(String placementId, IErrorClient errorClient)
    {
        Log(placementId, errorClient.toJsonString());
    }

    @Override
    public void OnAdImpression(String placementId, ExtraParams extraParams)
    {
        // A null extraParams gives a null message, which String.format prints as null rather than
        // throwing.
        Log(placementId, extraParams == null ? null : extraParams.toJsonString());
    }

    @Override
    public void OnAdPaid(String placementId, AdValue adValue, ExtraParams extraParams)
    {
        // extraParams is formatted with %s, so its toString is used here, not toJsonString.
        Log(placementId, String.format("value:%d,currencyCode:%s,extraParams:%s",
                adValue.getValue(), adValue.getCurrencyCode(), extraParams));
    }

    @Override
    public void OnAdClicked(String placementId, ExtraParams extraParams)
    {
        Log(placementId, extraParams == null ? null : extraParams.toJsonString());
    }

    @Override
    public void OnAdClosed(String placementId, ExtraParams extraParams)
    {
        Log(placementId, extraParams == null ? null : extraParams.toJsonString());
    }

    @Override
    public void OnUserEarnedReward(String placementId, Reward reward, ExtraParams extraParams)
    {
        Log(placementId, String.format("reward:%s,extraParams:%s", reward, extraParams));
    }

    @Override
    public final void OnFullScreenAdRequest(String placementId)
    {
        Log(placementId);
    }

    @Override
    public void OnBannerAdRequest(String placementId, int width, int height, int positionCode)
    {
        Log(placementId, String.format("width:%d,height:%d,position:%d",
                width, height, positionCode));
    }

    @Override
    public final void CallShowAd(String placementId)
    {
        Log(placementId);
    }

    @Override
    public void CallHideBanner(String placementId)
    {
        Log(placementId);
    }

    @Override
    public void CallDestroyAd(String placementId)
    {
        Log(placementId);
    }

    @Override
    public void notifyWin(String placementId)
    {
        Log(placementId);
    }

    @Override
    public void notifyLoss(String placementId)
    {
        Log(placementId);
    }

    @Override
    public final void SetExtraParameter(String placementId, String key, String value)
    {
        Log(placementId, key + ":" + value);
    }
    //endregion

    private void Log(String event)
    {
        Log(platform, adFormat, event, null);
    }

    private void Log(String event, String message)
    {
        Log(platform, adFormat, event, message);
    }

    public void Log(String platform, AdFormat format, String event, String message)
    {
        // Example: OnBannerAdRequest("p1", 320, 50, 0) logs
        // 【OnAdRequest】{client_id=@<hash>,<format>_<platform>_p1,message =>
        // width:320,height:50,position:0}; the placement id fills the slot named event.
        L.i(String.format("【%s】{client_id=@%s,%s_%s_%s,message => %s}",
                getCallerMethodName(), adClient.hashCode(), format, platform, event, message));
    }

    private static String getCallerMethodName()
    {
        // Frames run from innermost outward, so the first AdLogger frame whose method is neither
        // getCallerMethodName nor a Log overload is the event method, for example OnAdLoaded.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements == null)
        {
            return "";
        }
        String caller = null;
        for (StackTraceElement e : stackTraceElements)
        {
            if (!AdLogger.class.getName().equals(e.getClassName()))
            {
                continue;
            }
            // If no such frame exists, as when the public Log is called from another class, the
            // loop ends with caller holding the last excluded name, Log.
            caller = e.getMethodName();
            if (Arrays.asList("getCallerMethodName", "Log").contains(caller))
            {
                continue;
            }
            break;
        }
        //noinspection ConstantConditions
        if (!TextUtils.isEmpty(caller) && caller.contains("AdRequest"))
        {
            //noinspection SpellCheckingInspection
            caller = "OnAdRequest";
        }
        // Just above, names containing AdRequest (OnFullScreenAdRequest and OnBannerAdRequest) are
        // collapsed to OnAdRequest, so both request kinds share one tag.
        return caller == null ? "" : caller;
    }
}
