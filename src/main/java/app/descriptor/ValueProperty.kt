package app.descriptor

import app.callback.Callback1

/**
 * Property read for a receiver, both through get and through accessor.
 */
interface ValueProperty<in T, out V> : PropertyElement<V>, Callback1<T, V> {
    fun get(receiver: T): V
    val accessor: Getter<T, V>

    interface Getter<in T, out V> : CallableAttributes<V>, Callback1<T, V>
}
