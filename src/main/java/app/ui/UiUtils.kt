/*
 * Top-level UI helpers: coin conversions that read reward config 2 on every call, calorie and
 * distance formatting, and view visibility and animation helpers. Also included are LiveData
 * updates that choose setValue or postValue by thread, posting to one main-looper handler, and
 * toasts. The money and points functions depend on RemoteConfigManager returning a
 * RemoteRewardConfig for id 2.
 */
package app.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.NavHostFragment
import app.ad.key.RemoteRewardConfig
import app.context.AppContextHolder
import app.startup.RemoteConfigManager
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

// 将金币转换为美元
fun coinsToDollars(coins: Long): Float {
    // The cast throws ClassCastException if config 2 is not a RemoteRewardConfig.
    val config = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
    // dollar1ExchangeCoins is the number of coins per dollar. It is read on every call, so a
    // config update changes results at once.
    val exchangeCoin: Long = config.dollar1ExchangeCoins
    // This is float division, so an exchange rate of 0 gives Infinity, or NaN for 0 coins, instead
    // of throwing. For example, 25000 coins at 10000 per dollar gives 2.5.
    return (coins * 1.0f) / exchangeCoin
}

fun formatDollars(coins: Long): String {
    // Throws the same ClassCastException as coinsToDollars.
    val dollars = coinsToDollars(coins)
    // Amounts under one cent, including negative values and NaN, print as "$0" rather than
    // "$0.00".
    if (dollars >= 0.01f) {
        // Locale.US keeps the dollar sign and comma grouping whatever the device locale is, so 2.5
        // formats as "$2.50".
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale.US)
        return currencyFormat.format(dollars)
    }
    // For example, 50 coins at 10000 per dollar is 0.005, which is below the cut, so the result is
    // "$0".
    return "$0"
}

/**
 * 心跳动画
 */
fun View.createBreathAnimator(): Animator {
    // The scale pulses between 100% and 115%. With REVERSE and INFINITE, one full breath takes
    // 1600 ms and never ends. The caller must start and cancel the animator, and the listener
    // keeps a reference to the view.
    val animator = ValueAnimator.ofFloat(1f, 1.15f)
    animator.duration = 800
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.repeatCount = ValueAnimator.INFINITE
    animator.repeatMode = ValueAnimator.REVERSE
    // animatedValue is a Float because the animator was built with ofFloat; scaling happens about
    // the view's pivot, which is its center by default.
    animator.addUpdateListener { animator ->
        val scaleValue = animator.animatedValue as Float
        this.scaleX = scaleValue
        this.scaleY = scaleValue
    }
    return animator
}

//获取中心点
fun View.getCenterInWindow(): IntArray {
    val location = IntArray(2)
    // getLocationInWindow writes the top-left corner in window coordinates, and the lines below
    // move it to the center.
    getLocationInWindow(location)
    // The half size is truncated, so a width of 101 adds 50.
    location[0] += (width / 2.0f).toInt() // 加上宽度的一半得到中心X
    location[1] += (height / 2.0f).toInt() // 加上高度的一半得到中心Y
    return location
}

fun AppCompatActivity.getNavChildFragment(): Fragment? {
    // Only the activity's first fragment is checked. If it is not a NavHostFragment, or that host
    // has no children, the result is null.
    val fragment = supportFragmentManager.fragments.firstOrNull()
    return if (fragment is NavHostFragment) {
        // The host's own child manager holds its destinations, not the activity's manager; the
        // first of these is returned.
        val fragments = fragment.childFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            fragments[0]
        } else null
    } else null
}

fun <T> MutableLiveData<T>.setLiveDataOnMain(data: T?) {
    // setValue works only on the main thread. postValue delivers later, and if it is posted again
    // before delivery, only the last value reaches observers.
    if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
        value = data
    } else {
        postValue(data)
    }
}

fun <T> MutableLiveData<T>.refreshLiveData() {
    if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
        // Setting the current value again makes observers fire with unchanged data.
        setValue(getValue())
    } else {
        // getValue is read on the calling thread, so the posted value is whatever was current at
        // the time of the call.
        postValue(getValue())
    }
}

/**
 * Posts always go through the queue, even from the main thread, so runOnMain never runs the block
 * inline.
 */
private val mainHandler = Handler(Looper.getMainLooper())

fun runOnMain(block: () -> Unit) {
    mainHandler.post(block)
}
fun runDelayed(delayMillis: Long, block: () -> Unit) {
    // Handler delays count uptime, so time the device spends in deep sleep does not count toward
    // the delay.
    mainHandler.postDelayed(block, delayMillis)
}
fun runDelayedRunnable(delayMillis: Long, block: Runnable) {
    mainHandler.postDelayed(block, delayMillis)
}

/**
 * Setting false makes the view VISIBLE. In contrast, isVisible = false makes it INVISIBLE, not
 * GONE.
 */
var View.isGone: Boolean
    get() = visibility == View.GONE
    set(value) { visibility = if (value) View.GONE else View.VISIBLE }

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) { visibility = if (value) View.VISIBLE else View.INVISIBLE }

fun formatCalories(steps: Long): Pair<String, String> {
    // Each unit counts as 0.04 cal. For example, 30000 gives 1200 cal, which shows as ("1.2",
    // "kcal"). "#.##" keeps at most two decimals and drops trailing zeros.
    var value =  (steps * 0.04f)
    var unit = "cal"
    // 1000 is the switch point: 25000 gives 1000 cal, shown as ("1", "kcal"), while 24975 gives
    // 999 cal.
    if (value >= 1000) {
        value /= 1000
        unit = "kcal"
    }
    // DecimalFormat uses the device's default locale, so 1.2 may print as "1,2", and it rounds
    // half-even to two decimals.
    val df = DecimalFormat("#.##")

    return Pair(df.format(value), unit)
}

fun coinsToPoints(coins: Long): Float {
    val config = RemoteConfigManager.getOrCreateConfig(2) as RemoteRewardConfig
    val stepsExchangeCoins: Long = config.coin1ExchangeSteps
    // A coin1ExchangeSteps of 0 gives Infinity or NaN instead of throwing. For example, 500 coins
    // at 100 gives 5.0.
    return (coins * 1.0f / stepsExchangeCoins)
}

fun formatDistance(distance: Long): Pair<String, String> {
    // Each unit counts as 0.6 m. For example, 2000 gives ("1.2", "km"), and 1000 gives ("600",
    // "m").
    var value = distance * 0.6f
    var unit = "m"
    // For example, 1666 gives 999.6 m, shown as "999.6", while 1667 gives 1000.2 m, shown as ("1",
    // "km").
    if (value >= 1000) {
        value /= 1000
        unit = "km"
    }
    val df = DecimalFormat("#.##")
    return Pair(df.format(value), unit)
}

/**
 * Toasts must be created on a thread with a Looper, in practice the main thread.
 */
fun showToastRes(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    // This uses the application context, so it works without an Activity.
    Toast.makeText(AppContextHolder.appContext, resId, duration).show()
}

/**
 * The Context overloads use the given context instead of AppContextHolder's application context.
 */
fun Context.showToastRes(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, resId, duration).show()
}

fun Context.showToastText(text: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, text, duration).show()
}

fun showToastText(text: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(AppContextHolder.appContext, text, duration).show()
}

/**
 * The JvmName avoids a clash with setGone, which is the JVM name of the isGone property's setter;
 * setVisibleFlag below exists for the same reason with isVisible.
 */
@JvmName("setGoneFlag")
fun View.setGone(gone: Boolean) {
    isGone = gone
}

@JvmName("setVisibleFlag")
fun View.setVisible(visible: Boolean) {
    isVisible = visible
}

/** Shows the view when true, else hides it and keeps its space (callers hide with setGone otherwise). */
fun View.setInvisible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.INVISIBLE
}
