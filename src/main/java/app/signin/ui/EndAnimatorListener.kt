/*
 * Wraps a no-argument lambda as an animator listener that runs it when an animation ends.
 */
package app.signin.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class EndAnimatorListener(val endCallBack: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        endCallBack.invoke()
    }
}
