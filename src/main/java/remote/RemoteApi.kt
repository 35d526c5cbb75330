/*
 * Retrofit POSTs under 6/ for the pairing request, the pairing grant and key input. Each returns
 * the whole Response, so callers can read the status code as well as the body.
 */
package remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface RemoteApi {
    @POST("6/pair/request")
    fun pairRequest(@Body body: RequestBody): Observable<Response<ResponseBody>>

    @POST("6/pair/grant")
    fun pairGrant(@Body body: RequestBody): Observable<Response<ResponseBody>>

    @POST("6/input/key")
    fun sendKey(@Body body: RequestBody): Observable<Response<ResponseBody>>
}
