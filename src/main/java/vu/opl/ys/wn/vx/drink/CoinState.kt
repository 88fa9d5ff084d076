/*
 * Three states a coin can be in: shown, hidden or shaking.
 */
package vu.opl.ys.wn.vx.drink

enum class CoinState {
    COIN_SHOW,
    COIN_HIDE,
    COIN_SHAKING,
}
