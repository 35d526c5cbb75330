/*
 * Drives a Philips TV by posting XML key codes over plain HTTP. The constructor fills in the IP
 * and fires a test key at five candidate ports at once; the first port to answer is written into
 * baseUrl, and ServiceInitializer then builds the service that sendCommand uses. Until a probe
 * succeeds, service stays null and key presses are dropped. Probe results are observed on the main
 * thread, so baseUrl is only updated there.
 */
package philips.remote

import app.remote.RemoteControl
import remote.XmlRemoteApi
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PhilipsXmlRemote (ip: String) : RemoteControl {

    private var service : XmlRemoteApi? = null
    private var baseUrl: String = "http://@@ip@@:@@port@@"
    private var xmlTemplate = "<?xml version=\"1.0\" ?> <remote><key code=\"@@COMMAND@@\"/></remote>"

    init {
        baseUrl = baseUrl.replace("@@ip@@", ip)
        // Probing is asynchronous, so the constructor returns before any port is known.
        probePorts ( ServiceInitializer() )
    }

    /**
     * Errors are logged, then turned into null, and the result is discarded.
     */
    private fun sendCommand(pCommand: String) {
        val command = xmlTemplate.replace("@@COMMAND@@", pCommand )
        val body = RequestBody.create(MediaType.get("application/xml"), command)
        service?.sendKey(body)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError { error -> logError(error) }
            ?.onErrorReturn { error -> nullOnError( error ) }
            ?.subscribe()
    }

    private fun nullOnError(e: Throwable): ResponseBody? {
        return null
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    // Sends a test key to every candidate port; a port that answers is put into the base URL
    private fun probePorts(pAfter: () -> Unit) {
        val portList = arrayOf("56795", "56793", "56791", "56797", "56789" )
        // The probe sends 1016, the same code volumeUp sends.
        val command = xmlTemplate.replace("@@COMMAND@@", "1016" )
        // The requests run concurrently, so the port that replies first wins, not the first one in
        // the array.
        for (checkPort in portList) {
            val testUrl = baseUrl.replace("@@port@@", checkPort)
            // Each candidate gets its own Retrofit instance, so its URL does not depend on what
            // baseUrl later becomes.
            val portService =
                Retrofit.Builder()
                    .baseUrl(testUrl)
                    .addCallAdapterFactory (RxJavaCallAdapterFactory.create())
                    .build().
                    create(XmlRemoteApi::class.java)

            val body = RequestBody.create(MediaType.get("application/xml"), command)
            portService.sendKey(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError { error -> logProbeError(error) }
                .onErrorReturn { error -> nullOnProbeError(error) }
                .subscribe { response -> onPortFound(this, checkPort, pAfter, response) }
        }
    }

    private fun logProbeError(e: Throwable) {
        e.printStackTrace()
    }

    private fun nullOnProbeError(e: Throwable): ResponseBody? {
        return null
    }

    private fun onPortFound(remote: PhilipsXmlRemote, correctPort: String, pAfter: () -> Unit, response: ResponseBody?) {
        if (response != null){
            remote.baseUrl = remote.baseUrl.replace("@@port@@", correctPort)
            pAfter.invoke()
        }
    }

    fun getBaseUrl() = baseUrl

    /**
     * Each key method posts one fixed numeric code through sendCommand.
     */
    override fun red () {
        sendCommand("1055")
    }
    override fun green () {
        sendCommand("1054")
    }
    override fun digit9() {
        sendCommand("1009")
    }
    override fun digit8() {
        sendCommand("1008")
    }
    override fun digit7() {
        sendCommand("1007")
    }
    override fun digit6() {
        sendCommand("1006")
    }
    override fun up () {
        sendCommand("1020")
    }
    override fun ok () {
        sendCommand("1053")
    }
    override fun options () {
        sendCommand("1048")
    }
    override fun yellow () {
        sendCommand("1050")
    }
    override fun source () {
        sendCommand("1056")
    }
    override fun right () {
        sendCommand("1022")
    }

    override fun digit5() {
        sendCommand("1005")
    }
    override fun blue () {
        sendCommand("1052")
    }
    override fun play () {
        sendCommand("1025")
    }
    override fun forward () {
        sendCommand("1028")
    }
    override fun pause () {
        sendCommand("1049")
    }
    override fun home () {
        sendCommand("1046")
    }
    override fun channelDown () {
        sendCommand("1033")
    }
    override fun digit2 () {
        sendCommand("1002")
    }
    override fun digit1 () {
        sendCommand("1001")
    }
    override fun rewind () {
        sendCommand("1027")
    }
    override fun channelUp () {
        sendCommand("1032")
    }
    override fun digit0 () {
        sendCommand("1000")
    }
    override fun record () {
        sendCommand("1051")
    }
    override fun digit3 () {
        sendCommand("1003")
    }
    override fun volumeDown () {
        sendCommand("1017")
    }
    override fun power () {
        sendCommand("1012")
    }
    override fun left () {
        sendCommand("1021")
    }
    override fun volumeUp () {
        sendCommand("1016")
    }
    override fun back () {
        sendCommand("1010")
    }
    override fun down () {
        sendCommand("1019")
    }
    override fun digit4 () {
        sendCommand("1004")
    }
    override fun mute () {
        sendCommand("1013")
    }
    override fun stop () {
        sendCommand("1024")
    }
    override fun exit () {
        sendCommand("1037")
    }

    /**
     * An inner class so it can assign the outer service; getBaseUrl is read when invoke runs,
     * after onPortFound has filled in the port.
     */
    private inner class ServiceInitializer() : () -> Unit {

        override fun invoke() {
            initService()
        }

        private fun initService() {
            service =
                Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addCallAdapterFactory (RxJavaCallAdapterFactory.create())
                    .build().
                    create(XmlRemoteApi::class.java)
        }
    }
}
