package ad.load

import ads.AdBean

/**
 * App-wide listener of every ad's state, also named OaidProvider: onReady = loaded, onStart = shown,
 * onResume = reward verified, onError = show failed, onDismiss = closed, onComplete = revenue paid,
 * onStop = clicked, onPause = video finished.
 */
interface AdStateListener {
    fun onStop(adCtrlInfo: AdBean)
    fun onError(adCtrlInfo: AdBean)
    fun onReady(adCtrlInfo: AdBean)
    fun onPause(adCtrlInfo: AdBean)
    fun onResume(adCtrlInfo: AdBean)
    fun onStart(adCtrlInfo: AdBean)
    fun onDismiss(adCtrlInfo: AdBean)
    fun onComplete(adCtrlInfo: AdBean)
}
