/*
 * Numeric codes that remote ad entries use to name their format.
 */
package ad.model

enum class AdType(val value: Int) {
    INTERSTITIAL(1), REWARD(2), NATIVE_MANUAL(3), BANNER(4), SPLASH(5), MREC(6), NATIVE_TEMPLATE(7);
}
