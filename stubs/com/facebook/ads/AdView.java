// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which is not served here: only the members the app calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdStandIn;

/** A banner: a plain view that shows its ad once loaded. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;

    /**
     * adSize is ignored here; Audience Network sizes the banner by it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<AdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<AdListener> config) {
        AdListener listener = config.listener;
        AdStandIn.post(() -> {
            if (listener == null) return;
            if (AdStandIn.noFill(placementId)) {
                listener.onError(this, new AdError(1001, "No Fill"));
                return;
            }
            removeAllViews();
            addView(AdStandIn.plainView(getContext(), "Audience Network banner"));
            setOnClickListener(v -> listener.onAdClicked(this));
            AdStandIn.onFirstAttach(this, () -> listener.onLoggingImpression(this));
            listener.onAdLoaded(this);
        });
    }
}
