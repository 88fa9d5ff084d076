/*
 * Shows a bonus bubble that floats up and down and displays either a count or a cooldown
 * countdown, both held as LiveData in an attached BubbleBean. The view is its own LifecycleOwner:
 * it is CREATED on construction, RESUMED on attach and DESTROYED on detach, and its observers on
 * the bean call updateContent. startCoolDown stores the cooldown end time in UserPrefs under a
 * per-bubble key. resumeCoolDown, which the bubbleBean setter also calls, rebuilds the countdown
 * from that stored time, so a countdown survives a new bean or view.
 */
package app.ui.main.home.bonus.bubble.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import com.cyc.walker.R
import java.lang.ref.WeakReference
import userdata.UserPrefs
import app.calendar.DateUtils
import step.counter.smart.walk.android.R as AppR

class BonusBubbleView : ConstraintLayout, LifecycleOwner {

    companion object {

        /**
         * 3 * 60 * 1000 = 180000 ms, which is three minutes.
         */
        private const val COOL_DOWN_TIME = 3 * 60 * 1000L
    }

    private val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * Tracks which styling is applied, so updateContent changes colours and images only when the
     * mode actually flips.
     */
    private var status = 0 //0.bubble showing count; 1.cool down

    /**
     * Replacing the bean first removes the old bean's observers, so a stale bean can no longer
     * trigger updates on this view.
     */
    var bubbleBean: BubbleBean? = null
        set(value) {
            field?.unobserveAll()
            field = value
            if (value != null) {
                value.apply {
                    owner = WeakReference(this@BonusBubbleView)
                    countLiveData.observe(this@BonusBubbleView) {
                        updateContent()
                    }
                    coolDownLiveData.observe(this@BonusBubbleView) {
                        updateContent()
                    }
                }
                // If the stored end time is 0 or already past, nothing is resumed here, and the
                // new bean's cooldown value stays as it was.
                val coolDownEndTime =
                    UserPrefs.store.get(
                        "key_bonus_bubble_cool_down_end_time_" + value.bubbleId,
                        0L
                    )
                if (DateUtils.dateHelper.getCurrentTimeMillis() < coolDownEndTime) {
                    resumeCoolDown()
                }
            }
        }

    /**
     * Used as the float animator's startDelay, so it only affects an animator created after it is
     * set.
     */
    var floatAnimDelay = 0L

    private var floatAnim: ObjectAnimator? = null

    /**
     * Holds the running countdown; cancelCoolDown clears it, and onFinish sets it back to null.
     */
    var timer: CountDownTimer? = null

    /**
     * Starts at CREATED, so LiveData observers get no updates until attach moves the lifecycle to
     * RESUMED.
     */
    constructor(context: Context) : super(context) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    /**
     * The null check keeps repeated attach or visibility events from stacking several animators on
     * translationY.
     */
    private fun startFloatAnimation() {
        if (floatAnim != null) {
            return
        }
        val dimension = resources.getDimension(AppR.dimen.sw_10dp)
        // Keyframes go to y, y+d, y, y-d and back to y, where d is sw_10dp. One full swing takes
        // 2000 ms and repeats without end.
        floatAnim = ObjectAnimator.ofFloat(
            this, "translationY",
            this.y,
            this.y + dimension,
            this.y,
            this.y - dimension,
            this.y,
        ).apply {
            duration = 2000L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            startDelay = floatAnimDelay
            start()
        }
    }

    private fun stopFloatAnimation() {
        floatAnim?.cancel()
        floatAnim = null
    }

    /**
     * Styling is swapped only on a status transition, while the text is refreshed on every change.
     */
    private fun updateContent() {
        if (isCoolingDown()) {
            if (status == 0) {
                findViewById<TextView>(R.id.tv_bonus_desc)
                    .setTextColor(Color.parseColor("#FF8C0B"))
                findViewById<TextView>(R.id.tv_bonus_desc).background = null
                findViewById<ImageView>(R.id.iv_bubble).setImageResource(AppR.drawable.bonus_bubble_bg)
                status = 1
            }
            // The non-null assertions hold because this method runs only from observers that the
            // setter registers on a non-null bean.
            findViewById<TextView>(R.id.tv_bonus_desc).text = obtainCoolDownTime(bubbleBean!!.coolDownLiveData.value!!)
        } else {
            if (status == 1) {
                findViewById<TextView>(R.id.tv_bonus_desc).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_bonus_desc).setBackgroundResource(AppR.drawable.bonus_bubble_text_bg)
                findViewById<ImageView>(R.id.iv_bubble).setImageResource(AppR.drawable.bonus_bubble_bg_highlight)
                status = 0
            }
            findViewById<TextView>(R.id.tv_bonus_desc).text = bubbleBean!!.countLiveData.value!!.toString()
        }
    }

    /**
     * This stops the ticking but leaves coolDownLiveData at its last value.
     */
    fun cancelCoolDown() {
        timer?.cancel()
        timer = null
    }

    class BubbleBean {

        /**
         * Held weakly so the bean does not keep the view alive; if the view has been collected,
         * unobserveAll removes nothing.
         */
        var owner: WeakReference<LifecycleOwner>? = null

        var bubbleId = 0

        val countLiveData = MutableLiveData(0L)

        val coolDownLiveData = MutableLiveData(0L)

        fun unobserveAll() {
            owner?.get()?.let {
                countLiveData.removeObservers(it)
                coolDownLiveData.removeObservers(it)
            }
        }
    }

    /**
     * A null bean or a null value counts as 0, which means not cooling down.
     */
    fun isCoolingDown(): Boolean {
        return (bubbleBean?.coolDownLiveData?.value ?: 0L) > 0L
    }

    /**
     * For 125000 ms, a formatted "02:05" becomes "2m5s", and "00:45" becomes "45s".
     */
    fun obtainCoolDownTime(millisUntilFinished: Long): String {
        val timeStrArr =
            DateUtils.dateHelper.formatTime(millisUntilFinished, "mm:ss").split(":")
        val minute = Integer.parseInt(timeStrArr[0])
        val second = Integer.parseInt(timeStrArr[1])
        return if (minute <= 0) "${second}s" else "${minute}m${second}s"
    }

    /**
     * Parses the same "mm:ss" text but returns the numbers, for example (2, 5).
     */
    fun obtainCoolDownTimePair(millisUntilFinished: Long): Pair<Int, Int> {
        val timeStrArr =
            DateUtils.dateHelper.formatTime(millisUntilFinished, "mm:ss").split(":")
        val minute = Integer.parseInt(timeStrArr[0])
        val second = Integer.parseInt(timeStrArr[1])
        return Pair(minute, second)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        startFloatAnimation()
    }

    /**
     * Setting DESTROYED lets LiveData drop this view's observers. The timer is cancelled so it
     * stops writing to the bean.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        stopFloatAnimation()
        cancelCoolDown()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visibility changes of ancestors also reach this method; only this view's own change
        // starts or stops the float.
        if (changedView == this) {
            if (visibility == View.VISIBLE) {
                startFloatAnimation()
            } else {
                stopFloatAnimation()
            }
        }
    }

    /**
     * The remaining time is rebuilt from the stored end time rather than from the in-memory value.
     * A countdown already running is cancelled first, so only one timer ticks.
     */
    fun resumeCoolDown() {
        cancelCoolDown()
        val coolDownEndTime = UserPrefs.store
            .get(
                "key_bonus_bubble_cool_down_end_time_" + bubbleBean!!.bubbleId,
                0L
            )
        val now = DateUtils.dateHelper.getCurrentTimeMillis()
        if (now < coolDownEndTime) {
            val recoveredTime = coolDownEndTime - now
            // Setting the value right away updates the display before the first tick, which
            // arrives up to a second later.
            bubbleBean?.coolDownLiveData!!.value = recoveredTime
            timer = object : CountDownTimer(recoveredTime, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    bubbleBean?.coolDownLiveData!!.value = millisUntilFinished
                }

                override fun onFinish() {
                    bubbleBean?.coolDownLiveData!!.value = 0L
                    timer = null
                }
            }
            timer!!.start()
        } else {
            // A past end time clears the cooldown, so observers switch back to showing the count.
            bubbleBean?.coolDownLiveData!!.value = 0L
        }
    }

    fun startCoolDown() {
        // The end time is saved before the timer starts, so resumeCoolDown can rebuild the
        // remaining time after a detach or bean change.
        val coolDownEndTime = DateUtils.dateHelper.getCurrentTimeMillis() + COOL_DOWN_TIME
        UserPrefs.store
            .put(
                "key_bonus_bubble_cool_down_end_time_" + bubbleBean!!.bubbleId,
                coolDownEndTime
            )
            .applyChanges()

        bubbleBean?.coolDownLiveData?.value = COOL_DOWN_TIME

        timer = object : CountDownTimer(COOL_DOWN_TIME, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                bubbleBean?.coolDownLiveData!!.value = millisUntilFinished
            }

            // Setting 0 makes isCoolingDown false, so updateContent restores the count styling.
            override fun onFinish() {
                bubbleBean?.coolDownLiveData!!.value = 0L
                timer = null
            }
        }
        timer!!.start()
    }
}
