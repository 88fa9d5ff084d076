// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: only the members the app calls.
package com.mbridge.msdk.out;

public interface SplashListener {
    void onLoadSuccessed(MBridgeIds ids);

    void onLoadFailed(MBridgeIds ids, String errorMsg);

    void onShowSuccessed(MBridgeIds ids);

    void onShowFailed(MBridgeIds ids, String errorMsg);

    void onAdClicked(MBridgeIds ids);

    void onDismiss(MBridgeIds ids);
}
