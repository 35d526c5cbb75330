/*
 * connect tries the stored keys first, pairs only when they fail, then retries; openRemote answers
 * the TV's first message and hands the rest to a reader thread, and every write goes through send
 * onto the single writer thread, so frames never interleave.
 */
package philips

import android.content.Context
import android.os.Build
import com.veltavo.atv.pairing.v2.PairingClient
import com.veltavo.atv.remote.KeyCode
import com.veltavo.atv.remote.KeyPress
import com.veltavo.atv.remote.RemoteMessages
import core.PairingCallback
import transport.PacketStreamReader
import transport.PairingKeyStore
import transport.PairingTrustManager
import java.io.IOException
import java.security.SecureRandom
import java.util.concurrent.Executors
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/**
 * One Android TV (remote protocol v2). connect() blocks until the remote channel is open: it
 * opens the channel with the client certificate kept by PairingKeyStore, and when the TV does not
 * accept that certificate, it pairs first (the TV shows a code, listener.onSecretRequested asks for
 * it, submitPairingCode gives it). Keys are sent in order on a thread of their own, so sendKey can
 * be called from any thread.
 */
class PhilipsClient {
    /**
     * Set only once the TV has sent its first message; until then send drops every frame.
     */
    private var socket: SSLSocket? = null
    private var pairing: PairingClient? = null
    /**
     * Volatile because the reader thread reads it while disconnect clears it from another thread.
     */
    @Volatile
    private var listener: PhilipsListener? = null
    private val writer = Executors.newSingleThreadExecutor()

    fun connect(context: Context, host: String, listener: PhilipsListener) {
        this.listener = listener
        val keyStore = PairingKeyStore(context)
        // With no stored keys, or a refused certificate, control falls through to pairing.
        if (keyStore.hasKeys() && openRemote(context, keyStore, host)) return
        val pairing = PairingClient()
        this.pairing = pairing
        // pair blocks until the pairing ends; the code arrives through submitPairingCode, called
        // on another thread after onSecretRequested.
        pairing.pair(context, host, PAIRING_PORT, object : PairingCallback {
            override fun onCodeRequested() = listener.onSecretRequested()
            override fun onPaired() {}
            override fun onError(message: String) {}
        })
        // A refusal after a finished pairing is an error, not a reason to pair again.
        if (!openRemote(context, keyStore, host)) throw IOException("The TV refused the paired certificate")
    }

    fun sendKey(key: KeyCode, press: KeyPress) {
        if (press == KeyPress.SHORT) {
            send(RemoteMessages.keyInject(key.code, RemoteMessages.SHORT))
        } else {
            // A long press is two frames queued back to back, with no wait between start and end.
            send(RemoteMessages.keyInject(key.code, RemoteMessages.START_LONG))
            send(RemoteMessages.keyInject(key.code, RemoteMessages.END_LONG))
        }
    }

    fun submitPairingCode(code: String) {
        // Before any pairing has started, the call does nothing.
        pairing?.submitPairingCode(code)
    }

    /**
     * Closes the pairing and the remote channel. The listener hears nothing more, so a closed
     * channel is not reported as a lost TV.
     */
    fun disconnect() {
        // Cleared first, so the onDisconnect that closing the socket triggers on the reader thread
        // reaches no one.
        listener = null
        pairing?.close()
        try {
            socket?.close()
        } catch (ignored: IOException) {
        }
    }

    /**
     * The TV speaks first on the remote channel (configure); a TV that does not know the
     * certificate ends the handshake or the channel before that, and false is returned.
     */
    private fun openRemote(context: Context, keyStore: PairingKeyStore, host: String): Boolean {
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(keyStore.keyManagers, arrayOf(PairingTrustManager()), SecureRandom())
        val socket = sslContext.socketFactory.createSocket(host, REMOTE_PORT) as SSLSocket
        val first = try {
            // Blocks until the first frame; a refused certificate surfaces here as an IOException,
            // so the socket is closed and false is returned.
            PacketStreamReader.readPacket(socket.inputStream)
        } catch (e: IOException) {
            socket.close()
            return false
        }
        // Stored before answering, since send returns early while socket is null.
        this.socket = socket
        // versionName can be null, so an empty string goes into configure instead.
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        val configure = RemoteMessages.configure(Build.MODEL, Build.MANUFACTURER, context.packageName, appVersion)
        answer(first, configure)
        // Later frames are answered on the reader's thread with the same configure bytes; the
        // Runnable runs when that stream ends.
        object : PacketStreamReader(socket.inputStream, Runnable { listener?.onDisconnect() }) {
            override fun onPacketReceived(packet: ByteArray) = answer(packet, configure)
        }.start()
        listener?.onConnected()
        return true
    }

    private fun answer(packet: ByteArray, configure: ByteArray) {
        when (RemoteMessages.kind(packet)) {
            RemoteMessages.CONFIGURE -> send(configure)
            RemoteMessages.SET_ACTIVE -> send(RemoteMessages.setActive())
            RemoteMessages.PING_REQUEST -> send(RemoteMessages.pingResponse(RemoteMessages.pingValue(packet)))
        }
    }

    /**
     * Write errors are only printed; the caller never learns that a frame failed.
     */
    private fun send(frame: ByteArray) {
        val socket = socket ?: return
        writer.execute {
            try {
                socket.outputStream.write(frame)
            } catch (e: IOException) {
                println("ATV send failed: " + e.message)
            }
        }
    }

    companion object {
        const val PAIRING_PORT = 6467
        const val REMOTE_PORT = 6466
    }
}
