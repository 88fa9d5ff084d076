/*
 * Starts MainActivity as a shared install. The constructor grants activity recognition, stores the
 * shared-install flag and builds the activity. It then polls up to 150 times, with 200 ms of real
 * sleep and 300 ms of looper time each, agreeing to any consent, until a HomeFragment with a view
 * and a loaded user appears, and finally closes the startup dialogs. Tests then read coins, tap
 * through click or open, and use settle to advance both clocks, while top searches the whole decor
 * view so that dialogs above the home are found.
 */
package app.home

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.robolectric.RuntimeEnvironment
import app.dialog.manager.DialogManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import step.data.StepData
import userdata.UserPrefs
import java.time.Duration

/** Starts the app from its launcher activity as a shared install and waits for the reward home. */
class SharedHome {
    val controller: ActivityController<MainActivity>
    val home: HomeFragment

    init {
        val app: Application = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // The flag is stored before the activity is built, so startup already sees a shared
        // install.
        UserPrefs.store.put("key_is_app_from_share", true).applyChanges()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var found: HomeFragment? = null
        // 150 rounds of 200 ms sleep cap the wait at about 30 s of real time.
        for (i in 0 until 150) {
            // database and remote-config work runs on real threads, and the splash times out by
            // the wall clock (15 s): give them real time too
            Thread.sleep(200)
            idle(300)
            MainScreen.agree(controller.get())
            found = find(controller.get().supportFragmentManager)
            // Both the view and a loaded user are required, because coins are read from
            // userLiveData.
            if (found?.view != null && found.userViewModel.userLiveData.value != null) break
        }
        // On a timeout, describe lists the fragment tree in the failure message.
        home = checkNotNull(found) { "the reward home did not appear: " + describe(controller.get().supportFragmentManager) }
        checkNotNull(home.userViewModel.userLiveData.value) { "the user was not loaded" }
        closeDialogs()
    }

    /** Closes the dialogs on screen and those waiting (the startup chain: envelope, sign-in, withdraw). */
    fun closeDialogs() {
        // At most 10 dismissals: after each one, 500 ms of idle lets the next queued dialog come
        // in, and the loop ends as soon as no dialog is current.
        for (i in 0 until 10) {
            val dialog = DialogManager.currentDialog ?: break
            dialog.dismiss()
            idle(500)
        }
    }

    /** Ends the activity, which also drops its dialogs from the one-at-a-time queue. */
    fun finish() {
        controller.pause().stop().destroy()
        idle(100)
    }

    /**
     * The !! throws if the user is null, but the constructor already checked that it was loaded.
     */
    val coins: Float get() = home.userViewModel.userLiveData.value!!.coinRate

    /** The last toast, to tell why a reward did not arrive (e.g. "the video failed to load"). */
    val lastToast: String? get() = ShadowToast.getTextOfLatestToast()

    /** Today's steps as the step counter would report them; resets the day's reward state first. */
    fun walk(steps: Long) {
        // The refresh clears the day's reward counters first, so the step report starts from a
        // reset day.
        home.homeViewModel.dailyRefresh()
        home.homeViewModel.onStepChanged(StepData().apply { stepCount = steps })
        idle(100)
    }

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        settle()
    }

    /** Taps an entry of the home and returns the page it opened (the nav host's current fragment). */
    fun open(id: Int): Fragment {
        click(home.requireView(), id)
        // The opened page is the first child fragment of the activity's first fragment, the nav
        // host.
        return checkNotNull(controller.get().supportFragmentManager.fragments.first().childFragmentManager.fragments.firstOrNull())
    }

    /** Runs what the tap started: the rewarded-video stand-in loads, shows, rewards and closes. */
    fun settle() {
        // 20 rounds add up to 2 s of real sleep and 5 s of looper time.
        for (i in 0 until 20) {
            Thread.sleep(100)
            idle(250)
        }
    }

    /** The topmost shown view with this id in the activity (dialogs stack above the home). */
    fun top(id: Int): View? {
        val all = ArrayList<View>()
        collect(controller.get().window.decorView, id, all)
        // Matches are collected parent before children and in child order, so the last shown match
        // is the one placed latest in the tree, such as a dialog in the overlay.
        return all.lastOrNull { it.isShown }
    }

    private fun collect(v: View, id: Int, out: MutableList<View>) {
        if (v.id == id) out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), id, out)
    }

    private fun describe(fm: FragmentManager): String =
        fm.fragments.joinToString(",", "[", "]") { it.javaClass.simpleName + describe(it.childFragmentManager) }

    private fun find(fm: FragmentManager): HomeFragment? {
        for (f: Fragment in fm.fragments) {
            if (f is HomeFragment) return f
            // Searches child fragment managers recursively, depth first, and returns the first
            // home it finds.
            find(f.childFragmentManager)?.let { return it }
        }
        return null
    }

    companion object {
        /**
         * Kept in the companion so that other tests can advance the looper without an instance.
         */
        fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
