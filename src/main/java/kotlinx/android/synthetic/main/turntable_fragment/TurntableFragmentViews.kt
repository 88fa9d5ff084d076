/*
 * Same pattern for the turntable screen: every read calls requireView, so it works only while the
 * fragment's view exists, and it searches the tree again each time. A view of another class under
 * the same id fails with ClassCastException when read.
 */
package kotlinx.android.synthetic.main.turntable_fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.report.BlinkTextView
import app.signin.ui.TurntableView
import com.airbnb.lottie.LottieAnimationView
import step.counter.smart.walk.android.R

// The views of layout turntable_fragment that TurntableFragment uses, looked up in the fragment's view.

val Fragment.turntable_view: TurntableView
    get() = requireView().findViewById(R.id.turntable_view)

val Fragment.tv_lottery: BlinkTextView
    get() = requireView().findViewById(R.id.tv_lottery)

val Fragment.anim_down_light: LottieAnimationView
    get() = requireView().findViewById(R.id.anim_down_light)

val Fragment.anim_top_light: LottieAnimationView
    get() = requireView().findViewById(R.id.anim_top_light)

val Fragment.click_view: View
    get() = requireView().findViewById(R.id.click_view)

val Fragment.iv_luck_draw: ImageView
    get() = requireView().findViewById(R.id.iv_luck_draw)

val Fragment.iv_close: ImageView
    get() = requireView().findViewById(R.id.iv_close)

val Fragment.tv_lottery_times: TextView
    get() = requireView().findViewById(R.id.tv_lottery_times)
