/*
 * Drives a Philips TV over its JointSpace HTTPS API: pairing, a status probe, and one JSON
 * key-name command per remote button. The session data (client id, auth key, timestamp, pin and
 * last success time) sits in the companion object, so every instance shares it, and sessionStore
 * is just another handle on that object. connect copies a saved clientId and authKey into the
 * store and probes the TV; PairingCallback then either persists the session or opens a PIN dialog.
 * pairDevice and the key methods reuse the service built by the last requestStatus or
 * requestPairing call, and send nothing before one exists. pairDevice stores the auth key and
 * timestamp that requestPairing later signs together with the PIN given to setPin.
 */
package philips.remote

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.remote.DeviceHelper
import remote.RemoteApi
import app.remote.RemoteControl
import app.remote.RemoteInitializer
import app.remote.StoredObject
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import dialogs.PhilipsDialog
import model.PairingResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Random
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class PhilipsAndroidRemote : RemoteControl, StoredObject {

    /**
     * Process-wide session state: storeSession writes it, setPin fills the PIN, and requestPairing
     * and requestStatus read clientId and authKey to build the HTTP client. Empty strings mean
     * there is no session yet.
     */
    companion object {
        private var clientId : String = ""
        private var authKey : String = ""
        private var authTimestamp : String = ""
        private var pin : String = ""
        /**
         * Epoch milliseconds of the last SUCCESS pairing response; 0 means none, which switches
         * off the one-minute throttle in pairDevice.
         */
        private var lastSuccessTime : Long = 0

        fun setPin (pNewPin : String) {
            pin = pNewPin
        }

        fun getClientId () = clientId

        fun getAuthKey () = authKey
    }

    /**
     * Instance copies of the session, read back from the object saved under PhilipsAndroid in
     * connect and filled through setAuthKey and setClientId by PairingCallback after a 200 status.
     */
    @Expose
    private var clientIdField : String? = null
    @Expose
    private var authKeyField : String? = null

    /**
     * Built by requestStatus and requestPairing; pairDevice and sendCommand do nothing while it is
     * null.
     */
    private var service: RemoteApi? = null
    private lateinit var commandTemplate: String
    private lateinit var baseUrl: String
    private lateinit var secret: String
    private lateinit var charset: String
    /**
     * The constructor assigns it, so connect and PairingCallback can read it.
     */
    private lateinit var sessionStore: Companion

    /**
     * A remote for the TV at ip: JointSpace v6 over HTTPS on port 1926, keys as JSON, and the
     * Base64 shared secret that signs the pairing grant.
     */
    constructor(ip: String) {
        baseUrl = "https://$ip:1926/"
        commandTemplate = "{\"key\":\"@@COMMAND@@\"}"
        secret = "ZmVam1DWFRFbHwfM5Pm84noSVTYciM4hN4HnmjQKx9VAu6kIsMJQ/QDp4nacpiwNPHWaYc0U3SSWaCkcurtQeX=="
        // The 62 symbols that randomString picks from uniformly.
        charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        sessionStore = Companion
    }

    fun setAuthKey(pNewAuthKey : String) {
        authKeyField = pNewAuthKey
    }

    fun setClientId(pNewClientId : String) {
        clientIdField = pNewClientId
    }

    fun getSessionStore() = sessionStore

    @SuppressLint("CheckResult")
    fun pairDevice() {
        // A fresh 16-character id is made on every call, even when the throttle below returns
        // early; storeSession keeps it as clientId only if the TV answers SUCCESS.
        val id = randomString(16)
        val pairData = """{
	"scope": ["read", "write", "control"],
	"device": {
		"device_name": "heliotrope",
		"device_os": "Android",
		"app_name": "App Remote",
		"type": "native",
		"app_id": "app.id",
		"id": "$id"
	}
}"""
        val body = RequestBody.create(MediaType.get("application/json"), pairData)

        // A new pairing request is only sent once a minute after the last successful one
        val currentTime = System.currentTimeMillis()
        // Elapsed time in seconds: 45000 ms since the last success gives 45.0, which is under 60,
        // so the call returns without a request.
        val seconds: Double = (currentTime - lastSuccessTime).toDouble() / 1000.0
        if (lastSuccessTime != 0L && seconds < 60) {
            return
        }

        // Errors become a null response, so storeSession also runs for failures and simply ignores
        // anything but a 200 with SUCCESS.
        service?.pairRequest(body)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.onErrorReturn { error -> nullOnError(error) }
            ?.subscribe { response -> storeSession(id, response) }
    }

    @SuppressLint("CheckResult")
    fun requestPairing(completion: (Boolean) -> Unit) {
        // The pin is escaped and quoted through Gson, while authTimestamp goes in unquoted, so it
        // has to be a JSON literal already; the signature is computed over authKey followed by
        // pin.
        val grantData = """{
	"auth": {
		"auth_AppId": "1",
		"pin": ${Gson().toJson(pin)},
		"auth_timestamp": $authTimestamp,
		"auth_signature": "${computeSignature()}"
	},
	"device": {
		"device_name": "heliotrope",
		"device_os": "Android",
		"app_name": "ApplicationName",
		"type": "native",
		"app_id": "app.id",
		"id": "$clientId"
	}
}"""
        val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), grantData)

        // The service is rebuilt on each call from the current clientId and authKey, so it picks
        // up whatever pairDevice stored; the new service also replaces the one that sendCommand
        // uses.
        val client = DeviceHelper.createClient(clientId, authKey)
        val retrofit = Retrofit.Builder().client(client)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()

        service = retrofit.create(RemoteApi::class.java)
        // A failed request becomes null, which checkPairingResult reports as false.
        service?.pairGrant(body)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.onErrorReturn { error -> nullOnError(error) }
            ?.subscribe { response -> checkPairingResult(completion, response) }
    }

    @SuppressLint("CheckResult")
    fun requestStatus(completion: (Int) -> Unit) {
        // An empty key name serves as a status probe; only the HTTP status code of the reply is
        // used.
        val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), "{\"key\":\"\"}")

        val client = DeviceHelper.createClient(clientId, authKey)
        val retrofit = Retrofit.Builder().client(client)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()

        service = retrofit.create(RemoteApi::class.java)
        service?.sendKey(body)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.onErrorReturn { error -> nullOnError(error) }
            ?.subscribe({ response -> reportStatusCode(completion, response) }, { error -> logPairingError(error) })
    }

    fun connect (pContext: Context) {
        // Works on RemoteInitializer.remote rather than on this; if that remote is not a
        // PhilipsAndroidRemote, the cast throws ClassCastException.
        val remote: PhilipsAndroidRemote = RemoteInitializer.remote as PhilipsAndroidRemote
        // A saved object restores clientId and authKey into the shared store, with missing fields
        // becoming empty strings; when nothing is saved, the store keeps its current values.
        val remoteStoreObj = DeviceHelper.loadObject("PhilipsAndroid", PhilipsAndroidRemote::class.java)
        if (remoteStoreObj != null) {
            val remoteStore = remoteStoreObj as PhilipsAndroidRemote
            val store = remote.sessionStore
            store.clientId = remoteStore.clientIdField ?: ""
            store.authKey = remoteStore.authKeyField ?: ""
        }

        // The status code decides, through PairingCallback, whether to save the session or ask for
        // a PIN.
        remote.requestStatus(PairingCallback(remote, pContext ))
    }

    /**
     * Swallows the error so the stream emits null instead of failing; every caller treats null as
     * no answer.
     */
    private fun nullOnError(e: Throwable): retrofit2.Response<ResponseBody>? {
        return null
    }

    private fun storeSession(pIdString: String, pResponse: retrofit2.Response<ResponseBody>?) {
        // A missing response counts as code 0; a 200 can only come from a non-null response, so
        // the !! below holds.
        if ((pResponse?.code() ?: 0) == 200) {
            val responseString = pResponse!!.body()?.string()
            val pairingResponse = Gson().fromJson(responseString, PairingResponse::class.java)
            // All four fields change together, which restarts the one-minute throttle.
            if (pairingResponse.status == "SUCCESS") {
                Companion.lastSuccessTime = System.currentTimeMillis()
                Companion.clientId = pIdString
                Companion.authKey = pairingResponse.authKey
                Companion.authTimestamp = pairingResponse.timestamp
            }
        }
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    private fun checkPairingResult(completion: (Boolean) -> Unit, result: Response<ResponseBody>?) {
        // Null, non-200 and non-SUCCESS results all report false to the caller.
        var success = false
        if (result != null && result.code() == 200) {
            val responseString = result.body()?.string()
            val pairingResponse = Gson().fromJson(responseString, PairingResponse::class.java)
            success = pairingResponse.status == "SUCCESS"
        }
        completion(success)
    }

    /**
     * HMAC-SHA1 keyed with the Base64-decoded secret over authKey followed by pin, returned as
     * Base64 without line breaks; any exception gives an empty signature instead of propagating.
     */
    private fun computeSignature(): String {
        try {
            val decodedKey = Base64.decode(secret, 0)
            val pinAuthKey = authKey + pin
            val signingKey = SecretKeySpec(decodedKey, "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val result = mac.doFinal(pinAuthKey.toByteArray())
            return Base64.encodeToString(result, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    private fun reportStatusCode(pCompletion: (Int) -> Unit, pResponse: Response<ResponseBody>?) {
        // 0 stands for no response, because errors were turned into null upstream; PairingCallback
        // treats it like any other non-200 code.
        pCompletion ( if (pResponse != null) pResponse.code() else 0 )
    }

    private fun logPairingError(pError: Throwable) {
        Log.e ( "CommandPhilipsAndroid", "testPairing : $pError" )
    }

    /**
     * Draws len characters independently from charset with java.util.Random, so len 16 gives 62^16
     * possible ids.
     */
    private fun randomString(len: Int): String {
        val random = Random()
        val sb = StringBuilder(len)
        repeat(len) {
            sb.append(charset[random.nextInt(charset.length)])
        }
        return sb.toString()
    }

    private fun sendCommand(pCommand : String) {
        // The key name fills the {"key": ...} template; errors are logged first and then replaced
        // by null, so this fire-and-forget subscription never receives them.
        val command = commandTemplate.replace("@@COMMAND@@", pCommand )
        val body = RequestBody.create(MediaType.get("application/json"), command)
        service?.sendKey(body)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError { error -> logError(error) }
            ?.onErrorReturn { error -> nullOnError( error ) }
            ?.subscribe()
    }

    /**
     * Completion for requestStatus, written as an (Int) -> Unit function object. A 200 means the
     * stored credentials work: they are copied into the remote's instance fields,
     * DeviceHelper.saveObject is called with PhilipsAndroid, and a local broadcast announces it.
     * Any other code, including 0, opens PhilipsDialog's input dialog.
     */
    class PairingCallback(private val remote:PhilipsAndroidRemote, private val context: Context) : (Int) -> Unit {

        override fun invoke (code : Int) {
            if (code == 200) {
                remote.setAuthKey ( remote.getSessionStore().getAuthKey () )
                remote.setClientId ( remote.getSessionStore().getClientId () )
                DeviceHelper.saveObject("PhilipsAndroid")
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
            else {
                val dialog = PhilipsDialog(context)
                dialog.showInputDialog()
            }
        }
    }

    /**
     * Each key method sends one fixed key name through sendCommand.
     */
    override fun red () {
        sendCommand("RedColour")
    }
    override fun green () {
        sendCommand("GreenColour")
    }
    override fun digit9() {
        sendCommand("Digit9")
    }
    override fun digit8() {
        sendCommand("Digit8")
    }
    override fun digit7() {
        sendCommand("Digit7")
    }
    override fun digit6 () {
        sendCommand("Digit6")
    }
    override fun up () {
        sendCommand("CursorUp")
    }
    override fun ok () {
        sendCommand("Confirm")
    }
    override fun options () {
        sendCommand("Home")
    }
    override fun yellow () {
        sendCommand("YellowColour")
    }
    override fun source () {
        sendCommand("Source")
    }
    override fun right () {
        sendCommand("CursorRight")
    }

    override fun digit5() {
        sendCommand("Digit5")
    }
    override fun blue () {
        sendCommand("BlueColour")
    }
    override fun play () {
        sendCommand("PlayPause")
    }
    override fun forward () {
        sendCommand("FastForward")
    }
    override fun pause () {
        sendCommand("Pause")
    }
    /**
     * Sends the same command as options.
     */
    override fun home () {
        sendCommand("Home")
    }
    override fun channelDown () {
        sendCommand("ChannelStepDown")
    }
    override fun digit2 () {
        sendCommand("Digit2")
    }
    override fun digit1 () {
        sendCommand("Digit1")
    }
    override fun rewind () {
        sendCommand("Rewind")
    }
    override fun channelUp () {
        sendCommand("ChannelStepUp")
    }
    override fun digit0 () {
        sendCommand("Digit0")
    }
    override fun record () {
        sendCommand("Record")
    }
    override fun digit3 () {
        sendCommand("Digit3")
    }
    override fun volumeDown () {
        sendCommand("VolumeDown")
    }
    override fun power () {
        sendCommand("Standby")
    }
    override fun left () {
        sendCommand("CursorLeft")
    }
    override fun volumeUp () {
        sendCommand("VolumeUp")
    }
    override fun back () {
        sendCommand("Back")
    }
    override fun down () {
        sendCommand("CursorDown")
    }
    override fun digit4 () {
        sendCommand("Digit4")
    }
    override fun mute () {
        sendCommand("Mute")
    }
    /**
     * Sends the same command as pause.
     */
    override fun stop () {
        sendCommand("Pause")
    }
    /**
     * Sends the same command as back.
     */
    override fun exit () {
        sendCommand("Back")
    }
}
