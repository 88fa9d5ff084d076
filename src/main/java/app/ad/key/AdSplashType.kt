package app.ad.key

/**
 * Splash ads are split by paid versus organic users; native ads by page.
 */
enum class AdSplashType {
    /**付费用户开屏广告*/
    BUY_SPLASH,
    /**自然量用户开屏广告*/
    ORGANIC_SPLASH,
    /** 收到红包页面的原生广告*/
    ENVELOPE_RECEIVED_NATIVE,
    /** 其他原生广告*/
    OTHER_NATIVE
}
