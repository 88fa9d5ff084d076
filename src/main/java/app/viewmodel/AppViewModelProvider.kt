/*
 * Acts as a process-wide ViewModelStoreOwner whose single store lives as long as the process and
 * is never cleared here, so each view model class is built once and then returned from the store
 * on every later request.
 */
package app.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * One ViewModelStore for the whole app: every screen, dialog and receiver that asks for a view
 * model class gets the same instance, so state set on one screen is seen on all others.
 */
object AppViewModelProvider : ViewModelStoreOwner {

    private val store = ViewModelStore()

    /**
     * NewInstanceFactory needs a no-argument constructor on each view model class; lazy defers
     * building the provider until the first getInstance call.
     */
    private val viewModelProvider: ViewModelProvider by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()) }

    override fun getViewModelStore(): ViewModelStore = store

    @JvmStatic
    fun getInstance(): ViewModelProvider = viewModelProvider
}
