/*
 * Animates a burst of coin drawables that fly out from a start point in random directions and then
 * glide on to an end point, painting them in onDraw. For each coin, spray chains two
 * ValueAnimators: 400 ms outward while fading in, then 700 ms decelerating toward the target.
 * Every update writes into a Coin in the shared coins list and invalidates the view, so onDraw
 * repaints from that list. When a coin's second animation ends, the callback gets the running
 * finished count and the total, the coin is removed, and the view hides once the list is empty.
 * The companion holds a weak reference to the most recently attached instance so launch can reach
 * it.
 */
package app.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.res.ResourcesCompat
import kotlin.jvm.internal.Ref
import kotlin.math.cos
import kotlin.math.sin
import step.counter.smart.walk.android.R
import java.lang.ref.WeakReference
import java.util.Random

class CoinFountainView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    private var active = false

    /**
     * Touch events reach the view only while a spray is running; returning false otherwise lets
     * them go to views underneath.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (!active) return false
        return super.dispatchTouchEvent(event)
    }

    /**
     * Hides the view and stops taking touches only once no coin is left in flight.
     */
    private fun hideIfEmpty() {
        if (coins.isEmpty()) {
            visibility = INVISIBLE
            active = false
        }
    }

    /**
     * Makes the view visible before any coin is added, so onDraw runs for the animations that
     * follow.
     */
    private fun setActive(active: Boolean) {
        this.active = active
        visibility = VISIBLE
    }

    /**
     * Position and opacity of one coin, written by the animators and read by onDraw; coinX and
     * coinY mark the centre of the drawable in view pixels.
     */
    inner class Coin(val coinType: Int) {
        var coinX = 0f
        var coinY = 0f
        var alpha = 0f
        val visible = true
    }

    val random = Random()

    /**
     * Width and height come from the same dimension, so each coin is drawn square.
     */
    private val coinWidth = resources.getDimensionPixelSize(R.dimen.sw_90dp)
    private val coinHeight = resources.getDimensionPixelSize(R.dimen.sw_90dp)

    private val coinDrawable: Drawable

    /**
     * Bounds are fixed once at the origin and onDraw moves the canvas instead, so one drawable
     * serves every coin; the !! throws if the resource can't be loaded.
     */
    init {
        val coin =
            ResourcesCompat.getDrawable(resources, R.drawable.anim_coin, null)!!
        coin.setBounds(0, 0, coinWidth, coinHeight)
        coinDrawable = coin
    }

    /**
     * Coins still in flight: each is added in spray and removed when its second animation ends.
     */
    internal val coins = ArrayList<Coin>()

    /**
     * Start and end points are in this view's pixel coordinates; callback is called once per coin
     * as it lands, with the number landed so far and count.
     */
    fun spray(
        coinType: Int,
        count: Int,
        startX: Int,
        startY: Int,
        endX: Int,
        endY: Int,
        callback: ((Int, Int) -> Unit)?
    ) {
        setActive(true)
        // A single counter shared by all listeners of this call, so the callback sees 1, 2, up to
        // count in landing order.
        val finished = Ref.IntRef().apply { element = 0 }
        for (i in 0 until count) {
            // nextInt(15) gives 0..14, so the delay runs from 30 to 450 ms in 30 ms steps and the
            // coins leave staggered.
            val delay = (random.nextInt(15) + 1) * 30L
            // One of 18 directions, 20 to 360 degrees in 20-degree steps; because screen y grows
            // downward, 90 degrees sends the coin straight below the start.
            val degree = ((random.nextInt(18) + 1) * 20)
            // Burst radius is sw_70dp plus a random extra from 0 up to but not including sw_100dp,
            // in pixels.
            val distance =
                resources.getDimensionPixelSize(R.dimen.sw_70dp) + random.nextInt(resources.getDimensionPixelSize(R.dimen.sw_100dp))
            val radians = Math.toRadians(degree.toDouble())
            val moveX = (startX + distance * cos(radians)).toFloat()
            val moveY = (startY + distance * sin(radians)).toFloat()
            // dx and dy are the burst leg; remainingX and remainingY are the leg from the burst
            // point to the end point.
            val dx = moveX - startX
            val dy = moveY - startY
            val remainingX = endX - moveX
            val remainingY = endY - moveY
            val coin = Coin(coinType)
            coin.coinX = startX.toFloat()
            coin.coinY = startY.toFloat()
            coins.add(coin)
            // Each coin first bursts out from the start point, then flies on to the end point.
            with(ValueAnimator.ofFloat(0f, 1f)) {
                duration = 400
                addUpdateListener { animation ->
                    coin.coinX = startX + dx * animation.animatedFraction
                    coin.coinY = startY + dy * animation.animatedFraction
                    coin.alpha = animation.animatedFraction
                    invalidate()
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        invalidate()
                        // Puts the coin exactly on the burst point at full opacity, so the second
                        // leg starts from a fixed place whatever fraction the last frame had.
                        coin.coinX = (startX + dx).toFloat()
                        coin.coinY = (startY + dy).toFloat()
                        coin.alpha = 1f
                        val mx = coin.coinX
                        val my = coin.coinY
                        with(ValueAnimator.ofFloat(0f, 1f)) {
                            interpolator = DecelerateInterpolator()
                            duration = 700
                            addUpdateListener { animation ->
                                coin.coinX = mx + animation.animatedFraction * remainingX
                                coin.coinY = my + animation.animatedFraction * remainingY
                                invalidate()
                            }
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    invalidate()
                                    // The callback runs before removal, so the landing coin is
                                    // still in the list during the call.
                                    callback?.invoke(++finished.element, count)
                                    coins.remove(coin)
                                    hideIfEmpty()
                                }
                            })
                            start()
                        }
                    }
                })
                // The delay is set before start so the burst waits for it.
                startDelay = delay
                start()
            }
        }
        // With count 0 nothing flies, so the view is hidden again at once.
        hideIfEmpty()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach replaces the reference, so launch targets the last attached view.
        instance = WeakReference(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cleared only if it still points here, so a newer attached view stays reachable.
        if (instance?.get() == this) instance = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (coin in coins) {
            if (!coin.visible) continue
            // Only type 0 has a drawable; coins of any other type still animate and count toward
            // the callback but are not painted.
            val drawable = when (coin.coinType) {
                0 -> coinDrawable
                else -> null
            }
            if (drawable != null) {
                canvas.save()
                // Moves the canvas so the drawable's origin-based bounds centre on the coin; with
                // a 90 px coin at x = 300, drawing starts at 255.
                canvas.translate(
                    coin.coinX - (if (coin.coinType == 0) coinWidth else 0) / 2.toFloat(),
                    coin.coinY - (if (coin.coinType == 0) coinHeight else 0) / 2.toFloat()
                )
                // Maps the 0..1 fraction to 0..255, for example 0.5 gives 127.
                drawable.alpha = (255 * coin.alpha).toInt()
                drawable.draw(canvas)
                // Undoes the translation before the next coin.
                canvas.restore()
            }
        }
    }

    companion object {
        var sharedLocation = IntArray(2)
        private var instance: WeakReference<CoinFountainView>? = null


        fun launch(
            coinType: Int,
            count: Int,
            startLoc: IntArray,
            endXLoc: IntArray,
            callback: ((Int, Int) -> Unit)? = null
        ) {
            // Index 0 of each array is x and index 1 is y; when no view is attached or it has been
            // collected, the callback is still called once, with (0, 0).
            instance?.get()?.spray(
                coinType, count, startLoc[0], startLoc[1], endXLoc[0], endXLoc[1], callback
            ) ?: callback?.invoke(0, 0)
        }
    }

}
