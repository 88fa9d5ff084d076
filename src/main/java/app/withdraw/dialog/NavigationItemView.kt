/*
 * A navigation item that reads its icon, text, color, click flag and red-point flag from XML
 * attributes and inflates its own layout in the constructor. It binds the icon and text once
 * inflation finishes. The setters update both the stored value and the shown view, so later calls
 * replace what the attributes set.
 */
package app.withdraw.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.setGone
import app.ui.setInvisible
import com.cyc.walker.R

class NavigationItemView(
    context: Context,
    attrs: AttributeSet? = null
) :
    ConstraintLayout(context, attrs, 0) {
    private var itemIcon: Drawable? = null
    private var itemText: String? = null
    /**
     * Read from the only_click attribute. This view only exposes the flag and does not act on it
     * itself.
     */
    var onlyClick = false
        private set
    private var colorStateList: ColorStateList? = null
    private var showRedPoint = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable._NavigationItem, 0, 0)
        if (a.hasValue(R.styleable._NavigationItem_nav_item_0_icon)) {
            itemIcon = a.getDrawable(R.styleable._NavigationItem_nav_item_0_icon)
        }
        if (a.hasValue(R.styleable._NavigationItem_nav_item_5_text)) {
            itemText = a.getString(R.styleable._NavigationItem_nav_item_5_text)
        }
        if (a.hasValue(R.styleable._NavigationItem_nav_item_2_only_click)) {
            onlyClick = a.getBoolean(R.styleable._NavigationItem_nav_item_2_only_click, false)
        }
        if (a.hasValue(R.styleable._NavigationItem_nav_item_6_color)) {
            colorStateList = a.getColorStateList(R.styleable._NavigationItem_nav_item_6_color)
        }
        if (a.hasValue(R.styleable._NavigationItem_nav_item_3_show_red_point)) {
            showRedPoint = a.getBoolean(R.styleable._NavigationItem_nav_item_3_show_red_point, false)
        }
        // Read before recycle, because the TypedArray may not be used after it is recycled.
        val layout = a.getString(R.styleable._NavigationItem_nav_item_1_layout)
        a.recycle()
        // The layout attribute names a layout resource by name. An empty name, or one that
        // getIdentifier cannot resolve (it returns 0), keeps the default item_navigation.
        var layoutId: Int = R.layout.item_navigation
        if (!TextUtils.isEmpty(layout)) {
            val i =
                context.resources.getIdentifier(layout, "layout", context.packageName)
            if (i != 0) {
                layoutId = i
            }
        }
        // The chosen layout must contain item_new, item_icon and item_text, because every later
        // findViewById here expects them.
        LayoutInflater.from(context)
            .inflate(layoutId, this, true)
        if (showRedPoint) {
            findViewById<TextView>(R.id.item_new).setInvisible(true)
        } else {
            findViewById<TextView>(R.id.item_new).setGone(true)
        }
    }

    /**
     * Runs only after XML inflation, so a view built in code shows its icon and text only once the
     * setters are called. Text color is applied only when the attribute was given; otherwise the
     * layout's own color stays.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ImageView>(R.id.item_icon).setImageDrawable(itemIcon)
        findViewById<TextView>(R.id.item_text).text = itemText
        if (colorStateList != null) {
            findViewById<TextView>(R.id.item_text).setTextColor(colorStateList)
        }
    }

    open fun setItemIcon(icon: Drawable) {
        this.itemIcon = icon
        findViewById<ImageView>(R.id.item_icon).setImageDrawable(icon)
    }

    open fun setItemText(text: String) {
        this.itemText = text
        findViewById<TextView>(R.id.item_text).text = text
    }
}
