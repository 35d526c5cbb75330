/*
 * Drives the TV through encrypted SOAP calls to its network-control service on port 55000. The
 * constructor starts a chain of three calls, each begun from the previous reply's callback: the
 * PIN request, then authorize after the dialog's OK, then the session request. The state they fill
 * lives in this handler's fields: pairing first, then applicationId, sessionId, sequence and
 * session. Every button goes through sendCommand, which checks session, numbers the key, then
 * wraps and encrypts it. soap posts on an IO thread and calls back on the main thread; a failed
 * call calls nothing back, so the chain stops there.
 */
package philips.remote

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.remote.PanasonicApi
import app.remote.RemoteControl
import dialogs.DialogCloser
import dialogs.PinDialog
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Panasonic TVs that refuse the plain X_SendKey (the encrypted remote of the 2019 sets on). At its
 * start the handler asks the TV for a PIN (X_DisplayPinCode, answered with a challenge key) and
 * shows the PIN dialog; the PIN goes back encrypted with the challenge's keys (X_RequestAuth, which
 * answers with an application id and a key word), and a session is opened with the key word's keys
 * (X_GetEncryptSessionId). Each key is then an X_SendKey wrapped, encrypted, in an
 * X_EncryptedCommand, with a sequence number that grows by one per command. Keys pressed before
 * the session is open are dropped; once it is, REMOTE_INITIALIZED is broadcast.
 */
class PanasonicHandler(private val context: Context, ip: String) : RemoteControl {

    /**
     * Retrofit proxy for the TV at the given address, port 55000; soap is its only user, and the
     * RxJava adapter lets it return an observable.
     */
    private val api: PanasonicApi = Retrofit.Builder()
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .baseUrl("http://$ip:55000")
        .build()
        .create(PanasonicApi::class.java)

    /** The pairing waiting for its PIN: the challenge's keys, from the TV's answer to the dialog's OK. */
    private var pairing: PanasonicCrypto? = null
    /**
     * Non-null only once X_GetEncryptSessionId has answered, and sendCommand drops every key while
     * it is null. applicationId and sessionId are set in that same callback just before it, so
     * they are filled whenever session is set.
     */
    private var session: PanasonicCrypto? = null
    private var applicationId = ""
    private var sessionId = ""
    /**
     * Reset to 1 when a session opens and raised before each command is built, so every command of
     * a session carries a different number.
     */
    private var sequence = 0

    init {
        soap("X_DisplayPinCode", "<X_DeviceName>TV Remote</X_DeviceName>") { reply ->
            pairing = PanasonicCrypto(tag(reply, "X_ChallengeKey"), true)
            // The dialog's OK hands the typed PIN to authorize; DialogCloser keeps the dialog so
            // it can be closed from outside.
            DialogCloser.dialog = PinDialog.show(context) { pin -> authorize(pin) }
        }
    }

    /**
     * The PIN dialog was closed without its OK (DialogCloser, as the screen pauses or the remote is
     * reset): the pairing is given up; the handler the next initRemote builds asks for a new PIN.
     */
    fun onDialogDismissed() {
        pairing = null
    }

    private fun authorize(pin: String) {
        val keys = pairing ?: return
        // Cleared before the request, so a second OK or a late dismissal finds nothing to
        // authorize. If this request fails, no pairing is left, and only a new handler asks for a
        // new PIN.
        pairing = null
        soap("X_RequestAuth", "<X_AuthInfo>${keys.encrypt("<X_PinCode>$pin</X_PinCode>")}</X_AuthInfo>") { reply ->
            val result = keys.decrypt(tag(reply, "X_AuthResult"))
            val id = tag(result, "X_ApplicationId")
            val sessionKeys = PanasonicCrypto(tag(result, "X_Keyword"), false)
            val info = sessionKeys.encrypt("<X_ApplicationId>$id</X_ApplicationId>")
            // The key word's keys encrypt this request, decrypt its answer and then encrypt every
            // command.
            soap("X_GetEncryptSessionId", "<X_ApplicationId>$id</X_ApplicationId><X_EncInfo>$info</X_EncInfo>") { answer ->
                applicationId = id
                sessionId = tag(sessionKeys.decrypt(tag(answer, "X_EncResult")), "X_SessionId")
                sequence = 1
                session = sessionKeys
                // As PhilipsAndroidRemote2 once connected: the screens now title the TV.
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
        }
    }

    private fun sendCommand(command: String) {
        val keys = session ?: return
        // %08d pads to eight digits, so 12 goes out as 00000012.
        sequence++
        val original = "<X_SessionId>$sessionId</X_SessionId><X_SequenceNumber>${"%08d".format(sequence)}</X_SequenceNumber>" +
                "<X_OriginalCommand><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\">" +
                "<X_KeyEvent>$command</X_KeyEvent></u:X_SendKey></X_OriginalCommand>"
        // The reply is ignored, so a key the TV rejects is lost without notice.
        soap("X_EncryptedCommand", "<X_ApplicationId>$applicationId</X_ApplicationId><X_EncInfo>${keys.encrypt(original)}</X_EncInfo>") {}
    }

    /** Posts one action of the network-control service; onReply gets the reply's text on the main thread. */
    private fun soap(action: String, arguments: String, onReply: (String) -> Unit) {
        val envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:$action " +
                "xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\">$arguments</u:$action></s:Body></s:Envelope>"
        // The quoted service#action string goes first and the envelope as a text/xml body. Errors
        // are printed and turned into a null body, which the subscriber skips, so onReply never
        // runs for a failed call.
        api.soap("\"urn:panasonic-com:service:p00NetworkControl:1#$action\"",
            RequestBody.create(MediaType.get("text/xml; charset=utf-8"), envelope))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError { it.printStackTrace() }
            .onErrorReturn { null as ResponseBody? }
            .subscribe { body -> if (body != null) onReply(body.string()) }
    }

    /**
     * Returns the text between the first opening tag of that name and the next closing one. For
     * example, tag("<a><X_SessionId>7</X_SessionId></a>", "X_SessionId") gives "7". With the tag
     * absent, both substring calls keep their whole input, so the whole reply comes back.
     */
    private fun tag(xml: String, name: String) = xml.substringAfter("<$name>").substringBefore("</$name>")

    /**
     * Each button maps to its NRC_ name with the -ONOFF suffix; all go through sendCommand and are
     * dropped until the session opens.
     */
    override fun home() = sendCommand("NRC_HOME-ONOFF")
    override fun options() = sendCommand("NRC_MENU-ONOFF")
    override fun info() = sendCommand("NRC_INFO-ONOFF")
    override fun left() = sendCommand("NRC_LEFT-ONOFF")
    override fun up() = sendCommand("NRC_UP-ONOFF")
    override fun right() = sendCommand("NRC_RIGHT-ONOFF")
    override fun down() = sendCommand("NRC_DOWN-ONOFF")
    override fun ok() = sendCommand("NRC_ENTER-ONOFF")
    override fun back() = sendCommand("NRC_RETURN-ONOFF")
    override fun exit() = sendCommand("NRC_CANCEL-ONOFF")
    override fun pause() = sendCommand("NRC_PAUSE-ONOFF")
    override fun play() = sendCommand("NRC_PLAY-ONOFF")
    override fun stop() = sendCommand("NRC_STOP-ONOFF")
    override fun rewind() = sendCommand("NRC_REW-ONOFF")
    override fun forward() = sendCommand("NRC_FF-ONOFF")
    override fun record() = sendCommand("NRC_REC-ONOFF")
    override fun channelUp() = sendCommand("NRC_CH_UP-ONOFF")
    override fun channelDown() = sendCommand("NRC_CH_DOWN-ONOFF")
    override fun volumeUp() = sendCommand("NRC_VOLUP-ONOFF")
    override fun volumeDown() = sendCommand("NRC_VOLDOWN-ONOFF")
    override fun mute() = sendCommand("NRC_MUTE-ONOFF")
    override fun power() = sendCommand("NRC_POWER-ONOFF")
    override fun source() = sendCommand("NRC_CHG_INPUT-ONOFF")
    override fun red() = sendCommand("NRC_RED-ONOFF")
    override fun green() = sendCommand("NRC_GREEN-ONOFF")
    override fun yellow() = sendCommand("NRC_YELLOW-ONOFF")
    override fun blue() = sendCommand("NRC_BLUE-ONOFF")
    override fun digit0() = sendCommand("NRC_D0-ONOFF")
    override fun digit1() = sendCommand("NRC_D1-ONOFF")
    override fun digit2() = sendCommand("NRC_D2-ONOFF")
    override fun digit3() = sendCommand("NRC_D3-ONOFF")
    override fun digit4() = sendCommand("NRC_D4-ONOFF")
    override fun digit5() = sendCommand("NRC_D5-ONOFF")
    override fun digit6() = sendCommand("NRC_D6-ONOFF")
    override fun digit7() = sendCommand("NRC_D7-ONOFF")
    override fun digit8() = sendCommand("NRC_D8-ONOFF")
    override fun digit9() = sendCommand("NRC_D9-ONOFF")
}
