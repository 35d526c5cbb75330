package philips.remote

import android.content.Context
import app.remote.RemoteControl
import app.remote.SamsungPairingApi
import dialogs.DialogCloser
import dialogs.PinDialog
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Samsung TVs of 2014-2015 (H and J series). At its start the handler readies a pairing on port
 * 8080 and has the TV show its PIN, which the PIN dialog asks for; the hello and acknowledgement
 * steps then give a session id and key (SmartCrypto), and the remote joins the TV's Socket.IO 0.9
 * endpoint /com.samsung.companion over the WebSocket on port 8000. Each key is a SendRemoteKey
 * Click, encrypted, sent as a callCommon event. Keys pressed before the session is open are dropped.
 */
class SamsungTransitionHandler(private val context: Context, private val ip: String) : RemoteControl {

    private val appId = "12345"
    private val deviceId = "7e509404-9d7c-46b4-8f6a-e2a9668ad184"
    private val userId = "654321"

    private val api: SamsungPairingApi = Retrofit.Builder()
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .baseUrl("http://$ip:8080")
        .build()
        .create(SamsungPairingApi::class.java)

    private var crypto: SmartCrypto? = null
    private var sessionId = ""
    private var socket: WebSocket? = null

    init {
        api.startPairing(appId, deviceId)
            .flatMap { api.showPinPage(RequestBody.create(MediaType.get("text/plain"), "pin4")) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError { it.printStackTrace() }
            .onErrorReturn { null as ResponseBody? }
            .subscribe { if (it != null) DialogCloser.dialog = PinDialog.show(context) { pin -> pair(pin) } }
    }

    /** The pairing's answers hold their data as a JSON text in auth_data. */
    private fun authData(body: ResponseBody) = JSONObject(JSONObject(body.string()).getString("auth_data"))

    private fun json(text: String) = RequestBody.create(MediaType.get("application/json"), text)

    private fun pair(pin: String) {
        val keys = SmartCrypto(userId, pin)
        api.pairingStep(1, appId, deviceId,
            json("{\"auth_Data\":{\"auth_type\":\"SPC\",\"GeneratorServerHello\":\"${keys.serverHello()}\"}}"))
            .flatMap {
                val auth = authData(it)
                // A wrong PIN fails here, and the pairing stops.
                check(keys.parseClientHello(auth.getString("GeneratorClientHello")))
                api.pairingStep(2, appId, deviceId, json("{\"auth_Data\":{\"auth_type\":\"SPC\",\"request_id\":\"" +
                        auth.getString("request_id") + "\",\"ServerAckMsg\":\"${keys.serverAcknowledge()}\"}}"))
            }
            .flatMap {
                val auth = authData(it)
                check(keys.parseClientAcknowledge(auth.getString("ClientAckMsg")))
                sessionId = auth.getString("session_id")
                api.hidePinPage()
            }
            .flatMap { api.socketIo("http://$ip:8000/socket.io/1/?t=${System.currentTimeMillis()}") }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError { it.printStackTrace() }
            .onErrorReturn { null as ResponseBody? }
            .subscribe { if (it != null) connect(keys, it.string().substringBefore(':')) }
    }

    /** The handshake's answer begins with the Socket.IO session id, which names the WebSocket. */
    private fun connect(keys: SmartCrypto, socketId: String) {
        socket = OkHttpClient().newWebSocket(Request.Builder().url("ws://$ip:8000/socket.io/1/websocket/$socketId").build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    webSocket.send("1::/com.samsung.companion")
                }

                // Socket.IO closes a connection whose heartbeats go unanswered.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    if (text.startsWith("2::")) webSocket.send("2::")
                }
            })
        crypto = keys
    }

    private fun sendKey(key: String) {
        val keys = crypto ?: return
        val command = "{\"method\":\"POST\",\"body\":{\"plugin\":\"RemoteControl\",\"param1\":\"uuid:12345\"," +
                "\"param2\":\"Click\",\"param3\":\"$key\",\"param4\":false,\"api\":\"SendRemoteKey\",\"version\":\"1.000\"}}"
        val body = keys.encrypt(command).joinToString(",") { (it.toInt() and 0xFF).toString() }
        socket?.send("5::/com.samsung.companion:{\"name\":\"callCommon\",\"args\":[{\"Session_Id\":$sessionId,\"body\":\"[$body]\"}]}")
    }

    override fun power() = sendKey("KEY_POWEROFF")
    override fun source() = sendKey("KEY_SOURCE")
    override fun home() = sendKey("KEY_HOME")
    override fun info() = sendKey("KEY_INFO")
    override fun exit() = sendKey("KEY_EXIT")
    override fun options() = sendKey("KEY_MENU")
    override fun back() = sendKey("KEY_RETURN")
    override fun up() = sendKey("KEY_UP")
    override fun down() = sendKey("KEY_DOWN")
    override fun left() = sendKey("KEY_LEFT")
    override fun right() = sendKey("KEY_RIGHT")
    override fun ok() = sendKey("KEY_ENTER")
    override fun digit0() = sendKey("KEY_0")
    override fun digit1() = sendKey("KEY_1")
    override fun digit2() = sendKey("KEY_2")
    override fun digit3() = sendKey("KEY_3")
    override fun digit4() = sendKey("KEY_4")
    override fun digit5() = sendKey("KEY_5")
    override fun digit6() = sendKey("KEY_6")
    override fun digit7() = sendKey("KEY_7")
    override fun digit8() = sendKey("KEY_8")
    override fun digit9() = sendKey("KEY_9")
    override fun volumeUp() = sendKey("KEY_VOLUP")
    override fun volumeDown() = sendKey("KEY_VOLDOWN")
    override fun mute() = sendKey("KEY_MUTE")
    override fun channelUp() = sendKey("KEY_CHUP")
    override fun channelDown() = sendKey("KEY_CHDOWN")
    override fun record() = sendKey("KEY_REC")
    override fun red() = sendKey("KEY_RED")
    override fun green() = sendKey("KEY_GREEN")
    override fun yellow() = sendKey("KEY_YELLOW")
    /** Samsung names its blue key cyan. */
    override fun blue() = sendKey("KEY_CYAN")
    override fun rewind() = sendKey("KEY_REWIND")
    override fun play() = sendKey("KEY_PLAY")
    override fun pause() = sendKey("KEY_PAUSE")
    override fun stop() = sendKey("KEY_STOP")
    override fun forward() = sendKey("KEY_FF")
}
