/*
 * Holds the app-wide remote state (chosen device, brand label, active RemoteControl) and picks a
 * RemoteControl implementation for that device. initRemote sends each call down one of two paths.
 * The known-brand path builds a RemoteHandlerFactory for the brand. The detected-brand path picks
 * a protocol class directly; for Panasonic, Philips and Sony it first makes an HTTP probe, and the
 * status code decides the class. Outcomes go out as local broadcasts: REMOTE_INITIALIZED, or a
 * brand-specific INIT_* intent. device must be set before initRemote, and reset returns all three
 * fields to their defaults.
 */
package app.remote

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import brands.RemoteHandlerFactory
import com.norlenex.tv.view.R
import common.RemoteType
import dialogs.DialogCloser
import dialogs.DialogGroupHelper
import dialogs.DialogHelper
import dialogs.DialogHolder
import dialogs.InputDialogHelper
import dialogs.SingleDialogHelper
import kupnp.controlpoint.Device
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import philips.remote.AndroidTvCommandSender
import philips.remote.DefaultHandler
import philips.remote.HttpRemoteControl
import philips.remote.IpRemoteControl
import philips.remote.LgHandler
import philips.remote.LiveboxHandler
import philips.remote.PanasonicHandler
import philips.remote.PanasonicRemote
import philips.remote.PhilipsAndroidRemote2
import philips.remote.PhilipsCommandSender
import philips.remote.PhilipsXmlRemote
import philips.remote.PortCommandSender
import philips.remote.RokuRemote
import philips.remote.SamsungOsHandler
import philips.remote.SamsungTransitionHandler
import philips.remote.SamsungTyzenHandler
import philips.remote.SonyIrccCommandSender
import philips.remote.TcpRemoteControl
import java.util.Locale

object RemoteInitializer {
    /**
     * Starts as DefaultHandler and returns to it on reset. Branches that match no brand leave
     * whatever remote was already here in place.
     */
    var remote: RemoteControl = DefaultHandler()

    /**
     * A display label, not always a brand key: unmatched devices get the supported_models string
     * resource instead.
     */
    var brand: String? = null
        private set

    /**
     * initRemote does nothing while this is null. The probe callbacks read it again, so clearing
     * it while a probe runs drops that probe's result.
     */
    var device: Device? = null

    /**
     * Closes dialogs first, then clears device, brand and remote, and announces the cleared state
     * with a local REMOTE_CLEARED broadcast.
     */
    fun reset(context: Context) {
        dismissDialogs()
        device = null
        brand = null
        remote = DefaultHandler()
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_CLEARED"))
    }

    fun dismissDialogs() {
        SingleDialogHelper.dismiss()
        DialogGroupHelper.dismissAll()
        DialogHolder.dismiss()
        DialogHelper.dismissAndStop()
        InputDialogHelper.dismissDialog()
        DialogCloser.closeDialog()
    }

    fun initRemote(context: Context, brandKnown: Boolean) {
        if (device == null) return
        if (brandKnown) initKnownBrand(context)
        else initDetectedBrand(context)
    }

    /**
     * A null device gives an empty manufacturer and fails every check. Service list text must
     * contain "orange", and the friendly name must equal "bravia" in full, ignoring case.
     */
    fun isSupported(device: Device?): Boolean {
        // Each list entry must equal the whole manufacturer string. For example, "Samsung" becomes
        // "samsung" and matches, while "Samsung Electronics" fails here and falls through to the
        // service and name checks.
        val manufacture = device?.manufacturer?.lowercase(Locale.US).orEmpty()
        val isValid = listOf("samsung", "panasonic", "access", "philips", "sony", "lg", "free", "ultralogic", "roku", "tcl", "continental", "TPV").any {
            manufacture.equals(it, ignoreCase = true)
        }
        if (isValid) return true
        // The service list is matched through its toString() text, so the word may appear in any
        // part of that text.
        val services = device?.serviceList?.toString()
        if (services?.contains("orange", ignoreCase = true) == true) return true
        val friendlyName = device?.friendlyName
        return friendlyName.equals("bravia", ignoreCase = true)
    }

    private fun initKnownBrand(context: Context) {
        // The switch runs on the resolved name, not the raw manufacturer. Its "toshiba" case,
        // which the isSupported list lacks, is taken only when resolveBrand returns that name.
        val resolved = AdConfig.resolveBrand(device?.manufacturer, device?.modelName)
        // With Locale.ROOT lower-casing, "SAMSUNG" and "Samsung" both reach the samsung case.
        when (resolved.lowercase(Locale.ROOT)) {
            "samsung" -> {
                brand = "SAMSUNG"
                this.remote = RemoteHandlerFactory(context, RemoteType.SAMSUNG)
            }
            "panasonic" -> {
                brand = "PANASONIC"
                this.remote = RemoteHandlerFactory(context, RemoteType.PANASONIC)
            }
            "access" -> {
                // The key "access" maps to the TELEFUNKEN label and remote type; "ultralogic" maps
                // to GRUNDIG in the same way further down.
                brand = "TELEFUNKEN"
                this.remote = RemoteHandlerFactory(context, RemoteType.TELEFUNKEN)
            }
            "philips" -> {
                brand = "PHILIPS"
                this.remote = RemoteHandlerFactory(context, RemoteType.PHILIPS)
                // RemoteFragment connects it (pairing on the first use); sent before REMOTE_INITIALIZED.
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_PHILIPS_ANDROID"))
            }
            "sony" -> {
                brand = "SONY"
                this.remote = RemoteHandlerFactory(context, RemoteType.SONY)
            }
            "ultralogic" -> {
                brand = "GRUNDIG"
                this.remote = RemoteHandlerFactory(context, RemoteType.GRUNDIG)
            }
            "lg" -> {
                brand = "LG"
                this.remote = RemoteHandlerFactory(context, RemoteType.LG)
            }
            "tcl" -> {
                brand = "TCL"
                this.remote = RemoteHandlerFactory(context, RemoteType.TCL)
            }
            "toshiba" -> {
                brand = "TOSHIBA"
                this.remote = RemoteHandlerFactory(context, RemoteType.TOSHIBA)
            }
            else -> {
                // No factory is created here, so the previous remote stays active, yet
                // REMOTE_INITIALIZED is still sent below.
                brand = context.getString(R.string.supported_models)
            }
        }
        // This is sent after every case, including the unmatched one, so the intent alone does not
        // tell a match from the fallback.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
    }

    private fun initDetectedBrand(context: Context) {
        val resolved = AdConfig.resolveBrand(device?.manufacturer, device?.modelName)
        // Each comparison ignores case. Any branch that finds a null device host returns before it
        // broadcasts anything.
        if (resolved.equals("samsung", ignoreCase = true)) {
            // This return comes before brand is set. The Panasonic, Philips and Sony branches set
            // brand first and only then return on a null host.
            val ip = device?.host ?: return
            brand = "SAMSUNG"
            // A null model name gives a null os, which lands in the else case.
            val os = device?.modelName?.let { SamsungOsResolver.resolve(it) }
            when(os){
                "TYZEN_OS"->{
                    remote = SamsungTyzenHandler(ip)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                }"SAMSUNG_OS"->{
                remote = SamsungOsHandler(context, ip)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }"TRANSITION_OS"->{
                remote = SamsungTransitionHandler(context, ip)
                // INIT_SAMSUNG_HJ is sent before REMOTE_INITIALIZED, so receivers get the extra
                // setup request first.
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_SAMSUNG_HJ"))
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
                else->{ brand = context.getString(R.string.supported_models)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))}
            }
        } else if (resolved.equals("panasonic", ignoreCase = true)) {
            brand = "PANASONIC"
            // The callback reads device again because it may have been reset while the request
            // ran. In that case it returns silently.
            sendPanasonicKey(device?.host ?: return) { code ->
                val localIp = device?.host ?: return@sendPanasonicKey
                // Only a 200 picks PanasonicRemote. Any other status, or 0 from a failed request,
                // picks PanasonicHandler and sends INIT_PANASONIC_ANDROID instead of
                // REMOTE_INITIALIZED.
                if (code == 200) {
                    remote = PanasonicRemote(localIp)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                } else {
                    remote = PanasonicHandler(context, localIp)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_PANASONIC_ANDROID"))
                }
            }
        } else if (resolved.equals("access", ignoreCase = true)) {
            brand = "TELEFUNKEN"
            val ip = device?.host ?: return
            remote = PhilipsXmlRemote(ip)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
        } else if (resolved.equals("philips", ignoreCase = true)) {
            brand = "PHILIPS"
            initPhilips(device?.host ?: return) { code ->
                val ip = device?.host ?: return@initPhilips
                // Example: a 200 from port 1925 gives PhilipsCommandSender. A 404, or 0 after a
                // failure, gives PhilipsAndroidRemote2 plus INIT_PHILIPS_ANDROID_NEW.
                if (code == 200) {
                    remote = PhilipsCommandSender(ip)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                } else {
                    remote = PhilipsAndroidRemote2(ip)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_PHILIPS_ANDROID_NEW"))
                }
            }
        } else if (resolved.equals("sony", ignoreCase = true)) {
            brand = "SONY"
            initSony(device?.host ?: return) { code ->
                val ip = device?.host ?: return@initSony
                // The test runs the other way from Philips: only a 404 picks the IRCC sender. A
                // 200, any other code, or 0 after a failure picks AndroidTvCommandSender.
                if (code == 404) {
                    remote = SonyIrccCommandSender(ip)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                } else {
                    remote = AndroidTvCommandSender(ip)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_SONY_ANDROID_NEW"))
                }
            }
        } else if (resolved.equals("lg", ignoreCase = true)) {
            brand = "LG"
            val ip = device?.host ?: return
            remote = LgHandler(context, ip)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_LG"))
        } else if (resolved.equals("free", ignoreCase = true)) {
            brand = "FREE"
            // This is the only branch that needs no host, because HttpRemoteControl takes just the
            // context.
            remote = HttpRemoteControl(context)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_FREE"))
        } else if (resolved.equals("ultralogic", ignoreCase = true)) {
            brand = "GRUNDIG"
            val ip = device?.host ?: return
            remote = IpRemoteControl(ip)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
        } else if (resolved.equals("roku", ignoreCase = true)) {
            brand = "ROKU"
            val ip = device?.host ?: return
            remote = RokuRemote(ip)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
        } else if (resolved.equals("tcl", ignoreCase = true)) {
            brand = "TCL"
            val ip = device?.host ?: return
            remote = TcpRemoteControl(ip)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
        } else if (resolved.equals("continental", ignoreCase = true)) {
            brand = "CONTINENTAL"
            val ip = device?.host ?: return
            remote = PortCommandSender(ip)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
        } else {
            val services = device?.serviceList?.toString().orEmpty()
            // The match is case-sensitive here, while isSupported ignores case, so a service text
            // with only "Orange" passes isSupported but reaches the fallback below.
            if (services.contains("orange") == true) {
                brand = "LIVEBOX"
                val ip = device?.host ?: return
                remote = LiveboxHandler(ip)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            } else {
                brand = context.getString(R.string.supported_models)
                // Logs the unmatched device, then announces initialization with the previous
                // remote still active.
                DeviceHelper.logDeviceSearch(device!!)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
        }
    }

    // Sends a probe key; the HTTP status (0 on failure) picks the remote implementation.
    private fun sendPanasonicKey(ip: String, completion: (Int) -> Unit) {
        // Builds a SOAP X_SendKey envelope and swaps the placeholder for the volume key event, so
        // the probe itself sends that key to a TV that accepts it.
        val envelope = StringBuilder().append("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>").append("@@COMMAND@@").append("</X_KeyEvent></u:X_SendKey></s:Body></s:Envelope>").toString().replace("@@COMMAND@@", "NRC_VOLUP-ONOFF")
        val body = RequestBody.create(MediaType.get("application/xml"), envelope)
        // A fresh Retrofit client is built per call, with the RxJava adapter and no converter, and
        // aimed at port 55000 on the device.
        Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://$ip:55000")
                .build()
                .create(PanasonicApi::class.java)
                .sendKey(body)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError(Action1<Throwable?> { it.printStackTrace() })
                ?.onErrorReturn(Func1<Throwable?, Response<ResponseBody?>?> { null })
                ?.subscribe(Action1<Response<ResponseBody?>?> { response ->
            val code = response?.code() ?: 0
            // Runs on the main thread because of observeOn. doOnError logs the error, then
            // onErrorReturn turns it into a null response, which becomes code 0 here.
            completion.invoke(code)
        })
    }

    private fun initPhilips(ip: String, completion: (Int) -> Unit) {
        // Probes port 1925. A failed request becomes a null response and code 0, and the
        // completion runs on the main thread.
        Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://$ip:1925")
                .build()
                .create(PhilipsRetrofitApi::class.java)
                .fetchStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { null as Response<ResponseBody?>? }
                .doOnError { it.printStackTrace() }
                .subscribe { response ->
                    val code = response?.code() ?: 0
                    completion.invoke(code)
                }
    }

    private fun initSony(ip: String, completion: (Int) -> Unit) {
        // The base URL has no port, so HTTP's default port 80 is used; failures again turn into
        // code 0.
        Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://$ip")
                .build()
                .create(SonyRetrofitApi::class.java)
                .fetchStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { null as Response<ResponseBody?>? }
                .doOnError { it.printStackTrace() }
                .subscribe { response ->
                    val code = response?.code() ?: 0
                    completion.invoke(code)
                }
    }
}
