/*
 * Retrofit declarations for the pub/remote_control endpoint: a bare GET, and one that adds code
 * and key query parameters; both return raw responses as Rx Observables.
 */
package app.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface RemoteControlApi {
    @GET("pub/remote_control")
    fun getRemoteControlStatus(): Observable<Response<ResponseBody?>>

    @GET("pub/remote_control")
    fun getRemoteControl(
        @Query("code") code: String,
        @Query("key") key: String
    ): Observable<Response<ResponseBody?>>
}
