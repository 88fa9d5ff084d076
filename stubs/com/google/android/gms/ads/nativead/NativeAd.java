// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here: only the members the app calls.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    /**
     * Drops the listener, so no paid event ever arrives; the SDK reports ad revenue through it.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }
}
