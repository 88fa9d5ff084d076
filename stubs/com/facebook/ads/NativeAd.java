// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which is not served here: only the members the app calls.
package com.facebook.ads;

import android.content.Context;

import standin.AdStandIn;

public class NativeAd implements Ad {
    private final String placementId;

    /**
     * In this stub the context is dropped and loadAd loads no ad content, only reporting fill from
     * AdStandIn.noFill.
     */
    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<NativeAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        NativeAdListener listener = config.listener;
        AdStandIn.post(() -> {
            if (listener == null) return;
            if (AdStandIn.noFill(placementId)) {
                listener.onError(this, new AdError(1001, "No Fill"));
                return;
            }
            listener.onAdLoaded(this);
            listener.onMediaDownloaded(this);
        });
    }
}
