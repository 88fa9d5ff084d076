package ad.banner

/** A loader-option slot of AdSession that nothing fills. */
class BannerAdLoader
