/*
 * Adapts the RemoteControl button interface to one PhilipsClient owned by each instance. Every
 * button method maps to a KeyCode and sends it as a short press from a coroutine on the main
 * dispatcher. connect starts a background thread that opens the client to host and registers a
 * listener: a secret request shows an input dialog, success sends a local REMOTE_INITIALIZED
 * broadcast, and a disconnect or a thrown exception resets RemoteInitializer if this instance is
 * still its remote. submitPairingCode and disconnect go straight to the same client.
 */
package philips.remote

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.remote.RemoteControl
import app.remote.RemoteInitializer
import com.veltavo.atv.remote.KeyCode
import com.veltavo.atv.remote.KeyPress
import dialogs.InputDialogHelper
import philips.PhilipsClient
import philips.PhilipsListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch


class PhilipsAndroidRemote2(ip: String) : RemoteControl {

    /**
     * Replacing the placeholder with ip leaves host equal to the ip string exactly; it is read
     * only by connectRemote.
     */
    private var host = "@@ip@@"
        .replace("@@ip@@", ip)
    private val client: PhilipsClient = PhilipsClient()

    /**
     * Fire-and-forget: the button call returns at once and the send runs later in a GlobalScope
     * coroutine, so it is not cancelled with any screen and any failure inside sendKey does not
     * reach the caller.
     */
    private fun sendCommand(key: KeyCode) {
        GlobalScope.launch(Dispatchers.Main) {
            getClient(this@PhilipsAndroidRemote2).sendKey(key, KeyPress.SHORT)
        }

    }

    override fun digit0() = sendCommand(KeyCode.KEYCODE_0)
    override fun record() = sendCommand(KeyCode.KEYCODE_MEDIA_RECORD)
    /**
     * Rewind and forward send skip keys, not the media rewind or fast-forward codes.
     */
    override fun rewind() = sendCommand(KeyCode.KEYCODE_MEDIA_SKIP_BACKWARD)
    override fun home() = sendCommand(KeyCode.KEYCODE_HOME)
    override fun digit9() = sendCommand(KeyCode.KEYCODE_9)
    override fun mute() = sendCommand(KeyCode.KEYCODE_MUTE)
    override fun up() = sendCommand(KeyCode.KEYCODE_DPAD_UP)
    override fun forward() = sendCommand(KeyCode.KEYCODE_MEDIA_SKIP_FORWARD)
    override fun digit8() = sendCommand(KeyCode.KEYCODE_8)
    override fun back() = sendCommand(KeyCode.KEYCODE_BACK)
    override fun digit7() = sendCommand(KeyCode.KEYCODE_7)
    override fun digit6() = sendCommand(KeyCode.KEYCODE_6)
    /**
     * exit and back both send KEYCODE_BACK, just as channelUp and up, and channelDown and down,
     * share one key each.
     */
    override fun exit() = sendCommand(KeyCode.KEYCODE_BACK)
    override fun channelUp() = sendCommand(KeyCode.KEYCODE_DPAD_UP)
    override fun ok() = sendCommand(KeyCode.KEYCODE_ENTER)
    override fun pause() = sendCommand(KeyCode.KEYCODE_MEDIA_PAUSE)
    override fun down() = sendCommand(KeyCode.KEYCODE_DPAD_DOWN)
    override fun channelDown() = sendCommand(KeyCode.KEYCODE_DPAD_DOWN)
    override fun blue() = sendCommand(KeyCode.KEYCODE_PROG_BLUE)
    override fun volumeUp() = sendCommand(KeyCode.KEYCODE_VOLUME_UP)
    override fun digit5() = sendCommand(KeyCode.KEYCODE_5)
    /**
     * source and options map to TV_INPUT and MENU rather than keys named after them.
     */
    override fun source() = sendCommand(KeyCode.KEYCODE_TV_INPUT)
    override fun power() = sendCommand(KeyCode.KEYCODE_POWER)
    override fun right() = sendCommand(KeyCode.KEYCODE_DPAD_RIGHT)
    override fun digit3() = sendCommand(KeyCode.KEYCODE_3)
    override fun digit4() = sendCommand(KeyCode.KEYCODE_4)
    override fun left() = sendCommand(KeyCode.KEYCODE_DPAD_LEFT)
    override fun yellow() = sendCommand(KeyCode.KEYCODE_PROG_YELLOW)
    override fun digit2() = sendCommand(KeyCode.KEYCODE_2)
    override fun options() = sendCommand(KeyCode.KEYCODE_MENU)
    override fun green() = sendCommand(KeyCode.KEYCODE_PROG_GREEN)
    override fun stop() = sendCommand(KeyCode.KEYCODE_MEDIA_STOP)
    override fun volumeDown() = sendCommand(KeyCode.KEYCODE_VOLUME_DOWN)
    override fun play() = sendCommand(KeyCode.KEYCODE_MEDIA_PLAY)
    override fun digit1() = sendCommand(KeyCode.KEYCODE_1)
    override fun red() = sendCommand(KeyCode.KEYCODE_PROG_RED)

    fun disconnect() = client.disconnect()

    /**
     * connectRemote runs on a new plain thread, so the caller is not held while the client
     * connects; each call starts another thread.
     */
    fun connect(context: Context) {
        Thread {
            connectRemote(this@PhilipsAndroidRemote2, context)
        }.start()
    }

    /**
     * Hands the code to the same client that connect opened, with no check that a connection or
     * secret request exists.
     */
    fun submitPairingCode(code: String) = client.submitPairingCode(code)

    companion object {
        // Lets the companion and other callers reach the private client.
        fun getClient(philips: PhilipsAndroidRemote2): PhilipsClient {
            return philips.client
        }

        private fun connectRemote(
            philips: PhilipsAndroidRemote2,
            context: Context
        ) {
            // Any exception from connect resets the remote through RemoteInitializer instead of
            // propagating, the same outcome as a disconnect; either only while philips is still
            // the chosen remote, so a TV chosen since is kept.
            try {
                philips.client.connect(context, philips.host, object : PhilipsListener {

                    override fun onSecretRequested() {
                        println("ATV onSecretRequested")
                        // The listener may be called off the main thread, so the dialog is
                        // launched on Main, where Android requires UI work.
                        GlobalScope.launch(Dispatchers.Main) {
                            InputDialogHelper.show(context = context)
                        }
                    }

                    override fun onDisconnect() {
                        println("ATV onDisconnect")
                        // The identity check keeps a late disconnect from a replaced remote from
                        // resetting the newer one.
                        if (RemoteInitializer.remote === philips) RemoteInitializer.reset(context)
                    }

                    override fun onConnected() {
                        println("ATV onConnected")
                        // LocalBroadcastManager delivers only to receivers registered in this
                        // process.
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                    }
                })
            } catch (exception: Exception) {
                println("ATV Exception : " + exception.message)
                if (RemoteInitializer.remote === philips) RemoteInitializer.reset(context)
            }
        }
    }
}
