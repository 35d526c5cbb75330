/*
 * Builds and shows the dialog in one call and returns it, so the caller can dismiss it.
 */
package dialogs

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.EditText
import com.norlenex.tv.view.R

/**
 * Asks for the PIN a TV shows while it pairs. OK hands the typed digits to onPin; cancel only
 * closes the dialog.
 */
object PinDialog {
    fun show(context: Context, onPin: (String) -> Unit): AlertDialog {
        val input = EditText(context)
        // Numeric input only; the text goes to onPin unchecked, so an empty field gives an empty
        // string.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        return AlertDialog.Builder(context)
            .setTitle(R.string.pairingTitle)
            .setMessage(R.string.pairingMessage)
            .setView(input)
            .setPositiveButton("OK") { _, _ -> onPin(input.text.toString()) }
            .setNegativeButton(R.string.pairingCancel, null)
            .show()
    }
}
