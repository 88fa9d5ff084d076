/*
 * Holds a mutable value together with an optional ad event listener.
 */
package model

import ad.listener.AdEventListener

class CallbackHolder {
    var value: Any? = null
    var listener: AdEventListener? = null
}
