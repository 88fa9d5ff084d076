/*
 * When the sign-in result dialog is shown, attaches a dismiss callback carrying the same source
 * and reports the show, so the show and close reports share one source.
 */
package app.home

import app.analytics.StatisticsReporter
import app.signin.SignResultDialog

class SigninResultShownCallback(
    private val source: String
): (SignResultDialog) -> Unit {
    override fun invoke(dialog: SignResultDialog) {
        dialog.onDismiss(SigninResultDismissCallback(this.source))
        //签到结果弹窗显示
        StatisticsReporter.report(
            page = "signin_result_show",
            from = this.source
        )
    }
}
