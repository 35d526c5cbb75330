/*
 * Shows a pairing-code prompt with an uppercase, centered text field and drives whichever remote
 * RemoteInitializer currently holds. OK submits the typed code on a background thread, then
 * dismisses the dialog. Cancel, cancelling the dialog, or an exception during submission
 * disconnects the remote and resets RemoteInitializer. The created dialog stays in a field so that
 * dismissDialog can later close it and disconnect the remote.
 */
package dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.remote.RemoteInitializer
import com.norlenex.tv.view.R
import philips.remote.PhilipsAndroidRemote2
import philips.remote.AndroidTvCommandSender

object InputDialogHelper {
    private var dialog: AlertDialog? = null
    /**
     * Uses the system display density and truncates, so 200 dp at density 2.5 gives 500 px.
     */
    fun dpToPx(dp: Int): Int =
        (dp * Resources.getSystem().displayMetrics.density).toInt()

    fun show(context: Context?) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context?.getString(R.string.title))
        builder.setMessage(context?.getString(R.string.message))

        val layout = LinearLayout(context).apply { gravity = Gravity.CENTER }
        val lp = LinearLayout.LayoutParams(dpToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT)
        val input = EditText(context).apply {
            textSize = 30f
            // letterSpacing exists only from API 21, so older devices keep default spacing.
            if (Build.VERSION.SDK_INT >= 21)
                letterSpacing = 0.2f
            filters = arrayOf(InputFilter.AllCaps())
            inputType = 524289
            gravity = Gravity.CENTER
        }
        layout.addView(input, lp)
        builder.setView(layout)

        // This no-op handler only creates the button. Its real listener is attached in
        // setOnShowListener, which stops the default automatic dismiss, so the dialog stays open
        // until submission finishes.
        builder.setPositiveButton("OK") { d, btnId ->
        }
        // A null context skips the remote cleanup, but the dialog is still dismissed.
        builder.setNegativeButton(context?.getString(R.string.negative)) { d, btnId ->
            if (context != null) {
                val remote = RemoteInitializer.remote
                (remote as? PhilipsAndroidRemote2)?.disconnect()
                (remote as? AndroidTvCommandSender)?.disconnect()
                RemoteInitializer.reset(context)
            }
            d.dismiss()
        }

        // Runs for back-button or outside-touch cancellation and does the same cleanup as the
        // negative button.
        builder.setOnCancelListener {
            if (context != null) {
                val remote = RemoteInitializer.remote
                (remote as? PhilipsAndroidRemote2)?.disconnect()
                (remote as? AndroidTvCommandSender)?.disconnect()
                RemoteInitializer.reset(context)
            }
        }
        dialog = builder.create()

        dialog?.setOnShowListener {
            val okButton: Button = dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.setOnClickListener {
                // Catches anything thrown by the submission thread, disconnects and resets the
                // remote, closes the dialog and logs the error.
                val errorHandler = Thread.UncaughtExceptionHandler { _, e ->
                    if (context != null) {
                        val remote = RemoteInitializer.remote
                        (remote as? PhilipsAndroidRemote2)?.disconnect()
                        (remote as? AndroidTvCommandSender)?.disconnect()
                        RemoteInitializer.reset(context)
                    }
                    dialog?.dismiss()
                    Log.e("DialogPhilips", "setOnShowListener : $e")
                }


                // The pairing code is submitted off the main thread
                val t = Thread {
                    val pass = input.text.toString()

                    val remote = RemoteInitializer.remote
                    (remote as? PhilipsAndroidRemote2)?.submitPairingCode(pass)
                    (remote as? AndroidTvCommandSender)?.submitPairingCode(pass)

                    // Reached only when submitPairingCode returns normally.
                    dialog?.dismiss()
                }
                t.uncaughtExceptionHandler = errorHandler
                t.start()
            }
        }
        // BadTokenException arises when the context's window is no longer valid. It is printed and
        // the method goes on.
        try {
            dialog?.show()
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }



        input.requestFocus()

        // The 200 ms delay gives the dialog window time to attach before the keyboard is
        // requested.
        input.postDelayed({
            showKeyboard(context, input)
        }, 200)
    }

    /**
     * Disconnects only when the dialog was showing and, unlike the cancel paths, does not reset
     * RemoteInitializer.
     */
    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()

            val remote = RemoteInitializer.remote
            (remote as? PhilipsAndroidRemote2)?.disconnect()
            (remote as? AndroidTvCommandSender)?.disconnect()
        }

    }


    private fun showKeyboard(context: Context?, input: EditText) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }
}
