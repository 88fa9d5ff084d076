// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: only the members the app calls.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import standin.AdStandIn;

public class MBNewInterstitialHandler {
    private final Context context;
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.context = context;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Fill is decided locally with no network call, unlike Mintegral, which loads campaigns from
     * its servers.
     */
    public void load() {
        AdStandIn.post(() -> {
            if (listener == null) return;
            if (AdStandIn.noFill(ids.getUnitId())) {
                listener.onResourceLoadFail(ids, "no fill");
                return;
            }
            ready = true;
            listener.onLoadCampaignSuccess(ids);
            listener.onResourceLoadSuccess(ids);
        });
    }

    public void show() {
        NewInterstitialListener l = listener;
        if (l == null) return;
        if (!ready) {
            AdStandIn.post(() -> l.onShowFail(ids, "not ready"));
            return;
        }
        ready = false;
        AdStandIn.showFullScreen(AdStandIn.activityOf(context), "Mintegral interstitial", false,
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
                    }

                    @Override
                    public void onClosed() {
                        l.onVideoComplete(ids);
                        l.onAdClose(ids, new RewardInfo(false));
                    }
                });
    }
}
