/*
 * Reports a close of the sign-in result dialog with its source on every call, whatever the isEvent
 * flag.
 */
package app.home

import app.analytics.StatisticsReporter
import app.dialog.base.BaseDialog

class SigninResultClosedCallback(
    private val source: String
): (BaseDialog<*>, Boolean) -> Unit {
    override fun invoke(dialog: BaseDialog<*>, isEvent: Boolean) {
        //签到弹窗关闭按钮
        StatisticsReporter.report(
            page = "signin_result_close",
            from = this.source
        )
    }
}
