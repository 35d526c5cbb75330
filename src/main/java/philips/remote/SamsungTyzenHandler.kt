/*
 * Opens one WebSocket to the TV's remote channel and sends each key on it as a JSON message.
 * connect runs once from the constructor, and once more from the secure socket's failure callback,
 * which replaces socket. sendKey shares connect's lock. A token the TV sends is stored through
 * DeviceHelper and read back into the next connection's URL.
 */
package philips.remote

import android.util.Base64
import app.remote.DeviceHelper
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
class SamsungTyzenHandler(private val ip: String) : SamsungRemote() {

    private val client: OkHttpClient = DeviceHelper.createClient("", "")
    /**
     * Base64 with NO_WRAP, so the name goes into the URL query without line breaks.
     */
    private val name = Base64.encodeToString("TV Remote".toByteArray(), Base64.NO_WRAP)

    /**
     * Keys sent before the socket opens wait in OkHttp's queue; those of a failed socket are lost.
     * A refused secure socket can fail before its own connect has stored it: connect and sendKey
     * hold the handler's lock, so the plain socket is stored last and a key waits for it.
     */
    private var socket: WebSocket? = null

    init {
        connect(true)
    }

    @Synchronized
    private fun connect(secure: Boolean) {
        val address = if (secure) "wss://$ip:8002" else "ws://$ip:8001"
        val request = Request.Builder()
            .url("$address/api/v2/channels/samsung.remote.control?name=$name&token=${DeviceHelper.getToken()}")
            .build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val message = JSONObject(text)
                val token = message.optJSONObject("data")?.optString("token").orEmpty()
                // Only a connect event that carries a token is saved; every other message is
                // ignored.
                if (message.optString("event") == "ms.channel.connect" && token.isNotEmpty()) {
                    DeviceHelper.saveToken(token)
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                t.printStackTrace()
                // Only the secure socket falls back, so the plain one is tried at most once per
                // handler and its failure is only printed.
                if (secure) connect(false)
            }
        })
    }

    @Synchronized
    override fun sendKey(key: String) {
        socket?.send("{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\",\"DataOfCmd\":\"$key\"," +
                "\"Option\":\"false\",\"TypeOfRemote\":\"SendRemoteKey\"}}")
    }

    /**
     * These TVs take KEY_POWER where the shared mapping sends KEY_POWEROFF.
     */
    override fun power() = sendKey("KEY_POWER")
}
