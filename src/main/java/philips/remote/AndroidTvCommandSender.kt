/*
 * Maps each RemoteControl button to an Android key code and sends it as a short press through the
 * one PhilipsClient built at construction. connect(context) must run first: it opens the session
 * on a background thread and reports pairing requests, success and failure through a listener. The
 * key methods only launch sendKey on the IO dispatcher, and nothing here checks whether a
 * connection is up. When the pairing dialog appears, submitPairingCode hands the code the user
 * typed back to the same client, and disconnect releases that client.
 */
package philips.remote

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.remote.RemoteInitializer
import dialogs.InputDialogHelper
import philips.PhilipsClient
import philips.PhilipsListener
import app.remote.RemoteControl

import com.veltavo.atv.remote.KeyCode
import com.veltavo.atv.remote.KeyPress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sends Android key events through PhilipsClient. Unlike the HTTP senders, it holds a
 * client that disconnect() releases.
 */
class AndroidTvCommandSender(ip: String) : RemoteControl {

    /**
     * The placeholder is the whole string, so after init host is exactly the ip passed to the
     * constructor, with no scheme or port added.
     */
    private var host = "@@ip@@"
    /**
     * The single client that connect, every key method, submitPairingCode and disconnect all go
     * through for this instance.
     */
    private val sender: PhilipsClient

    init {
        this.host = this.host.replace("@@ip@@", ip)

        this.sender = PhilipsClient()
    }

    override fun digit0() {
        sendKeyCode(KeyCode.KEYCODE_0)
    }

    override fun record() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_RECORD)
    }

    /**
     * rewind and forward use the skip-backward and skip-forward codes rather than the rewind and
     * fast-forward ones.
     */
    override fun rewind() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_SKIP_BACKWARD)
    }

    override fun home() {
        sendKeyCode(KeyCode.KEYCODE_HOME)
    }

    override fun digit9() {
        sendKeyCode(KeyCode.KEYCODE_9)
    }

    override fun mute() {
        sendKeyCode(KeyCode.KEYCODE_MUTE)
    }

    override fun up() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_UP)
    }

    override fun forward() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_SKIP_FORWARD)
    }

    override fun digit8() {
        sendKeyCode(KeyCode.KEYCODE_8)
    }

    override fun back() {
        sendKeyCode(KeyCode.KEYCODE_BACK)
    }

    override fun digit7() {
        sendKeyCode(KeyCode.KEYCODE_7)
    }

    override fun digit6() {
        sendKeyCode(KeyCode.KEYCODE_6)
    }

    override fun exit() {
        // exit sends BACK, the same key as back, so the TV receives identical events for both
        // buttons.
        sendKeyCode(KeyCode.KEYCODE_BACK)
    }

    /**
     * channelUp and channelDown reuse the D-pad codes, so they act the same as up and down.
     */
    override fun channelUp() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_UP)
    }

    override fun ok() {
        // ok sends ENTER rather than the D-pad centre code.
        sendKeyCode(KeyCode.KEYCODE_ENTER)
    }

    override fun pause() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_PAUSE)
    }

    override fun down() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_DOWN)
    }

    override fun blue() {
        sendKeyCode(KeyCode.KEYCODE_PROG_BLUE)
    }

    override fun volumeUp() {
        sendKeyCode(KeyCode.KEYCODE_VOLUME_UP)
    }

    override fun digit5() {
        sendKeyCode(KeyCode.KEYCODE_5)
    }

    override fun source() {
        sendKeyCode(KeyCode.KEYCODE_TV_INPUT)
    }

    override fun power() {
        sendKeyCode(KeyCode.KEYCODE_POWER)
    }

    override fun right() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_RIGHT)
    }

    override fun digit3() {
        sendKeyCode(KeyCode.KEYCODE_3)
    }

    override fun digit4() {
        sendKeyCode(KeyCode.KEYCODE_4)
    }

    override fun left() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_LEFT)
    }

    override fun yellow() {
        sendKeyCode(KeyCode.KEYCODE_PROG_YELLOW)
    }

    override fun digit2() {
        sendKeyCode(KeyCode.KEYCODE_2)
    }

    override fun options() {
        // options maps to MENU, while home maps to HOME.
        sendKeyCode(KeyCode.KEYCODE_MENU)
    }

    override fun green() {
        sendKeyCode(KeyCode.KEYCODE_PROG_GREEN)
    }

    /**
     * stop sends MEDIA_STOP and play sends MEDIA_PLAY, unlike pause, which sends
     * MEDIA_PAUSE.
     */
    override fun stop() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_STOP)
    }

    override fun volumeDown() {
        sendKeyCode(KeyCode.KEYCODE_VOLUME_DOWN)
    }

    override fun play() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_PLAY)
    }

    override fun digit1() {
        sendKeyCode(KeyCode.KEYCODE_1)
    }

    override fun red() {
        sendKeyCode(KeyCode.KEYCODE_PROG_RED)
    }

    override fun channelDown() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_DOWN)
    }

    fun disconnect() {
        // Only the client is released; host is kept, and a later connect call reuses the same
        // client object.
        sender.disconnect()
    }

    /**
     * Connects to the TV at host on a new thread, as PhilipsAndroidRemote2 does: the code
     * dialog when the TV asks for pairing, REMOTE_INITIALIZED once connected, a reset when the
     * connection fails or drops while this sender is still the chosen remote (not once another TV
     * has been chosen).
     */
    fun connect(context: Context) {
        // sender.connect is called synchronously inside this thread, so the caller returns at once
        // and any exception it throws lands in the catch below instead of on the caller's thread.
        Thread {
            try {
                sender.connect(context, host, object : PhilipsListener {
                    override fun onSecretRequested() {
                        // The dialog is posted to Dispatchers.Main because Android views must be
                        // created on the main thread, whichever thread invokes this callback.
                        GlobalScope.launch(Dispatchers.Main) {
                            InputDialogHelper.show(context = context)
                        }
                    }

                    override fun onDisconnect() {
                        if (RemoteInitializer.remote === this@AndroidTvCommandSender) RemoteInitializer.reset(context)
                    }

                    override fun onConnected() {
                        // LocalBroadcastManager delivers this only inside the app process, to
                        // receivers registered for this exact action string.
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                    }
                })
            } catch (exception: Exception) {
                // A failure while connecting is printed to stdout and then handled the same way as
                // a dropped connection.
                println("ATV Exception : " + exception.message)
                if (RemoteInitializer.remote === this@AndroidTvCommandSender) RemoteInitializer.reset(context)
            }
        }.start()
    }

    /**
     * Passes the code straight to the client on the caller's thread; unlike sendKeyCode, it is not
     * moved onto a coroutine.
     */
    fun submitPairingCode(code: String) = sender.submitPairingCode(code)

    private fun sendKeyCode(code: KeyCode) {
        // Each press is a fire-and-forget coroutine on GlobalScope, so button handlers return
        // immediately. Because Dispatchers.IO uses several threads, two quick presses are not
        // guaranteed to reach sendKey in the order they were made.
        GlobalScope.launch(Dispatchers.IO) {
            sender.sendKey(code, KeyPress.SHORT)
        }
    }

}
