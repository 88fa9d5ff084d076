// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), which is not served here: only the members the app calls.
// The common part of the full-screen formats: load, then show a plain cover that closes.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import standin.AdStandIn;

abstract class MaxFullScreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Activity activity;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    MaxFullScreenAd(String adUnitId, MaxAdFormat format, Activity activity) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activity = activity;
    }

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The load reports to the listener set when it was asked for. */
    public void loadAd() {
        MaxAdListener l = listener;
        AdStandIn.post(() -> {
            if (l == null) return;
            // In this stub, fill or no fill comes from AdStandIn.noFill on a posted task, while
            // AppLovin MAX requests an ad over the network.
            if (AdStandIn.noFill(adUnitId)) {
                l.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            } else {
                loaded = new MaxAd(adUnitId, format);
                l.onAdLoaded(loaded);
            }
        });
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        MaxAdListener l = listener;
        if (l == null) return;
        if (ad == null) {
            AdStandIn.post(() -> l.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(-23, "Ad not ready")));
            return;
        }
        boolean rewarded = l instanceof MaxRewardedAdListener;
        AdStandIn.showFullScreen(activity, "MAX " + format.getDisplayName(), rewarded, new AdStandIn.ShowCallbacks() {
            @Override
            public void onShown() {
                l.onAdDisplayed(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                if (rewarded) ((MaxRewardedAdListener) l).onRewardedVideoStarted(ad);
            }

            @Override
            public void onShowFailed(String message) {
                l.onAdDisplayFailed(ad, new MaxError(-23, message));
            }

            @Override
            public void onRewarded() {
                ((MaxRewardedAdListener) l).onRewardedVideoCompleted(ad);
                ((MaxRewardedAdListener) l).onUserRewarded(ad, new MaxReward());
            }

            @Override
            public void onClosed() {
                l.onAdHidden(ad);
            }
        });
    }
}
