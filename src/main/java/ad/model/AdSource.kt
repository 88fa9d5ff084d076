/*
 * Numeric codes that remote ad entries use to name their network.
 */
package ad.model

enum class AdSource(val value: Int) {
    ADMOB(1), APPLOVIN(2), MINTEGRAL(3), FACEBOOK(-1), UNITY(-2), IRON_SOURCE(-3);
}
