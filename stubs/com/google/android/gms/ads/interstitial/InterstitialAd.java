// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here: only the members the app calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

import standin.AdStandIn;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
        super("AdMob interstitial");
    }

    /**
     * Ignores context and request, unlike Google Mobile Ads, which requests an ad online.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdStandIn.post(() -> {
            if (AdStandIn.noFill(adUnitId)) callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            else callback.onAdLoaded(new InterstitialAd());
        });
    }

    public void show(Activity activity) {
        showIn(activity, null);
    }
}
