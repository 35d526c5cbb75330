/*
 * Reads and writes string settings in named SharedPreferences files, and derives two switches from
 * the selection key of the main file.
 */
package settings

import android.content.Context

/**
 * The user's settings, one SharedPreferences file per pref name. Values are strings: "1" for a
 * switched-on option, "Manu" for the manual Wi-Fi mode, the TV's address for ip.
 */
class SettingsStore private constructor(private val context: Context) {

    fun getValue(pref: String, key: String): String =
        context.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(key, "") ?: ""

    fun setValue(pref: String, key: String, value: String) {
        // apply returns at once and writes the file in the background.
        context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /** The TV is chosen by brand from a list instead of searched on the network. */
    fun useDeviceSelection(): Boolean = getValue(PREF, SELECTION) == "1"

    /**
     * Whether the chosen device's brand is taken as known (no probe). It is on with the device
     * selection, whose chosen brand is the only thing known of the TV.
     */
    fun isBrandKnown(): Boolean = useDeviceSelection()

    companion object {
        const val PREF = "telec_philips"
        const val SELECTION = "selection"

        @JvmStatic
        fun getInstance(context: Context?): SettingsStore = SettingsStore(context!!.applicationContext)
    }
}
