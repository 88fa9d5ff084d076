// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), which is not served here: only the members the app calls.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullScreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, activity);
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
