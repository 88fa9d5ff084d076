/*
 * Pairs an integer dialog type with the dialog instance it describes.
 */
package thinking.tracking

import app.dialog.base.BaseDialog

class DialogInfo(
    var dialogType: Int,
    var dialog: BaseDialog<*>
)
