package app.model

import payment.PaymentMethod

/**
 * One withdraw method in the method list, as drawable ids: its icon, its icon when selected, and
 * the logo shown on the amount rows.
 */
class WithdrawTypeItem(val type: PaymentMethod, val icon: Int, val selectedIcon: Int, val logo: Int)
