package ad.video

/** A loader-option slot of AdSession that nothing fills. */
class VideoAdLoader
