/*
 * Dismisses a shared dialog if it is showing, then notifies the current remote when it is a
 * PanasonicHandler.
 */
package dialogs

import android.app.AlertDialog
import app.remote.RemoteInitializer
import philips.remote.PanasonicHandler

object DialogCloser {
    var dialog: AlertDialog? = null
    
    fun closeDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            
            val remoteHandler = RemoteInitializer.remote
            if (remoteHandler is PanasonicHandler) {
                remoteHandler.onDialogDismissed()
            }
        }
    }
}
