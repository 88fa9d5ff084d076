// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: only the members the app calls.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import standin.AdStandIn;

/** Loads a native ad and holds the view group that shows it. */
public class MBNativeAdvancedHandler {
    private final MBridgeIds ids;
    private final FrameLayout adViewGroup;
    private NativeAdvancedAdListener listener;
    private boolean released;

    public MBNativeAdvancedHandler(Activity activity, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
        adViewGroup = new FrameLayout(activity);
    }

    public void setNativeViewSize(int width, int height) {
        adViewGroup.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /**
     * The style is ignored here, whereas the Mintegral SDK applies it to the native ad's elements.
     */
    public void setViewElementStyle(JSONObject style) {
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdStandIn.post(() -> {
            if (listener == null || released) return;
            if (AdStandIn.noFill(ids.getUnitId())) {
                listener.onLoadFailed(ids, "no fill");
                return;
            }
            adViewGroup.removeAllViews();
            adViewGroup.addView(AdStandIn.plainView(adViewGroup.getContext(), "Mintegral native"));
            adViewGroup.setOnClickListener(v -> listener.onClick(ids));
            AdStandIn.onFirstAttach(adViewGroup, () -> listener.onLogImpression(ids));
            listener.onLoadSuccessed(ids);
        });
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public void release() {
        released = true;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
