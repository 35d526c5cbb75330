/*
 * Retrofit interface for the TV. fetchStatus tells from its status code whether the JSON service
 * exists. sendIrcc posts an envelope built by the caller.
 */
package app.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

/**
 * The TV's web services on port 80. The body of sendIrcc is the whole X_SendIRCC envelope, built
 * by the caller.
 */
interface SonyRetrofitApi {
    /**
     * The header is fixed, so this method only ever carries the X_SendIRCC action.
     */
    @Headers("SOAPACTION: \"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC\"")
    @POST("sony/IRCC")
    fun sendIrcc(@Body body: RequestBody): Observable<ResponseBody?>

    /**
     * The JSON system service. A TV without it answers 404: it takes IRCC codes only.
     */
    @GET("sony/system")
    fun fetchStatus(): Observable<Response<ResponseBody?>>
}
