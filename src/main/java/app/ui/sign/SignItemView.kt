/*
 * Draws one day cell of a sign-in row: a text label and an icon over a background that shows the
 * day's state. The label text and starting color come from XML attributes in init and are applied
 * in onFinishInflate. setSignedIn later replaces the icon, color and background for one of three
 * states: signed in, not signed in today, or an unsigned other day.
 */
package app.ui.sign

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.setGone
import app.ui.setInvisible
import kotlinx.android.synthetic.main.item_sign.view.*
import step.counter.smart.walk.android.R

class SignItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {

    private var itemText: String? = null
    private var itemColor: Int? = null
    private var itemIcon: Drawable? = null

    private val notSignColor = resources.getColor(R.color.sign_item_text_color)
    private val signColor = Color.WHITE


    init {
        // When the color is unset it falls back to white, so itemColor is non-null after
        // init.
        val typedArray = context.obtainStyledAttributes(attrs, com.cyc.walker.R.styleable._SignItem, 0, 0)
        if (typedArray.hasValue(R.styleable._SignItem_sign_item_0_text)) {
            itemText = typedArray.getString(R.styleable._SignItem_sign_item_0_text)
        }
        itemColor = typedArray.getColor(R.styleable._SignItem_sign_item_1_color, Color.WHITE)
        typedArray.recycle()

        // attachToRoot is true, so the item_sign children become direct children of this layout
        // and the synthetic view references below resolve against it.
        LayoutInflater.from(getContext()).inflate(R.layout.item_sign, this, true)
        setBackgroundResource(R.drawable.bg_item_not_signed_in)
    }

    /**
     * Android calls this only when the view is inflated from XML; a view built in code shows no
     * text until setSignedIn runs.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        iv_sign_text.text = itemText
        if (itemColor != null) {
            iv_sign_text.setTextColor(itemColor!!)
        }
    }

    fun setSignedIn(
        signedIn: Boolean,
        isToday: Boolean = false
    ) {
        if (signedIn) {
            itemIcon =
                BitmapDrawable(
                    resources,
                    BitmapFactory.decodeResource(resources, R.drawable.icon_signed_in)
                )
            itemColor = signColor
            setBackgroundResource(R.drawable.bg_item_signed_in)
        } else {
            itemIcon =

                BitmapDrawable(
                    resources,
                    BitmapFactory.decodeResource(resources, R.drawable.icon_not_signed_in)
                )

            // This overwrites the XML color, so after the first call the attribute color is no
            // longer used.
            itemColor = notSignColor
            if (isToday) {
                setBackgroundResource(R.drawable.bg_item_not_signed_in)
            } else {
                //未来哪一天
                setBackgroundResource(R.drawable.bg_item_sign_future_day)
            }
        }

        // Example: signedIn=false with isToday=false, the future-day case, takes setGone, while
        // signed days and today's unsigned cell take setInvisible.
        if (!isToday && !signedIn) {
            iv_sign_icon.setGone(true)
        } else {
            iv_sign_icon.setInvisible(true)
        }

        // Text and color are applied again because itemColor was just replaced above.
        iv_sign_text.text = itemText
        iv_sign_text.setTextColor(
            itemColor!!
        )
        iv_sign_icon.setImageDrawable(itemIcon)
    }

}
