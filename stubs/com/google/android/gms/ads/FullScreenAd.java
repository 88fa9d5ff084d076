// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here: only the members the app calls.
// The common part of the full-screen formats: paid-event and content callbacks, and the plain cover shown.
package com.google.android.gms.ads;

import android.app.Activity;

import standin.AdStandIn;

public abstract class FullScreenAd {
    private final String label;
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAd(String label) {
        this.label = label;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows once; a second show fails. reward is null for ads that grant none. */
    protected void showIn(Activity activity, OnUserEarnedRewardListener reward) {
        FullScreenContentCallback cb = fullScreenContentCallback;
        if (shown) {
            if (cb != null) AdStandIn.post(() -> cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.")));
            return;
        }
        shown = true;
        AdStandIn.showFullScreen(activity, label, reward != null, new AdStandIn.ShowCallbacks() {
            @Override
            public void onShown() {
                if (cb != null) cb.onAdShowedFullScreenContent();
                if (cb != null) cb.onAdImpression();
                // Always zero micros and precision 0, where Google Mobile Ads reports the ad's
                // estimated earnings.
                if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(0L, 0));
            }

            @Override
            public void onShowFailed(String message) {
                if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError(0, message));
            }

            @Override
            public void onRewarded() {
                reward.onUserEarnedReward();
            }

            @Override
            public void onClosed() {
                if (cb != null) cb.onAdDismissedFullScreenContent();
            }
        });
    }
}
