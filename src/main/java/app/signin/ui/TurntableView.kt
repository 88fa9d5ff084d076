/*
 * Draws an eight-sector coin wheel: a background bitmap and a coin bitmap scaled into the padded
 * area and rotated together by angle around its centre. rotateToSector animates angle over five
 * seconds, redrawing on each frame, and calls back at the end. setIndex jumps straight to a
 * sector, and stopAnimation cancels the spin and resets the wheel to sector 0. onMeasure sets the
 * drawing rectangle and pivot, so the wheel has no area to draw into before its first measure.
 */
package app.signin.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import step.counter.smart.walk.android.R

class TurntableView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val backgroundBitmap: Bitmap
    private val coinBitmap: Bitmap
    private val sectorCount: Int = 8
    /**
     * 45 degrees per sector.
     */
    private val sectorAngle: Float = 360f / sectorCount

    private val backgroundSrcRect: Rect = Rect()
    private val coinSrcRect: Rect = Rect()
    private val destRect: RectF = RectF()

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Rotation in degrees, applied clockwise by canvas.rotate. After a spin it can be far above
     * 360.
     */
    private var angle: Float = 0f
    private var pivotX: Float = 0f
    private var pivotY: Float = 0f

    private val animator: ValueAnimator = ValueAnimator()

    init {
        backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_turntable_circle_bg)
        coinBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_turntable_circle_coin)
        backgroundSrcRect.set(0, 0, backgroundBitmap.width, backgroundBitmap.height)
        coinSrcRect.set(0, 0, coinBitmap.width, coinBitmap.height)
        paint.isAntiAlias = true

        animator.interpolator = AccelerateDecelerateInterpolator()
    }

    /**
     * The cast holds because the animator is only given float values through setFloatValues.
     */
    private fun OnAngleAnimatorUpdate(animation: ValueAnimator) {
        angle = animation.animatedValue as Float
        invalidate()
    }


    /**
     * Listeners are removed before cancel because cancel also fires onAnimationEnd, which would
     * otherwise run the caller's end callback.
     */
    fun stopAnimation() {
        animator.removeAllListeners()
        animator.removeAllUpdateListeners()
        animator.cancel()
        setIndex(0)
    }

    /**
     * 转到指定扇区，结束时回调
     */
    fun rotateToSector(sector: Int, endCallBack: () -> Unit) {
        val min = 0
        val max = sectorCount
        // Accepts 0 to 8 inclusive. Sector 8 works out to a whole turn and ends where sector 0
        // does.
        if (sector < min || sector > max) return

        // 转15圈后停在目标扇区
        val targetAngle = -(sector * sectorAngle) + 360f * 15

        // Starting from angle modulo 360 keeps repeated spins from growing. For example, from rest
        // at 0 with sector 2, the target is -90 + 5400 = 5310, which ends at 270 degrees.
        animator.setFloatValues(angle % 360f, targetAngle)
        animator.duration = 5000L

        // 移除旧的回调
        animator.removeAllListeners()
        animator.removeAllUpdateListeners()
        // 每帧的回调
        animator.addUpdateListener(::OnAngleAnimatorUpdate)
        // The end callback also runs if the animator is cancelled while this listener is still
        // attached.
        animator.addListener(EndAnimatorListener(endCallBack = endCallBack))

        animator.start()
    }

    /**
     * The spin is cancelled without its end callback, and angle is reset to 0, once the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Both bitmaps share one rotation about the pivot, and the save and restore keep that
        // rotation off anything drawn after them.
        canvas.rotate(angle, pivotX, pivotY)
        canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, destRect, paint)
        canvas.drawBitmap(coinBitmap, coinSrcRect, destRect, paint)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)
        // 高度不确定时与宽度相同
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = widthSize
        }
        val paddingLeft: Int = paddingLeft
        val paddingRight: Int = paddingRight
        // The centre of destRect below, where the wheel is drawn.
        pivotX = (widthSize + this.paddingLeft - this.paddingRight) / 2f
        pivotY = (heightSize + this.paddingTop - this.paddingBottom) / 2f
        destRect.set(
                this.paddingLeft.toFloat(),
                this.paddingTop.toFloat(),
                (widthSize - this.paddingRight).toFloat(),
                (heightSize - this.paddingBottom).toFloat()
        )

        // With an EXACTLY height the given height is kept, so a non-square area stretches both
        // bitmaps into destRect.
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * Uses +index * sectorAngle, so setIndex(3) gives 135 degrees. It does not stop a running
     * spin, whose next frame overwrites angle.
     */
    fun setIndex(index: Int) {
        angle = index * sectorAngle
        invalidate()
    }
}
