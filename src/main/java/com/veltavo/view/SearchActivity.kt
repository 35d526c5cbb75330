/*
 * Runs the network search on a worker thread and fills the list on the UI thread; devices is
 * captured once, so list positions index it directly when an item is clicked.
 */
package com.veltavo.view

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.remote.RemoteInitializer
import com.norlenex.tv.view.R
import kupnp.controlpoint.SsdpSearch
import java.io.IOException

/**
 * Searches the network for TVs: unicast to the address of the "IP" extra (the manual IP of the
 * settings), else multicast. It lists those RemoteInitializer supports; the one picked becomes
 * RemoteInitializer.device and the screen closes, so HomeTelec's onResume sets up its remote.
 */
class SearchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search)
        setTitle(R.string.Screen_Search_Title)
        val status = findViewById<TextView>(R.id.search_status)
        val list = findViewById<ListView>(R.id.search_list)
        // While the list has no adapter, or an empty one, the status view stands in for it,
        // keeping its layout text until the search ends.
        list.emptyView = status
        val ip = intent.getStringExtra("IP")
        Thread {
            // Android drops multicast answers unless a multicast lock is held.
            val lock = if (ip != null) null else
                (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).createMulticastLock("search").apply { acquire() }
            // An IOException from the search becomes an empty list, and finally releases the
            // multicast lock on every path, failure included.
            val devices = try {
                SsdpSearch().search(ip, SEARCH_TIMEOUT_MS).filter { RemoteInitializer.isSupported(it) }
            } catch (e: IOException) {
                emptyList()
            } finally {
                lock?.release()
            }
            runOnUiThread {
                // Set before the adapter, but seen only when devices is empty, because the status
                // is the list's empty view.
                status.setText(R.string.search_nothing_found)
                list.adapter = SimpleAdapter(this, devices.map { mapOf("name" to it.friendlyName, "maker" to it.manufacturer) },
                    android.R.layout.simple_list_item_2, arrayOf("name", "maker"), intArrayOf(android.R.id.text1, android.R.id.text2))
                // position matches devices because the adapter's rows are mapped from it in the
                // same order.
                list.setOnItemClickListener { _, _, position, _ ->
                    RemoteInitializer.device = devices[position]
                    finish()
                }
            }
        }.start()
    }

    private companion object {
        const val SEARCH_TIMEOUT_MS = 3000
    }
}
