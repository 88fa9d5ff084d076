/*
 * Rounds half up via roundToInt: 2.5 becomes 3, 2.4 becomes 2.
 */
package app.util

import kotlin.math.roundToInt

/**
 * Rounding used for the coupon values shown in the withdraw dialog.
 */
object CouponMathUtil {
    fun toWholeNumber(value: Float): Int = value.roundToInt()
}
