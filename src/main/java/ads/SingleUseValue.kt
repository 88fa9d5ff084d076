package ads

// hands out the value once, afterwards null
open class SingleUseValue<T>(private val t: T) {
    private var consumed = false
    /**
     * If T is nullable, a null from the first take looks like an already consumed value.
     */
    fun take() = if (consumed) {
        null
    } else {
        consumed = true
        t
    }
}
