/*
 * Implements RemoteControl for a device reached over HTTP on port 8060, sending each button as a
 * path such as keypress/home through RokuApi.send. Each request runs asynchronously. When the
 * response is missing or its code is not 200 or 204, retryLaunchOnFailure makes one follow-up
 * request through launchApp, with launch replaced by install in the path.
 */
package philips.remote

import app.remote.RemoteControl
import app.remote.RokuApi
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RokuRemote(ip: String): RemoteControl {

    private var url = "http://@@ip@@:8060"
    private var api: RokuApi? = null

    init {
        url = url.replace("@@ip@@", ip)

        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(url)
            .build()

        api = retrofit.create(RokuApi::class.java)
    }

    /**
     * Errors are printed and turned into a null response, so the subscriber gets either a Response
     * or null and uses it to decide on the retry on the main thread.
     */
    private fun sendKeypress(key: String) {
        api?.send(key)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError{ logKeyError(it) }
            ?.onErrorReturn{ nullKeyResponse(it) }
            ?.subscribe {
                // this is the enclosing RokuRemote instance, so the retry uses the same api.
                response -> retryLaunchOnFailure(this, key, response)
            }
    }

    private fun logKeyError(e: Throwable) {
        e.printStackTrace()
    }

    private fun nullKeyResponse(e: Throwable): Response<ResponseBody>? {
        return null
    }

    // Anything but 200 or 204 (including no response) retries the key as an install request
    private fun retryLaunchOnFailure(remote: RokuRemote, key: String, response: Response<ResponseBody>?) {
        // For example, a 404 response or a network error (null) leads to launchApp, while 200 and
        // 204 stop here.
        if(response == null || (response.code() != 200 && response.code() != 204))
            remote.launchApp(key)
    }

    private fun launchApp(channel: String) {
        // Replaces every occurrence of launch; keypress/home contains none, so for keypresses the
        // same path is sent again unchanged.
        val parsedChannel = channel.replace("launch", "install")

        // Uses the same scheduling and error handling as sendKeypress but ignores its response, so
        // a keypress gets at most one extra request.
        api?.send(parsedChannel)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError{ logLaunchError(it) }
            ?.onErrorReturn{ nullLaunchResponse(it) }
            ?.subscribe()
    }

    private fun logLaunchError(e: Throwable) {
        e.printStackTrace()
    }

    private fun nullLaunchResponse(e: Throwable): Response<ResponseBody>? {
        return null
    }

    override fun home() {
        sendKeypress("keypress/home")
    }

    override fun left() {
        sendKeypress("keypress/left")
    }

    override fun up() {
        sendKeypress("keypress/up")
    }

    override fun right() {
        sendKeypress("keypress/right")
    }

    override fun down() {
        sendKeypress("keypress/down")
    }

    override fun ok() {
        sendKeypress("keypress/select")
    }

    /**
     * Sends the same key as play.
     */
    override fun pause() {
        sendKeypress("keypress/play")
    }

    override fun play() {
        sendKeypress("keypress/play")
    }

    override fun rewind() {
        sendKeypress("keypress/rev")
    }

    override fun forward() {
        sendKeypress("keypress/fwd")
    }

    override fun back() {
        sendKeypress("keypress/back")
    }
}
