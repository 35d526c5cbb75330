/*
 * Keeps one optional alert dialog and dismisses it when it is set.
 */
package dialogs

import android.app.AlertDialog

object SingleDialogHelper {
    private var dialog: AlertDialog? = null

    fun dismiss() {
        dialog?.dismiss()
    }
}
