/*
 * Adds nothing to BlockView and offers only the (Context, AttributeSet) constructor that layout
 * inflation calls.
 */
package app.ui.loading

import android.content.Context
import android.util.AttributeSet
import app.ui.widget.overlay.block.BlockView

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    BlockView(context, attrs)
