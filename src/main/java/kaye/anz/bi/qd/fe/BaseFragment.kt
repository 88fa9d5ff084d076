/*
 * Base fragment that sends every navigation through TaskDispatcher, so navigate and navigateUp run
 * on the main looper once an activity is alive. When no options are given, it uses the action's
 * animations or falls back to androidx's fragment open and close animations. It loads transition
 * animations itself, to track isTransiting and to call onFragmentEntered when an enter animation
 * ends or after a restore. Subclasses can push one view below the status bar through
 * topViewIdUnderStatusBar.
 */
package kaye.anz.bi.qd.fe

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import step.counter.smart.walk.android.R
import vc.TaskDispatcher
import cutout.CutoutHelper

abstract class BaseFragment: Fragment() {

    companion object {
        const val ENTRANCE = "ENTRANCE"
    }

    var requestStoragePermissionTask: Runnable? = null

    var requestUsageAccessPermissionEntrance: String? = null

    /**
     * True only while an animation loaded in onCreateAnimation runs; fragments shown without one
     * never set it.
     */
    var isTransiting = false

    /**
     * The simple class name, so every instance of a class shares it; it tags this fragment's
     * TaskDispatcher tasks.
     */
    val fragmentTag: String
        get() = javaClass.simpleName

    /**
     * The options are resolved now, against the destination current at call time, while the
     * navigation itself may run later once dispatched.
     */
    open fun navigate(@IdRes destinationId: Int, args: Bundle? = null, navOptions: NavOptions? = null, navigatorExtras: Navigator.Extras? = null) {
        // Explicit navOptions take priority over the action's animations or the fallback.
        val navOption = navOptions ?: getDefaultNavOption(destinationId)
        // A detached fragment drops the request without navigating.
        if (!isDetached) {
            // Passing true posts the block to the main looper; while no activity is alive,
            // TaskDispatcher holds the task until one is.
            TaskDispatcher.dispatch(TaskDispatcher.Task(fragmentTag, true) {
                // Any exception from the navigation library, such as IllegalArgumentException for
                // an action the current destination lacks, is printed and not rethrown.
                try {
                    findNavController().navigate(destinationId, args, navOption, navigatorExtras)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        }
    }

    /**
     * Uses the same dispatch path as navigate: it is skipped when detached, posted to the main
     * looper, and its exceptions are printed and dropped.
     */
    fun navigateUp() {
        if (!isDetached) {
            TaskDispatcher.dispatch(TaskDispatcher.Task(fragmentTag, true) {
                try {
                    findNavController().navigateUp()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        }
    }

    /**
     * A positive nextAnim is an animation resource id, loaded here so that a listener can follow
     * it; otherwise the Fragment default applies.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (nextAnim > 0) {
            AnimationUtils.loadAnimation(activity, nextAnim)?.apply {
                setAnimationListener(object: Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                        isTransiting = true
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Only enter animations signal entry, and only while the view still
                        // exists.
                        if (enter && view != null) {
                            onFragmentEntered(null)
                        }
                        isTransiting = false
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    /**
     * Hook for subclasses; the bundle is null when called after an enter animation, and holds the
     * restored state when posted from onViewCreated.
     */
    open fun onFragmentEntered(savedInstanceState: Bundle?) {}

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The offset is the status-bar height plus the sw_15dp dimension; the status-bar part is 0
        // when the platform resource is missing.
        if (topViewIdUnderStatusBar > 0) {
            val verticalOffset = CutoutHelper.getStatusBarHeight(requireContext()) + requireContext().resources.getDimensionPixelSize(
                R.dimen.sw_15dp)
            // The top margin is used when the layout params support margins, and the top padding
            // otherwise, keeping the other three padding sides.
            view.findViewById<View>(topViewIdUnderStatusBar).run {
                val lp = layoutParams
                if (lp is ViewGroup.MarginLayoutParams) {
                    // The offset only raises the margin or padding and never lowers a larger one.
                    // For example, a 63px status bar plus a 45px dimension gives 108px.
                    if (lp.topMargin < verticalOffset) {
                        lp.topMargin = verticalOffset
                    }
                } else {
                    if (paddingTop < verticalOffset) {
                        setPadding(paddingLeft, verticalOffset, paddingRight, paddingBottom)
                    }
                }
            }
        }

        // A restored fragment gets no enter animation, so onFragmentEntered is posted to run after
        // the view is laid out. With nextAnim <= 0 and no saved state, this class never calls it.
        if (savedInstanceState != null) {
            this.view?.post {
                onFragmentEntered(savedInstanceState)
            }
        }
    }

    /**
     * Throws if the parent fragment is absent or is not a BaseFragment.
     */
    open fun parentNavigate(@IdRes destinationId: Int, args: Bundle? = null, navOptions: NavOptions? = null, navigatorExtras: Navigator.Extras? = null) {
        (parentFragment as BaseFragment).navigate(
            destinationId,
            args,
            navOptions,
            navigatorExtras,
        )
    }

    /**
     * Like parentNavigate, this hands the call to the parent so that the parent's NavController is
     * used, and it throws the same way when the parent is missing or is not a BaseFragment.
     */
    open fun parentNavigateUp() {
        (parentFragment as BaseFragment).navigateUp()
    }

    /**
     * Returns the NavController's answer, which is false when nothing was popped, and also returns
     * false when findNavController throws.
     */
    open fun popBackStack(destinationId: Int? = null, inclusive: Boolean? = null): Boolean {
        return try {
            // Both arguments are needed. If only one is given, this falls back to popping a single
            // entry.
            if (destinationId != null && inclusive != null) {
                findNavController().popBackStack(destinationId, inclusive)
            } else {
                findNavController().popBackStack()
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Tells the caller whether this fragment consumed the back press; the base class never
     * consumes it.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    /**
     * 0 disables the status-bar offset.
     */
    @get:IdRes
    open val topViewIdUnderStatusBar: Int
        get() = 0

    /**
     * Looks up destinationId as an action of the current destination. If it names a destination
     * instead, or an action without animations, the androidx fragment animations are used.
     */
    private fun getDefaultNavOption(@IdRes destinationId: Int): NavOptions {
        // This is null when there is no current destination, no such action, or an action without
        // options.
        var defaultAnimOption = (findNavController()
            .currentDestination
            ?.getAction(destinationId)
            ?.navOptions
        )
        // The Navigation library reports -1 for an unset animation. If the action sets none of the
        // four, its options are dropped so the fallback below applies, which also discards any
        // other options on that action.
        if (defaultAnimOption?.enterAnim == -1
            && defaultAnimOption?.exitAnim == -1
            && defaultAnimOption?.popEnterAnim == -1
            && defaultAnimOption?.popExitAnim == -1) {
            defaultAnimOption = null
        }

        // Fall back to the standard fragment open/close animations
        val navOption = defaultAnimOption ?: navOptions {
            anim {
                enter = androidx.transition.R.anim.fragment_open_enter
                exit = androidx.transition.R.anim.fragment_open_exit
                popEnter = androidx.transition.R.anim.fragment_close_enter
                popExit = androidx.transition.R.anim.fragment_close_exit
            }
        }

        return navOption
    }
}
