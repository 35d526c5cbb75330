/*
 * Connects in the constructor, so the object exists at once but buttons work only after the
 * register and pointer socket replies arrive; both WebSockets share one OkHttpClient, and the
 * stored client key is the only state kept beyond an instance.
 */
package philips.remote

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.remote.DeviceHelper
import app.remote.RemoteControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * LG webOS TVs: the SSAP WebSocket on port 3000. The remote registers with a PROMPT pairing: the
 * TV asks the viewer itself and gives a client key, which is kept and sent back at the next
 * register, so the TV asks only once. Once registered, REMOTE_INITIALIZED is broadcast and the TV
 * is asked for its pointer input socket, a second WebSocket that takes the buttons; volume,
 * channel and power go as the ssap requests webOS has for them.
 */
class LgHandler(context: Context, ip: String) : RemoteControl {

    private val client = OkHttpClient()
    private val socket: WebSocket
    /** Null until the TV gives its path; buttons pressed before are dropped. */
    private var pointer: WebSocket? = null
    /**
     * Gives each request a fresh id, starting at request_1; replies are never matched back to it.
     */
    private var requestCount = 0

    init {
        // The connection opens right away, and the listener callbacks run on OkHttp's threads, not
        // the main thread.
        socket = client.newWebSocket(Request.Builder().url("ws://$ip:3000").build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                val payload = JSONObject()
                    .put("forcePairing", false)
                    .put("pairingType", "PROMPT")
                    .put("manifest", JSONObject().put("manifestVersion", 1).put("permissions", JSONArray(listOf(
                        "LAUNCH", "CONTROL_AUDIO", "CONTROL_POWER", "CONTROL_INPUT_TV",
                        "CONTROL_INPUT_MEDIA_PLAYBACK", "CONTROL_MOUSE_AND_KEYBOARD", "READ_INSTALLED_APPS"))))
                // An empty stored key, as on first use, leaves client-key out, so the TV prompts
                // the viewer.
                val key = DeviceHelper.getToken()
                if (key.isNotEmpty()) payload.put("client-key", key)
                // The register id is fixed; the answer is recognised by its type field, not by id.
                webSocket.send(JSONObject().put("type", "register").put("id", "register_0").put("payload", payload).toString())
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val message = JSONObject(text)
                val payload = message.optJSONObject("payload")
                // A registered reply without a payload saves an empty key, so the next register
                // prompts again.
                if (message.optString("type") == "registered") {
                    DeviceHelper.saveToken(payload?.optString("client-key").orEmpty())
                    // A local broadcast, seen only by receivers inside this app.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                    // Asked only after registration succeeds; the answer is told apart by its
                    // socketPath.
                    request("ssap://com.webos.service.networkinput/getPointerInputSocket")
                } else if (payload?.has("socketPath") == true) {
                    // The empty listener ignores everything the pointer socket sends back.
                    pointer = client.newWebSocket(Request.Builder().url(payload.getString("socketPath")).build(),
                        object : WebSocketListener() {})
                }
            }

            // Failures are only printed, and nothing reconnects.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                t.printStackTrace()
            }
        })
    }

    private fun request(uri: String) {
        // The counter is pre-incremented, so ids run request_1, request_2, and so on, never
        // colliding with register_0.
        socket.send(JSONObject().put("type", "request").put("id", "request_${++requestCount}").put("uri", uri).toString())
    }

    private fun button(name: String) {
        // One text frame of key:value lines closed by a blank line, such as type:button and
        // name:HOME.
        pointer?.send("type:button\nname:$name\n\n")
    }

    /**
     * turnOff has no matching turn-on here, so power only switches the TV off.
     */
    override fun power() = request("ssap://system/turnOff")
    override fun volumeUp() = request("ssap://audio/volumeUp")
    override fun volumeDown() = request("ssap://audio/volumeDown")
    override fun channelUp() = request("ssap://tv/channelUp")
    override fun channelDown() = request("ssap://tv/channelDown")
    /** webOS has only setMute with the state to set, so the toggle goes as the MUTE button. */
    override fun mute() = button("MUTE")
    override fun home() = button("HOME")
    override fun info() = button("INFO")
    override fun exit() = button("EXIT")
    override fun options() = button("MENU")
    override fun back() = button("BACK")
    override fun up() = button("UP")
    override fun down() = button("DOWN")
    override fun left() = button("LEFT")
    override fun right() = button("RIGHT")
    override fun ok() = button("ENTER")
    override fun digit0() = button("0")
    override fun digit1() = button("1")
    override fun digit2() = button("2")
    override fun digit3() = button("3")
    override fun digit4() = button("4")
    override fun digit5() = button("5")
    override fun digit6() = button("6")
    override fun digit7() = button("7")
    override fun digit8() = button("8")
    override fun digit9() = button("9")
    override fun red() = button("RED")
    override fun green() = button("GREEN")
    override fun yellow() = button("YELLOW")
    override fun blue() = button("BLUE")
    override fun rewind() = button("REWIND")
    override fun play() = button("PLAY")
    override fun pause() = button("PAUSE")
    override fun stop() = button("STOP")
    override fun forward() = button("FASTFORWARD")
}
