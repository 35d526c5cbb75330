package dialogs

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.EditText
import com.norlenex.tv.view.R.string as DialogStrings

/**
 * Asks for the PIN a TV shows while it pairs. OK hands the typed digits to onPin; cancel only
 * closes the dialog.
 */
object PinDialog {
    fun show(context: Context, onPin: (String) -> Unit): AlertDialog {
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        return AlertDialog.Builder(context)
            .setTitle(DialogStrings.pairingTitle)
            .setMessage(DialogStrings.pairingMessage)
            .setView(input)
            .setPositiveButton("OK") { _, _ -> onPin(input.text.toString()) }
            .setNegativeButton(DialogStrings.pairingCancel, null)
            .show()
    }
}
