/*
 * Holds up to three alert dialogs in process-wide fields and dismisses whichever of them are
 * non-null.
 */
package dialogs

import android.app.AlertDialog

object DialogGroupHelper {
    private var firstDialog: AlertDialog? = null
    private var secondDialog: AlertDialog? = null
    private var thirdDialog: AlertDialog? = null

    fun dismissAll() {
        firstDialog?.dismiss()
        secondDialog?.dismiss()
        thirdDialog?.dismiss()
    }
}
