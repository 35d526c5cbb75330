/*
 * Retrofit interface for the TV's SOAP control path. sendKey fixes the SOAPACTION header to the
 * key action. soap posts to the same path with whatever action header the caller supplies.
 */
package app.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

/**
 * The TV's SOAP network-control service on port 55000. The body is the whole X_SendKey envelope,
 * built by the caller.
 */
interface PanasonicApi {
    /**
     * Returns Response, so a non-2xx reply reaches the caller as a value with its status code
     * instead of as an error.
     */
    @Headers("SOAPACTION: \"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\"")
    @POST("nrc/control_0")
    fun sendKey(@Body body: RequestBody): Observable<Response<ResponseBody?>>

    /**
     * Any action of the same service, for the encrypted remote: the body is the whole envelope and
     * action the quoted SOAPACTION. A reply other than 2xx comes as an error.
     */
    @POST("nrc/control_0")
    fun soap(@Header("SOAPACTION") action: String, @Body body: RequestBody): Observable<ResponseBody>
}
