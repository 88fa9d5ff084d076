/*
 * Compound home-screen item that shows an icon, tip text, button text and a coin count. Values
 * first come from XML attributes in init, and initData can later replace all four. setCoinNum
 * changes only the displayed count.
 */
package app.walker.ui.main.home.widget.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyc.walker.R.id
import com.cyc.walker.R.styleable
import step.counter.smart.walk.android.R

class HomeItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Cached display values. Any attribute not set in XML stays null, and the count starts at 0,
     * so the coin text shows "0" until it is updated.
     */
    private var imgIcon: Drawable? = null
    private var textTip: String? = null
    private var textBtn: String? = null
    private var coinNum: Long = 0

    init {
        // Inflated with attachToRoot true, so the item's children become children of this layout
        // and the findViewById calls below resolve.
        LayoutInflater.from(this.context).inflate(R.layout.item_home, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, styleable._HomeItem, 0, 0)
        if (typedArray.hasValue(styleable._HomeItem_home_item_2_tip_text)) {
            textTip = typedArray.getString(
                styleable._HomeItem_home_item_2_tip_text
            )
        }
        if (typedArray.hasValue(styleable._HomeItem_home_item_1_btn_text)) {
            textBtn = typedArray.getString(
                styleable._HomeItem_home_item_1_btn_text
            )
        }
        if (typedArray.hasValue(styleable._HomeItem_home_item_0_icon)) {
            imgIcon = typedArray.getDrawable(
                styleable._HomeItem_home_item_0_icon
            )
        }
        // The TypedArray is recycled once all three attributes are read and must not be used after
        // this.
        typedArray.recycle()

        findViewById<TextView>(R.id.tv_tip).text = textTip
        findViewById<TextView>(R.id.tv_btn).text = textBtn
        findViewById<TextView>(R.id.tv_coin).text = coinNum.toString()
        findViewById<ImageView>(R.id.iv_icon).setImageDrawable(imgIcon)

    }

    /**
     * Takes resource IDs, resolves them, overwrites the cached values and refreshes all four child
     * views.
     */
    fun initData(imgRes: Int, textBtnRes: Int, textTipRes: Int, coinNum: Long) {
        imgIcon = resources.getDrawable(imgRes)
        textBtn = resources.getString(textBtnRes)
        textTip = resources.getString(textTipRes)
        this.coinNum = coinNum

        findViewById<TextView>(R.id.tv_tip).text = textTip
        findViewById<TextView>(R.id.tv_btn).text = textBtn
        findViewById<TextView>(R.id.tv_coin).text = coinNum.toString()
        findViewById<ImageView>(R.id.iv_icon).setImageDrawable(imgIcon)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * Updates only the TextView; the coinNum field keeps the value last set by initData.
     */
    fun setCoinNum(coin: Int) {
        findViewById<TextView>(R.id.tv_coin).text = coin.toString()
    }
}
