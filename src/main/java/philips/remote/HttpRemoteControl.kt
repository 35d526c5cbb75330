package philips.remote

import android.content.Context
import app.remote.RemoteControl
import app.remote.RemoteControlApi
import com.google.gson.annotations.Expose
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Remote control for the Freebox player, sending keys over HTTP.
 */
class HttpRemoteControl(private val context: Context) : RemoteControl {

    /**
     * The host is fixed here and cannot be changed through the constructor.
     */
    private val baseUrl = "http://hd1.freebox.fr"
    @Expose
    private var sessionId = ""
    /**
     * The service is built once, when the object is created, and shared by every key press.
     */
    private var service: RemoteControlApi? = Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(RemoteControlApi::class.java)

    /**
     * Send a key with its desired value.
     * @param key: The value to send to remote
     */
    private fun sendKey(key: String) {

        // Fall back to a default code while no session id is set
        val session = if (sessionId.isEmpty()) "123" else sessionId

        // subscribeOn(io) keeps the request off the main thread, and observeOn(main) delivers the
        // result on the UI thread. doOnError logs first, then onErrorReturn turns the failure into
        // a normal item. Without that step, subscribe() with no error handler would make RxJava 1
        // throw OnErrorNotImplementedException. The returned Subscription is discarded, so a
        // request cannot be cancelled.
        service?.getRemoteControl(session, key)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError { this.logError(it) }
                ?.onErrorReturn { this.fallbackResponse(it) }
                ?.subscribe()
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * RxJava 1 accepts a null item, so any failure ends as a normal emission of null followed by
     * completion.
     */
    private fun fallbackResponse(throwable: Throwable): Response<ResponseBody?>? {
        return null
    }

    /**
     * Press 0 key
     */
    override fun digit0() {
        sendKey("0")
    }

    /**
     * Press Record key
     */
    override fun record() {
        sendKey("rec")
    }

    /**
     * Press Previous key
     */
    override fun rewind() {
        sendKey("prev")
    }

    /**
     * Press Smart TV key
     */
    override fun home() {
        // options also sends "home", so both buttons have the same effect.
        sendKey("home")
    }

    /**
     * Press 9 key
     */
    override fun digit9() {
        sendKey("9")

    }

    /**
     * Press Mute key
     */
    override fun mute() {
        sendKey("mute")
    }

    /**
     * Press UP key
     */
    override fun up() {
        sendKey("up")
    }

    /**
     * Press Next key
     */
    override fun forward() {
        sendKey("next")
    }

    /**
     * Press 8 key
     */
    override fun digit8() {
        sendKey("8")
    }

    /**
     * Press Back key
     */
    override fun back() {
        sendKey("back")
    }

    /**
     * Press 7 key
     */
    override fun digit7() {
        sendKey("7")
    }

    /**
     * Press 6 key
     */
    override fun digit6() {
        sendKey("6")
    }

    /**
     * Press Exit key
     */
    override fun exit() {
        // Exit sends the same "back" key as back.
        sendKey("back")
    }

    /**
     * Press Channel UP key
     */
    override fun channelUp() {
        sendKey("prgm_inc")
    }

    /**
     * Press OK key
     */
    override fun ok() {
        sendKey("ok")
    }

    /**
     * Press Play key
     */
    override fun pause() {
        sendKey("play")
    }

    /**
     * Press DOWN key
     */
    override fun down() {
        sendKey("down")
    }

    /**
     * Press Blue key
     */
    override fun blue() {
        sendKey("blue")
    }

    /**
     * Press Volume UP
     */
    override fun volumeUp() {
        sendKey("vol_inc")

    }

    /**
     * Press 5 key
     */
    override fun digit5() {
        sendKey("5")

    }

    /**
     * Press Source key
     */
    override fun source() {
        // The Source button maps to the "tv" key.
        sendKey("tv")
    }

    /**
     * Press Power key
     */
    override fun power() {
        sendKey("power")
    }

    /**
     * Press RIGHT key
     */
    override fun right() {
        sendKey("right")
    }

    /**
     * Press 3 key
     */
    override fun digit3() {
        sendKey("3")
    }

    /**
     * Press 4 key
     */
    override fun digit4() {
        sendKey("4")
    }

    /**
     * Press LEFT key
     */
    override fun left() {
        sendKey("left")
    }

    /**
     * Press Yellow key
     */
    override fun yellow() {
        sendKey("yellow")
    }

    /**
     * Press 2 key
     */
    override fun digit2() {
        sendKey("2")
    }

    /**
     * Press Home key
     */
    override fun options() {
        sendKey("home")
    }

    /**
     * Press Green key
     */
    override fun green() {
        sendKey("green")
    }

    /**
     * Press Play key
     */
    override fun stop() {
        // play, pause and stop all send the same "play" key.
        sendKey("play")
    }

    /**
     * Press Volume Down
     */
    override fun volumeDown() {
        sendKey("vol_dec")
    }

    /**
     * Press Play key
     */
    override fun play() {
        sendKey("play")
    }

    /**
     * Press 1 key
     */
    override fun digit1() {
        sendKey("1")
    }

    /**
     * Press Red key
     */
    override fun red() {
        sendKey("red")
    }

    /**
     * Press Channel DOWN key
     */
    override fun channelDown() {
        sendKey("prgm_dec")
    }

}
