package philips.remote

import app.androidtv.AndroidTvRemoteClient
import app.remote.RemoteControl

import com.veltavo.atv.remote.KeyCode
import com.veltavo.atv.remote.KeyPress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sends Android key events through AndroidTvRemoteClient. Unlike the HTTP senders, it holds a
 * client that disconnect() releases.
 */
class AndroidTvCommandSender(ip: String) : RemoteControl {

    private var baseUrl = "@@ip@@"
    private val sender: AndroidTvRemoteClient

    init {
        this.baseUrl = this.baseUrl.replace("@@ip@@", ip)

        this.sender = AndroidTvRemoteClient()
    }

    override fun digit0() {
        sendKeyCode(KeyCode.KEYCODE_0)
    }

    override fun record() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_RECORD)
    }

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

    override fun cursorUp() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_UP)
    }

    override fun fastForward() {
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

    override fun backKey() {
        sendKeyCode(KeyCode.KEYCODE_BACK)
    }

    /**
     * Channel steps reuse the D-pad codes, so they act the same as cursorUp and cursorDown.
     */
    override fun channelStepUp() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_UP)
    }

    override fun confirm() {
        sendKeyCode(KeyCode.KEYCODE_ENTER)
    }

    override fun pause() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_PAUSE)
    }

    override fun cursorDown() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_DOWN)
    }

    override fun blueColour() {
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

    override fun standby() {
        sendKeyCode(KeyCode.KEYCODE_POWER)
    }

    override fun cursorRight() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_RIGHT)
    }

    override fun digit3() {
        sendKeyCode(KeyCode.KEYCODE_3)
    }

    override fun digit4() {
        sendKeyCode(KeyCode.KEYCODE_4)
    }

    override fun cursorLeft() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_LEFT)
    }

    override fun yellowColour() {
        sendKeyCode(KeyCode.KEYCODE_PROG_YELLOW)
    }

    override fun digit2() {
        sendKeyCode(KeyCode.KEYCODE_2)
    }

    override fun homeKey() {
        // homeKey maps to MENU, while home maps to HOME.
        sendKeyCode(KeyCode.KEYCODE_MENU)
    }

    override fun greenColour() {
        sendKeyCode(KeyCode.KEYCODE_PROG_GREEN)
    }

    /**
     * pauseKey sends MEDIA_STOP and playPause sends MEDIA_PLAY, unlike pause, which sends
     * MEDIA_PAUSE.
     */
    override fun pauseKey() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_STOP)
    }

    override fun volumeDown() {
        sendKeyCode(KeyCode.KEYCODE_VOLUME_DOWN)
    }

    override fun playPause() {
        sendKeyCode(KeyCode.KEYCODE_MEDIA_PLAY)
    }

    override fun digit1() {
        sendKeyCode(KeyCode.KEYCODE_1)
    }

    override fun redColour() {
        sendKeyCode(KeyCode.KEYCODE_PROG_RED)
    }

    override fun channelStepDown() {
        sendKeyCode(KeyCode.KEYCODE_DPAD_DOWN)
    }

    /**
     * Releases the client held by this sender.
     */
    fun disconnect() {
        sender.disconnect()
    }

    private fun sendKeyCode(code: KeyCode) {
        // Each press launches its own GlobalScope coroutine on the IO pool. Rapid presses can
        // therefore run concurrently and arrive out of order, and none is cancelled when the
        // caller goes away.
        GlobalScope.launch(Dispatchers.IO) {
            // Every key is sent as a single short press; none are held.
            sender.sendKeyEvent(code, KeyPress.SHORT)
        }
    }

}
