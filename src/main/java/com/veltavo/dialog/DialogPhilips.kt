/*
 * Shows a pairing dialog for a Philips Android device. It first asks the current
 * CommandPhilipsAndroid to request a code, then lets the user type a number and checks it on a
 * background thread. A correct code broadcasts com.remote.universal.INIT_PHILIPS_ANDROID through
 * LocalBroadcastManager and closes the dialog. A wrong code clears the field and shows a red error
 * under the prompt. Cancelling, backing out or an exception during the check clears the Device
 * state, and Device.getCommand() must return a CommandPhilipsAndroid or the casts throw.
 */
package com.veltavo.dialog

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.InputType
import android.text.Spanned
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.veltavo.R
import com.veltavo.app.Device
import com.veltavo.wifi.CommandPhilipsAndroid

class DialogPhilips(val context: Context?) {

    /**
     * The flags overload exists from API 24; older releases use the single-argument form, and both
     * give legacy parsing.
     */
    private fun fromHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    fun openCodeDialogPhilips() {
        (Device.getCommand() as CommandPhilipsAndroid).requestCode()
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(context?.getString(R.string.Code_Pairing_title))
        builder.setMessage(context?.getString(R.string.Code_Pairing_message))
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        builder.setView(input)
        builder.setPositiveButton("OK") { _, _ ->
            // this is replaced below to prevent auto dismiss of the dialog
        }
        builder.setNegativeButton(context?.getString(R.string.Cancel)) { dialog, _ ->
            context?.let { Device.clear(it) }
            dialog.dismiss()
        }
        // Both the Cancel button and cancelling by back or outside touch clear the Device state.
        builder.setOnCancelListener {
            context?.let { Device.clear(it) }
        }
        val dialog = builder.create()
        // Buttons exist only once the dialog is shown. Overriding the positive button's listener
        // here keeps the dialog open until testCode reports success.
        dialog.setOnShowListener {
            val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                // The typed text is read inside the worker thread and stored in the command's
                // companion before testCode reads it.
                val t = Thread(Runnable {
                    val code = input.text.toString()
                    val command = Device.getCommand() as CommandPhilipsAndroid
                    command
                        .companion
                        .code = code
                    command
                        .testCode { result: Boolean ->
                            if (result) {
                                val intent = Intent("com.remote.universal.INIT_PHILIPS_ANDROID")
                                context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                                dialog.dismiss()
                            } else {
                                // Each failure rebuilds the prompt from the base message plus the
                                // red badCode text, so repeated failures never stack errors.
                                input.setText("")
                                val textView = dialog.findViewById<TextView>(android.R.id.message)
                                textView.text = fromHtml(
                                    context?.getString(R.string.Code_Pairing_message) + "<br>" + "<font color='#FF0000'>" + context?.getString(
                                        R.string.badCode
                                    ) + "</font>"
                                )
                            }
                        }
                })
                // Any exception from the check ends pairing: Device is cleared, the dialog closes
                // and the error is logged.
                t.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _: Thread?, e: Throwable? ->
                    context?.let { Device.clear(it) }
                    dialog.dismiss()
                    Log.e("DialogPhilips", "setOnShowListener : $e")
                }
                t.start()
            }
        }
        dialog.show()
        input.requestFocus()
        // The keyboard is requested 200 ms after show and focus. SHOW_IMPLICIT lets the system
        // decline it.
        input.postDelayed({
            val imm: InputMethodManager =
                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(
                input,
                InputMethodManager.SHOW_IMPLICIT
            )
        }, 200)
    }
}
