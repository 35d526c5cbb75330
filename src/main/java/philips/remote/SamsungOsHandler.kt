package philips.remote

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Base64
import android.util.Log
import app.remote.RemoteControl
import com.norlenex.tv.view.R
import java.io.OutputStream
import java.net.Socket

/**
 * Samsung TVs of 2010-2013 (C to F series): the TCP remote on port 55000. The first packet
 * registers the remote by its IP, MAC and name (the TV asks the viewer to allow it once); each key
 * then goes as its KEY_ name. Every packet is 0x00, then the app string and the payload, each after
 * its length in two little-endian bytes; the strings inside a payload are Base64, framed the same
 * way.
 */
class SamsungOsHandler(context: Context, ip: String) : RemoteControl {

    private val appString = "iphone..iapp.samsung"
    private val name = context.getString(R.string.app_name)
    @Suppress("DEPRECATION")
    private val mac = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        .connectionInfo?.macAddress.orEmpty()

    /**
     * output stays null until the background connect has sent the registration, and after a failed
     * connect: keys pressed meanwhile are dropped, as in TcpRemoteControl.
     */
    @Volatile
    private var output: OutputStream? = null

    init {
        // Android refuses network calls on the main thread, so the constructor returns before the
        // socket is open.
        Thread { connect(ip) }.start()
    }

    private fun connect(ip: String) {
        try {
            val socket = Socket(ip, 55000)
            val stream = socket.getOutputStream()
            write(stream, byteArrayOf(0x64, 0x00) + field(encode(socket.localAddress.hostAddress.orEmpty())) +
                    field(encode(mac)) + field(encode(name)))
            output = stream
        } catch (e: Exception) {
            Log.e("SamsungOs", "connect : $e")
        }
    }

    private fun encode(text: String): ByteArray = Base64.encode(text.toByteArray(), Base64.NO_WRAP)

    private fun field(bytes: ByteArray): ByteArray =
        byteArrayOf((bytes.size and 0xFF).toByte(), (bytes.size shr 8).toByte()) + bytes

    /** One packet at a time, so two quick presses cannot mix their bytes. */
    @Synchronized
    private fun write(stream: OutputStream, payload: ByteArray) {
        stream.write(byteArrayOf(0x00) + field(appString.toByteArray()) + field(payload))
        stream.flush()
    }

    private fun sendKey(key: String) {
        // Each key gets its own thread, so two quick presses may leave in either order.
        Thread {
            try {
                output?.let { write(it, byteArrayOf(0x00, 0x00, 0x00) + field(encode(key))) }
            } catch (e: Exception) {
                Log.e("SamsungOs", "sendKey : $e")
            }
        }.start()
    }

    override fun power() = sendKey("KEY_POWEROFF")
    override fun source() = sendKey("KEY_SOURCE")
    /** The Smart Hub key of these sets. */
    override fun home() = sendKey("KEY_CONTENTS")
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
