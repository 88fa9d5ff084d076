/*
 * A custom ConstraintLayout row that inflates its own layout into itself and shows a title and a
 * sub-title in two TextViews. The constructor reads the text, sub-text, color and layout name from
 * XML attributes and then inflates. onFinishInflate copies the stored values into the views, and
 * the two setters update both the field and the view. Any layout used must contain item_text and
 * item_sub_text.
 */
package app.core.main.ui.vm

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import step.counter.smart.walk.android.R
import com.cyc.walker.R as WalkerR

@SuppressLint("CustomViewStyleable")
class NavigationItemView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs, 0) {

    /**
     * These fields are declared above the init block so their null initializers run first; placed
     * after it, they would erase the values that init reads.
     */
    private var itemText: String? = null
    private var itemSubText: String? = null
    private var colorStateList: ColorStateList? = null


    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<TextView>(WalkerR.id.item_text).text = itemText
        findViewById<TextView>(WalkerR.id.item_sub_text).text = itemSubText
        colorStateList?.apply {
            findViewById<TextView>(WalkerR.id.item_text).setTextColor(this)
            findViewById<TextView>(WalkerR.id.item_sub_text).setTextColor(this)
        }
    }

    init {

        val array = context.obtainStyledAttributes(
            attrs,
            WalkerR.styleable._NavigationItem,
            0,
            0
        )
        if (array.hasValue(WalkerR.styleable._NavigationItem_nav_item_5_text))
            itemText = array.getString(WalkerR.styleable._NavigationItem_nav_item_5_text)
        if (array.hasValue(WalkerR.styleable._NavigationItem_nav_item_4_sub_text))
            itemSubText = array.getString(WalkerR.styleable._NavigationItem_nav_item_4_sub_text)
        if (array.hasValue(WalkerR.styleable._NavigationItem_nav_item_6_color))
            colorStateList = array.getColorStateList(WalkerR.styleable._NavigationItem_nav_item_6_color)

        // The layout attribute names a layout resource; an empty or unknown name falls back to
        // week_item_navigation.
        val layoutName = array.getString(WalkerR.styleable._NavigationItem_nav_item_1_layout)
        val layoutRes = if (TextUtils.isEmpty(layoutName)) {
            R.layout.week_item_navigation
        } else {
            context.resources.getIdentifier(
                layoutName,
                "layout",
                context.packageName
            ).takeIf { it != 0 } ?: R.layout.week_item_navigation
        }
        // Recycled only after every attribute has been read.
        array.recycle()


        // Attaching the layout to this view makes its children part of this row, so findViewById
        // in onFinishInflate and in the setters can find them.
        LayoutInflater.from(context).inflate(layoutRes, this, true)

    }

    fun setItemSubText(text: String) {
        this.itemSubText = text
        findViewById<TextView>(WalkerR.id.item_sub_text).text = text
    }

    fun setItemText(text:String){
        this.itemText = text
        findViewById<TextView>(WalkerR.id.item_text).text = text
    }
}
