/*
 * Builds the settings page from its layout and ties each control to a key of one preference store.
 * Each control is first set from the stored value and only then given its listener, so filling it
 * in writes nothing back. The address field is enabled only while the manual-mode box is checked.
 * Its text is saved when it loses focus and again when the page pauses.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import base.BaseFragment
import com.norlenex.tv.view.R
import settings.SettingsStore

/**
 * The settings page: vibration on each press, the TV's address typed by hand instead of the
 * network search, and choosing the TV by brand. Each change is stored at once.
 */
class SettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val store = SettingsStore.getInstance(requireContext())
        val pref = SettingsStore.PREF

        view.findViewById<CheckBox>(R.id.settings_vibe).apply {
            // Only the stored "1" counts as on, so a missing or other value shows the box
            // unchecked.
            isChecked = store.getValue(pref, "vibe") == "1"
            setOnCheckedChangeListener { _, checked -> store.setValue(pref, "vibe", if (checked) "1" else "0") }
        }
        val ip = view.findViewById<EditText>(R.id.settings_ip)
        view.findViewById<CheckBox>(R.id.settings_manual_ip).apply {
            isChecked = store.getValue(pref, "wifi") == "Manu"
            // The field follows the box from the start, so the address can't be edited in
            // automatic mode.
            ip.isEnabled = isChecked
            setOnCheckedChangeListener { _, checked ->
                store.setValue(pref, "wifi", if (checked) "Manu" else "Auto")
                ip.isEnabled = checked
            }
        }
        ip.setText(store.getValue(pref, "ip"))
        // Saved trimmed, and only when focus leaves the field.
        ip.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) store.setValue(pref, "ip", ip.text.toString().trim()) }
        view.findViewById<CheckBox>(R.id.settings_selection).apply {
            isChecked = store.useDeviceSelection()
            setOnCheckedChangeListener { _, checked -> store.setValue(pref, SettingsStore.SELECTION, if (checked) "1" else "0") }
        }
    }

    override fun onPause() {
        // Leaving the page does not always take focus from the field, so the text is saved here as
        // well. With no view, nothing is written.
        view?.findViewById<EditText>(R.id.settings_ip)?.let {
            SettingsStore.getInstance(requireContext()).setValue(SettingsStore.PREF, "ip", it.text.toString().trim())
        }
        super.onPause()
    }
}
