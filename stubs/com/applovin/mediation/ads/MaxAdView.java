// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), which is not served here: only the members the app calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import standin.AdStandIn;

/** A banner or MREC: a plain view that shows its ad once loaded. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Builds a local placeholder ad instead of requesting one from MAX's servers. When
     * AdStandIn.noFill says so, it fails with 204, MAX's no-fill code, and revenue is paid on
     * first attach.
     */
    public void loadAd() {
        AdStandIn.post(() -> {
            if (listener == null) return;
            if (AdStandIn.noFill(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, format);
            removeAllViews();
            addView(AdStandIn.plainView(getContext(), "MAX " + format.getDisplayName()));
            setOnClickListener(v -> listener.onAdClicked(ad));
            AdStandIn.onFirstAttach(this, () -> {
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            });
            listener.onAdLoaded(ad);
        });
    }
}
