/*
 * Sends each button as a JSON key name over HTTP to port 1925 on the given ip, through a Retrofit
 * interface built once in init. Construction also starts an asynchronous version query whose
 * parsed result replaces the default apiVersion of "6". Key presses made before that reply
 * arrives, or after it fails, go out with the default. Every request is an RxJava observable
 * subscribed on the IO scheduler. Errors are printed and swallowed, so a failed press has no
 * visible effect.
 */
package philips.remote

import android.util.Log

import app.model.ApiVersionResponse
import app.remote.PhilipsRetrofitApi
import app.remote.RemoteControl

import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PhilipsCommandSender(ip: String) : RemoteControl {

    private var baseUrl = "http://@@ip@@:1925"
    /**
     * For command "VolumeUp" the body becomes {"key":"VolumeUp"}. The name is inserted verbatim,
     * without JSON escaping.
     */
    private var commandTemplate = "{\"key\":\"@@COMMAND@@\"}"

    private val api: PhilipsRetrofitApi
    /**
     * Sent with every sendKey call. Only parseApiVersion writes it, so it stays "6" until a
     * version reply is parsed successfully.
     */
    private var apiVersion = "6"

    init {
        this.baseUrl = this.baseUrl.replace("@@ip@@", ip)

        val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(this.baseUrl)
                .build()

        this.api = retrofit.create(PhilipsRetrofitApi::class.java)

        // Called from init, so the version request is already in flight before any key method can
        // run.
        fetchApiVersion()
    }


    override fun digit0() {
        sendCommand("Digit0")
    }

    override fun record() {
        sendCommand("Record")
    }

    override fun rewind() {
        sendCommand("Rewind")
    }

    override fun home() {
        sendCommand("Home")
    }

    override fun digit9() {
        sendCommand("Digit9")
    }

    override fun mute() {
        sendCommand("Mute")
    }

    override fun up() {
        sendCommand("CursorUp")
    }

    override fun forward() {
        sendCommand("FastForward")
    }

    override fun digit8() {
        sendCommand("Digit8")
    }

    override fun back() {
        sendCommand("Back")
    }

    override fun digit7() {
        sendCommand("Digit7")
    }

    override fun digit6() {
        sendCommand("Digit6")
    }

    /**
     * exit and options send the same keys as back and home.
     */
    override fun exit() {
        sendCommand("Back")
    }

    override fun channelUp() {
        sendCommand("ChannelStepUp")
    }

    override fun ok() {
        sendCommand("Confirm")
    }

    override fun pause() {
        sendCommand("Pause")
    }

    override fun down() {
        sendCommand("CursorDown")
    }

    override fun blue() {
        sendCommand("BlueColour")
    }

    override fun volumeUp() {
        sendCommand("VolumeUp")
    }

    override fun digit5() {
        sendCommand("Digit5")
    }

    override fun source() {
        sendCommand("Source")
    }

    override fun power() {
        sendCommand("Standby")
    }

    override fun right() {
        sendCommand("CursorRight")
    }

    override fun digit3() {
        sendCommand("Digit3")
    }

    override fun digit4() {
        sendCommand("Digit4")
    }

    override fun left() {
        sendCommand("CursorLeft")
    }

    override fun yellow() {
        sendCommand("YellowColour")
    }

    override fun digit2() {
        sendCommand("Digit2")
    }

    override fun options() {
        sendCommand("Home")
    }

    override fun green() {
        sendCommand("GreenColour")
    }

    override fun stop() {
        // stop sends the same Pause key as pause, and play sends PlayPause rather than a separate
        // play key.
        sendCommand("Pause")
    }

    override fun volumeDown() {
        sendCommand("VolumeDown")
    }

    override fun play() {
        sendCommand("PlayPause")
    }

    override fun digit1() {
        sendCommand("Digit1")
    }

    override fun red() {
        sendCommand("RedColour")
    }

    override fun channelDown() {
        sendCommand("ChannelStepDown")
    }

    private fun sendCommand(command: String) {
        val body = commandTemplate.replace("@@COMMAND@@", command)
        // The Retrofit builder has no converter factory, so the body is built by hand as a
        // RequestBody with the JSON media type.
        val requestBody = RequestBody.create(MediaType.get("application/json"), body)

        // The request runs on Schedulers.io, and any item is delivered on the main thread.
        // doOnError prints the stack trace, then onErrorReturn replaces the error with a null
        // item. That way subscribe(), which has no error handler, never receives an error and
        // never throws OnErrorNotImplementedException.
        api.sendKey(requestBody, apiVersion)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError { logError(it) }
                ?.onErrorReturn { ignoreKeyError(it) }
                ?.subscribe()
    }

    // Queries the TV's API version; it is sent along with each key command.
    private fun fetchApiVersion() {
        // A failed request becomes a null body and still reaches parseApiVersion. Gson returns
        // null for a null string, so the property access there throws. RxJava routes that
        // exception to the error callback, so logVersionError logs it and apiVersion keeps its
        // previous value.
        api.getVersion()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.onErrorReturn { ignoreVersionError(it) }
                ?.subscribe({
                    parseApiVersion(it)
                }, {
                    logVersionError(it)
                })
    }

    /**
     * Both ignore helpers discard the throwable and return null, which becomes the single item
     * emitted in place of the failure.
     */
    companion object {
        private fun logError(e: Throwable) {
            e.printStackTrace()

        }

        private fun logVersionError(error: Throwable) {
            Log.e("CommandPhilips", "setApiVersion : $error")
        }

        private fun ignoreKeyError(e: Throwable): ResponseBody? {
            return null
        }

        private fun ignoreVersionError(e: Throwable): ResponseBody? {
            return null
        }
    }

    private fun parseApiVersion(body: ResponseBody?) {
        // For a reply whose apiVersion.number is 6, this stores "6". ResponseBody.string() reads
        // the whole stream and closes it, so the body can be consumed only once.
        this.apiVersion = Gson().fromJson(body?.string(), ApiVersionResponse::class.java).apiVersion.number.toString()
    }

}
