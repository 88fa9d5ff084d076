// Stand-in for Unity Ads (com.unity3d.ads:unity-ads), which is not served here: only the members the app calls.
// A full-screen placement is loaded by id, then shown by id; its show ends with "complete" when the cover closes.
package com.unity3d.ads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

import standin.AdStandIn;

public class UnityAds {
    private static final Set<String> LOADED = new HashSet<>();

    /**
     * NO_FILL is the only load error here, while Unity Ads has others such as TIMEOUT and
     * INITIALIZE_FAILED.
     */
    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    /**
     * Only COMPLETED exists here, so every show that closes reports COMPLETED; Unity Ads also has
     * SKIPPED for a show the user skipped.
     */
    public enum UnityAdsShowCompletionState { COMPLETED }

    private UnityAds() {
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        AdStandIn.post(() -> {
            if (AdStandIn.noFill(placementId)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill");
                return;
            }
            LOADED.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!LOADED.remove(placementId)) {
            AdStandIn.post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not loaded"));
            return;
        }
        AdStandIn.showFullScreen(activity, "Unity Ads", false, new AdStandIn.ShowCallbacks() {
            @Override
            public void onShown() {
                listener.onUnityAdsShowStart(placementId);
            }

            @Override
            public void onShowFailed(String message) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, message);
            }

            @Override
            public void onRewarded() {
            }

            @Override
            public void onClosed() {
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }
}
