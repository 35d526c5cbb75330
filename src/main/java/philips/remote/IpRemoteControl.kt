package philips.remote

import app.remote.RemoteControl
import app.remote.SendRcPackageApi
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Remote control that sends key packages to a device's HTTP service on port 8085.
 */
class IpRemoteControl(ip: String) : RemoteControl {

    private var baseUrl = "http://@@ip@@:8085"
    private var service: SendRcPackageApi?

    init {
        // The ip string is inserted unchanged, so it must form a valid host. Retrofit's baseUrl
        // throws IllegalArgumentException for an invalid HTTP URL, and that exception fails the
        // constructor.
        baseUrl = baseUrl.replace("@@ip@@", ip)

        // The service is built once per instance, so reaching a different device needs a new
        // IpRemoteControl.
        service = Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()
                .create(SendRcPackageApi::class.java)
    }

    /**
     * Send a key with its desired value.
     * @param key: The value to send to remote
     */
    private fun sendKey(pckg: String, key: String) {

        // Both strings are passed to the request unchanged. The threading and error handling match
        // HttpRemoteControl: the request runs on io, the result arrives on main, and errors are
        // logged and then swallowed.
        service?.sendRcPackage(pckg, key)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError { this.logError(it) }
                ?.onErrorReturn { this.fallbackBody(it) }
                ?.subscribe()
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Returning null replaces the error, so the subscriber completes normally instead of receiving
     * onError.
     */
    private fun fallbackBody(throwable: Throwable): ResponseBody? {
        return null
    }

    /**
     * Press 0 key
     */
    override fun digit0() {
        // Each key sends a fixed pair of values, and the two values belong together. When adding
        // or editing a key, change the pair as a unit.
        sendKey("-2524", "57")
    }

    /**
     * Press Record key
     */
    override fun record() {
        sendKey("-2535", "-4010")
    }

    /**
     * Press Previous key
     */
    override fun rewind() {
        sendKey("-2558", "-3977")
    }

    /**
     * Press Smart TV key
     */
    override fun home() {
        sendKey("-2506", "-4079")
    }

    /**
     * Press 9 key
     */
    override fun digit9() {
        sendKey("-2525", "56")
    }

    /**
     * Press Mute key
     */
    override fun mute() {
        sendKey("-2539", "-4018")
    }

    /**
     * Press UP key
     */
    override fun up() {
        sendKey("-2493", "-4094")
    }

    /**
     * Press Next key
     */
    override fun forward() {
        sendKey("-2555", "-4023")
    }

    /**
     * Press 8 key
     */
    override fun digit8() {
        sendKey("-2526", "55")
    }

    /**
     * Press Back key
     */
    override fun back() {
        sendKey("-2542", "-3979")
    }

    /**
     * Press 7 key
     */
    override fun digit7() {
        sendKey("-2527", "54")
    }

    /**
     * Press 6 key
     */
    override fun digit6() {
        sendKey("-2528", "53")
    }

    /**
     * Press Exit key
     */
    override fun exit() {
        sendKey("-2534", "-3998")
    }

    /**
     * Press Channel UP key
     */
    override fun channelUp() {
        sendKey("-2464", "-4026")
    }

    /**
     * Press OK key
     */
    override fun ok() {
        sendKey("-2490", "13")
    }

    /**
     * Press PlayPause key
     */
    override fun pause() {
        sendKey("-2480", "-4086")
    }

    /**
     * Press DOWN key
     */
    override fun down() {
        sendKey("-2492", "-4093")
    }

    /**
     * Press Blue key
     */
    override fun blue() {
        sendKey("-2520", "-4027")
    }

    /**
     * Press Volume UP
     */
    override fun volumeUp() {
        sendKey("-2475", "-4020")

    }

    /**
     * Press 5 key
     */
    override fun digit5() {
        sendKey("-2529", "52")

    }

    /**
     * Press Source key
     */
    override fun source() {
        sendKey("-2541", "-3992")
    }

    /**
     * Press Power key
     */
    override fun power() {
        sendKey("-2544", "-4081")
    }

    /**
     * Press RIGHT key
     */
    override fun right() {
        sendKey("-2494", "-4095")
    }

    /**
     * Press 3 key
     */
    override fun digit3() {
        sendKey("-2531", "50")
    }

    /**
     * Press 4 key
     */
    override fun digit4() {
        sendKey("-2530", "51")
    }

    /**
     * Press LEFT key
     */
    override fun left() {
        sendKey("-2495", "-4096")
    }

    /**
     * Press Yellow key
     */
    override fun yellow() {
        sendKey("-2521", "-4028")
    }

    /**
     * Press 2 key
     */
    override fun digit2() {
        sendKey("-2532", "49")
    }

    /**
     * Press Main Menu key
     */
    override fun options() {
        sendKey("-2547", "-4078")
    }

    /**
     * Press Green key
     */
    override fun green() {
        sendKey("-2522", "-4029")
    }

    /**
     * Press PlayPause key
     */
    override fun stop() {
        // Unlike the TCP and HTTP remotes, play, pause and stop here send three different
        // pairs.
        sendKey("-2545", "-4014")
    }

    /**
     * Press Volume Down
     */
    override fun volumeDown() {
        sendKey("-2476", "-4019")
    }

    /**
     * Press PlayPause key
     */
    override fun play() {
        sendKey("-2548", "-4015")

    }

    /**
     * Press 1 key
     */
    override fun digit1() {
        sendKey("-2533", "48")

    }

    /**
     * Press Red key
     */
    override fun red() {
        sendKey("-2523", "-4030")

    }

    /**
     * Press Channel DOWN key
     */
    override fun channelDown() {
        sendKey("-2465", "-4025")
    }
}
