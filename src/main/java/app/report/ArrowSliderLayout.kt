/*
 * Moves an arrow back and forth across a row of segment views and brings it to rest on a randomly
 * chosen segment pair. onFinishInflate builds the targets from BonusCoinDialog.getMultiples, and
 * startSlideAnimation runs the endless sweep. randomSelectMultiple rolls a target and either stops
 * at once or sets a flag that the sweep's next reversal consumes. doStop swaps the sweep for one
 * decelerating glide, reporting the segment under the arrow on each frame and the final value at
 * the end. The arrowOrientation, targetBean and isPendingToStop fields are shared by both
 * animators' callbacks.
 */
package app.report

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Range
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import app.reward.dialog.BonusCoinDialog

import com.cyc.walker.R

import app.util.random.RandomBase

/**
 * 箭头范围选择由左->右->左左边滑动
 */
class ArrowSliderLayout(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    /**
     * Holds the four targets in the order target1 to target4; obtainCurrentTarget and
     * randomSelectMultiple both take the first match, so this order decides ties.
     */
    private val beans = ArrayList<TargetBean>()

    //箭头方向, 0-朝右, 1-朝左
    private var arrowOrientation = 0

    private var targetBean: TargetBean? = null
    /**
     * Non-null only while the sweep runs; it guards startSlideAnimation against starting a second
     * sweep.
     */
    private var slideAnimator: ObjectAnimator? = null

    //延迟操作标记, 为true时表示正在等待停止动画
    private var isPendingToStop = false

    var listener: OnSlideListener? = null

    /**
     * value is what the listener receives, startView and endView are the segments that share it,
     * and range is the span of rolls that selects it.
     */
    class TargetBean {
        var value = 1
        var startView: View? = null
        var endView: View? = null
        var range: Range<Int> = Range(0, 0)
    }

    /**
     * Returns at once if no target has been rolled; otherwise it cancels the sweep and glides the
     * arrow toward targetBean for one second.
     */
    private fun doStop() {
        if (targetBean == null) {
            return
        }
        stopSlideAnimation()

        // Positions are compared by centre: x plus half the width for the arrow, left plus half
        // the width for each segment.
        val arrowStart = findViewById<ImageView>(R.id.iv_arrow).x +
                findViewById<ImageView>(R.id.iv_arrow).width / 2F
        val barStart = targetBean!!.startView!!.left.toFloat() +
                targetBean!!.startView!!.width / 2F
        val barEnd = targetBean!!.endView!!.left.toFloat() +
                targetBean!!.endView!!.width / 2F

        val animator: ObjectAnimator
        if (arrowOrientation == 0) {
            // Moving right, the arrow goes to the farther segment of the pair; e.g. arrow centre
            // 100 and segment centres 150 and 400 give max(50, 300) = 300.
            val distance = maxOf((barStart - arrowStart), (barEnd - arrowStart))
            animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.iv_arrow), "translationX",
                findViewById<ImageView>(R.id.iv_arrow).x,
                findViewById<ImageView>(R.id.iv_arrow).x + distance
            )
        } else {
            // Mirror case moving left: arrow centre 400 and segment centres 350 and 100 give
            // max(50, 300) = 300 to the left.
            val distance = maxOf((arrowStart - barStart), (arrowStart - barEnd))
            animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.iv_arrow), "translationX",
                findViewById<ImageView>(R.id.iv_arrow).x,
                findViewById<ImageView>(R.id.iv_arrow).x - distance
            )
        }

        animator.apply {
            interpolator = DecelerateInterpolator()
            duration = 1000L
            addUpdateListener {
                // targetBean is replaced on every frame by the target under the arrow, and this is
                // the value onAnimationEnd reports.
                targetBean = obtainCurrentTarget()
                if (targetBean != null) {
                    listener?.onTargetChanged(targetBean!!.value)
                }
            }
            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    listener?.onTargetSelected(targetBean!!.value)
                }
            })
        }
        animator.start()
    }

    /**
     * 获取当前箭头所在的目标
     */
    private fun obtainCurrentTarget(): TargetBean? {
        // A bean matches when the arrow's centre lies within the inclusive left..right span of
        // either of its views; a centre in a gap gives null.
        val arrowX = findViewById<ImageView>(R.id.iv_arrow).x +
                findViewById<ImageView>(R.id.iv_arrow).width / 2F
        for (bean in beans) {
            if (arrowX >= bean.startView!!.left && arrowX <= bean.startView!!.right) {
                return bean
            }
            if (arrowX >= bean.endView!!.left && arrowX <= bean.endView!!.right) {
                return bean
            }
        }
        return null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Needs at least four entries; index i supplies target i+1's value (first) and roll range
        // (second).
        val multiples = BonusCoinDialog.getMultiples()

        val target1 = TargetBean()
        target1.value = multiples[0].first
        target1.startView = findViewById<ImageView>(R.id.tv_rect_1)
        target1.endView = findViewById<ImageView>(R.id.tv_rect_7)
        target1.range = multiples[0].second
        beans.add(target1)

        val target2 = TargetBean()
        target2.value = multiples[1].first
        target2.startView = findViewById<ImageView>(R.id.tv_rect_2)
        target2.endView = findViewById<ImageView>(R.id.tv_rect_6)
        target2.range = multiples[1].second
        beans.add(target2)

        val target3 = TargetBean()
        target3.value = multiples[2].first
        target3.startView = findViewById<ImageView>(R.id.tv_rect_3)
        target3.endView = findViewById<ImageView>(R.id.tv_rect_5)
        target3.range = multiples[2].second
        beans.add(target3)

        val target4 = TargetBean()
        target4.value = multiples[3].first
        target4.startView = findViewById<ImageView>(R.id.tv_rect_4)
        // One view serves as both ends, so this target has a single segment.
        target4.endView = findViewById<ImageView>(R.id.tv_rect_4)
        target4.range = multiples[3].second
        beans.add(target4)
    }

    /**
     * 随机选择倍数
     */
    fun randomSelectMultiple() {
        // If no range contains the roll, targetBean keeps its previous value.
        val number: Int = RandomBase.Default.nextIntRange(1, 100)
        run outside@{
            beans.forEach { item ->
                if (item.range.contains(number)) {
                    targetBean = item
                    return@outside
                }
            }
        }
        if (targetBean != null) {
            val arrowX = findViewById<ImageView>(R.id.iv_arrow).x +
                    findViewById<ImageView>(R.id.iv_arrow).width / 2F
            val barStart = targetBean!!.startView!!.left.toFloat() +
                    targetBean!!.startView!!.width / 2F
            val barEnd = targetBean!!.endView!!.left.toFloat() +
                    targetBean!!.endView!!.width / 2F
            // A segment of the pair still ahead lets the glide start now; otherwise the stop waits
            // for the next reversal. E.g. moving right with arrow centre 300 and segments at 100
            // and 250, nothing is ahead, so isPendingToStop is set.
            if (arrowOrientation == 0) {
                if (barStart > arrowX || barEnd > arrowX) {
                    doStop()
                } else {
                    isPendingToStop = true
                }
            } else {
                if (barStart < arrowX || barEnd < arrowX) {
                    doStop()
                } else {
                    isPendingToStop = true
                }
            }
        }
    }

    fun startSlideAnimation() {
        if (slideAnimator != null) {
            return
        }
        // Each one-second leg moves the arrow by ll_bar's width minus its own, then reverses
        // without end.
        val animator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_arrow), "translationX",
            findViewById<ImageView>(R.id.iv_arrow).x,
            findViewById<ImageView>(R.id.iv_arrow).x + findViewById<LinearLayout>(R.id.ll_bar).width -
                    findViewById<ImageView>(R.id.iv_arrow).width
        )
        animator.apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            duration = 1000L
            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationRepeat(animation: Animator) {
                    super.onAnimationRepeat(animation)
                    // Each repeat is a reversal, so the direction flips here and any deferred stop
                    // runs at this turning point.
                    arrowOrientation = if (arrowOrientation == 0) 1 else 0
                    if (isPendingToStop) {
                        isPendingToStop = false
                        doStop()
                    }
                }
            })
            // Only reports the bar under the arrow; the chosen target is kept for a deferred stop.
            addUpdateListener {
                val current = obtainCurrentTarget()
                if (current != null) {
                    listener?.onTargetChanged(current.value)
                }
            }
        }
        animator.start()

        slideAnimator = animator
    }

    fun stopSlideAnimation() {
        // Clearing the reference lets startSlideAnimation run again.
        slideAnimator?.cancel()
        slideAnimator = null
    }

    /**
     * onTargetChanged can fire on each frame of both the sweep and the glide; onTargetSelected
     * fires once, when the glide ends.
     */
    interface OnSlideListener {

        fun onTargetChanged(value: Int)

        fun onTargetSelected(value: Int)
    }
}
