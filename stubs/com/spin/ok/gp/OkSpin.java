// Stand-in for the OkSpin SDK (com.spin.ok.gp), which is not served here: only the members the app calls.
// A placement (GSpace page or interactive ad) opens when it is ready, reports open, then closes; the ids opened
// are kept in openedPlacements for a test to read.
package com.spin.ok.gp;

import com.spin.ok.gp.model.GSpaceReward;
import com.spin.ok.gp.utils.Error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AdStandIn;

public class OkSpin {
    private static SpinListener listener;
    private static boolean initialized;

    public static final List<String> openedPlacements = Collections.synchronizedList(new ArrayList<>());

    private OkSpin() {
    }

    public interface SpinListener {
        void onIconClick(String placement);

        void onGSpaceClose(String placementId);

        void onGSpaceOpen(String placementId);

        void onUserInteraction(String placementId, String interaction);

        void onOfferWallOpenFailed(String placementId, Error error);

        void onOfferWallOpen(String placementId);

        void onOfferWallClose(String placementId);

        void onInteractiveOpenFailed(String placementId, Error error);

        void onInteractiveOpen(String placement);

        void onInteractiveClose(String placement);

        void onInitSuccess();

        void onInitFailed(Error error);

        void onIconLoadFailed(String placementId, Error error);

        void onIconReady(String placement);

        void onIconShowFailed(String placementId, Error error);

        void onGSpaceOpenFailed(String placementId, Error error);
    }

    public interface QueryGSpaceRewardsCallback {
        void onGetGSRewards(GSpaceReward reward);

        void onGetGSRewardsError(Error error);
    }

    public static void setListener(SpinListener spinListener) {
        listener = spinListener;
    }

    public static boolean isInit() {
        return initialized;
    }

    public static void initSDK(String appId) {
        AdStandIn.post(() -> {
            if (appId == null || appId.isEmpty()) {
                if (listener != null) listener.onInitFailed(new Error(1, "no app id"));
                return;
            }
            initialized = true;
            if (listener != null) listener.onInitSuccess();
        });
    }

    /**
     * The id is dropped here, unlike the OkSpin SDK, which keeps it for the user.
     */
    public static void setUserId(String id) {
    }

    /**
     * Ignored here, whereas the OkSpin SDK turns its debug logging on or off.
     */
    public static void debug(boolean debug) {
    }

    public static boolean isGSpaceReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static boolean isInteractiveReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static void openGSpace(String placementId) {
        if (!isGSpaceReady(placementId)) {
            AdStandIn.post(() -> {
                if (listener != null) listener.onGSpaceOpenFailed(placementId, new Error(2, "not ready"));
            });
            return;
        }
        openedPlacements.add(placementId);
        // No page is shown here: open and close are reported back to back in one posted task,
        // whereas the OkSpin SDK reports the close only when the user leaves the page.
        AdStandIn.post(() -> {
            if (listener == null) return;
            listener.onGSpaceOpen(placementId);
            listener.onGSpaceClose(placementId);
        });
    }

    public static void openInteractive(String placementId) {
        if (!isInteractiveReady(placementId)) {
            AdStandIn.post(() -> {
                if (listener != null) listener.onInteractiveOpenFailed(placementId, new Error(2, "not ready"));
            });
            return;
        }
        openedPlacements.add(placementId);
        // The interaction here is always the fixed "INTERACTIVE_PLAY" and comes between open and
        // close at once, whereas the OkSpin SDK reports what the user actually does while the ad
        // is open.
        AdStandIn.post(() -> {
            if (listener == null) return;
            listener.onInteractiveOpen(placementId);
            listener.onUserInteraction(placementId, "INTERACTIVE_PLAY");
            listener.onInteractiveClose(placementId);
        });
    }

    /** No orders are earned in the stand-in. */
    public static void queryGSpaceRewards(QueryGSpaceRewardsCallback callback) {
        AdStandIn.post(() -> {
            if (initialized) callback.onGetGSRewards(new GSpaceReward(new ArrayList<>()));
            else callback.onGetGSRewardsError(new Error(1, "not initialised"));
        });
    }
}
