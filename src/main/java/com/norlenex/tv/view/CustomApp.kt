/*
 * Application subclass whose onCreate runs once per process, before any screen. It initializes
 * FirebaseApp first, then hands AdConfig a fixed map of brand and ad unit keys.
 */
package com.norlenex.tv.view

import android.app.Application
import app.remote.AdConfig
import com.google.firebase.FirebaseApp

/**
 * Starts the app-wide settings before any screen: the brand, the ad units and the network monitor.
 */
class CustomApp : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        AdConfig.init(this, mapOf(
            "MANUFACTURER" to "philips",
            "ADMOB_ID_TELECOMMANDE" to "remote-app",
            "ADMOB_INTER" to "remote-interstitial",
            "ADMOB_NATIVE" to "remote-native"
        ))
    }
}
