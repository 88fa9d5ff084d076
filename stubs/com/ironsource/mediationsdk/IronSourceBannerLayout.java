// Stand-in for the ironSource SDK (com.ironsource.sdk:mediationsdk), which is not served here: only the members the app calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/** A banner: a plain view that shows its ad once loaded. */
public class IronSourceBannerLayout extends FrameLayout {
    BannerListener listener;
    final ISBannerSize size;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
