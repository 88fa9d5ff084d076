// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdStandIn;

/** A banner: a plain view that shows its ad once loaded. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        // Can be set again here; Google Mobile Ads throws IllegalStateException on a second call.
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdStandIn.post(() -> {
            if (AdStandIn.noFill(adUnitId)) {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                return;
            }
            removeAllViews();
            addView(AdStandIn.plainView(getContext(), "AdMob banner"));
            setOnClickListener(v -> {
                if (adListener != null) adListener.onAdClicked();
            });
            AdStandIn.onFirstAttach(this, () -> {
                if (adListener != null) adListener.onAdImpression();
                // Always zero micros and precision 0, unlike Google Mobile Ads, which reports the
                // ad's estimated earnings.
                if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(0L, 0));
            });
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
