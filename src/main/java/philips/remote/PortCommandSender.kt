/*
 * Sends each button to port 8085 on the given ip as a fixed pair of numeric strings, one Retrofit
 * call per press. Each button method passes its pair to sendCode as irPkg and keyCode. sendCode
 * subscribes the call on the IO scheduler, prints any error and then drops it. Beyond the API
 * object, nothing is kept between calls, so there is no connect step and presses can be made any
 * time after construction.
 */
package philips.remote

import app.remote.RemoteControl
import app.remote.SendRcPackageApi

import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PortCommandSender(ip: String) : RemoteControl {

    private var baseUrl = "http://@@ip@@:8085"

    private val api: SendRcPackageApi

    init {
        this.baseUrl = this.baseUrl.replace("@@ip@@", ip)

        val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(this.baseUrl)
                .build()

        // The Retrofit instance and its API proxy are created once per sender and reused for every
        // press.
        this.api = retrofit.create(SendRcPackageApi::class.java)
    }


    override fun digit0() {
        // Both values are passed as strings exactly as written. Among the digit keys, the second
        // value runs from 48 for digit1 to 56 for digit9, with 57 for digit0.
        sendCode("-2524", "57")
    }

    override fun record() {
        sendCode("-2535", "-4010")
    }

    override fun rewind() {
        sendCode("-2558", "-3977")
    }

    override fun home() {
        sendCode("-2506", "-4079")
    }

    override fun digit9() {
        sendCode("-2525", "56")
    }

    override fun mute() {
        sendCode("-2539", "-4018")
    }

    override fun up() {
        sendCode("-2493", "-4094")
    }

    override fun forward() {
        sendCode("-2555", "-4023")
    }

    override fun digit8() {
        sendCode("-2526", "55")
    }

    override fun back() {
        sendCode("-2542", "-3979")
    }

    override fun digit7() {
        sendCode("-2527", "54")
    }

    override fun digit6() {
        sendCode("-2528", "53")
    }

    /**
     * Unlike the other senders, exit, options and stop have codes distinct from back, home
     * and pause.
     */
    override fun exit() {
        sendCode("-2534", "-3998")
    }

    override fun channelUp() {
        sendCode("-2464", "-4026")
    }

    override fun ok() {
        // ok is the only non-digit button whose second value is positive.
        sendCode("-2490", "13")
    }

    override fun pause() {
        sendCode("-2480", "-4086")
    }

    override fun down() {
        sendCode("-2492", "-4093")
    }

    override fun blue() {
        sendCode("-2520", "-4027")
    }

    override fun volumeUp() {
        sendCode("-2475", "-4020")
    }

    override fun digit5() {
        sendCode("-2529", "52")
    }

    override fun source() {
        sendCode("-2541", "-3992")
    }

    override fun power() {
        sendCode("-2544", "-4081")
    }

    override fun right() {
        sendCode("-2494", "-4095")
    }

    override fun digit3() {
        sendCode("-2531", "50")
    }

    override fun digit4() {
        sendCode("-2530", "51")
    }

    override fun left() {
        sendCode("-2495", "-4096")
    }

    override fun yellow() {
        sendCode("-2521", "-4028")
    }

    override fun digit2() {
        sendCode("-2532", "49")
    }

    override fun options() {
        sendCode("-2547", "-4078")
    }

    override fun green() {
        sendCode("-2522", "-4029")
    }

    override fun stop() {
        sendCode("-2545", "-4014")
    }

    override fun volumeDown() {
        sendCode("-2476", "-4019")
    }

    override fun play() {
        sendCode("-2548", "-4015")
    }

    override fun digit1() {
        sendCode("-2533", "48")
    }

    override fun red() {
        sendCode("-2523", "-4030")
    }

    override fun channelDown() {
        sendCode("-2465", "-4025")
    }

    private fun sendCode(irPkg: String, keyCode: String) {
        // Both strings reach sendRcPackage unchanged. The request runs on Schedulers.io, errors
        // are printed, and onErrorReturn then substitutes a null item. subscribe() has no error
        // handler, so a failed press ends silently instead of throwing.
        api.sendRcPackage(irPkg, keyCode)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError { logError(it) }
                ?.onErrorReturn { ignoreError(it) }
                ?.subscribe()
    }

    /**
     * logError only prints the stack trace. ignoreError's null return is what the observable emits
     * after a failure.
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
