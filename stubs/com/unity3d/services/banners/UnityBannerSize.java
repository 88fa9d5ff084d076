// Stand-in for Unity Ads (com.unity3d.ads:unity-ads), which is not served here: only the members the app calls.
package com.unity3d.services.banners;

public class UnityBannerSize {
    private UnityBannerSize() {
    }
}
