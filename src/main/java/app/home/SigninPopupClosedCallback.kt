/*
 * Reports a close of the sign-in popup with its source, skipping any close where the dialog passes
 * isEvent as true.
 */
package app.home

import app.analytics.StatisticsReporter
import app.dialog.base.BaseDialog

class SigninPopupClosedCallback(private val source: String): (BaseDialog<*>, Boolean) -> Unit {
    override fun invoke(dialog: BaseDialog<*>, isEvent: Boolean) {
        if (!isEvent) {
            //签到弹窗关闭按钮
            StatisticsReporter.report(page = "signin_popup_close", from = source)
        }
    }
}
