/*
 * Reads a value of type V from a receiver of type T, through get, accessor or a direct call.
 */
package app.descriptor

interface ValueProperty<in T, out V> : PropertyElement<V>, (T) -> V {
    fun get(receiver: T): V
    val accessor: Getter<T, V>

    interface Getter<in T, out V> : CallableAttributes<V>, (T) -> V
}
