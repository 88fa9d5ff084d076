// Stand-in for the ironSource SDK (com.ironsource.sdk:mediationsdk), which is not served here: only the members the app calls.
// The interstitial and rewarded loads are "demand-only" (by instance id); in the stand-in they report to the
// interstitial / rewarded listener the app registered when it asked for that load (the only listeners it has),
// and that instance's show reports to the same listener.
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
    /** Loaded interstitial / rewarded instances, with the activity and listener of their load. */
    private static final Map<String, Object[]> READY_INTERSTITIALS = new HashMap<>();
    private static final Map<String, Object[]> READY_REWARDED = new HashMap<>();

    private IronSource() {
    }

    /**
     * Does nothing here, while the public SDK uses these lifecycle calls to follow the current
     * activity.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        AdStandIn.post(() -> {
            if (banner.listener == null) return;
            if (banner.size == null) {
                banner.listener.onBannerAdLoadFailed(new IronSourceError(7117, "Loading failed because the banner size is null."));
                return;
            }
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
        InterstitialListener l = interstitialListener;
        AdStandIn.post(() -> {
            if (l == null) return;
            if (AdStandIn.noFill(instanceId)) {
                l.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            READY_INTERSTITIALS.put(instanceId, new Object[]{activity, l});
            l.onInterstitialAdReady();
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        RewardedVideoListener l = rewardedVideoListener;
        AdStandIn.post(() -> {
            if (l == null) return;
            if (AdStandIn.noFill(instanceId)) {
                l.onRewardedVideoAvailabilityChanged(false);
                return;
            }
            READY_REWARDED.put(instanceId, new Object[]{activity, l});
            l.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        Object[] ready = READY_INTERSTITIALS.remove(instanceId);
        if (ready == null) {
            InterstitialListener current = interstitialListener;
            if (current != null) {
                AdStandIn.post(() -> current.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show")));
            }
            return;
        }
        Activity activity = (Activity) ready[0];
        InterstitialListener l = (InterstitialListener) ready[1];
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
        Object[] ready = READY_REWARDED.remove(instanceId);
        if (ready == null) {
            RewardedVideoListener current = rewardedVideoListener;
            if (current != null) {
                AdStandIn.post(() -> current.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show")));
            }
            return;
        }
        Activity activity = (Activity) ready[0];
        RewardedVideoListener l = (RewardedVideoListener) ready[1];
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
