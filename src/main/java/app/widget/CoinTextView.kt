/*
 * Renders a string into the tv_text child with its first [:coins] placeholder drawn as a coin
 * image, followed by the coin count in a highlighted color. setText stores the source text and the
 * count, then rebuilds the spannable immediately, so nothing else needs to be called to refresh
 * the view.
 */
package app.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.cyc.walker.R

/**
 * 带金币的Text
 **/
class CoinTextView : ConstraintLayout {

    companion object {
        /** 文本中金币图标的占位符*/
        private const val REPLACEMENT = "[:coins]"
    }

    private var srcText: String? = null
    private var coinCount: Long = 0L
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    fun setText(@StringRes text: Int, coinCount: Long) {
        // A resource id of 0 or less means no string. With a positive count, the text becomes only
        // the placeholder, which gives an icon plus a number. Otherwise the text is empty and
        // nothing is drawn.
        this.srcText = if (text > 0) {
            resources.getString(text)
        } else if (coinCount > 0) {
            REPLACEMENT
        } else {
            ""
        }
        this.coinCount = coinCount
        findViewById<TextView>(R.id.tv_text).setText(obtainSpannableString())
    }

    private fun obtainSpannableString(): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        spannable.append(srcText)
        // Only the first placeholder is replaced. Text without a placeholder is shown unchanged,
        // and coinCount is then ignored.
        val index = srcText!!.indexOf(REPLACEMENT)
        if (index > -1) {
            // ALIGN_CENTER exists only from Android Q, so older versions align the icon to the
            // baseline instead.
            val align =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) DynamicDrawableSpan.ALIGN_CENTER else DynamicDrawableSpan.ALIGN_BASELINE
            val imageSpan = object : DynamicDrawableSpan(align) {
                // The drawable is loaded and sized to a sw_50dp square each time the span asks for
                // it. A missing resource throws.
                override fun getDrawable(): Drawable {
                    val d = ResourcesCompat.getDrawable(
                        this@CoinTextView.resources,
                        R.drawable.dialog_btn_coin,
                        null
                    )
                        ?: throw NullPointerException()
                    d.setBounds(
                        0,
                        0,
                        this@CoinTextView.resources.getDimensionPixelSize(R.dimen.sw_50dp),
                        this@CoinTextView.resources.getDimensionPixelSize(R.dimen.sw_50dp)
                    )
                    return d
                }
            }
            val end = index + REPLACEMENT.length
            spannable.setSpan(
                imageSpan,
                index,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // The number goes right after the placeholder. For example, "Get [:coins]" with 250
            // becomes "Get [:coins] 250", with the icon drawn over the placeholder and " 250"
            // colored. The image span's exclusive end keeps it from stretching over the inserted
            // number.
            if (coinCount > 0) {
                val coinText = " $coinCount"
                spannable.insert(end, coinText)
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FCFF98")),
                    end,
                    end + coinText.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannable
    }
}
