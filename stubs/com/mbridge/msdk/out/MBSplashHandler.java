// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: only the members the app calls.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import standin.AdStandIn;

/** A splash ad shown inside a container view, which it leaves after a while. */
public class MBSplashHandler {
    private final MBridgeIds ids;
    private SplashListener listener;
    private boolean ready;
    private boolean destroyed;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setSplashListener(SplashListener listener) {
        this.listener = listener;
    }

    /**
     * Fill is decided locally with no network call, unlike Mintegral, which fetches the splash ad
     * from its servers.
     */
    public void load() {
        AdStandIn.post(() -> {
            if (listener == null) return;
            if (AdStandIn.noFill(ids.getUnitId())) {
                listener.onLoadFailed(ids, "no fill");
                return;
            }
            ready = true;
            listener.onLoadSuccessed(ids);
        });
    }

    public void show(ViewGroup container) {
        SplashListener l = listener;
        if (l == null) return;
        AdStandIn.post(() -> {
            if (!ready || destroyed || container == null) {
                l.onShowFailed(ids, "not ready");
                return;
            }
            ready = false;
            View view = AdStandIn.plainView(container.getContext(), "Mintegral splash");
            view.setOnClickListener(v -> l.onAdClicked(ids));
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            l.onShowSuccessed(ids);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                container.removeView(view);
                l.onDismiss(ids);
            }, AdStandIn.showMillis);
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        destroyed = true;
    }
}
