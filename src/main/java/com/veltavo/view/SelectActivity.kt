/*
 * Shows a fixed brand list and, on a click, stores a Device built from that brand; no network call
 * is made here.
 */
package com.veltavo.view

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.remote.RemoteInitializer
import com.norlenex.tv.view.R
import kupnp.controlpoint.Device
import settings.SettingsStore

/**
 * The TV chosen by brand instead of searched: the brand picked becomes RemoteInitializer.device, at
 * the manual IP of the settings, and the screen closes; HomeTelec's onResume then makes that
 * brand's remote without probing the TV.
 */
class SelectActivity : AppCompatActivity() {

    // The brands RemoteInitializer knows without a probe, each with a manufacturer name that
    // AdConfig.resolveBrand turns into it.
    private val brands = listOf(
        "Samsung" to "Samsung", "Panasonic" to "Panasonic", "Telefunken" to "access", "Philips" to "Philips",
        "Sony" to "Sony", "Grundig" to "ultralogic", "LG" to "LG", "TCL" to "TCL", "Toshiba" to "Toshiba"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select)
        setTitle(R.string.select_title)
        val list = findViewById<ListView>(R.id.select_list)
        // Rows show the display names in brands order, so a click's position indexes brands.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, brands.map { it.first })
        list.setOnItemClickListener { _, _, position, _ ->
            val ip = SettingsStore.getInstance(this).getValue("telec_philips", "ip")
            // manufacturer takes the pair's second string, the name AdConfig.resolveBrand reads,
            // and friendlyName the shown one; Grundig, for example, gets "ultralogic".
            RemoteInitializer.device = Device(manufacturer = brands[position].second, friendlyName = brands[position].first, host = ip)
            finish()
        }
    }
}
