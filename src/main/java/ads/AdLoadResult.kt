/*
 * The outcome of one load, keyed by adKey. The constructor parameters are not kept as properties.
 */
package ads

/**
 * AdLoaded always passes a null error code; AdLoadFailed always passes one.
 */
sealed class AdLoadResult(adKey: String, errorCode: Int?) {
    class AdLoaded(adKey: String) : AdLoadResult(adKey, null)
    class AdLoadFailed(adKey: String, errorCode: Int) : AdLoadResult(adKey, errorCode)
}
