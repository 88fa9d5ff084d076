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

    private val provider: ViewModelProvider by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()) }

    override fun getViewModelStore(): ViewModelStore = store

    @get:JvmName("instanceProvider")
    val instance: ViewModelProvider
        get() = provider

    @JvmStatic
    fun getInstance(): ViewModelProvider = provider

    @JvmStatic
    fun instance(): ViewModelProvider = provider

    @JvmStatic
    fun getProvider(): ViewModelProvider = provider

    @JvmStatic
    fun provider(): ViewModelProvider = provider

    @JvmStatic
    fun get(): ViewModelProvider = provider
}
