/*
 * Copies a collection's elements into an array, going by the iterator rather than size. The array
 * grows by about half when more elements turn up and is trimmed when fewer do.
 */
package app.kotlin

private val EMPTY = arrayOfNulls<Any?>(0)

fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    if (size == 0) return EMPTY
    val it = iterator()
    if (!it.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grows by roughly 1.5x, e.g. i = 10 gives 31 ushr 1 = 15.
            var newSize = (i * 3 + 1) ushr 1
            // Int overflow leaves newSize no larger than i; it is then capped at Int.MAX_VALUE -
            // 2, or fails if i is already there.
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            return result.copyOf(i)
        }
    }
}

fun Collection<*>.toArray(contents: Array<Any?>): Array<Any?> {
    val result = contents
    val size = size
    var i = 0
    if (size == 0) {
        // Marks an empty result by setting the first slot of the caller's array to null.
        if (result.isNotEmpty())
            result[0] = null
    } else {
        val it = iterator()
        if (!it.hasNext()) {
            if (result.isNotEmpty())
                result[0] = null
        } else {
            @Suppress("UNCHECKED_CAST")
            var used = if (size <= result.size)
                result
            else
                java.lang.reflect.Array.newInstance(result.javaClass.componentType, size) as Array<Any?>
            while (true) {
                used[i++] = it.next()
                if (i >= used.size) {
                    if (!it.hasNext())
                        return used
                    var newSize = (i * 3 + 1) ushr 1
                    if (newSize <= i) {
                        if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    used = used.copyOf(newSize)
                } else if (!it.hasNext()) {
                    // When the caller's array was filled in place, a null after the last element
                    // marks where the data ends.
                    if (used === result) {
                        result[i] = null
                        return result
                    } else {
                        return used.copyOf(i)
                    }
                }
            }
        }
    }
    return result
}
