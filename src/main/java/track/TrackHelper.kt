/*
 * Offers one shared instance, built lazily under a lock, which exposes SourceTrack's application
 * context and a ready flag.
 */
package track

import com.cs.bd.buychannel.SourceTrack

class TrackHelper {

    companion object {
        private val holder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TrackHelper()
        }
        val instance: TrackHelper
            get() = holder.value
    }
    private var ready = false
    fun isReady() = ready
    val context = SourceTrack.get.context.applicationContext
}
