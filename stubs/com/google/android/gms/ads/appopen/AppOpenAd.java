// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here: only the members the app calls.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import standin.AdStandIn;

public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
        super("AdMob app open");
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    /**
     * The orientation argument is ignored here, while the public SDK uses it to request an ad for
     * that orientation.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        AdStandIn.post(() -> {
            if (AdStandIn.noFill(adUnitId)) callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            else callback.onAdLoaded(new AppOpenAd());
        });
    }

    public void show(Activity activity) {
        showIn(activity, null);
    }
}
