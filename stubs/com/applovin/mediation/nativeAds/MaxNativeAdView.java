// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), which is not served here: only the members the app calls.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.AdStandIn;

/** A native ad view: the binder's layout with the ad's texts in its views, or a plain template. */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        if (binder != null) {
            LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        }
    }

    void render(String title) {
        if (binder == null) {
            removeAllViews();
            addView(AdStandIn.plainView(getContext(), title));
            return;
        }
        setText(binder.titleTextViewId, title);
        setText(binder.bodyTextViewId, "Ad");
        setText(binder.callToActionButtonId, "Open");
        View media = binder.mediaContentViewGroupId == 0 ? null : findViewById(binder.mediaContentViewGroupId);
        if (media instanceof ViewGroup) {
            ((ViewGroup) media).removeAllViews();
            ((ViewGroup) media).addView(AdStandIn.plainView(getContext(), title));
        }
    }

    private void setText(int id, String text) {
        View view = id == 0 ? null : findViewById(id);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }
}
