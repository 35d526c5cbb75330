/*
 * Runs PIN pairing with a Philips remote. Showing the dialog starts pairing on the device, the
 * user types a numeric PIN, and submitting sends it from a background thread. Success broadcasts
 * an init action locally and closes the dialog. A wrong PIN clears the field and adds a red error
 * line, leaving the dialog open for another try. Cancelling, the negative button or an uncaught
 * error on the worker thread resets RemoteInitializer.
 */
package dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Html
import android.text.InputType
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.remote.RemoteInitializer
import com.norlenex.tv.view.R
import philips.remote.PhilipsAndroidRemote

class PhilipsDialog(val context: Context?) {
    fun showInputDialog() {
        // Requires the current remote to be a PhilipsAndroidRemote; any other type makes this cast
        // throw.
        val philipsRemote = RemoteInitializer.remote as PhilipsAndroidRemote
        philipsRemote.pairDevice()

        val builder = AlertDialog.Builder(context)
        builder.setTitle(context?.getString(R.string.pairingTitle))
        builder.setMessage(context?.getString(R.string.pairingMessage))

        val dialogInput = EditText(context)
        dialogInput.inputType = InputType.TYPE_CLASS_NUMBER
        builder.setView(dialogInput)

        // AlertDialog closes itself after a button's listener runs, so this listener is a
        // placeholder; the real handler is set on the button in onShowDialog.
        builder.setPositiveButton("OK") { dialog, which -> onOkClicked(dialog, which) }
        builder.setNegativeButton(context?.getString(R.string.pairingCancel)) { dialog, which -> onNegativeClicked(this, dialog, which) }
        builder.setOnCancelListener { dialog -> onCancelDialog(this, dialog) }

        val mAlertDialog = builder.create()
        mAlertDialog.setOnShowListener { dialog -> onShowDialog(mAlertDialog, this, dialogInput, dialog) }
        mAlertDialog.show()

        dialogInput.requestFocus()
        // The keyboard is requested after a short delay, once the dialog is showing and the field
        // has focus.
        dialogInput.postDelayed({ showKeyboard(this, dialogInput) }, 200)
    }

    private fun toSpanned(html: String): Spanned {
        // The flag-taking fromHtml exists from API 24; older devices use the single-argument form.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            android.text.Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            android.text.Html.fromHtml(html)
        }
    }

    companion object {


        private fun onOkClicked(dialog: DialogInterface, which: Int) {
            // Clicks on the positive button are handled by the listener set in onShowDialog
        }

        private fun showKeyboard(dialog: PhilipsDialog, input: EditText) {
            val imm = dialog.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm!!.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }

        private fun onNegativeClicked(dialog: PhilipsDialog, ifc: DialogInterface, id: Int) {
            dialog.context?.let { RemoteInitializer.reset(it) }
            ifc.dismiss()
        }

        private fun onCancelDialog(dialog: PhilipsDialog, ifc: DialogInterface) {
            dialog.context?.let { RemoteInitializer.reset(it) }
        }

        private fun onShowDialog(alertDialog: AlertDialog, philips: PhilipsDialog, input: EditText, dialog: DialogInterface) {
            val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Setting the button's own listener replaces the dialog's click handling. A click then
            // no longer closes the dialog, so a failed PIN can be retried.
            button.setOnClickListener { v -> onSubmitClicked(philips, alertDialog, input, v) }
        }

        private fun onSubmitClicked(philips: PhilipsDialog, mAlertDialog: AlertDialog, dialogInput: EditText, v: View) {
            val errorHandler = Thread.UncaughtExceptionHandler { t, e ->
                onUncaughtError(philips, mAlertDialog, t, e)
            }

            // Pairing runs off the UI thread; anything it throws is routed to errorHandler, which
            // resets the remote and closes the dialog.
            val thread = Thread { sendInitCommand(dialogInput, philips, mAlertDialog) }
            thread.uncaughtExceptionHandler = errorHandler
            thread.start()
        }

        private fun onUncaughtError(philips: PhilipsDialog, mAlertDialog: AlertDialog, t: Thread, e: Throwable) {
            philips.context?.let { RemoteInitializer.reset(it) }
            mAlertDialog.dismiss()
            Log.e("DialogPhilips", "setOnShowListener : $e")
        }

        private fun sendInitCommand(dialogInput: EditText, philips: PhilipsDialog, mAlertDialog: AlertDialog) {
            val input = dialogInput.text.toString()
            val philipsRemote = RemoteInitializer.remote as PhilipsAndroidRemote
            // The typed PIN goes into the session store before pairing is requested.
            philipsRemote.getSessionStore().setPin(input)
            philipsRemote.requestPairing { successfulPair ->
                if (successfulPair) {
                    val intent = Intent("com.remote.universal.INIT_PHILIPS_ANDROID")
                    philips.context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                    mAlertDialog.dismiss()
                } else {
                    // On failure the message is rebuilt from pairingMessage plus the error in red,
                    // so repeated failures don't stack error lines.
                    dialogInput.setText("")
                    val messageView = mAlertDialog.findViewById<View>(android.R.id.message) as TextView
                    messageView.text = philips.toSpanned(philips.context?.getString(R.string.pairingMessage) + "<br><font color='#FF0000'>" + philips.context?.getString(
                        R.string.pairingError) + "</font>")
                }
            }
        }
    }
}
