package app.ad.scene

/**
 * code differs from ordinal: 11 is unused, so TURNTABLE is ordinal 11 but code 12. Persist and
 * compare by code.
 */
enum class BoostType(val code: Int) {
    PRE_LOAD(0),

    /** 生命周期，首次冷启动加速 */
    FIRST_COLD_BOOST(1),

    /** 生命周期，非首次冷启动加速 */
    NOT_FIRST_COLD_BOOST(2),

    /** 生命周期，热启动加速 */
    HOT_BOOST(3),

    /** 新人红包 */
    NEW_USER_ENVELOPE(4),

    /** 自动签到 */
    AUTO_SIGN_IN(5),

    AUTO_WITHDRAW(6),

    HOT_BOOST_ENVELOPE(7),

    /** 签到 */
    SIGN_IN(8),

    /** 首页提现卡片 */
    WITHDRAW_HOME(9),

    /** 我的提现卡片 */
    WITHDRAW_MINE(10),

    /** 转盘 */
    TURNTABLE(12),

    SLOT(13),

    MINE_BOTTOM_INFO(14),

    TASK_SIGN(15),

    DRINK(16),

    WATCH_VIDEO(17),

    SHARE(18),

    /** 气泡 */
    BONUS_BUBBLE(19),

    DAILY_STEP_BONUS_GIFT(20),

    DAILY_STEP_BONUS_EXPAND(21),

    DAILY_STEP_BONUS_NORMAL(22),

    OKSPIN_ICON(23),

    OKSPIN_BANNER(24),


    HOME_MID_INFO(25);
}
