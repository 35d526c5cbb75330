/*
 * Retrofit interface for the pairing calls: startPairing, then showPinPage, then pairingStep with
 * step 1 and then step 2, while hidePinPage removes the PIN page. socketIo is the exception: its
 * @Url is absolute and replaces the base URL, which lets it reach another port.
 */
package app.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import rx.Observable

/**
 * The pairing service of Samsung's 2014-2015 TVs on port 8080: step 0 readies a pairing, the PIN
 * page shows the PIN on the TV, steps 1 and 2 exchange the hello and acknowledgement messages. The
 * session's Socket.IO handshake is on port 8000, so it takes its whole URL.
 */
interface SamsungPairingApi {
    /**
     * step=0 and type=1 are fixed in the path, and Retrofit appends app_id and device_id after
     * them as further query parameters.
     */
    @GET("ws/pairing?step=0&type=1")
    fun startPairing(@Query("app_id") appId: String, @Query("device_id") deviceId: String): Observable<ResponseBody>

    @POST("ws/apps/CloudPINPage")
    fun showPinPage(@Body body: RequestBody): Observable<ResponseBody>

    /**
     * step is a query value, so one method serves both exchange steps with different bodies.
     */
    @POST("ws/pairing")
    fun pairingStep(
        @Query("step") step: Int,
        @Query("app_id") appId: String,
        @Query("device_id") deviceId: String,
        @Body body: RequestBody
    ): Observable<ResponseBody>

    @DELETE("ws/apps/CloudPINPage/run")
    fun hidePinPage(): Observable<ResponseBody>

    @GET
    fun socketIo(@Url url: String): Observable<ResponseBody>
}
