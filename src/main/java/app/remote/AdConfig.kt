/*
 * Keeps app-wide ad and device settings in a companion object and drives a single interstitial ad
 * through load, show and reload. init must run before anything else, because it fills the lateinit
 * preference store and ad unit IDs, and reading any of them earlier throws. loadInterstitial
 * requests one ad at a time. Once an ad loads, setFullScreenCallback makes showing it clear the
 * held ad and start the next load. The two resolve functions map a free-form brand string, and
 * sometimes a model name, to a package name or a display brand.
 */
package app.remote

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdConfig {
    companion object {
        lateinit var remoteAppId: String
        lateinit var interstitialAdUnitId: String
        lateinit var manufacturer: String
        lateinit var nativeAdUnitId: String
        /**
         * Opened by init; DeviceHelper stores its saved objects and tokens here, so init must come
         * before those calls.
         */
        lateinit var prefs: SharedPreferences
        /**
         * Holds at most one ready ad; null before the first load, after a failed load, or once the
         * ad has been shown.
         */
        var interstitialAd: InterstitialAd? = null
        var adLoading = false
        var adsRemoved = false
        var inAppEnabled = false
        /**
         * Gates both loading and showing, while adsRemoved is checked only when showing.
         */
        var adsAllowed = true
        var bannerEnabled = false
        var splashEnabled = false
        var preloadEnabled = false
        var adDelay: Double= 8.0
        fun loadInterstitial(activity: Activity) {
            if (!adsAllowed) return
            if (interstitialAd != null || adLoading) return
            // Set before the asynchronous request and cleared in both callbacks, so overlapping
            // requests are blocked and a failed load still allows the next attempt.
            adLoading = true
            val request = AdRequest.Builder().build()
            InterstitialAd.load(
                activity,
                interstitialAdUnitId,
                request,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        setFullScreenCallback(activity)
                        adLoading = false
                    }
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        interstitialAd = null
                        adLoading = false
                    }
                }
            )
        }
        // Once an ad is shown it is dropped and the next one is requested.
        private fun setFullScreenCallback(activity: Activity) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                    // Requesting the next ad as soon as this one appears means one is usually
                    // ready for the next showInterstitial call.
                    loadInterstitial(activity)
                }
                override fun onAdDismissedFullScreenContent() {}
                override fun onAdFailedToShowFullScreenContent(error: AdError) {}
            }
        }
        fun showInterstitial(activity: Activity) {
            // Does nothing when no ad is loaded; a shown ad is cleared by its callback, not here.
            if (!adsRemoved && adsAllowed) interstitialAd?.show(activity)
        }
        /**
         * Branches run in order and the first case-insensitive substring match wins, so a brand
         * containing several keys takes the earliest one, and any text containing the two-letter
         * key matches that branch. A null or unmatched brand yields an empty string.
         */
        fun resolveRemoteAppPackage(brand: String?, modelName: String?): String {
            return when {
                brand?.contains("samsung", true) == true -> "com.samremote.view"
                brand?.contains("panasonic", true) == true -> "com.panaremote.view"
                brand?.contains("access", true) == true -> "com.funkenremote.view"
                brand?.contains("philips", true) == true -> "com.norlenex.tv.view"
                brand?.contains("sony", true) == true -> "com.soniremote.view"
                brand?.contains("lg", true) == true -> "com.lgremote.view"
                brand?.contains("free", true) == true -> "com.freemote.tv.view"
                brand?.contains("ultralogic", true) == true -> "com.remote.universal.view"
                brand?.contains("roku", true) == true -> "com.roku.view"
                brand?.contains("tcl", true) == true -> "com.remote.universal.view"
                brand?.contains("toshiba", true) == true -> "com.toshremote.view"
                // Here the model name chooses between two packages; a null model name picks the
                // second.
                brand?.contains("tpv", true) == true -> {
                    if (modelName?.contains("philips", ignoreCase = true) == true) "com.norlenex.tv.view" else "com.soniremote.view"
                }
                else -> ""
            }
        }
        /**
         * Uses the same ordered substring tests but returns a display name; one extra key appears
         * here that the package resolver lacks, so that brand gets a name but an empty package.
         */
        fun resolveBrand(brand: String?, modelName: String?): String {
            return when {
                brand?.contains("samsung", true) == true -> "Samsung"
                brand?.contains("panasonic", true) == true -> "Panasonic"
                brand?.contains("access", true) == true -> "access"
                brand?.contains("philips", true) == true -> "Philips"
                brand?.contains("sony", true) == true -> "Sony"
                brand?.contains("lg", true) == true -> "LG"
                brand?.contains("free", true) == true -> "FREE"
                brand?.contains("ultralogic", true) == true -> "ultralogic"
                brand?.contains("roku", true) == true -> "Roku"
                brand?.contains("tcl", true) == true -> "TCL"
                brand?.contains("toshiba", true) == true -> "Toshiba"
                brand?.contains("continental", true) == true -> "continental"
                brand?.contains("tpv", true) == true -> {
                    if (modelName?.contains("philips", ignoreCase = true) == true) "Philips" else "Sony"
                }
                else -> ""
            }
        }
        fun init(context: Context, mapConfig: Map<String, String>) {
            prefs = context.getSharedPreferences("code.json", Context.MODE_PRIVATE)
            NetworkMonitor.init(context)
            // toString on a missing entry gives the text "null", so an absent key does not throw
            // but stores that literal.
            manufacturer = mapConfig["MANUFACTURER"].toString()
            remoteAppId = mapConfig["ADMOB_ID_TELECOMMANDE"].toString()
            interstitialAdUnitId = mapConfig["ADMOB_INTER"].toString()
            nativeAdUnitId = mapConfig["ADMOB_NATIVE"].toString()
        }
    }
}
