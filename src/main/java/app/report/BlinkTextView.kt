/*
 * Flashes a TextView between a normal and a pressed look by swapping its background and bottom
 * padding every 300 ms through one self-reposting main-looper runnable, which stops on detach or
 * stopBlinking.
 */
package app.report

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView

import step.counter.smart.walk.android.R

class BlinkTextView(context: Context, attributeSet: AttributeSet) :
    TextView(context, attributeSet) {

    private val blinkHandler = Handler(Looper.getMainLooper())

    private var normalBackground = R.drawable.icon_yellow_btn
    private var pressedBackground = R.drawable.icon_yellow_btn_down

    private val normalBottomPadding = resources.getDimension(R.dimen.sw_40dp).toInt()
    private val pressedBottomPadding = resources.getDimension(R.dimen.sw_5dp).toInt()

    /**
     * After stopBlinking this is false, so the next tick shows the normal look.
     */
    private var isDown = false

    private val blinkRunnable = object : Runnable {

        override fun run() {
            // Reposting first keeps the cycle going; only removing callbacks ends it.
            blinkHandler.postDelayed(this, 300L)

            if (isDown) {
                setBackgroundResource(pressedBackground)
                setPadding(
                    paddingLeft, paddingTop, paddingRight,
                    pressedBottomPadding
                )
            } else {
                setBackgroundResource(normalBackground)
                setPadding(
                    paddingLeft, paddingTop, paddingRight,
                    normalBottomPadding
                )
            }
            isDown = !isDown
        }
    }

    /**
     * New resources take effect from the next tick.
     */
    fun setBackgrounds(normalBackground: Int, pressedBackground: Int) {
        this.normalBackground = normalBackground
        this.pressedBackground = pressedBackground
    }

    fun startBlinking() {
        // Clearing pending posts first keeps repeated calls from running two loops.
        blinkHandler.removeCallbacksAndMessages(null)
        blinkHandler.post(blinkRunnable)
    }

    fun stopBlinking() {
        blinkHandler.removeCallbacksAndMessages(null)
        setBackgroundResource(normalBackground)
        setPadding(
            paddingLeft, paddingTop, paddingRight,
            normalBottomPadding
        )
        isDown = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Blinking starts on attach even without startBlinking; a loop started before attach is
        // replaced, not doubled.
        startBlinking()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // isDown and the current look are left as they are.
        blinkHandler.removeCallbacks(blinkRunnable)
    }

}
