package philips.remote

import android.util.Base64
import app.remote.DeviceHelper
import app.remote.RemoteControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Samsung Tizen TVs (2016 on): the WebSocket remote. The secure socket on port 8002 comes first
 * (its certificate is the TV's own, self-signed): once the viewer allows the remote, the TV gives a
 * token in ms.channel.connect, which is kept and sent back, so it asks only once. The 2016 sets
 * (K series) have only the plain socket on port 8001, tried when the secure one cannot be opened.
 * Each key is an ms.remote.control Click.
 */
class SamsungTyzenHandler(private val ip: String) : RemoteControl {

    private val client: OkHttpClient = DeviceHelper.createClient("", "")
    private val name = Base64.encodeToString("TV Remote".toByteArray(), Base64.NO_WRAP)

    /** Keys sent before the socket opens wait in OkHttp's queue; those of a failed socket are lost. */
    private var socket: WebSocket? = null

    init {
        connect(true)
    }

    private fun connect(secure: Boolean) {
        val address = if (secure) "wss://$ip:8002" else "ws://$ip:8001"
        val request = Request.Builder()
            .url("$address/api/v2/channels/samsung.remote.control?name=$name&token=${DeviceHelper.getToken()}")
            .build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val message = JSONObject(text)
                val token = message.optJSONObject("data")?.optString("token").orEmpty()
                if (message.optString("event") == "ms.channel.connect" && token.isNotEmpty()) {
                    DeviceHelper.saveToken(token)
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                t.printStackTrace()
                if (secure) connect(false)
            }
        })
    }

    private fun sendKey(key: String) {
        socket?.send("{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\",\"DataOfCmd\":\"$key\"," +
                "\"Option\":\"false\",\"TypeOfRemote\":\"SendRemoteKey\"}}")
    }

    override fun power() = sendKey("KEY_POWER")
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
