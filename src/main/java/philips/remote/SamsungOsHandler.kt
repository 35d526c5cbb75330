/*
 * Sends remote keys to the TV over one raw TCP socket on port 55000. A background thread connects
 * and writes the registration packet. sendKey starts a thread per key, which connects first if
 * needed and then writes the key packet. connect and write share the handler's lock, and output is
 * the shared state that says whether the socket is ready.
 */
package philips.remote

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Base64
import android.util.Log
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
class SamsungOsHandler(context: Context, private val ip: String) : SamsungRemote() {

    private val appString = "iphone..iapp.samsung"
    private val name = context.getString(R.string.app_name)
    @Suppress("DEPRECATION")
    private val mac = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        .connectionInfo?.macAddress.orEmpty()

    /**
     * output stays null until a connect has sent the registration, and again once a write fails:
     * as in TcpRemoteControl, each key first connects while it is null.
     */
    @Volatile
    private var output: OutputStream? = null

    init {
        // Android refuses network calls on the main thread, so the constructor returns before the
        // socket is open.
        Thread { connect() }.start()
    }

    @Synchronized
    private fun connect() {
        if (output != null) return
        try {
            val socket = Socket(ip, 55000)
            val stream = socket.getOutputStream()
            // The registration payload: two fixed bytes, then the socket's local address, the
            // Wi-Fi MAC and the app's name, each Base64-encoded and length-framed.
            write(stream, byteArrayOf(0x64, 0x00) + field(encode(socket.localAddress.hostAddress.orEmpty())) +
                    field(encode(mac)) + field(encode(name)))
            // Stored only after the registration is written, so no key goes out on a socket before
            // it.
            output = stream
        } catch (e: Exception) {
            Log.e("SamsungOs", "connect : $e")
        }
    }

    /**
     * NO_WRAP keeps line breaks out of the text the length prefix counts; six bytes, such as
     * KEY_UP, become eight Base64 characters.
     */
    private fun encode(text: String): ByteArray = Base64.encode(text.toByteArray(), Base64.NO_WRAP)

    private fun field(bytes: ByteArray): ByteArray =
        byteArrayOf((bytes.size and 0xFF).toByte(), (bytes.size shr 8).toByte()) + bytes

    /** One packet at a time, so two quick presses cannot mix their bytes. */
    @Synchronized
    private fun write(stream: OutputStream, payload: ByteArray) {
        stream.write(byteArrayOf(0x00) + field(appString.toByteArray()) + field(payload))
        stream.flush()
    }

    override fun sendKey(key: String) {
        // Each key gets its own thread, so two quick presses may leave in either order.
        Thread {
            try {
                connect()
                output?.let { write(it, byteArrayOf(0x00, 0x00, 0x00) + field(encode(key))) }
            } catch (e: Exception) {
                // Dropping the stream after a failure makes the next key reconnect and register
                // again.
                output = null
                Log.e("SamsungOs", "sendKey : $e")
            }
        }.start()
    }

    /** The Smart Hub key of these sets. */
    override fun home() = sendKey("KEY_CONTENTS")
}
