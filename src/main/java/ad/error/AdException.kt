/*
 * Exception that carries a numeric error code alongside its message.
 */
package ad.error

import ad.model.AdConfig

class AdException(
    val errorCode: Int,
    val errorMsg: String,
    adCtrlInfo: AdConfig
) : Exception(errorMsg)
