// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: only the members the app calls.
package com.mbridge.msdk.out;

import android.content.Context;

import standin.AdStandIn;

public class MBRewardVideoHandler {
    private final Context context;
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdStandIn.post(() -> {
            if (listener == null) return;
            if (AdStandIn.noFill(ids.getUnitId())) {
                listener.onVideoLoadFail(ids, "no fill");
                return;
            }
            ready = true;
            listener.onVideoLoadSuccess(ids);
        });
    }

    /**
     * Clicks are never reported here, so onVideoAdClicked is not called, whereas the Mintegral SDK
     * calls it when the user clicks the video.
     */
    public void show() {
        RewardVideoListener l = listener;
        if (l == null) return;
        if (!ready) {
            AdStandIn.post(() -> l.onShowFail(ids, "not ready"));
            return;
        }
        ready = false;
        boolean[] complete = {false};
        AdStandIn.showFullScreen(AdStandIn.activityOf(context), "Mintegral rewarded video", true,
                new AdStandIn.ShowCallbacks() {
                    @Override
                    public void onShown() {
                        l.onAdShow(ids);
                    }

                    @Override
                    public void onShowFailed(String message) {
                        l.onShowFail(ids, message);
                    }

                    @Override
                    public void onRewarded() {
                        complete[0] = true;
                        l.onVideoComplete(ids);
                    }

                    @Override
                    public void onClosed() {
                        l.onAdClose(ids, new RewardInfo(complete[0]));
                    }
                });
    }
}
