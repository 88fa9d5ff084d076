package app.model

import payment.PaymentMethod

/**
 * Nothing here checks that min <= max or that step is positive.
 */
class TypedRecord(val type: PaymentMethod, val min: Int, val max: Int, val step: Int)
