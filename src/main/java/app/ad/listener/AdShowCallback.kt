/*
 * Callback contract for an ad display: success, error code and a readiness query.
 */
package app.ad.listener

interface AdShowCallback {
    fun onAdShowSuccess()

    fun onAdShowError(error: Int)

    fun isReady(): Boolean
}
