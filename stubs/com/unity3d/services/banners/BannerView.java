// Stand-in for Unity Ads (com.unity3d.ads:unity-ads), which is not served here: only the members the app calls.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

import standin.AdStandIn;

/** A banner: a plain view that shows its ad once loaded. */
public class BannerView extends FrameLayout {
    private final String placementId;
    private IListener listener;

    public interface IListener {
        void onBannerClick(BannerView view);

        void onBannerFailedToLoad(BannerView view, BannerErrorInfo error);

        void onBannerLeftApplication(BannerView view);

        void onBannerLoaded(BannerView view);
    }

    /**
     * The size is ignored here, while Unity Ads uses it to size the banner, and
     * onBannerLeftApplication is never called.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void load() {
        AdStandIn.post(() -> {
            if (listener == null) return;
            if (AdStandIn.noFill(placementId)) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo(BannerErrorInfo.BannerErrorCode.NO_FILL, "No fill"));
                return;
            }
            removeAllViews();
            addView(AdStandIn.plainView(getContext(), "Unity banner"));
            setOnClickListener(v -> listener.onBannerClick(this));
            listener.onBannerLoaded(this);
        });
    }
}
