/*
 * Makes an image bob up and down by sw_10dp in an endless 2-second loop while it is attached and
 * visible. The animator field also serves as a guard: startFloating does nothing while one exists.
 * stopFloating cancels the animator and clears the field, so the next start builds a fresh one
 * with the current y and delay.
 */
package app.ui.coin

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import step.counter.smart.walk.android.R

class FloatingImageView(context: Context, attrs: AttributeSet) :
    ImageView(context, attrs) {

    /**
     * 动画延迟
     * */
    var floatAnimDelay = 0L
    private var animator: ObjectAnimator? = null

    fun startFloating() {
        if (animator != null) return
        val addedTopMargin = resources.getDimension(R.dimen.sw_10dp)
        // Five keyframes give four linear 500 ms segments (down, back, up, back), all relative to
        // the y value read when the animation starts.
        val animator = ObjectAnimator.ofFloat(
            this,
            "translationY",
            y,
            y + addedTopMargin,
            y,
            y - addedTopMargin,
            y
        )
        animator.apply {
            duration = 2000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            // floatAnimDelay only affects animators built after it is set, so it must be assigned
            // before the view is attached or made visible.
            startDelay = floatAnimDelay
            start()
        }
        this.animator = animator
    }

    fun stopFloating() {
        animator?.cancel()
        animator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startFloating()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopFloating()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Reacts only to this view's own visibility, not to visibility changes passed down from
        // its ancestors.
        if (changedView == this) {
            if (visibility == View.VISIBLE) {
                startFloating()
            } else {
                stopFloating()
            }
        }
    }
}
