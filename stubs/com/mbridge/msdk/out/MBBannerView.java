// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: only the members the app calls.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdStandIn;

/** A banner: a plain view that shows its ad once loaded. */
public class MBBannerView extends FrameLayout {
    private MBridgeIds ids = new MBridgeIds(null, null);
    private BannerAdListener listener;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * The flag is ignored here, so no close button is shown and onCloseBanner is never called; the
     * Mintegral SDK shows a close button when this is allowed.
     */
    public void setAllowShowCloseBtn(boolean allow) {
    }

    /** The stand-in loads once; there is no refresh. */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdStandIn.post(() -> {
            if (listener == null || released) return;
            if (AdStandIn.noFill(ids.getUnitId())) {
                listener.onLoadFailed(ids, "no fill");
                return;
            }
            removeAllViews();
            addView(AdStandIn.plainView(getContext(), "Mintegral banner"));
            setOnClickListener(v -> listener.onClick(ids));
            AdStandIn.onFirstAttach(this, () -> listener.onLogImpression(ids));
            listener.onLoadSuccessed(ids);
        });
    }

    public void release() {
        released = true;
        removeAllViews();
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
