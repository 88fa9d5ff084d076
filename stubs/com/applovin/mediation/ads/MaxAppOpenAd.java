// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), which is not served here: only the members the app calls.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

import standin.AdStandIn;

public class MaxAppOpenAd extends MaxFullScreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN, AdStandIn.activityOf(context));
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
