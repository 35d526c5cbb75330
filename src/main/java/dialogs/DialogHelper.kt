/*
 * Closes the tracked alert dialog and, only if it was showing, disconnects the current remote when
 * that remote is an AndroidTvCommandSender.
 */
package dialogs

import android.app.AlertDialog
import app.remote.RemoteInitializer
import philips.remote.AndroidTvCommandSender

object DialogHelper {
    private var dialog: AlertDialog? = null

    fun dismissAndStop() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            val remote = RemoteInitializer.remote
            (remote as? AndroidTvCommandSender)?.disconnect()
        }
    }
}
