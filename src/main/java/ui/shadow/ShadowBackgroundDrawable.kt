/*
 * Subclass of ShadowDrawable that supplies its content drawable through getContent, and keeps that
 * drawable's bounds equal to its own on every bounds change.
 */
package ui.shadow

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * A ShadowDrawable whose content is the given drawable (or a rounded fill in contentColor), drawn
 * over the shadow at the view's bounds.
 */
class ShadowBackgroundDrawable(private val content: Drawable, shadowColor: Int, radius: Int) :
    ShadowDrawable(shadowColor, radius) {

    /**
     * Convenience form: a GradientDrawable filled with contentColor, whose corner radius matches
     * the shadow radius.
     */
    constructor(contentColor: Int, shadowColor: Int, radius: Int) : this(
        GradientDrawable().apply {
            setColor(contentColor)
            cornerRadius = radius.toFloat()
        }, shadowColor, radius
    )

    override fun getContent(): Drawable = content

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        content.bounds = bounds
    }
}
