// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which is not served here: only the members the app calls.
package com.facebook.ads;

import android.content.Context;

import standin.AdStandIn;

public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<RewardedVideoAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<RewardedVideoAdListener> config) {
        listener = config.listener;
        AdStandIn.post(() -> {
            if (listener == null) return;
            // In this stub, fill comes from AdStandIn.noFill on a posted task rather than from an
            // Audience Network ad request.
            if (AdStandIn.noFill(placementId)) {
                listener.onError(this, new AdError(1001, "No Fill"));
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    /** Shows the loaded ad once; false when there is none. */
    public boolean show() {
        RewardedVideoAdListener l = listener;
        if (!loaded || l == null) return false;
        loaded = false;
        // The video here is a plain cover from AdStandIn.showFullScreen, and its reward comes from
        // that cover, not from a played video.
        AdStandIn.showFullScreen(AdStandIn.activityOf(context), "Audience Network rewarded video", true,
                new AdStandIn.ShowCallbacks() {
                    @Override
                    public void onShown() {
                        l.onLoggingImpression(RewardedVideoAd.this);
                    }

                    @Override
                    public void onShowFailed(String message) {
                        // There is no show-failure callback: the ad goes away as if closed.
                        l.onRewardedVideoClosed();
                    }

                    @Override
                    public void onRewarded() {
                        l.onRewardedVideoCompleted();
                    }

                    @Override
                    public void onClosed() {
                        l.onRewardedVideoClosed();
                    }
                });
        return true;
    }
}
