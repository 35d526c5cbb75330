package philips.remote

import android.util.Log
import app.remote.RemoteControl
import java.io.PrintWriter
import java.net.Socket

/**
 * Remote Impl
 *
 * Performs TCP Socket communication
 */
class TcpRemoteControl(private val host: String) : RemoteControl {

    /**
     * Every key is sent as this single XML document with the placeholder swapped for a key code.
     * Only a key-down event (TR_DOWN) is ever sent; there is no matching release message.
     */
    private val commandTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><action name=\"setKey\" eventAction=\"TR_DOWN\" keyCode=\"@@COMMAND@@\" /></root>"

    /**
     * socket and writer stay null until a connect succeeds. connect runs from init, and again
     * before each command while the connection is missing or broken.
     */
    private var socket: Socket? = null
    private var writer: PrintWriter? = null

    init {
        // Connecting runs on its own thread because Android rejects network calls on the main
        // thread. The constructor therefore returns before the socket is open.
        Thread { connect() }.start()
    }

    @Synchronized
    private fun connect() {
        // A writer that still works is kept. PrintWriter never throws IOException: a broken
        // connection only sets its error flag, which checkError reads.
        if (writer?.checkError() == false) return
        try {
            socket?.close()
            // The port is fixed at 4123; only the host comes from the caller.
            socket = Socket(host, 4123)
            val oStream = socket?.getOutputStream()
            writer = if (oStream != null) PrintWriter(oStream) else null
        } catch (e: Exception) {
            Log.e("CommandTCL", "init : " + e.toString())
        }

    }

    /**
     * Send Command
     *
     * @param command: XML command to be sent
     */
    private fun sendCommand(command: String) {
        // Each command gets a new thread, so two quick presses may reach the socket in either
        // order.
        Thread { writeCommand(command) }.start()

    }

    private fun writeCommand(command: String) {
        try {
            // Waits for a connect under way, or opens a missing or broken connection again. If
            // that fails too, the command is dropped.
            connect()
            writer?.println(command)
            writer?.flush()
        } catch (e: Exception) {
            Log.e("CommandTCL", "sendCommande : " + e.toString())
        }

    }

    /**
     * Press 0 key
     */
    override fun digit0() {
        // For example, replacing "@@COMMAND@@" with "TR_KEY_0" produces keyCode="TR_KEY_0" inside
        // the XML.
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_0"))
    }

    /**
     * Press Record key
     */
    override fun record() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_REC"))
    }

    /**
     * Press Previous key
     */
    override fun rewind() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_PREVIOUS"))
    }

    /**
     * Press Smart TV key
     */
    override fun home() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_SMARTTV"))
    }

    /**
     * Press 9 key
     */
    override fun digit9() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_9"))
    }

    /**
     * Press Mute key
     */
    override fun mute() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_MUTE"))
    }

    /**
     * Press UP key
     */
    override fun up() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_UP"))
    }

    /**
     * Press Next key
     */
    override fun forward() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_NEXT"))
    }

    /**
     * Press 8 key
     */
    override fun digit8() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_8"))
    }

    /**
     * Press Back key
     */
    override fun back() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_BACK"))
    }

    /**
     * Press 7 key
     */
    override fun digit7() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_7"))
    }

    /**
     * Press 6 key
     */
    override fun digit6() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_6"))
    }

    /**
     * Press Exit key
     */
    override fun exit() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_EXIT"))
    }

    /**
     * Press Channel UP key
     */
    override fun channelUp() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_CH_UP"))
    }

    /**
     * Press OK key
     */
    override fun ok() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_OK"))
    }

    /**
     * Press PlayPause key
     */
    override fun pause() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_PLAYPAUSE"))
    }

    /**
     * Press DOWN key
     */
    override fun down() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_DOWN"))
    }

    /**
     * Press Blue key
     */
    override fun blue() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_BLUE"))
    }

    /**
     * Press Volume UP
     */
    override fun volumeUp() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_VOL_UP"))

    }

    /**
     * Press 5 key
     */
    override fun digit5() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_5"))

    }

    /**
     * Press Source key
     */
    override fun source() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_SOURCE"))
    }

    /**
     * Press Power key
     */
    override fun power() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_POWER"))

    }

    /**
     * Press RIGHT key
     */
    override fun right() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_RIGHT"))
    }

    /**
     * Press 3 key
     */
    override fun digit3() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_3"))

    }

    /**
     * Press 4 key
     */
    override fun digit4() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_4"))
    }

    /**
     * Press LEFT key
     */
    override fun left() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_LEFT"))
    }

    /**
     * Press Yellow key
     */
    override fun yellow() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_YELLOW"))
    }

    /**
     * Press 2 key
     */
    override fun digit2() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_2"))
    }

    /**
     * Press Main Menu key
     */
    override fun options() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_MAINMENU"))

    }

    /**
     * Press Green key
     */
    override fun green() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_GREEN"))
    }

    /**
     * Press PlayPause key
     */
    override fun stop() {
        // pause, stop and play all send the same
        // TR_KEY_PLAYPAUSE code.
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_PLAYPAUSE"))
    }

    /**
     * Press Volume Down
     */
    override fun volumeDown() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_VOL_DOWN"))
    }

    /**
     * Press PlayPause key
     */
    override fun play() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_PLAYPAUSE"))

    }

    /**
     * Press 1 key
     */
    override fun digit1() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_1"))

    }

    /**
     * Press Red key
     */
    override fun red() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_RED"))

    }

    /**
     * Press Channel DOWN key
     */
    override fun channelDown() {
        sendCommand(commandTemplate.replace("@@COMMAND@@", "TR_KEY_CH_DOWN"))
    }
}
