/*
 * Builds one Retrofit service at construction and routes every key through sendKey, which fires a
 * request and forgets it; several RemoteControl keys share one decoder code.
 */
package philips.remote

import app.remote.LiveboxApi
import app.remote.RemoteControl
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Orange TV decoder (Livebox): each key is a short press sent as an HTTP GET on port 8080. The
 * codes are the decoder's own (Linux input key codes, digits from 512). The decoder has no colour,
 * stop, source or info key.
 */
class LiveboxHandler(ip: String) : RemoteControl {

    /**
     * baseUrl is built from ip unchecked, so an ip that Retrofit cannot parse makes the
     * constructor throw.
     */
    private val service: LiveboxApi = Retrofit.Builder()
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .baseUrl("http://$ip:8080")
        .build()
        .create(LiveboxApi::class.java)

    /**
     * subscribeOn puts the request on the io scheduler and observeOn moves the empty result to the
     * main thread; "01" and 0 go unchanged with every key, and only code varies.
     */
    private fun sendKey(code: Int) {
        // Same threading and error handling as the other HTTP remotes: errors are logged, then
        // swallowed.
        service.sendKey("01", code, 0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError { it.printStackTrace() }
            .onErrorReturn { null as ResponseBody? }
            .subscribe()
    }

    /**
     * Keys with no override here, such as the colour keys, keep RemoteControl's default.
     */
    override fun power() = sendKey(116)
    override fun digit0() = sendKey(512)
    override fun digit1() = sendKey(513)
    override fun digit2() = sendKey(514)
    override fun digit3() = sendKey(515)
    override fun digit4() = sendKey(516)
    override fun digit5() = sendKey(517)
    override fun digit6() = sendKey(518)
    override fun digit7() = sendKey(519)
    override fun digit8() = sendKey(520)
    override fun digit9() = sendKey(521)
    override fun channelUp() = sendKey(402)
    override fun channelDown() = sendKey(403)
    override fun volumeUp() = sendKey(115)
    override fun volumeDown() = sendKey(114)
    override fun mute() = sendKey(113)
    override fun up() = sendKey(103)
    override fun down() = sendKey(108)
    override fun left() = sendKey(105)
    override fun right() = sendKey(106)
    override fun ok() = sendKey(352)
    /**
     * back and exit send the same BACK key; home and options the same MENU key, and play and
     * pause the same PLAY/PAUSE key.
     */
    override fun back() = sendKey(158)
    /**
     * Same code as back, so the decoder cannot tell the two apart.
     */
    override fun exit() = sendKey(158)
    override fun home() = sendKey(139)
    override fun options() = sendKey(139)
    override fun play() = sendKey(164)
    override fun pause() = sendKey(164)
    override fun rewind() = sendKey(168)
    override fun forward() = sendKey(159)
    /**
     * Unlike LgHandler, this handler sends record.
     */
    override fun record() = sendKey(167)
}
