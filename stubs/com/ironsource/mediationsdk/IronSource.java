// Stand-in for the ironSource SDK (com.ironsource.sdk:mediationsdk), which is not served here: only the members the app calls.
// The interstitial and rewarded loads are "demand-only" (by instance id); in the stand-in they report to the
// one interstitial / rewarded listener the app registers, the only listeners it has.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

import standin.AdStandIn;

public class IronSource {
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    /** Loaded interstitial / rewarded instances and the activity each was loaded for. */
    private static final Map<String, Activity> READY_INTERSTITIALS = new HashMap<>();
    private static final Map<String, Activity> READY_REWARDED = new HashMap<>();

    private IronSource() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        AdStandIn.post(() -> {
            if (banner.listener == null) return;
            if (AdStandIn.noFill(placementName)) {
                banner.listener.onBannerAdLoadFailed(new IronSourceError(606, "No fill"));
                return;
            }
            banner.removeAllViews();
            banner.addView(AdStandIn.plainView(banner.getContext(), "ironSource banner"));
            banner.setOnClickListener(v -> banner.listener.onBannerAdClicked());
            banner.listener.onBannerAdLoaded();
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        AdStandIn.post(() -> {
            InterstitialListener l = interstitialListener;
            if (l == null) return;
            if (AdStandIn.noFill(instanceId)) {
                l.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            READY_INTERSTITIALS.put(instanceId, activity);
            l.onInterstitialAdReady();
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        AdStandIn.post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            if (l == null) return;
            if (AdStandIn.noFill(instanceId)) {
                l.onRewardedVideoAvailabilityChanged(false);
                return;
            }
            READY_REWARDED.put(instanceId, activity);
            l.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        InterstitialListener l = interstitialListener;
        if (l == null) return;
        if (!READY_INTERSTITIALS.containsKey(instanceId)) {
            AdStandIn.post(() -> l.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show")));
            return;
        }
        Activity activity = READY_INTERSTITIALS.remove(instanceId);
        AdStandIn.showFullScreen(activity, "ironSource interstitial", false, new AdStandIn.ShowCallbacks() {
            @Override
            public void onShown() {
                l.onInterstitialAdOpened();
                l.onInterstitialAdShowSucceeded();
            }

            @Override
            public void onShowFailed(String message) {
                l.onInterstitialAdShowFailed(new IronSourceError(509, message));
            }

            @Override
            public void onRewarded() {
            }

            @Override
            public void onClosed() {
                l.onInterstitialAdClosed();
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        RewardedVideoListener l = rewardedVideoListener;
        if (l == null) return;
        if (!READY_REWARDED.containsKey(instanceId)) {
            AdStandIn.post(() -> l.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show")));
            return;
        }
        Activity activity = READY_REWARDED.remove(instanceId);
        AdStandIn.showFullScreen(activity, "ironSource rewarded video", true, new AdStandIn.ShowCallbacks() {
            @Override
            public void onShown() {
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoAdStarted();
            }

            @Override
            public void onShowFailed(String message) {
                l.onRewardedVideoAdShowFailed(new IronSourceError(509, message));
            }

            @Override
            public void onRewarded() {
                l.onRewardedVideoAdEnded();
                l.onRewardedVideoAdRewarded(new Placement(instanceId));
            }

            @Override
            public void onClosed() {
                l.onRewardedVideoAdClosed();
            }
        });
    }
}
