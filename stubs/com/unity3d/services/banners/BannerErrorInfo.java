// Stand-in for Unity Ads (com.unity3d.ads:unity-ads), which is not served here: only the members the app calls.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public enum BannerErrorCode { NO_FILL }

    public final BannerErrorCode errorCode;
    public final String errorMessage;

    public BannerErrorInfo(BannerErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
