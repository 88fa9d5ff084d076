/*
 * Walks an array from front to back; a failed next leaves its position unchanged.
 */
package app.kotlin

internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): T {
        return try {
            array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so that later calls fail the same way.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
