/*
 * Draws one string resource around a circle centred in the view. The text size depends on the
 * locale and the colour is fixed; both are set once in init. Every onDraw then rebuilds the circle
 * from the current view size.
 */
package app.ui.coin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import java.util.Locale
import step.counter.smart.walk.android.R

class CircularTextView(
    context: Context, attrs: AttributeSet?,
) : View(
    context, attrs, 0
) {

    /**
     * This height is subtracted from the view height, together with the text height, to size the
     * circle, so a larger value gives a smaller ring.
     */
    val textAreaHeight = context.resources.getDimension(R.dimen.sw_190dp)
    val paint: Paint = TextPaint()
    val dy: Float
    val path = Path()
    val text: String
    val rectF = RectF()

    init {
        // Spanish gets the smaller sw_64sp text size; every other language uses sw_92sp.
        val language = Locale.getDefault().language
        if (language=="es") {
            paint.textSize = context.resources.getDimension(R.dimen.sw_64sp)
            dy=context.resources.getDimension(R.dimen.sw_15dp)
        } else {
            paint.textSize = context.resources.getDimension(R.dimen.sw_92sp)
            dy=context.resources.getDimension(R.dimen.sw_15dp)
        }
        paint.color = Color.parseColor("#fff0b0")

        paint.textAlign = Paint.Align.CENTER
        paint.isAntiAlias = true
        paint.isFakeBoldText = true
        text = context.getString(R.string.turntable_title)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val fontMetrics = paint.fontMetrics
        val textHeight = fontMetrics.bottom - fontMetrics.top

        // Worked example: with height 400, textAreaHeight 190, textHeight 60 and descent 10, the
        // radius is 200 - 125 + 10 = 85.
        val radius = height.toFloat() / 2 - (textAreaHeight + textHeight) / 2 + fontMetrics.descent
        // The path is a field reused on every draw, so it is cleared before this draw's arc is
        // added.
        path.reset()
        rectF.set(
            width.toFloat() / 2 - radius,
            height.toFloat() / 2 - radius,
            width.toFloat() / 2 + radius,
            height.toFloat() / 2 + radius
        )
        // The arc starts at the bottom (90°) and runs clockwise for a full turn; centred alignment
        // places the text around the path's midpoint, which is at the top.
        path.addArc(rectF, 90f, 360f)
        canvas.drawTextOnPath(text, path, 0f, 0f, paint)
    }

}
