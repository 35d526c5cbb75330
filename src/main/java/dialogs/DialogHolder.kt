/*
 * Dismisses the held dialog, doing nothing when none is held.
 */
package dialogs

import android.app.AlertDialog

object DialogHolder {
    private var dialog: AlertDialog? = null

    fun dismiss() {
        dialog?.dismiss()
    }
}
