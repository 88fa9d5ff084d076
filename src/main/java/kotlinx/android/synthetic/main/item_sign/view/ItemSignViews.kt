/*
 * Extension properties on an item_sign row view; each read calls findViewById again, so nothing is
 * cached between reads.
 */
package kotlinx.android.synthetic.main.item_sign.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import step.counter.smart.walk.android.R

// The views of layout item_sign, looked up by id (in place of the removed synthetic accessors).
val View.iv_sign_text: TextView get() = findViewById(R.id.iv_sign_text)
val View.iv_sign_icon: ImageView get() = findViewById(R.id.iv_sign_icon)
