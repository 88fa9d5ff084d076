package ads

/**
 * SimpleAdRequest always passes a null index; IndexedAdRequest always passes one.
 */
sealed class AdRequest2(value: String, index: Int?) {
    class SimpleAdRequest(adKey: String) : AdRequest2(adKey, null)
    class IndexedAdRequest(adKey: String, index: Int) : AdRequest2(adKey, index)
}
