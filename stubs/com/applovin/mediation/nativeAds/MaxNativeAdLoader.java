// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), which is not served here: only the members the app calls.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import standin.AdStandIn;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Loads into a plain template view. */
    public void loadAd() {
        loadAd(null);
    }

    /** Loads into the given view (a plain template when null). */
    public void loadAd(MaxNativeAdView view) {
        AdStandIn.post(() -> {
            if (listener == null) return;
            if (AdStandIn.noFill(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
            MaxNativeAdView adView = view != null ? view : new MaxNativeAdView(null, context);
            adView.render("MAX NATIVE");
            AdStandIn.onFirstAttach(adView, () -> {
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            });
            listener.onNativeAdLoaded(adView, ad);
        });
    }

    /** Nothing is held for a loaded ad. */
    public void destroy(MaxAd ad) {
    }
}
