/*
 * Implements RemoteControl for a television reached over HTTP on port 55000 at the given IP
 * address. Each button method maps to one key-event name, which sendCommand wraps in a SOAP
 * X_SendKey envelope and passes to PanasonicApi.sendKey. The Retrofit client is built once in init
 * and shared by every call. Requests are fire-and-forget: the response is ignored, and failures
 * are only printed.
 */
package philips.remote

import app.remote.PanasonicApi
import app.remote.RemoteControl
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PanasonicRemote(ip: String): RemoteControl {

    companion object

    private var url = "http://@@ip@@:55000"
    /**
     * Nullable, so each send is chained with ?. and does nothing at all while it is null.
     */
    private var api: PanasonicApi? = null

    init {
        url = url.replace("@@ip@@", ip)

        // The RxJava call adapter lets PanasonicApi methods return Observables, which sendCommand
        // subscribes to; baseUrl must be set before build().
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(url)
            .build()

        api = retrofit.create(PanasonicApi::class.java)
    }

    private fun sendCommand(command: String) {
        // The key name is inserted into the X_KeyEvent element without escaping. For example,
        // NRC_UP-ONOFF becomes <X_KeyEvent>NRC_UP-ONOFF</X_KeyEvent>, so command must be plain
        // text.
        val bodyText = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>@@COMMAND@@</X_KeyEvent></u:X_SendKey></s:Body></s:Envelope>"
            .replace("@@COMMAND@@", command)

        // Marks the envelope as application/xml for the request body.
        val body = RequestBody.create(MediaType.get("application/xml"), bodyText)

        // Subscribing starts the request on the IO scheduler and delivers results on the Android
        // main thread. doOnError prints the failure before onErrorReturn replaces it with a null
        // response, so the empty subscribe() never receives an error.
        api?.sendKey(body)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError{ logError(it) }
            ?.onErrorReturn{ nullResponse(it) }
            ?.subscribe()
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Used only as the error fallback; the null it returns is emitted in place of the error and
     * then discarded by subscribe().
     */
    private fun nullResponse(e: Throwable): Response<ResponseBody?>? {
        return null
    }

    /**
     * Sends the same code as options.
     */
    override fun home() {
        sendCommand("NRC_MENU-ONOFF")
    }

    override fun left() {
        sendCommand("NRC_LEFT-ONOFF")
    }

    override fun up() {
        sendCommand("NRC_UP-ONOFF")
    }

    override fun right() {
        sendCommand("NRC_RIGHT-ONOFF")
    }

    override fun down() {
        sendCommand("NRC_DOWN-ONOFF")
    }

    override fun ok() {
        sendCommand("NRC_ENTER-ONOFF")
    }

    override fun pause() {
        sendCommand("NRC_PAUSE-ONOFF")
    }

    override fun play() {
        sendCommand("NRC_PLAY-ONOFF")
    }

    override fun rewind() {
        sendCommand("NRC_REW-ONOFF")
    }

    override fun forward() {
        sendCommand("NRC_FF-ONOFF")
    }

    /**
     * Sends the same code as exit.
     */
    override fun back() {
        sendCommand("NRC_RETURN-ONOFF")
    }

    override fun exit() {
        sendCommand("NRC_RETURN-ONOFF")
    }

    override fun channelUp() {
        sendCommand("NRC_CH_UP-ONOFF")
    }

    override fun channelDown() {
        sendCommand("NRC_CH_DOWN-ONOFF")
    }

    override fun power() {
        sendCommand("NRC_POWER-ONOFF")
    }

    override fun stop() {
        sendCommand("NRC_STOP-ONOFF")
    }

    override fun green() {
        sendCommand("NRC_GREEN-ONOFF")
    }

    override fun yellow() {
        sendCommand("NRC_YELLOW-ONOFF")
    }

    override fun red() {
        sendCommand("NRC_RED-ONOFF")
    }

    override fun blue() {
        sendCommand("NRC_BLUE-ONOFF")
    }

    override fun digit0() {
        sendCommand("NRC_D0-ONOFF")
    }

    override fun digit1() {
        sendCommand("NRC_D1-ONOFF")
    }

    override fun digit2() {
        sendCommand("NRC_D2-ONOFF")
    }

    override fun digit3() {
        sendCommand("NRC_D3-ONOFF")
    }

    override fun digit4() {
        sendCommand("NRC_D4-ONOFF")
    }

    override fun digit5() {
        sendCommand("NRC_D5-ONOFF")
    }

    override fun digit6() {
        sendCommand("NRC_D6-ONOFF")
    }

    override fun digit7() {
        sendCommand("NRC_D7-ONOFF")
    }

    override fun digit8() {
        sendCommand("NRC_D8-ONOFF")
    }

    override fun digit9() {
        sendCommand("NRC_D9-ONOFF")
    }

    override fun record() {
        sendCommand("NRC_REC-ONOFF")
    }

    override fun source() {
        sendCommand("NRC_CHG_INPUT-ONOFF")
    }

    override fun options() {
        // The same key name as home.
        sendCommand("NRC_MENU-ONOFF")
    }

    override fun mute() {
        sendCommand("NRC_MUTE-ONOFF")
    }

    override fun volumeUp() {
        sendCommand("NRC_VOLUP-ONOFF")
    }

    override fun volumeDown() {
        sendCommand("NRC_VOLDOWN-ONOFF")
    }

}
