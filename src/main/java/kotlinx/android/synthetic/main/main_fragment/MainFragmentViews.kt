/*
 * Each property runs requireView().findViewById on every read, so each read searches the view tree
 * again. A read throws IllegalStateException before the fragment has a view or after
 * onDestroyView.
 */
package kotlinx.android.synthetic.main.main_fragment

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.main.ui.view.widget.floating.FloatingMoveView
import app.withdraw.dialog.NavigationItemView
import it.of.tabs.TabLayout
import step.counter.smart.walk.android.R

/**
 * The views of layout main_fragment, looked up by id in the fragment's view (written by hand in
 * place of the retired Kotlin Android Extensions accessors).
 */
val Fragment.tab_layout: TabLayout
    get() = requireView().findViewById(R.id.tab_layout)

val Fragment.vp_fragment: ViewPager
    get() = requireView().findViewById(R.id.vp_fragment)

val Fragment.move_view: FloatingMoveView
    get() = requireView().findViewById(R.id.move_view)

val Fragment.tab_item_okspin: NavigationItemView
    get() = requireView().findViewById(R.id.tab_item_okspin)
