package philips.remote

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.remote.RemoteControl
import app.remote.RemoteInitializer
import com.veltavo.atv.remote.KeyCode
import com.veltavo.atv.remote.MessageLength
import dialogs.InputDialogHelper
import philips.PhilipsClient
import philips.PhilipsListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch


/**
 * Forwards each button as a short key press to one Philips TV, through a single PhilipsClient kept
 * for the life of this object.
 */
class PhilipsAndroidRemote2(ip: String) : RemoteControl {

    private var host = "@@ip@@"
        .replace("@@ip@@", ip)
    private val remote: PhilipsClient = PhilipsClient()

    private fun sendCommand(key: KeyCode) {
        // Each press is launched on the main thread and returns at once, so a failure inside
        // sendKey never reaches the caller.
        GlobalScope.launch(Dispatchers.Main) {
            getRemote(this@PhilipsAndroidRemote2).sendKey(key, MessageLength.SHORT)
        }

    }

    override fun pressZero() = sendCommand(KeyCode.KEYCODE_0)
    override fun pressRecord() = sendCommand(KeyCode.KEYCODE_MEDIA_RECORD)
    override fun pressRewind() = sendCommand(KeyCode.KEYCODE_MEDIA_SKIP_BACKWARD)
    override fun pressHome() = sendCommand(KeyCode.KEYCODE_HOME)
    override fun pressNine() = sendCommand(KeyCode.KEYCODE_9)
    override fun pressMute() = sendCommand(KeyCode.KEYCODE_MUTE)
    override fun pressUpKey() = sendCommand(KeyCode.KEYCODE_DPAD_UP)
    override fun pressFastForward() = sendCommand(KeyCode.KEYCODE_MEDIA_SKIP_FORWARD)
    override fun pressEight() = sendCommand(KeyCode.KEYCODE_8)
    override fun pressBackKey() = sendCommand(KeyCode.KEYCODE_BACK)
    override fun pressSeven() = sendCommand(KeyCode.KEYCODE_7)
    override fun pressSix() = sendCommand(KeyCode.KEYCODE_6)
    /**
     * pressReturn and pressBackKey both send KEYCODE_BACK, just as the Up and Down pairs share one
     * key each.
     */
    override fun pressReturn() = sendCommand(KeyCode.KEYCODE_BACK)
    override fun pressUp() = sendCommand(KeyCode.KEYCODE_DPAD_UP)
    override fun pressEnter() = sendCommand(KeyCode.KEYCODE_ENTER)
    override fun pressPause() = sendCommand(KeyCode.KEYCODE_MEDIA_PAUSE)
    override fun pressDownAlt() = sendCommand(KeyCode.KEYCODE_DPAD_DOWN)
    override fun pressDown() = sendCommand(KeyCode.KEYCODE_DPAD_DOWN)
    override fun pressBlue() = sendCommand(KeyCode.KEYCODE_PROG_BLUE)
    override fun pressVolumeUp() = sendCommand(KeyCode.KEYCODE_VOLUME_UP)
    override fun pressFive() = sendCommand(KeyCode.KEYCODE_5)
    override fun pressInput() = sendCommand(KeyCode.KEYCODE_TV_INPUT)
    override fun pressPower() = sendCommand(KeyCode.KEYCODE_POWER)
    override fun pressRight() = sendCommand(KeyCode.KEYCODE_DPAD_RIGHT)
    override fun pressThree() = sendCommand(KeyCode.KEYCODE_3)
    override fun pressFour() = sendCommand(KeyCode.KEYCODE_4)
    override fun pressLeft() = sendCommand(KeyCode.KEYCODE_DPAD_LEFT)
    override fun pressYellow() = sendCommand(KeyCode.KEYCODE_PROG_YELLOW)
    override fun pressTwo() = sendCommand(KeyCode.KEYCODE_2)
    override fun pressMenu() = sendCommand(KeyCode.KEYCODE_MENU)
    override fun pressGreen() = sendCommand(KeyCode.KEYCODE_PROG_GREEN)
    override fun pressStop() = sendCommand(KeyCode.KEYCODE_MEDIA_STOP)
    override fun pressVolumeDown() = sendCommand(KeyCode.KEYCODE_VOLUME_DOWN)
    override fun pressPlay() = sendCommand(KeyCode.KEYCODE_MEDIA_PLAY)
    override fun pressOne() = sendCommand(KeyCode.KEYCODE_1)
    override fun pressRed() = sendCommand(KeyCode.KEYCODE_PROG_RED)

    fun disconnect() = remote.disconnect()

    fun connect(context: Context) {
        // Connecting runs on a new thread so the caller's thread is not held while the client
        // connects.
        Thread {
            connectRemote(this@PhilipsAndroidRemote2, context)
        }.start()
    }

    fun submitPairingCode(code: String) = remote.submitPairingCode(code)

    companion object {
        fun getRemote(philips: PhilipsAndroidRemote2): PhilipsClient {
            return philips.remote
        }

        private fun connectRemote(
            philips: PhilipsAndroidRemote2,
            context: Context
        ) {
            // Any exception from connect resets the remote through RemoteInitializer instead of
            // propagating, the same outcome as a disconnect.
            try {
                philips.remote.connect(context, philips.host, object : PhilipsListener {

                    override fun onSecretRequested() {
                        println("ATV onSecretRequested")
                        // Pairing opens an input dialog, and submitPairingCode passes a code to
                        // this same client.
                        GlobalScope.launch(Dispatchers.IO) {
                            InputDialogHelper.show(context = context)
                        }
                    }

                    override fun onDisconnect() {
                        println("ATV onDisconnect")
                        RemoteInitializer.reset(context)
                    }

                    override fun onConnected() {
                        println("ATV onConnected")
                        // This broadcast action is the only signal of a finished connection, so
                        // its string must match the receivers' filter.
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                    }
                })
            } catch (exception: Exception) {
                println("ATV Exception : " + exception.message)
                RemoteInitializer.reset(context)
            }
        }
    }
}
