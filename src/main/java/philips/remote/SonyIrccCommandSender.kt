/*
 * Wraps each button's code string in a SOAP envelope and posts it as application/xml to port 80 on
 * the given ip through SonyRetrofitApi. The button methods only choose the code. sendIrcc does the
 * templating and starts a fire-and-forget RxJava call on the IO scheduler, whose errors are
 * printed and then dropped. Nothing is kept between presses, and no reply content is read.
 */
package philips.remote

import app.remote.RemoteControl
import app.remote.SonyRetrofitApi

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SonyIrccCommandSender(ip: String) : RemoteControl {

    /**
     * Port 80 is written out explicitly; for the http scheme it is also the default, so the
     * resulting URL is the same either way.
     */
    private var baseUrl = "http://@@ip@@:80"
    private var soapTemplate = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"><IRCCCode>@@COMMAND@@</IRCCCode></u:X_SendIRCC></s:Body></s:Envelope>"

    private val api: SonyRetrofitApi

    init {
        this.baseUrl = this.baseUrl.replace("@@ip@@", ip)

        val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(this.baseUrl)
                .build()

        // Built once per instance and reused for every press.
        this.api = retrofit.create(SonyRetrofitApi::class.java)
    }


    override fun digit0() {
        // Codes are sent exactly as written. back and exit share a code, as do home and
        // options; pause and stop differ.
        sendIrcc("AAAAAQAAAAEAAAAJAw==")
    }

    override fun record() {
        sendIrcc("")
    }

    override fun rewind() {
        sendIrcc("AAAAAgAAAJcAAAAbAw==")
    }

    override fun home() {
        sendIrcc("AAAAAQAAAAEAAABgAw==")
    }

    override fun digit9() {
        sendIrcc("AAAAAQAAAAEAAAAIAw==")
    }

    override fun mute() {
        sendIrcc("AAAAAQAAAAEAAAAUAw==")
    }

    override fun up() {
        sendIrcc("AAAAAQAAAAEAAAB0Aw==")
    }

    override fun forward() {
        sendIrcc("AAAAAgAAAJcAAAAcAw==")
    }

    override fun digit8() {
        sendIrcc("AAAAAQAAAAEAAAAHAw==")
    }

    override fun back() {
        sendIrcc("AAAAAgAAAJcAAAAjAw==")
    }

    override fun digit7() {
        sendIrcc("AAAAAQAAAAEAAAAGAw==")
    }

    override fun digit6() {
        sendIrcc("AAAAAQAAAAEAAAAFAw==")
    }

    override fun exit() {
        sendIrcc("AAAAAgAAAJcAAAAjAw==")
    }

    override fun channelUp() {
        sendIrcc("AAAAAQAAAAEAAAAQAw==")
    }

    override fun ok() {
        sendIrcc("AAAAAQAAAAEAAABlAw==")
    }

    override fun pause() {
        sendIrcc("AAAAAgAAAJcAAAAZAw==")
    }

    override fun down() {
        sendIrcc("AAAAAQAAAAEAAAB1Aw==")
    }

    override fun blue() {
        sendIrcc("AAAAAgAAAJcAAAAkAw==")
    }

    override fun volumeUp() {
        sendIrcc("AAAAAQAAAAEAAAASAw==")
    }

    override fun digit5() {
        sendIrcc("AAAAAQAAAAEAAAAEAw==")
    }

    override fun source() {
        sendIrcc("AAAAAQAAAAEAAAAlAw==")
    }

    override fun power() {
        sendIrcc("AAAAAQAAAAEAAAAvAw==")
    }

    override fun right() {
        sendIrcc("AAAAAQAAAAEAAAAzAw==")
    }

    override fun digit3() {
        sendIrcc("AAAAAQAAAAEAAAACAw==")
    }

    override fun digit4() {
        sendIrcc("AAAAAQAAAAEAAAADAw==")
    }

    override fun left() {
        sendIrcc("AAAAAQAAAAEAAAA0Aw==")
    }

    override fun yellow() {
        sendIrcc("AAAAAgAAAJcAAAAnAw==")
    }

    override fun digit2() {
        sendIrcc("AAAAAQAAAAEAAAABAw==")
    }

    override fun options() {
        sendIrcc("AAAAAQAAAAEAAABgAw==")
    }

    override fun green() {
        sendIrcc("AAAAAgAAAJcAAAAmAw==")
    }

    override fun stop() {
        sendIrcc("AAAAAgAAAJcAAAAYAw==")
    }

    override fun volumeDown() {
        sendIrcc("AAAAAQAAAAEAAAATAw==")
    }

    override fun play() {
        sendIrcc("AAAAAgAAAJcAAAAaAw==")
    }

    override fun digit1() {
        sendIrcc("AAAAAQAAAAEAAAAAAw==")
    }

    override fun red() {
        sendIrcc("AAAAAgAAAJcAAAAlAw==")
    }

    override fun channelDown() {
        sendIrcc("AAAAAQAAAAEAAAARAw==")
    }

    /**
     * Every button produces the same envelope, differing only in the text between the IRCCCode
     * tags.
     */
    private fun sendIrcc(command: String) {
        val xml = soapTemplate.replace("@@COMMAND@@", command)
        // The Retrofit builder has no converter, so the XML is wrapped by hand as a RequestBody
        // with the application/xml media type.
        val requestBody = RequestBody.create(MediaType.get("application/xml"), xml)
        // The request runs on Schedulers.io, errors are printed, and onErrorReturn turns them into
        // a null item. subscribe(), which has no error handler, therefore never sees a failure.
        api.sendIrcc(requestBody)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError { logError(it) }
                ?.onErrorReturn { ignoreError(it) }
                ?.subscribe()
    }

    /**
     * ignoreError discards the throwable; its null return is emitted in place of the failed
     * response.
     */
    companion object {
        private fun logError(e: Throwable) {
            e.printStackTrace()

        }

        private fun ignoreError(e: Throwable): ResponseBody? {
            return null
        }
    }

}
