package ad.reward

/** A loader-option slot of AdSession that nothing fills. */
class RewardAdLoader
