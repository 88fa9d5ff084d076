/*
 * Declares three plain coroutine state constants that carry no data or behavior.
 */
package app.coroutine2

enum class CoroutineState {

    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED

}
