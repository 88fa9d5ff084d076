package ad.load

import ads.AdBean

/**
 * Every callback may receive null, and implementations must handle that.
 */
internal interface AdStateListener {
    fun onStop(adCtrlInfo: AdBean?)
    fun onError(adCtrlInfo: AdBean?)
    fun onReady(adCtrlInfo: AdBean?)
    fun onPause(adCtrlInfo: AdBean?)
    fun onResume(adCtrlInfo: AdBean?)
    fun onStart(adCtrlInfo: AdBean?)
    fun onDismiss(adCtrlInfo: AdBean?)
    fun onComplete(adCtrlInfo: AdBean?)
}
