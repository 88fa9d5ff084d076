// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: only the members the app calls.
package com.mbridge.msdk.out;

public class BannerSize {
    public BannerSize(int width, int height) {
    }
}
