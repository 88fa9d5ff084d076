// Stand-in for the ironSource SDK (com.ironsource.sdk:mediationsdk), which is not served here: only the members the app calls.
package com.ironsource.mediationsdk;

/** A custom banner size, width and height in dp. */
public class ISBannerSize {
    /**
     * Width and height are dropped here; the SDK's size keeps them.
     */
    public ISBannerSize(int width, int height) {
    }
}
