/*
 * Reports signin_result_close with its source on each dismiss, regardless of isEvent.
 * SigninResultShownCallback attaches it to the result dialog.
 */
package app.home

import app.analytics.StatisticsReporter
import app.dialog.base.BaseDialog

class SigninResultDismissCallback(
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
