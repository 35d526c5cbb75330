/*
 * Groups helpers used before talking to a TV. They save the selected remote and per-model tokens
 * in the preferences that AdConfig.init opens, and run the network and emulator checks that decide
 * between a Wi-Fi dialog and a search dialog. They also give a short haptic tap and build OkHttp
 * clients. validateAccess ties these together: it may vibrate, then checks connectivity, then
 * checks that a brand is chosen, showing one dialog and returning false at the first step that
 * fails. Stored objects go through Gson limited to @Expose fields.
 */
package app.remote

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.burgstaller.okhttp.AuthenticationCacheInterceptor
import com.burgstaller.okhttp.CachingAuthenticatorDecorator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.GsonBuilder
import dialogs.DialogUtils
import com.burgstaller.okhttp.digest.CachingAuthenticator
import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator
import com.norlenex.tv.view.R
import kupnp.controlpoint.Device
import okhttp3.OkHttpClient
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

object DeviceHelper {
    fun loadObject(name: String, javaClass: Class<out StoredObject>): Any?{
        var data: Any? = null;
        if(!AdConfig.Companion.prefs.contains(name)) return data
        val json: String? =  AdConfig.Companion.prefs.getString(name, "{\"code\":\"\"}")
        data = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
            .fromJson(json, javaClass)
        return data;
    }
    /**
     * The key is "token" plus the model name; with no current device the template inserts "null",
     * so all such tokens share one key.
     */
    fun getToken(): String {
        return AdConfig.Companion.prefs.getString("token${RemoteInitializer.device?.modelName}", "") ?: ""
    }
    /**
     * Always serializes RemoteInitializer.remote; name only chooses the key that loadObject later
     * reads.
     */
    fun saveObject(name: String){
        val data = RemoteInitializer.remote
        val json: String = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
            .toJson(data)
        AdConfig.Companion.prefs.edit()?.putString(name, json)?.apply()
    }
    /**
     * Same key scheme as getToken, so a token is read back only while a device with that model
     * name is current.
     */
    fun saveToken(token: String) {
        AdConfig.Companion.prefs.edit()?.putString("token${RemoteInitializer.device?.modelName}", token)?.apply()
    }

    private fun acceptAllHostnames(hostname: String, session: SSLSession) = true
    // Accepts every certificate and reports no accepted issuers.
    private class TrustAllManager : X509TrustManager {
        @SuppressLint("TrustAllX509TrustManager") override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        @SuppressLint("TrustAllX509TrustManager") override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        @SuppressLint("TrustAllX509TrustManager") override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
    }
    /**
     * Any single match counts as an emulator, which lets the connectivity checks pass without
     * Wi-Fi.
     */
    private fun isEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") &&
                        Build.DEVICE.startsWith("generic")) ||
                "google_sdk" == Build.PRODUCT
    }
    // On API 23+ only a Wi-Fi transport counts as available.
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> false
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> false
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> false
                else -> false
            }
        } else if (connectivityManager.activeNetworkInfo == null || !connectivityManager.activeNetworkInfo?.isConnected!!) {
            return false
        }
        return true
    }
    fun logDeviceSearch(device: Device) {
        // Fields joined by semicolons in the order manufacturer, model description, friendly name,
        // host.
        val searchInfo = device.manufacturer + ";" + device.modelDescription + ";" + device.friendlyName + ";" + device.host
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchInfo)
    }
    private fun vibrate(context: Context?) {
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager =
                context?.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            manager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Timings are off/on/off in milliseconds: no delay, a 25 ms pulse, then 1000 ms of
            // silence; -1 means no repeat.
            val effect =
                VibrationEffect.createWaveform(longArrayOf(0, 25, 1000), -1)
            vibrator.vibrate(effect)
        } else if (Build.VERSION.SDK_INT >= 26) {
            val effect = VibrationEffect.createOneShot(
                25,
                VibrationEffect.DEFAULT_AMPLITUDE
            )
            vibrator.vibrate(effect)
        } else {
            vibrator.vibrate(25)
        }
    }
    fun isTvChosen(context: Context?): Boolean {
        val brand = RemoteInitializer.brand
        // True only for a non-empty brand that differs, ignoring case, from the no-device label; a
        // null brand gives false.
        return brand?.isNotEmpty() == true && !brand.equals(context?.getString(R.string.noDevice), true)
    }
    fun validateAccess(context: Context?, vibrate: Boolean): Boolean {
        if(vibrate) vibrate(context)
        // The Wi-Fi dialog appears only when all three checks fail. Connectivity is tested before
        // the brand, so without a network the Wi-Fi dialog shows even when a TV is chosen.
        if(!isNetworkAvailable(context!!) && !isEmulator() && !NetworkMonitor.isConnected()) {
            DialogUtils(context).showWifiDialog()
            return false
        }else if(RemoteInitializer.brand != null && RemoteInitializer.brand?.isNotEmpty() == true && !RemoteInitializer.brand.equals(context.getString(R.string.noDevice), true)) return true
        // Reached when the network is fine but no usable brand is set.
        DialogUtils(context).showSearchDialog()
        return false
    }
    fun checkConnectivity(context: Context?): Boolean {
        // Unlike validateAccess this ignores NetworkMonitor and the chosen brand.
        if(!isNetworkAvailable(context!!) && !isEmulator()){
            DialogUtils(context).showWifiDialog()
            return false
        }
        return true
    }
    // Digest authentication is only set up when both user and password are given.
    fun createClient(user: String, password: String): OkHttpClient {
        try {
            val trustAllCerts = arrayOf<TrustManager>(TrustAllManager())
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustAllCerts, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory
            val clientBuilder = OkHttpClient.Builder()
            // Unless both are non-empty the client carries no authenticator and sends no
            // credentials.
            if(user != "" && password != ""){
                val authenticator = DigestAuthenticator(
                    Credentials(user, password))
                // The same map goes to the decorator and the interceptor, so authentication worked
                // out from one challenge is reused on later requests.
                val authCache = ConcurrentHashMap<String, CachingAuthenticator>()
                clientBuilder.authenticator(CachingAuthenticatorDecorator(authenticator, authCache))
                clientBuilder.addInterceptor(AuthenticationCacheInterceptor(authCache))
            }
            clientBuilder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
            clientBuilder.hostnameVerifier { hostname, session -> acceptAllHostnames(hostname, session) }
            return clientBuilder.build()
        }catch(e: Exception){
            return OkHttpClient.Builder().build()
        }
    }
}
