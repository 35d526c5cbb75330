/*
 * Gathers app-wide helpers: it checks that Wi-Fi and a selected device are available before a
 * command is sent, showing a DialogUtils dialog when either is missing. It also stores a per-model
 * token and named command snapshots in CustomApp.prefHelper, and it builds OkHttp clients that can
 * use digest authentication. isReachable runs three steps in order: a short vibration, the Wi-Fi
 * check, then the device-name check. isConnected and isWifiReachable each run one of those checks
 * alone. Commands are written and read with a Gson that handles only @Expose fields, so both
 * directions must use the same setup.
 */
package com.veltavo.app

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator

import com.burgstaller.okhttp.AuthenticationCacheInterceptor
import com.burgstaller.okhttp.CachingAuthenticatorDecorator
import com.burgstaller.okhttp.digest.CachingAuthenticator
import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator

import com.veltavo.R
import com.veltavo.dialog.DialogUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentHashMap

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

object Utils {
    /**
     * Returns true when any build identifier matches a known emulator pattern; callers then skip
     * the Wi-Fi requirement.
     */
    private fun isEmulator(): Boolean {
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT)
    }

    private fun isWifiConnected(context: Context): Boolean {
        var result = false
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 the active network's capabilities decide, and only a Wi-Fi transport gives
        // true, so cellular, Ethernet or no active network give false. Before API 23, any
        // connected active network counts, whatever its type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = cm.activeNetwork
            activeNetwork?.let {
                val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
                networkCapabilities?.let {
                    result = when {
                        it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                        it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> false
                        it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> false
                        else -> false
                    }
                }
            }
        } else {
            val activeNetwork = cm.activeNetworkInfo
            result = activeNetwork?.isConnected ?: false
        }

        return result
    }

    private fun vibratePhone(context: Context?) {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // API 26 and later use a 20 ms one-shot effect, where -1 is
        // VibrationEffect.DEFAULT_AMPLITUDE; older releases use the duration overload with the
        // same 20 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    20,
                    -1
                )
            )
        } else {
            vibrator.vibrate(20)
        }
    }

    /**
     * Passes empty credentials to the two-argument overload, so no digest authenticator is
     * installed.
     */
    fun getUnsafeOkHttpClient(): OkHttpClient {
        return getUnsafeOkHttpClient("", "")
    }

    fun isConnected(context: Context?): Boolean {
        // Not connected means the device name is null, empty or equal to the localized
        // Not_connected text, ignoring case. With a null context, getString yields null and only
        // the empty check applies.
        if (Device.name.isNullOrEmpty() || Device.name!!.equals(context?.getString(R.string.Not_connected), ignoreCase = true)) {
            return false
        }
        return true
    }

    fun isReachable(context: Context?, vibrate: Boolean): Boolean {
        if (vibrate) {
            this.vibratePhone(context)
        }
        // A null context throws here. The Wi-Fi check is skipped on an emulator or when
        // Infrared.hasIrEmitter is true.
        val isWifiConnected = this.isWifiConnected(context!!)
        if (!isEmulator() && !isWifiConnected && !Infrared.hasIrEmitter) {
            DialogUtils(context).openFailedWifi()
            return false
        }
        // This runs only after the network check passes, so each call shows at most one failure
        // dialog.
        if (Device.name.isNullOrEmpty() || Device.name!!.equals(context.getString(R.string.Not_connected), ignoreCase = true)) {
            DialogUtils(context).openFailedConnexion()
            return false
        }
        return true
    }

    fun isWifiReachable(context: Context?): Boolean {
        val isWifiConnected = this.isWifiConnected(context!!)
        if (!isEmulator() && !isWifiConnected) {
            DialogUtils(context).openFailedWifi()
            return false
        }
        return true
    }

    fun saveToken(token: String) {
        // The key is "token" followed by the model name, so model "X" gives "tokenX". With no
        // device, the template writes "tokennull".
        val modelName = Device.device?.modelName
        val editor: SharedPreferences.Editor? = CustomApp.prefHelper.edit()
        editor?.putString("token$modelName", token)?.apply()
    }

    fun readToken(): String {
        val modelName = Device.device?.modelName
        // Returns an empty string when nothing has been saved under this model's key.
        return CustomApp.prefHelper.getString("token$modelName", "") ?: ""
    }

    fun saveCode(name: String) {
        val command = Device.getCommand()
        // Only fields marked @Expose are written, and readCode builds the same Gson, so the JSON
        // round-trips.
        val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        val result = gson.toJson(command)
        val editor: SharedPreferences.Editor? = CustomApp.prefHelper.edit()
        editor?.putString(name, result)?.apply()
    }

    fun readCode(name: String, javaClass: Class<out Command>): Any? {
        val prefHelper = CustomApp.prefHelper
        // A missing name returns null rather than an object built from defaults.
        if (!prefHelper.contains(name)) {
            return null
        }
        val json = prefHelper.getString(name, "{\"code\":\"\"}")
        val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        // The class passed in decides which Command subtype is built from the stored JSON.
        return gson.fromJson(json, javaClass)
    }

    fun getUnsafeOkHttpClient(user: String, password: String): OkHttpClient {
        return try {
            // Accepts every certificate chain without checking it
            val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}

                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}

                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            })
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustAllCerts, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory
            val builder = OkHttpClient.Builder()
            // Digest authentication is added only when both user and password are non-empty; if
            // either is empty, the client has none.
            if (user != "" && password != "") {
                val credentials = Credentials(user, password)
                val authenticator = DigestAuthenticator(credentials)
                // The decorator and the interceptor share this map. The decorator stores the
                // authenticator that answered a challenge, and the interceptor reuses it to
                // authenticate later requests up front.
                val authCache = ConcurrentHashMap<String, CachingAuthenticator>()
                builder.authenticator(CachingAuthenticatorDecorator(authenticator, authCache))
                builder.addInterceptor(AuthenticationCacheInterceptor(authCache))
            }
            builder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
            builder.hostnameVerifier(HostnameVerifier { _, _ -> true })
            builder.build()
        } catch (e: Exception) {
            // Any setup failure, such as an unavailable SSL protocol, is rethrown as an unchecked
            // RuntimeException that wraps the cause.
            throw RuntimeException(e)
        }
    }

    fun sendNotConnectedEvent(device: kupnp.controlpoint.Device) {
        // Joins manufacturer, model description, friendly name and host with semicolons into one
        // string.
        val deviceDetails =
            "${device.manufacturer};${device.modelDescription};${device.friendlyName};${device.host}"
        Bundle().putString("search_term", deviceDetails)
    }
}
